/*
 * The main window. Its entries stand in jMenuBar as tasks (JMenu), bands (JMenu) and buttons
 * (JMenuItem, named for the permissions that enable them); configurarRibbon shows them as the
 * window's ribbon, each command button firing its menu item.
 */
package telbelix.frm;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;

public class MainForm extends JRibbonFrame {

    /**
     * Holds the menu tree that configurarRibbon reads. Items can be disabled by name before that
     * call, because each ribbon button copies its item's enabled state only when it is built.
     */
    public JMenuBar jMenuBar = new JMenuBar();

    public MainForm() {
        super("StarConta");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Three levels are kept throughout: a JMenu on the bar becomes a task, a JMenu inside it
        // becomes a band, and a JMenuItem inside that becomes a button. configurarRibbon casts
        // according to this depth.
        JMenu ventas = agregarMenu(jMenuBar, "Ventas");
        JMenu registro = agregarMenu(ventas, "Registro");
        agregarBoton(registro, "Ventas", "ventas", e -> new VentasForm(this).setVisible(true));
        agregarBoton(registro, "Importar ventas", "importarVentas", e -> new ImpVentasForm(this).setVisible(true));
        JMenu librosVentas = agregarMenu(ventas, "Libros");
        agregarReporte(librosVentas, "Libro de ventas", "LibroVentas");
        agregarReporte(librosVentas, "Libro de ventas por rango", "LibroVentasF");
        agregarReporte(librosVentas, "Resumen de ventas", "LibroVentas_Resumen");
        JMenu contabilidad = agregarMenu(jMenuBar, "Contabilidad");
        JMenu libros = agregarMenu(contabilidad, "Libros");
        agregarReporte(libros, "Libro diario", "LibroDiario");
        agregarReporte(libros, "Resumen de compras", "LibroCompras_Resumen");
        setSize(1000, 700);
        setLocationRelativeTo(null);
    }

    /**
     * padre is a Container so that it can take both the JMenuBar and a JMenu.
     */
    private JMenu agregarMenu(java.awt.Container padre, String texto) {
        JMenu menu = new JMenu(texto);
        padre.add(menu);
        return menu;
    }

    /**
     * nombre becomes the item's component name, which is the permission name that enables the
     * button.
     */
    private void agregarBoton(JMenu banda, String texto, String nombre, ActionListener accion) {
        JMenuItem boton = new JMenuItem(texto);
        boton.setName(nombre);
        boton.addActionListener(accion);
        banda.add(boton);
    }

    /**
     * A button that opens the report screen of one report, named as its .jrxml.
     */
    private void agregarReporte(JMenu banda, String texto, String reporte) {
        // texto serves as the dialog title, and reporte as both the button's name and the report's
        // name; for example, "LibroDiario" opens a ReportesForm that fills LibroDiario.jrxml.
        agregarBoton(banda, texto, reporte, e -> new ReportesForm(this, texto, reporte).setVisible(true));
    }

    /**
     * Meant to run after the menus are built and their enabled states are set; each call adds
     * every task to the ribbon again. An element that is not a JMenu at the task or band level, or
     * not a JMenuItem at the button level, throws ClassCastException.
     */
    public void configurarRibbon() {
        for (MenuElement mtask : jMenuBar.getSubElements()) {
            JMenu task = (JMenu) mtask;
            List<AbstractRibbonBand<?>> bands = new ArrayList<>();
            for (Component mband : task.getMenuComponents()) {
                JMenu band = (JMenu) mband;
                JRibbonBand ribbonBand = new JRibbonBand(band.getText(), new EmptyResizableIcon(16));
                for (Component mbutton : band.getMenuComponents()) {
                    JMenuItem item = (JMenuItem) mbutton;
                    JCommandButton button = new JCommandButton(item.getText(), new EmptyResizableIcon(32));
                    // Keeps the permission name on the ribbon button, as it is on the menu item.
                    button.setName(item.getName());
                    // A copy taken now; enabling or disabling the menu item later does not change
                    // the ribbon button.
                    button.setEnabled(item.isEnabled());
                    // The action stays on the menu item; the ribbon button just clicks it.
                    button.addActionListener(e -> item.doClick());
                    ribbonBand.addCommandButton(button, RibbonElementPriority.TOP);
                }
                // Sets the core "none" resize policies on the band.
                ribbonBand.setResizePolicies(CoreRibbonResizePolicies.getCorePoliciesNone(ribbonBand));
                bands.add(ribbonBand);
            }
            // Tasks are added in the order of the top-level menus, for example Ventas before
            // Contabilidad.
            getRibbon().addTask(new RibbonTask(task.getText(), bands.toArray(new AbstractRibbonBand<?>[0])));
        }
    }
}
