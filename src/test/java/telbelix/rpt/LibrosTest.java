/*
 * Checks the sales, purchases and journal book data sources, and the report form, against the
 * fixture database. Each test reloads the database and adds January sales through venta. It then
 * reads a data source with filas into one pipe-joined string per row and compares the list with
 * the expected one. The sales books are checked two ways: merging the sales of one day, and
 * joining only consecutive numbers. Other tests check that the summaries balance and keep each
 * account on one side, that the journal filters by entry type, and that a fund taxpayer sees only
 * its own rows. The last test opens the viewer through the form and reads the filled reports with
 * textos.
 */
package telbelix.rpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbelix.Dialogos.de;
import static telbelix.Dialogos.pulsar;

import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextField;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import telbelix.Db;
import telbelix.Dialogos;
import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.enu.TipoPartida;
import telbelix.frm.ReportesForm;

public class LibrosTest {

    /**
     * Bounds of January 2024, the month that fixture sales 1 to 4 fall in. They are built with
     * fecha, so a bad literal fails class loading with an unchecked exception.
     */
    private static final Date ENERO1 = fecha("2024-01-01");
    private static final Date ENERO31 = fecha("2024-01-31");

    /**
     * Parses yyyy-MM-dd in the default time zone. The checked parse exception is rethrown
     * unchecked so that static field initializers can call this helper.
     */
    private static Date fecha(String texto) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(texto);
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /**
     * A sale of document Factura, serie A, with its root line to Caja and one line per triple of
     * assignment, account and amount.
     */
    private static void venta(int id, long del, String fecha, String fechadoc, int cliente, double total, Object... lineas) {
        // Every sale gets taxpayer 1, period 1, document 1, template 1, serie A and NUMERO 1. del
        // is the first document number, and callers change NUMERO afterwards when a sale spans
        // several documents.
        Db.sql("INSERT INTO VENTAS(IDVENTA, IDCONTRIBUYENTE, IDPERIODO, IDDOCUMENTO, IDCLIENTE, IDPLANTILLA, FECHA, FECHADOC, SERIE, DEL, NUMERO) "
                + "VALUES (?, 1, 1, 1, ?, 1, ?, ?, 'A', ?, 1)", id, cliente, fecha(fecha), fecha(fechadoc), del);
        // The root line has id id*10 and no IDRAIZ. It puts total on the debe side of account 1.
        Db.sql("INSERT INTO DETALLEVENTA(IDDETALLEVENTA, IDVENTA, IDCUENTA, DEBE, HABER, CANTIDAD) VALUES (?, ?, 1, ?, 0, 0)", id * 10, id, total);
        for (int i = 0; i < lineas.length; i += 3) {
            Db.sql("INSERT INTO DETALLEVENTA(IDDETALLEVENTA, IDVENTA, IDRAIZ, IDDETALLEASIGNACION, IDCUENTA, DEBE, HABER, CANTIDAD) VALUES (?, ?, ?, ?, ?, 0, ?, 0)",
                    id * 10 + i / 3 + 1, id, id * 10, lineas[i], lineas[i + 1], lineas[i + 2]);
        }
    }

    @BeforeEach
    void cargar() {
        // Reloading first makes every test start from the same fixture. Clearing the captured
        // dialog messages matters because some assertions read them.
        Db.cargar();
        Dialogos.mensajes.clear();
        // Sales 1, 2 and 4 share the document date Jan 10, with numbers 101, 102 and 105. Sale 3
        // is alone on Jan 12 with 110. Sale 5 falls in February, so January books leave it out.
        venta(1, 101, "2024-01-31", "2024-01-10", 1, 112, 1, 2, 100D, 4, 3, 12D, 3, 5, 0D);
        venta(2, 102, "2024-01-31", "2024-01-10", 2, 224, 2, 2, 200D, 4, 3, 24D);
        venta(3, 110, "2024-01-31", "2024-01-12", 1, 100, 1, 2, 89.13, 4, 3, 10.876);
        venta(4, 105, "2024-01-31", "2024-01-10", 2, 5, 3, 2, 5D);
        venta(5, 120, "2024-02-29", "2024-02-05", 1, 50, 3, 2, 50D);
    }

    /**
     * Each row the data source gives, its fields joined by |, amounts to two decimals.
     */
    private static List<String> filas(JRDataSource ds, String... campos) throws Exception {
        // Consumes the source by calling next() until it returns false, so each source is read
        // once. Null values append as the text null.
        List<String> filas = new ArrayList<>();
        while (ds.next()) {
            StringBuilder fila = new StringBuilder();
            for (String campo : campos) {
                // getFieldValue takes a field object, so one is built for each name with only the
                // name set.
                JRDesignField field = new JRDesignField();
                field.setName(campo);
                Object valor = ds.getFieldValue(field);
                // Locale.ROOT keeps the decimal point a dot whatever the default locale is. Values
                // that aren't Double, such as numbers and names, print through string conversion.
                fila.append(fila.length() == 0 ? "" : "|").append(valor instanceof Double ? String.format(Locale.ROOT, "%.2f", valor) : valor);
            }
            filas.add(fila.toString());
        }
        return filas;
    }

    @Test
    void libroDeVentasUneLasVentasDelDiaYRepartaLaDiferenciaDeRedondeo() throws Exception {
        // Expected: sales 1, 2 and 4 of Jan 10 merge into one Varios row from 101 to 103, with
        // goods 100, services 200 and exempt 5. Sale 3 stands alone at 110 for client 1.
        assertEquals(List.of("101|103|Varios|Clientes varios|100.00|200.00|35.99|5.00", "110|110|123-4|Cliente Uno|89.13|0.00|10.88|0.00"),
                filas(new LibroVentasDS(ENERO1, ENERO31), "del", "al", "nit", "cliente", "bienes", "servicios", "iva", "exento"));
        // A month with no sales still yields one row, with null fields.
        assertEquals(List.of("null|null"), filas(new LibroVentasDS(fecha("2024-03-01"), fecha("2024-03-31")), "del", "bienes"));
    }

    @Test
    void libroDeVentasPorRangoSoloUneNumerosSeguidos() throws Exception {
        // By range, only 101 and 102 are consecutive, so only they merge, with IVA 12 + 24 =
        // 36.00. 105 and 110 stay single rows under their client's NIT.
        assertEquals(List.of("101|102|Varios|100.00|200.00|36.00|0.00", "105|105|567-8|0.00|0.00|0.00|5.00", "110|110|123-4|89.13|0.00|10.88|0.00"),
                filas(new LibroVentasFDS(ENERO1, ENERO31), "del", "al", "nit", "bienes", "servicios", "iva", "exento"));
    }

    /**
     * In March: sale 7 of three documents, 201 to 203, with lines of a taxed assignment named
     * neither for goods nor services, one for a service in the singular and one with no assignment;
     * sale 8, document 203 again, with only the service line.
     */
    private static void ventasDeMarzo() {
        // The expected rows show 'Gravado' counted as goods and 'Servicio técnico' counted as
        // services.
        Db.sql("INSERT INTO DETALLEASIGNACION(IDDETALLEASIGNACION, IDASIGNACION, DESCRIPCION, ORDEN, TIPO) VALUES (6, 1, 'Gravado', 6, 1), (7, 1, 'Servicio técnico', 7, 1)");
        // Sale 7 has goods 10 + 5 = 15 and a service of 20. The 3 on the line with a null
        // assignment is left out of the book.
        venta(7, 201, "2024-03-31", "2024-03-05", 1, 35, 6, 2, 10D, 7, 2, 20D, null, 4, 3D, 6, 2, 5D);
        venta(8, 203, "2024-03-31", "2024-03-05", 2, 7, 7, 2, 7D);
        // NUMERO is set after the insert because venta always writes 1; sale 7 then covers three
        // documents starting at 201.
        Db.sql("UPDATE VENTAS SET NUMERO = 3 WHERE IDVENTA = 7");
    }

    @Test
    void libroDeVentasCuentaLosGravadosSinBienesNiServiciosYOmiteLasLineasSinAsignacion() throws Exception {
        ventasDeMarzo();
        // Both March sales merge into one Varios row, with goods 15 and services 20 + 7 = 27.
        assertEquals(List.of("201|204|Varios|15.00|27.00"),
                filas(new LibroVentasDS(fecha("2024-03-01"), fecha("2024-03-31")), "del", "al", "nit", "bienes", "servicios"));
    }

    @Test
    void libroDeVentasPorRangoDaUnaFilaPorVentaDeVariosNumeros() throws Exception {
        ventasDeMarzo();
        // By range, sale 7 gives one row from 201 to 203 and sale 8 gives its own row for 203.
        assertEquals(List.of("201|203|123-4|15.00|20.00", "203|203|567-8|0.00|7.00"),
                filas(new LibroVentasFDS(fecha("2024-03-01"), fecha("2024-03-31")), "del", "al", "nit", "bienes", "servicios"));
    }

    @Test
    void resumenDeVentasCuadraElDebeConElHaberYOmiteLasCuentasEnCero() throws Exception {
        List<String> filas = filas(new LibroVentas_ResumenDS(ENERO1, ENERO31), "codigo", "debe", "haber");
        // Only the code prefix is compared, after sorting, because the row order isn't asserted
        // here. Accounts with zero amounts don't appear.
        assertEquals(List.of("1101", "2104", "4101"), filas.stream().map(f -> f.substring(0, 4)).sorted().toList());
        double debe = 0;
        double haber = 0;
        for (String fila : filas) {
            debe += Double.parseDouble(fila.split("\\|")[1]);
            haber += Double.parseDouble(fila.split("\\|")[2]);
        }
        // 441 is the sum of the January totals, 112 + 224 + 100 + 5, and it must be the same on
        // both sides.
        assertEquals("441.00|441.00", String.format(Locale.ROOT, "%.2f|%.2f", debe, haber));
    }

    @Test
    void libroDiarioFiltraPorTipoDePartida() throws Exception {
        // A closing entry numbered 6 with TIPOPARTIDA 2, sitting beside the fixture's entry 7. It
        // gets one debe line of 40 on account 1.
        Db.sql("INSERT INTO PARTIDAS(IDPARTIDA, IDCONTRIBUYENTE, IDPERIODO, IDDOCUMENTO, FECHA, NUMERO, DESCRIPCION, TIPO, TIPOPARTIDA) "
                + "VALUES (2, 1, 1, 2, ?, 6, 'Cierre', 1, 2)", ENERO1);
        Db.sql("INSERT INTO DETALLEPARTIDA(IDDETALLEPARTIDA, IDPARTIDA, IDCUENTA, DEBE, HABER, ORDEN) VALUES (3, 2, 1, 40, 0, 0)");
        String[] campos = {"partidas_numero", "documentos_descripcion", "cuentas_codigo", "detallepartida_debe", "detallepartida_haber", "cont"};
        // With no type given, both entries come back, entry 6 first.
        assertEquals(List.of("6|Póliza|1101|40.00|0.00|true", "7|Póliza|5101|150.00|0.00|true", "7|Póliza|2101|0.00|150.00|true"),
                filas(new LibroDiarioDS(ENERO1, ENERO31, null, 0), campos));
        // With NORMAL and 0 only entry 7 comes back; with NORMAL and 1 only entry 6 does. So the
        // last argument changes how the type filter applies.
        assertEquals(List.of("7|5101", "7|2101"), filas(new LibroDiarioDS(ENERO1, ENERO31, TipoPartida.NORMAL, 0), campos[0], campos[2]));
        assertEquals(List.of("6|1101"), filas(new LibroDiarioDS(ENERO1, ENERO31, TipoPartida.NORMAL, 1), campos[0], campos[2]));
    }

    @Test
    void resumenDeComprasDejaCadaCuentaEnUnLadoYElDebePrimero() throws Exception {
        // Each account appears on one side only, and debe rows come before haber rows.
        assertEquals(List.of("1105|18.00|0.00", "5101|150.00|0.00", "2101|0.00|148.00"),
                filas(new LibroCompras_ResumenDS(ENERO1, ENERO31), "codigo", "debe", "haber"));
    }

    @Test
    void unFondoVeSoloSusFilasEnLosCincoLibros() throws Exception {
        // Taxpayer 2 has IDRAIZ 1. Sale 6, purchase 1 and every entry are moved to it before the
        // session switches.
        Db.sql("INSERT INTO CONTRIBUYENTES(IDCONTRIBUYENTE, CODIGO, NOMBRE, TIPO, IDRAIZ) VALUES (2, '002', 'Fondo Uno', 2, 1)");
        venta(6, 130, "2024-01-31", "2024-01-15", 1, 56, 2, 2, 50D, 4, 3, 6D);
        Db.sql("UPDATE VENTAS SET IDCONTRIBUYENTE = 2 WHERE IDVENTA = 6");
        Db.sql("UPDATE COMPRAS SET IDCONTRIBUYENTE = 2 WHERE IDCOMPRA = 1");
        Db.sql("UPDATE PARTIDAS SET IDCONTRIBUYENTE = 2");
        // The books read the session's taxpayer, so this switch is what scopes their rows.
        Sesion.getInstance().setContribuyente(DBM.getEntityManager().find(Contribuyentes.class, 2));
        assertEquals(List.of("130|130|0.00|50.00|6.00"), filas(new LibroVentasDS(ENERO1, ENERO31), "del", "al", "bienes", "servicios", "iva"));
        assertEquals(List.of("130|130|0.00|50.00|6.00"), filas(new LibroVentasFDS(ENERO1, ENERO31), "del", "al", "bienes", "servicios", "iva"));
        assertEquals(List.of("1101|56.00|0.00", "2104|0.00|6.00", "4101|0.00|50.00"),
                filas(new LibroVentas_ResumenDS(ENERO1, ENERO31), "codigo", "debe", "haber").stream().sorted().toList());
        assertEquals(List.of("1105|12.00|0.00", "5101|100.00|0.00", "2101|0.00|112.00"),
                filas(new LibroCompras_ResumenDS(ENERO1, ENERO31), "codigo", "debe", "haber"));
        // cont is false for the fund, where it was true for taxpayer 1.
        assertEquals(List.of("7|5101|false", "7|2101|false"), filas(new LibroDiarioDS(ENERO1, ENERO31, null, 0), "partidas_numero", "cuentas_codigo", "cont"));
    }

    /**
     * Collects the full text of every text element on every page, in page order and then element
     * order.
     */
    private static List<String> textos(JasperPrint print) {
        List<String> textos = new ArrayList<>();
        for (JRPrintPage pagina : print.getPages()) {
            for (JRPrintElement elemento : pagina.getElements()) {
                if (elemento instanceof JRPrintText) textos.add(((JRPrintText) elemento).getFullText());
            }
        }
        return textos;
    }

    @Test
    void elBotonVerMuestraElLibroConSusTotales() throws Exception {
        // The form opens with dates covering January 2024, formatted dd/MM/yyyy.
        ReportesForm form = new ReportesForm(null, "Libro de ventas", "LibroVentas");
        assertEquals(List.of("01/01/2024", "31/01/2024"), de(form, JTextField.class).stream().map(JTextField::getText).toList());
        pulsar(form, "Ver");
        JasperViewer visor = null;
        // The viewer is looked up among all windows; if several are showing, the last one wins.
        for (Window ventana : Window.getWindows()) {
            if (ventana instanceof JasperViewer && ventana.isShowing()) visor = (JasperViewer) ventana;
        }
        // The dialog messages serve as the failure message, so an error shown instead of the
        // viewer is visible.
        assertTrue(visor != null, String.valueOf(Dialogos.mensajes));
        visor.dispose();
        form.dispose();

        List<String> textos = textos(ReportesForm.llenar("LibroVentas", new LibroVentasDS(ENERO1, ENERO31)));
        // Expected totals: goods 100 + 89.13 = 189.13 and IVA 35.99 + 10.88 = 46.87. No cell may
        // print 0.
        assertTrue(textos.containsAll(List.of("Clientes varios", "189.13", "200.00", "46.87", "5.00", "1", "2")) && !textos.contains("0"), textos.toString());
        // NUMEROC is set so that the journal's correlative shows 3.
        Db.sql("UPDATE PARTIDAS SET NUMEROC = 3");
        textos = textos(ReportesForm.llenar("LibroDiario", new LibroDiarioDS(ENERO1, ENERO31, null, 0)));
        // The boolean cont must not be printed as true.
        assertTrue(textos.containsAll(List.of("Libro diario", "Correlativo", "Consolidado", "3")) && !textos.contains("true"), textos.toString());
    }
}
