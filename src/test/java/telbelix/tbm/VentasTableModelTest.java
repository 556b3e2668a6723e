/*
 * Drives the sales form and its table model against the fixture database. abrir opens the form for
 * numbers 101 to 150 and loads it; rows are then added, filled through the table and saved, and a
 * reopened form shows what was stored. Other tests build the model directly with the range 1 to
 * 10. They check numbering, validation, columns and editing, and read the VENTAS and DETALLEVENTA
 * tables after each save.
 */
package telbelix.tbm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbelix.Dialogos.de;
import static telbelix.Dialogos.fila;
import static telbelix.Dialogos.pulsar;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import nescer.table.enu.DataState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import telbelix.Db;
import telbelix.Dialogos;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.Documentos;
import telbelix.ent.Plantillas;
import telbelix.ent.Ventas;
import telbelix.frm.VentasForm;

public class VentasTableModelTest {

    @BeforeEach
    void cargar() {
        // Clearing the messages lets assertions on Dialogos.mensajes see only this test's dialogs.
        Db.cargar();
        Dialogos.mensajes.clear();
    }

    private static VentasForm abrir() {
        VentasForm form = new VentasForm(null);
        // The first text field is the start number and the second is the end number.
        de(form, JTextField.class).get(0).setText("101");
        de(form, JTextField.class).get(1).setText("150");
        pulsar(form, "Cargar");
        return form;
    }

    @Test
    void dosVentasIngresadasSeGuardanYSeVenConSusImpuestosYTotales() {
        VentasForm form = abrir();
        JTable tabla = de(form, JTable.class).get(0);
        assertEquals(0, tabla.getRowCount());
        pulsar(form, "Agregar");
        pulsar(form, "Agregar");
        // Columns are 0 number, 1 client, 2 goods, 3 services and 4 exempt, followed by IVA and
        // total.
        tabla.setValueAt(DBM.getEntityManager().find(Clientes.class, 1), 0, 1);
        tabla.setValueAt("112", 0, 2);
        tabla.setValueAt(DBM.getEntityManager().find(Clientes.class, 2), 1, 1);
        // The second row gets 50 of services and 30 exempt. Only the services carry IVA, so the 50
        // splits into 44.64 and 5.36.
        tabla.setValueAt("50", 1, 3);
        tabla.setValueAt("30", 1, 4);
        pulsar(form, "Guardar");
        form.dispose();

        // Reopening loads from the database, so the rows prove what was saved.
        form = abrir();
        tabla = de(form, JTable.class).get(0);
        assertEquals(List.of("101", "Cliente Uno", "100.0", "0.0", "0.0", "12.0", "112.0"), fila(tabla.getModel(), 0));
        assertEquals(List.of("102", "Cliente Dos", "0.0", "44.64", "30.0", "5.36", "80.0"), fila(tabla.getModel(), 1));
        String totales = de(form, JLabel.class).get(de(form, JLabel.class).size() - 1).getText();
        // IVA is 12 + 5.36 = 17.36 and the total is 112 + 80 = 192. The format uses the default
        // locale, as the label is expected to.
        assertEquals(String.format("Totales:  BIENES %.2f  SERVICIOS %.2f  EXENTO %.2f  IVA %.2f  TOTAL %.2f", 100.0, 44.64, 30.0, 17.36, 192.0), totales);
        assertEquals(List.of(), Dialogos.mensajes);
        form.dispose();
    }

    @Test
    void agregarNoPasaDelAlYSinRangoAvisa() {
        VentasForm form = abrir();
        // Lowering al to 102 lets only two numbers fit.
        de(form, JTextField.class).get(1).setText("102");
        JTable tabla = de(form, JTable.class).get(0);
        for (int i = 0; i < 3; i++) pulsar(form, "Agregar");
        // The third Agregar adds nothing, because 103 is past al.
        assertEquals(List.of(101L, 102L), List.of(tabla.getValueAt(0, 0), tabla.getValueAt(1, 0)));
        assertEquals(2, tabla.getRowCount());
        // With an empty start number, Agregar warns and adds no row.
        de(form, JTextField.class).get(0).setText("");
        pulsar(form, "Agregar");
        assertEquals(List.of("Ingrese el rango de números"), Dialogos.mensajes);
        assertEquals(2, tabla.getRowCount());
        form.dispose();
    }

    @Test
    void unaVentaGuardadaConUnaLineaSinAsignacionSeVuelveAEditar() {
        Db.sql("INSERT INTO DETALLEPLANTILLA(IDDETALLEPLANTILLA, IDPLANTILLA, ORDEN, IDCUENTA, TIPO, FORMULA) VALUES (6, 1, 6, 4, 1, 'CUR(MONTO/2)')");
        VentasForm form = abrir();
        JTable tabla = de(form, JTable.class).get(0);
        pulsar(form, "Agregar");
        tabla.setValueAt("112", 0, 2);
        pulsar(form, "Guardar");
        tabla.setValueAt("224", 0, 2);
        pulsar(form, "Guardar");
        // After the second save, the expected rows are the root at 224, goods at 200 and IVA at
        // 24, plus a fourth row with 112 on the debe side.
        assertEquals(List.of(List.of(224D, 0D), List.of(0D, 200D), List.of(0D, 24D), List.of(112D, 0D)),
                Db.tabla("SELECT DEBE, HABER FROM DETALLEVENTA ORDER BY IDDETALLEVENTA"));
        form.dispose();
    }

    @Test
    void sinAsignacionesDeVentasSeAgregaUnaVentaConSuNumero() {
        // With no assignments for the taxpayer, the table has only the number and client columns,
        // yet the new row still gets 101.
        Db.sql("DELETE FROM ASIGNACIONCONTRIBUYENTE WHERE IDASIGNACION = 1");
        VentasForm form = abrir();
        pulsar(form, "Agregar");
        assertEquals(List.of("101", "null"), fila(de(form, JTable.class).get(0).getModel(), 0));
        form.dispose();
    }

    @Test
    void columnasDeLasAsignacionesYSoloLasDeEntradaSeEditan() {
        // Built without a form; its columns come from the fixture's assignments.
        VentasTableModel modelo = new VentasTableModel();
        modelo.addRow(new Ventas(), DataState.NEW);
        List<String> columnas = new ArrayList<>();
        List<Boolean> editables = new ArrayList<>();
        for (int col = 0; col < modelo.getColumnCount(); col++) {
            columnas.add(modelo.getColumnName(col));
            editables.add(modelo.isCellEditable(0, col));
        }
        assertEquals(List.of("Número", "Cliente", "BIENES", "SERVICIOS", "EXENTO", "IVA", "TOTAL"), columnas);
        // Client and the three assignment columns accept input; number, IVA and total do not.
        assertEquals(List.of(false, true, true, true, true, false, false), editables);
        modelo.setReadOnly(true);
        assertFalse(modelo.isCellEditable(0, 2));
    }

    private static VentasTableModel modelo(DataState estado, Ventas venta) {
        VentasTableModel modelo = new VentasTableModel();
        // Shared range of 1 to 10 for tests that build the model directly.
        modelo.setDel(1);
        modelo.setAl(10);
        modelo.addRow(venta, estado);
        return modelo;
    }

    @Test
    void unaVentaNuevaSolaSeNumeraPorElRangoYLuegoSeEditaYSeElimina() {
        Ventas nueva = new Ventas();
        nueva.setPlantilla(DBM.getEntityManager().find(Plantillas.class, 1));
        VentasTableModel modelo = modelo(DataState.NEW, nueva);
        // A row with no amounts fails validation and shows a message.
        assertFalse(modelo.validarDetalle());
        assertEquals(List.of("falta ingresar el detalle de la venta"), Dialogos.mensajes);
        modelo.setValueAt("5", 0, 0);
        // Number is set to 5 and then to 11, which is past al 10. The saved row has DEL 5 and
        // NUMERO 10.
        modelo.setValueAt("11", 0, 0);
        modelo.setValueAt("112", 0, 2);
        assertTrue(modelo.validarDetalle());
        Documentos factura = DBM.getEntityManager().find(Documentos.class, 1);
        modelo.Save(factura);
        assertEquals(List.of(List.of(5L, 10L)), Db.tabla("SELECT DEL, NUMERO FROM VENTAS"));

        // Clearing the entity manager makes find read the saved row again instead of returning the
        // cached instance.
        DBM.getEntityManager().clear();
        modelo = modelo(DataState.NONE, DBM.getEntityManager().find(Ventas.class, 1));
        modelo.setValueAt("224", 0, 2);
        modelo.Save(factura);
        assertEquals(List.of(List.of(224D, 0D), List.of(0D, 200D), List.of(0D, 24D)),
                Db.tabla("SELECT DEBE, HABER FROM DETALLEVENTA ORDER BY IDDETALLEVENTA"));

        DBM.getEntityManager().clear();
        modelo = modelo(DataState.NONE, DBM.getEntityManager().find(Ventas.class, 1));
        // Removing a loaded row and saving deletes the sale together with all of its lines.
        modelo.removeRow(0);
        modelo.Save(factura);
        assertEquals(List.of(), Db.filas("SELECT * FROM VENTAS"));
        assertEquals(List.of(), Db.filas("SELECT * FROM DETALLEVENTA"));
    }

}
