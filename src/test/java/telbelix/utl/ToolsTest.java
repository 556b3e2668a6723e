/*
 * Checks the static helpers of Tools against the fixture database, which is reloaded before each
 * test. They cover bank balances, the current month and its stored property, the order of journal
 * lines and the audit log. They also cover template formula evaluation for a sale, date checks
 * against a period and rounding a debe/haber balance to cents. em loads the fixture entities that
 * these helpers take.
 */
package telbelix.utl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import telbelix.Db;
import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Plantillas;
import telbelix.ent.Usuarios;
import telbelix.ent.Ventas;
import telbelix.enu.TipoPartida;

public class ToolsTest {

    private EntityManager em;

    @BeforeEach
    void cargar() {
        // Reloading keeps writes such as the MesActual property or audit rows from leaking into
        // other tests.
        Db.cargar();
        em = DBM.getEntityManager();
    }

    static Date fecha(String texto) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(texto);
    }

    @Test
    void saldoDeBancoAntesYHastaUnaFechaYSinMovimientos() throws Exception {
        Bancos banco = em.find(Bancos.class, 1);
        // Bank 1 has 700 before Jan 20 and 600 up to and including that day. Bank 2 has no
        // movements and gives 0.
        assertEquals(700D, Tools.getSaldoBancoAnt(banco, fecha("2024-01-20")));
        assertEquals(600D, Tools.getSaldoBancoAct(banco, fecha("2024-01-20")));
        assertEquals(0D, Tools.getSaldoBancoAct(em.find(Bancos.class, 2), fecha("2024-01-20")));
    }

    @Test
    void mesActualSeGuardaUnaVezYSeLeeEnElPeriodo() throws Exception {
        assertEquals(fecha("2024-01-31"), Tools.getPeriodoActual().getFecha());
        // Any day moves the period to the end of its month, so March 15 gives March 31.
        Tools.MesActual(new FechaPeriodo(fecha("2024-03-15"), TipoPartida.NORMAL));
        assertEquals(fecha("2024-03-31"), Tools.getPeriodoActual().getFecha());
        Tools.MesActual(new FechaPeriodo(fecha("2024-04-20"), TipoPartida.NORMAL));
        FechaPeriodo abril = Tools.getPeriodoActual();
        assertEquals(fecha("2024-04-01"), abril.getFechaIni());
        assertEquals(fecha("2024-04-30"), abril.getFechaFin());
        // The property keeps a single row, holding the latest month end as dd-MM-yyyy.
        assertEquals(List.of("30-04-2024"), Db.filas("SELECT VALOR FROM PROPIEDADES WHERE DESCRIPCION = 'MesActual'"));
        // With neither a period nor a taxpayer in the session, there is no current period.
        Sesion.getInstance().setPeriodo(null);
        Sesion.getInstance().setContribuyente(null);
        assertNull(Tools.getPeriodoActual());
    }

    /**
     * Builds an unsaved line that has only an account and its amounts.
     */
    private DetallePartida linea(int cuenta, double debe, double haber) {
        DetallePartida linea = new DetallePartida();
        linea.setIdcuenta(em.find(Cuentas.class, cuenta));
        linea.setDebe(debe);
        linea.setHaber(haber);
        return linea;
    }

    @Test
    void sortListPoneElDebeAntesDelHaberYCadaLadoPorCodigo() {
        List<DetallePartida> lineas = new ArrayList<>(List.of(linea(6, 0, 112), linea(4, 100, 0), linea(5, 12, 0),
                linea(3, 0, 12), linea(5, 3, 0), linea(2, 0, 3)));
        List<String> orden = new ArrayList<>();
        for (DetallePartida linea : Tools.SortList(lineas)) orden.add(linea.getIdcuenta().getCodigo() + ":" + (linea.getDebe() > 0 ? "D" : "H"));
        // Debe lines come first, then haber lines, each side ordered by account code.
        assertEquals(List.of("1105:D", "1105:D", "5101:D", "2101:H", "2104:H", "4101:H"), orden);
    }

    @Test
    void bitacoraSoloConUsuarioEnLaSesion() {
        // With no user in the session, nothing is written.
        Tools.guardarBitacora(5, Ventas.class, "Sin usuario");
        assertTrue(Db.filas("SELECT * FROM BITACORA").isEmpty());
        Sesion.getInstance().setUsuario(em.find(Usuarios.class, 1));
        Tools.guardarBitacora(5, Ventas.class, "Venta guardada");
        Object[] fila = (Object[]) Db.filas("SELECT DESCRIPCION, IDENTIDAD, TYPE, IDUSUARIO, FECHA FROM BITACORA").get(0);
        // TYPE holds the simple class name; the entity id is 5 and the user is 1.
        assertEquals(List.of("Venta guardada", 5, "Ventas", 1), List.of(fila).subList(0, 4));
        assertFalse(fila[4] == null);
    }

    /**
     * Evaluates template 1 for a new sale of monto under the given assignment. It lists the root
     * line first, then each child with its haber.
     */
    private List<String> evaluar(double monto, int asignacion) {
        Ventas venta = new Ventas();
        venta.setPlantilla(em.find(Plantillas.class, 1));
        DetalleVenta raiz = Tools.evaluation(monto, new HashMap<>(), em.find(DetalleAsignacion.class, asignacion), venta);
        List<String> lineas = new ArrayList<>(List.of(raiz.getCuenta().getCodigo() + " " + raiz.getDebe() + " " + raiz.getDetalleasignacion().getDescripcion()));
        for (DetalleVenta linea : raiz.getDetalleList()) lineas.add(linea.getDetalleasignacion().getDescripcion() + " " + linea.getHaber());
        return lineas;
    }

    @Test
    void evaluationCalculaConLasPropiedadesYElImpuestoSoloDelGravado() {
        // 112 of goods splits into 100 and IVA 12, and 50 of services into 44.64 and 5.36. 30
        // exempt gets no IVA line.
        assertEquals(List.of("1101 112.0 Bienes", "Bienes 100.0", "IVA 12.0"), evaluar(112, 1));
        assertEquals(List.of("1101 50.0 Servicios", "Servicios 44.64", "IVA 5.36"), evaluar(50, 2));
        assertEquals(List.of("1101 30.0 Exento", "Exento 30.0"), evaluar(30, 3));
    }

    @Test
    void evaluationGuardaLoQueRodeaACurYAceptaUnResultadoEntero() {
        Db.sql("UPDATE DETALLEPLANTILLA SET FORMULA = '100 + 12' WHERE IDDETALLEPLANTILLA = 1");
        Db.sql("UPDATE DETALLEPLANTILLA SET FORMULA = '2 * CUR(NETO*TASA/2) + (0.5)' WHERE IDDETALLEPLANTILLA = 5");
        // IVA 12.5 shows that the factor 2 and the added 0.5 outside CUR were kept.
        assertEquals(List.of("1101 112.0 Bienes", "Bienes 100.0", "IVA 12.5"), evaluar(112, 1));
    }

    @Test
    void validarFechaAceptaElMesDelPeriodoConSusBordes() throws Exception {
        FechaPeriodo enero = new FechaPeriodo(fecha("2024-01-15"), TipoPartida.NORMAL);
        // A null date is accepted.
        assertTrue(Tools.validarFecha(null, enero));
        assertTrue(Tools.validarFecha(fecha("2024-01-01"), enero));
        assertTrue(Tools.validarFecha(fecha("2024-01-31"), enero));
        assertFalse(Tools.validarFecha(fecha("2024-02-01"), enero));
        assertFalse(Tools.validarFecha(fecha("2023-12-31"), enero));
    }

    @Test
    void validarMontoRedondeaCadaLadoACentavos() {
        // Rows hold id, debe and haber. 100.004 rounds to 100.00, so the balance is 0; 99.994
        // rounds to 99.99, so debe minus haber is -0.01.
        assertEquals(0D, Tools.validarMonto(List.of(new Object[]{1, 100.004, 0D}, new Object[]{2, 0D, 100D})));
        assertEquals(-0.01, Tools.validarMonto(List.of(new Object[]{1, 99.994, 0D}, new Object[]{2, 0D, 100D})));
    }
}
