/*
 * Imports sales from spreadsheets written on the spot with jxl. The full path goes through
 * ImpVentasForm and checks the stored sales, details and journal entry. The direct path loads a
 * sheet into ImpVentasTableModel for the current period and checks its columns, validation and
 * saving. Each test reloads the database and clears the noted messages first. The sheets are
 * written to the working folder under fixed names, so each call replaces the file from the last
 * one.
 */
package telbelix.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbelix.Dialogos.fila;
import static telbelix.Dialogos.pulsar;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import telbelix.Db;
import telbelix.Dialogos;
import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Plantillas;
import telbelix.frm.ImpVentasForm;
import telbelix.rpt.ListaLibros;
import telbelix.utl.Tools;

public class ImpVentasTableModelTest {

    /**
     * Nine header texts go in row 0 of every sheet. Data rows may have more or fewer cells than
     * the header, as the layout tests below show.
     */
    private static final String[] ENCABEZADO = {"Fecha", "Nit", "Nombre", "Documento", "Serie", "Del", "Bienes", "Servicios", "Exento"};

    @BeforeEach
    void cargar() {
        Db.cargar();
        Dialogos.mensajes.clear();
    }

    /**
     * Writes every cell as a text Label, so numbers and dates reach the importer as strings. Data
     * starts at row 1, right under the header.
     */
    static File hoja(String nombre, String[]... filas) throws Exception {
        File archivo = new File(nombre).getAbsoluteFile();
        WritableWorkbook libro = Workbook.createWorkbook(archivo);
        WritableSheet hoja = libro.createSheet("Ventas", 0);
        for (int col = 0; col < ENCABEZADO.length; col++) hoja.addCell(new Label(col, 0, ENCABEZADO[col]));
        for (int row = 0; row < filas.length; row++) {
            for (int col = 0; col < filas[row].length; col++) hoja.addCell(new Label(col, row + 1, filas[row][col]));
        }
        libro.write();
        libro.close();
        return archivo;
    }

    /**
     * Three invoices numbered 201 to 203. The first has only bienes (112), the second only
     * servicios (56) and the third only exento (30), which gives the sums checked in the journal
     * entry.
     */
    private static final String[][] TRES = {
        {"10/01/2024", "123-4", "Cliente Uno", "Factura", "A", "201", "112", "", ""},
        {"15/01/2024", "999-9", "Cliente Nuevo", "Factura", "A", "202", "0", "56", ""},
        {"20/01/2024", "567-8", "Cliente Dos", "Factura", "A", "203", "", "", "30"}};

    /**
     * The first answer fills the file chooser opened by Abrir... with the path and clicks Open.
     * Importar then imports the chosen sheet, and its result message is noted by Dialogos.
     */
    private static void importar(File archivo) {
        ImpVentasForm form = new ImpVentasForm(null);
        Dialogos.responder(archivo.getPath(), "Open");
        pulsar(form, "Abrir...");
        pulsar(form, "Importar");
        form.dispose();
    }

    @Test
    void tresFilasSeImportanConSuPartidaYUnDocumentoGuardadoSeRechaza() throws Exception {
        File archivo = hoja("ventas.xls", TRES);
        importar(archivo);
        assertEquals(List.of("Se importaron 3 ventas"), Dialogos.mensajes);
        assertEquals(List.of(List.of(201L, 1L, "Cliente Uno"), List.of(202L, 1L, "Cliente Nuevo"), List.of(203L, 1L, "Cliente Dos")),
                Db.tabla("SELECT V.DEL, V.NUMERO, C.NOMBRE FROM VENTAS V JOIN CLIENTES C ON C.IDCLIENTE = V.IDCLIENTE ORDER BY V.DEL"));
        assertEquals(8, Db.filas("SELECT * FROM DETALLEVENTA").size());
        // One new entry, number 8 and of document Póliza with type 2, dated at the end of the
        // month. Characters 46 to 50 of its description read "al 31".
        assertEquals(List.of(List.of(8L, "Póliza", 2, "2024-01-31", "al 31")), Db.tabla("SELECT P.NUMERO, D.DESCRIPCION, P.TIPO, "
                + "CAST(CAST(P.FECHA AS DATE) AS VARCHAR), SUBSTRING(P.DESCRIPCION, 46, 5) FROM PARTIDAS P "
                + "JOIN DOCUMENTOS D ON D.IDDOCUMENTO = P.IDDOCUMENTO WHERE P.IDPARTIDA > 1"));
        // Cuenta 1101 is debited 198 = 112 + 56 + 30. Cuenta 2104 is credited 18, which is 12/112
        // of the 168 of bienes and servicios. Cuenta 4101 is credited the remaining 180, so the
        // entry balances.
        assertEquals(List.of(List.of("1101", 198D, 0D), List.of("2104", 0D, 18D), List.of("4101", 0D, 180D)),
                Db.tabla("SELECT C.CODIGO, D.DEBE, D.HABER FROM DETALLEPARTIDA D JOIN CUENTAS C ON C.IDCUENTA = D.IDCUENTA WHERE D.IDPARTIDA > 1 ORDER BY C.CODIGO"));

        Dialogos.mensajes.clear();
        // Importing the same sheet again is refused at its first invoice, 201, with a message
        // naming document, number and customer. No sale is added, so VENTAS still has three.
        importar(archivo);
        assertEquals(List.of("Documento repetido, Factura No. 201 del Cliente: Cliente Uno . No puede ser ingresado"), Dialogos.mensajes);
        assertEquals(3, Db.filas("SELECT * FROM VENTAS").size());
    }

    @Test
    void otroContribuyenteSinAsignacionesImportaLosMismosDocumentos() throws Exception {
        File archivo = hoja("ventas.xls", TRES);
        importar(archivo);
        // A second taxpayer, with nothing assigned to it, imports the same invoice numbers without
        // a repeated-document error. This shows the check counts only the session's taxpayer.
        Db.sql("INSERT INTO CONTRIBUYENTES(IDCONTRIBUYENTE, CODIGO, NOMBRE, TIPO) VALUES (2, '002', 'Comercial Dos', 1)");
        Sesion.getInstance().setContribuyente(DBM.getEntityManager().find(Contribuyentes.class, 2));
        importar(archivo);
        assertEquals(List.of("Se importaron 3 ventas", "Se importaron 3 ventas"), Dialogos.mensajes);
        assertEquals(List.of(3L, 3L), Db.filas("SELECT COUNT(*) FROM VENTAS GROUP BY IDCONTRIBUYENTE"));
    }

    private static ImpVentasTableModel cargarHoja(String nombre, String[]... filas) throws Exception {
        ImpVentasTableModel modelo = new ImpVentasTableModel();
        modelo.cargarDatos(hoja(nombre, filas), Tools.getPeriodoActual());
        return modelo;
    }

    @Test
    void cadaDisposicionDeHojaSeLeeEnSusColumnas() throws Exception {
        // This sheet has the date first and uses commas as thousands separators. The model gives
        // del and al both 1301, a count of 1, and total 1253.5 = 1250.5 + 3. The replace calls
        // make the locale's month abbreviation match.
        ImpVentasTableModel modelo = cargarHoja("ventas_fel.xls", new String[]{"2024-01-10", "Factura", "B", "1,301", "123-4", "Cliente Uno", "1,250.50", "", "3"});
        assertEquals(List.of("1", "10-ene-2024", "123-4", "Cliente Uno", "Factura", "B", "1301", "1301", "1", "1250.5", "0.0", "3.0", "1253.5"),
                fila(modelo, 0).subList(0, 13).stream().map(s -> s.replace("ene.", "ene").replace("Jan", "ene")).toList());
        modelo = cargarHoja("ventas_rango.xls", new String[]{"10/01/2024", "123-4", "Cliente Uno", "Factura", "A", "101", "150", "5", "6", "7"});
        // Ten cells make del 101 and al 150, which is 50 documents (150 − 101 + 1). The amounts 5,
        // 6 and 7 give a total of 18.
        assertEquals(List.of("101", "150", "50", "5.0", "6.0", "7.0", "18.0"), fila(modelo, 0).subList(6, 13));
        modelo = cargarHoja("ventas.xls", new String[]{"10-01-2024", "123-4", "Cliente Uno", "Factura", "A", "101", "", "6"});
        List<String> fila = fila(modelo, 0);
        // With the date written with dashes, the date column comes out null. al equals del, 101,
        // and the blank bienes cell reads 0.0 next to servicios 6.0.
        assertEquals(List.of("null", "101", "0.0", "6.0"), List.of(fila.get(1), fila.get(7), fila.get(9), fila.get(10)));
    }

    @Test
    void unaCeldaEnBlancoTerminaLaCargaConSuPosicion() throws Exception {
        // The blank nit in the second data row stops the load. The first row is kept and the third
        // is never read. The message gives sheet row 2 and zero-based column 1.
        ImpVentasTableModel modelo = cargarHoja("ventas.xls", TRES[0], new String[]{"15/01/2024", "", "Cliente", "Factura", "A", "202"}, TRES[2]);
        assertEquals(1, modelo.getRowCount());
        assertEquals(List.of("Error al cargar la fila 2, columna 1"), Dialogos.mensajes);
    }

    @Test
    void validarVentaRechazaUnaFechaFueraDelMesYUnDocumentoRepetidoEnLaHoja() throws Exception {
        // A date in the next month is outside the loaded period. Repeating invoice 201 in one
        // sheet is also refused. Each gives one message, and the valid sheet adds none.
        assertFalse(cargarHoja("ventas.xls", TRES[0], new String[]{"01/02/2024", "1", "X", "Factura", "A", "204", "5"}).validarVenta());
        assertFalse(cargarHoja("ventas.xls", TRES[0], TRES[1], TRES[0]).validarVenta());
        assertTrue(cargarHoja("ventas.xls", TRES).validarVenta());
        assertEquals(List.of("Fecha invalida, Rango no permitido", "Documento repetido no puede ser ingresado"), Dialogos.mensajes);
    }

    @Test
    void laPrimeraPartidaDelPeriodoEsPolizaUnoYSeRehaceSinDuplicarLineas() throws Exception {
        // With no journal entries left, the first one made gets number 1. Calling savePartida
        // twice keeps that single entry with its three lines instead of doubling them.
        Db.sql("DELETE FROM DETALLEPARTIDA");
        Db.sql("DELETE FROM PARTIDAS");
        ImpVentasTableModel modelo = cargarHoja("ventas.xls", TRES);
        Plantillas plantilla = DBM.getEntityManager().find(Plantillas.class, 1);
        for (int i = 0; i < modelo.getRowCount(); i++) modelo.guardarVenta((ListaLibros) modelo.getRow(i), plantilla);
        modelo.savePartida();
        modelo.savePartida();
        assertEquals(List.of(List.of(1L, 2)), Db.tabla("SELECT NUMERO, IDDOCUMENTO FROM PARTIDAS"));
        assertEquals(3, Db.filas("SELECT * FROM DETALLEPARTIDA").size());
    }
}
