/*
 * The screen of one report: the dates (and, for the journal, the entry type and month that
 * LibroDiarioDS takes); Ver compiles the report, fills it with its data source for the session's
 * taxpayer and period and shows it. The report is read from the reports path when one is set, else
 * the one shipped with the program.
 */
package telbelix.frm;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import telbelix.Sistema;
import telbelix.bns.FechaPeriodo;
import telbelix.enu.TipoPartida;
import telbelix.rpt.LibroCompras_ResumenDS;
import telbelix.rpt.LibroDiarioDS;
import telbelix.rpt.LibroVentasDS;
import telbelix.rpt.LibroVentasFDS;
import telbelix.rpt.LibroVentas_ResumenDS;
import telbelix.utl.Tools;

/**
 * The report name chooses both the .jrxml file and, in crearDataSource, the data source. The extra
 * journal controls are shown only for LibroDiario.
 */
public class ReportesForm extends JDialog {

    private final String reporte;
    /**
     * SimpleDateFormat is lenient by default, so "31/02/2024" is accepted and read as 2 March
     * 2024.
     */
    private final SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
    private final JTextField txtFecha1 = new JTextField(8);
    private final JTextField txtFecha2 = new JTextField(8);
    /**
     * "Todas" is a plain String placeholder, which is why the element type is Object.
     * crearDataSource turns it into a null type.
     */
    private final JComboBox<Object> cboTipo = new JComboBox<>(new Object[]{"Todas", TipoPartida.NORMAL});
    /**
     * The selected number is passed unchanged to LibroDiarioDS.
     */
    private final JComboBox<Integer> cboMes = new JComboBox<>(new Integer[]{0, 1, 2});

    public ReportesForm(Frame parent, String titulo, String reporte) {
        super(parent, titulo, false);
        this.reporte = reporte;
        // With no current period the date fields start empty, and Ver shows the date warning until
        // dates are typed.
        FechaPeriodo mes = Tools.getPeriodoActual();
        if (mes != null) {
            txtFecha1.setText(formato.format(mes.getFechaIni()));
            txtFecha2.setText(formato.format(mes.getFechaFin()));
        }
        JButton btnVer = new JButton("Ver");
        btnVer.addActionListener(e -> ver());
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
        getContentPane().add(new JLabel("Del"));
        getContentPane().add(txtFecha1);
        getContentPane().add(new JLabel("Al"));
        getContentPane().add(txtFecha2);
        // For other reports these controls are not added, and crearDataSource never reads them.
        if ("LibroDiario".equals(reporte)) {
            getContentPane().add(new JLabel("Partidas"));
            getContentPane().add(cboTipo);
            getContentPane().add(new JLabel("Mes"));
            getContentPane().add(cboMes);
        }
        getContentPane().add(btnVer);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * A date that cannot be parsed gives a warning, and report or file errors show their message.
     * Parsing stops at the end of a readable date, so trailing text such as "01/01/2024x" is
     * accepted. Other runtime exceptions are not caught here.
     */
    private void ver() {
        try {
            Date fecha1 = formato.parse(txtFecha1.getText().trim());
            Date fecha2 = formato.parse(txtFecha2.getText().trim());
            // With false, closing the viewer window does not end the program.
            JasperViewer.viewReport(llenar(reporte, crearDataSource(fecha1, fecha2)), false);
        } catch (ParseException ex) {
            JOptionPane.showMessageDialog(this, "Ingrese las fechas como dd/mm/aaaa", "Aviso", JOptionPane.WARNING_MESSAGE);
        } catch (JRException | IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Any name without its own case, including "LibroCompras_Resumen", falls to the default. A new
     * report added in MainForm without a case here would get the purchases summary data source.
     */
    private JRDataSource crearDataSource(Date fecha1, Date fecha2) {
        switch (reporte) {
            case "LibroVentas":
                return new LibroVentasDS(fecha1, fecha2);
            case "LibroVentasF":
                return new LibroVentasFDS(fecha1, fecha2);
            case "LibroVentas_Resumen":
                return new LibroVentas_ResumenDS(fecha1, fecha2);
            case "LibroDiario":
                Object tipo = cboTipo.getSelectedItem();
                // Choosing "Todas" passes null as the entry type.
                return new LibroDiarioDS(fecha1, fecha2, tipo instanceof TipoPartida ? (TipoPartida) tipo : null,
                        (Integer) cboMes.getSelectedItem());
            default:
                return new LibroCompras_ResumenDS(fecha1, fecha2);
        }
    }

    /**
     * Compiles the named report, from the reports path when one is set, and fills it.
     */
    public static JasperPrint llenar(String reporte, JRDataSource dataSource) throws JRException, IOException {
        // An empty path reads the copy shipped under /rpt/ on the classpath. Otherwise the path is
        // a directory holding the file, for example <ruta>/LibroDiario.jrxml. A missing file
        // raises FileNotFoundException, which ver shows as an error.
        String ruta = Sistema.getInstance().getReportesPath();
        try (InputStream jrxml = ruta.isEmpty() ? ReportesForm.class.getResourceAsStream("/rpt/" + reporte + ".jrxml")
                : new FileInputStream(new File(ruta, reporte + ".jrxml"))) {
            // The report is compiled from the .jrxml on every call, with no parameters (an empty
            // map), so all its data comes from the data source. The try block closes the stream
            // once the fill ends.
            return JasperFillManager.fillReport(JasperCompileManager.compileReport(jrxml), new HashMap<>(), dataSource);
        }
    }
}
