/*
 * Sales entry for the session's taxpayer and period. The user chooses the sales document, the
 * template and the del/al number range, loads the sales of that document in that range, adds or
 * removes rows, picks each client and types the amounts; the grid (VentasTableModel) computes the
 * other columns and the totals, and Guardar saves the rows once each new one has its detail.
 */
package telbelix.frm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import nescer.table.enu.DataState;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.Documentos;
import telbelix.ent.Plantillas;
import telbelix.ent.Ventas;
import telbelix.enu.TipoDocumento;
import telbelix.tbm.VentasTableModel;
import telbelix.utl.Tools;

public class VentasForm extends JDialog {

    private final JComboBox<Documentos> cboDocumento;
    private final JComboBox<Plantillas> cboPlantilla;
    private final JTextField txtDel = new JTextField(8);
    private final JTextField txtAl = new JTextField(8);
    private final JTable tabla = new JTable();
    private final JLabel lblTotales = new JLabel(" ");
    private VentasTableModel modelo;
    private long del;
    private long al;

    public VentasForm(Frame parent) {
        super(parent, "Ventas", false);
        cboDocumento = new JComboBox<>(DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo", Documentos.class)
                .setParameter("tipo", TipoDocumento.VENTAS.getValue()).getResultList().toArray(new Documentos[0]));
        cboPlantilla = new JComboBox<>(DBM.getEntityManager().createQuery("SELECT p FROM Plantillas p", Plantillas.class)
                .getResultList().toArray(new Plantillas[0]));
        JButton btnCargar = new JButton("Cargar");
        btnCargar.addActionListener(e -> cargar());
        JPanel pnlDatos = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlDatos.add(new JLabel("Documento"));
        pnlDatos.add(cboDocumento);
        pnlDatos.add(new JLabel("Plantilla"));
        pnlDatos.add(cboPlantilla);
        pnlDatos.add(new JLabel("Del"));
        pnlDatos.add(txtDel);
        pnlDatos.add(new JLabel("Al"));
        pnlDatos.add(txtAl);
        pnlDatos.add(btnCargar);
        JButton btnAgregar = new JButton("Agregar");
        btnAgregar.addActionListener(e -> agregar());
        JButton btnEliminar = new JButton("Eliminar");
        btnEliminar.addActionListener(e -> eliminar());
        JButton btnGuardar = new JButton("Guardar");
        btnGuardar.addActionListener(e -> guardar());
        JPanel pnlAcciones = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlAcciones.add(btnAgregar);
        pnlAcciones.add(btnEliminar);
        pnlAcciones.add(btnGuardar);
        pnlAcciones.add(lblTotales);
        getContentPane().add(pnlDatos, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(tabla), BorderLayout.CENTER);
        getContentPane().add(pnlAcciones, BorderLayout.SOUTH);
        setSize(900, 500);
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the stored sales of the chosen document whose number lies in the range.
     */
    private void cargar() {
        if (!leerRango()) {
            return;
        }
        modelo = new VentasTableModel();
        modelo.setDel(del);
        modelo.setAl(al);
        Query qr = DBM.getEntityManager().createQuery("SELECT v FROM Ventas v WHERE v.iddocumento = :documento "
                + "AND v.idcontribuyente = :idcontribuyente AND v.idperiodo = :idperiodo AND v.del BETWEEN :del AND :al ORDER BY v.del");
        qr.setParameter("documento", cboDocumento.getSelectedItem());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("del", del);
        qr.setParameter("al", al);
        for (Object venta : qr.getResultList()) {
            modelo.addRow(venta, DataState.NONE);
        }
        tabla.setModel(modelo);
        JComboBox<Clientes> cboClientes = new JComboBox<>(DBM.getEntityManager()
                .createQuery("SELECT c FROM Clientes c ORDER BY c.nombre", Clientes.class).getResultList().toArray(new Clientes[0]));
        tabla.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cboClientes));
        modelo.addTableModelListener(e -> totales());
        totales();
    }

    /**
     * Reads the del/al range into del and al, or warns and gives false when either is not a number.
     */
    private boolean leerRango() {
        try {
            del = Long.parseLong(txtDel.getText().trim());
            al = Long.parseLong(txtAl.getText().trim());
            return true;
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Ingrese el rango de números", "Aviso", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Adds a sale of one document, numbered after the last of the grid within the range, in the
     * current month and posted through the chosen template; nothing is added once that number
     * would pass Al.
     */
    private void agregar() {
        if (modelo == null || !leerRango()) {
            return;
        }
        modelo.setDel(del);
        modelo.setAl(al);
        long numero = del;
        for (int i = 0; i < modelo.getRowCount(); i++) {
            numero = Math.max(numero, modelo.getRow(i).getDel() + 1);
        }
        if (numero > al) {
            return;
        }
        FechaPeriodo mes = Tools.getPeriodoActual();
        Ventas venta = new Ventas();
        venta.setPlantilla((Plantillas) cboPlantilla.getSelectedItem());
        venta.setNumero(1);
        venta.setFecha(mes.getFechaFin());
        venta.setFechaDoc(mes.getFechaFin());
        modelo.addRow(venta, DataState.NEW);
        modelo.setValueAt(numero, modelo.getRowCount() - 1, 0);
    }

    private void eliminar() {
        if (modelo != null && tabla.getSelectedRow() >= 0) {
            modelo.removeRow(tabla.getSelectedRow());
        }
    }

    private void guardar() {
        if (modelo == null) {
            return;
        }
        if (tabla.isEditing()) {
            tabla.getCellEditor().stopCellEditing();
        }
        if (modelo.validarDetalle()) {
            modelo.Save((Documentos) cboDocumento.getSelectedItem());
            cargar();
        }
    }

    private void totales() {
        StringBuilder totales = new StringBuilder("Totales:");
        for (int col = modelo.contCol; col < modelo.getColumnCount(); col++) {
            totales.append(String.format("  %s %.2f", modelo.getColumnName(col), modelo.Sum(col)));
        }
        lblTotales.setText(totales.toString());
    }
}
