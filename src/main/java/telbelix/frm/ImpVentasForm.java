/*
 * Import of sales from an Excel (.xls) sheet: the user opens the file, whose rows the table
 * (ImpVentasTableModel) shows, chooses the template and imports; when the rows pass the model's
 * checks each is saved as a sale, and the month's VENTAS journal entry is made again from them.
 */
package telbelix.frm;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;

import telbelix.com.DBM;
import telbelix.ent.Plantillas;
import telbelix.imp.ImpVentasTableModel;
import telbelix.rpt.ListaLibros;
import telbelix.utl.Tools;

/**
 * A non-modal dialog, so the main window stays usable while it is open. The model holds the loaded
 * rows between Abrir and Importar.
 */
public class ImpVentasForm extends JDialog {

    private final ImpVentasTableModel modelo = new ImpVentasTableModel();
    private final JComboBox<Plantillas> cboPlantilla;

    public ImpVentasForm(Frame parent) {
        super(parent, "Importar ventas", false);
        // The templates are read once, when the dialog is built, so templates added later show
        // only in a new dialog. With no templates the box is empty and its selected item is null.
        cboPlantilla = new JComboBox<>(DBM.getEntityManager().createQuery("SELECT p FROM Plantillas p", Plantillas.class)
                .getResultList().toArray(new Plantillas[0]));
        JButton btnAbrir = new JButton("Abrir...");
        btnAbrir.addActionListener(e -> abrir());
        JButton btnImportar = new JButton("Importar");
        btnImportar.addActionListener(e -> importar());
        JPanel pnlAcciones = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlAcciones.add(btnAbrir);
        pnlAcciones.add(new JLabel("Plantilla"));
        pnlAcciones.add(cboPlantilla);
        pnlAcciones.add(btnImportar);
        getContentPane().add(pnlAcciones, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JTable(modelo)), BorderLayout.CENTER);
        setSize(1000, 500);
        setLocationRelativeTo(parent);
    }

    /**
     * Rows are loaded for the current period from Tools.getPeriodoActual. Cancelling the chooser
     * leaves the table as it was.
     */
    private void abrir() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Libro de Excel 97-2003 (*.xls)", "xls"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            modelo.cargarDatos(chooser.getSelectedFile(), Tools.getPeriodoActual());
        }
    }

    /**
     * Does nothing when the table is empty or validarVenta fails. Every row is saved with the same
     * selected template, and savePartida runs once after the loop, so the journal entry is built
     * after all the sales are stored.
     */
    private void importar() {
        if (modelo.getRowCount() > 0 && modelo.validarVenta()) {
            for (int i = 0; i < modelo.getRowCount(); i++) {
                // The selected template is passed on as it is, including null when none is
                // selected.
                modelo.guardarVenta((ListaLibros) modelo.getRow(i), (Plantillas) cboPlantilla.getSelectedItem());
            }
            modelo.savePartida();
            // The count is read before clearData empties the model; running clearData first would
            // report 0 sales.
            JOptionPane.showMessageDialog(this, "Se importaron " + modelo.getRowCount() + " ventas", "Importar ventas", JOptionPane.INFORMATION_MESSAGE);
            modelo.clearData();
        }
    }
}
