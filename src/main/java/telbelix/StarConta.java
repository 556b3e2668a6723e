/*
 * Starts the accounting application. It first loads the session configuration, which may ask the
 * user to pick a data source, and shows a splash screen that runs a DataThread. On the Swing event
 * thread it then applies the skin, stops when the database version differs from the program's, and
 * removes obsolete libraries after an upgrade. When any enabled user exists, it asks for a login
 * and enables menu entries according to the user group's permissions. Finally it restores the last
 * taxpayer and period from stored properties and shows the maximized main window, with those
 * values in its title.
 */
package telbelix;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Image;
import java.io.File;
import java.util.List;

import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.UIManager;

import nescer.tools.frm.SplashForm;

import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Periodos;
import telbelix.ent.Permisos;
import telbelix.ent.Propiedades;
import telbelix.ent.Usuarios;
import telbelix.enu.TipoEstado;
import telbelix.frm.InicioForm;
import telbelix.frm.MainForm;
import telbelix.utl.Tools;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceDustLookAndFeel;

public class StarConta {
    public static void main(String[] args) {
        
        // Must come first: it chooses and loads the configuration whose skin is applied below, and
        // it may exit if the user cancels the source choice.
        Sesion.getInstance().setConfiguracion();
        final String splash = "/img/Splash.jpg";
        
        Image image = new ImageIcon(StarConta.class.getResource(splash)).getImage();
        SplashForm splashFrame = new SplashForm(new DataThread());
        splashFrame.setImage(image);
        splashFrame.setVersion("Versión " + Sistema.VERSION);
        splashFrame.setVisible(true);
        
        splashFrame.start();
    
        JFrame.setDefaultLookAndFeelDecorated(true);

        EventQueue.invokeLater(new Runnable() {
            
            MainForm principal;
            
            public void run() {
                try {
                    // A stored skin name takes priority; otherwise the Dust look and feel is used.
                    if (Sesion.getInstance().getConfiguracion().getSkin() != null) SubstanceLookAndFeel.setSkin(Sesion.getInstance().getConfiguracion().getSkin());
                    else UIManager.setLookAndFeel(new SubstanceDustLookAndFeel());

                    UIManager.put( "substancelaf.buttonnominsize", true);

                } catch (Exception e) {
                }

                // A version mismatch ends the program after an information dialog.
                if (!Sistema.getInstance().isVersion()) {
                    JOptionPane.showMessageDialog(null, "Debe actualizar a una versión mas reciente.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                    System.exit(0);
                }
           
                // Remove libraries no longer used after upgrading from older versions
                if ((Sistema.getInstance().getOldVersion() <= 2207141) || (Sesion.getInstance().getOldVersion() <= 2207141)) deleteLibs();

                principal = new MainForm();

                Query qr;
                qr = DBM.getEntityManager().createQuery("SELECT u FROM Usuarios u WHERE u.estado = :estado", Usuarios.class);
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                
                // A login is requested only when at least one enabled user exists; otherwise every
                // menu entry keeps its built-in state.
                if (!qr.getResultList().isEmpty()) {
                    InicioForm loguin = new InicioForm(null, true);
                    loguin.setLocationRelativeTo(null);
                    loguin.setVisible(true);

                    // Closing the login dialog without completing it ends the program.
                    if (!loguin.isDone()) System.exit(0);

                    loguin.dispose();
                    DBM.getEntityManager().clear();
                    // Permissions are looked up for the group of the user that the login stored in
                    // Sesion.
                    qr = DBM.getEntityManager().createQuery("SELECT p FROM Permisos p WHERE p.idgrupo = :grupo", Permisos.class);
                    qr.setParameter("grupo", Sesion.getInstance().getUsuario().getGrupo());
                    List<Permisos> permisosList = qr.getResultList();

                    // The casts assume three menu levels: bar to JMenu tasks, tasks to JMenu
                    // bands, and bands to JMenuItem buttons; any other component throws
                    // ClassCastException.
                    MenuElement[] mtasks = principal.jMenuBar.getSubElements();
                    for (MenuElement mtask : mtasks) {
                        JMenu task = (JMenu) mtask;
                        Component[] mbands = task.getMenuComponents();
                        for (Component mband : mbands) {
                            JMenu band = (JMenu) mband;
                            boolean stateBand = false;
                            Component[] mbuttons = band.getMenuComponents();
                            for (Component mbutton : mbuttons) {
                                JMenuItem button = (JMenuItem) mbutton;
                                // A button starts enabled only if it is selected, then becomes
                                // enabled when some permission equals its component name. For
                                // example, with permissions {"B"}, an unselected button "A" is
                                // disabled, "B" is enabled, and their band stays enabled.
                                button.setEnabled(button.isSelected());
                                stateBand = stateBand || button.isEnabled();
                                for (Permisos permiso : permisosList) {
                                    if (permiso.getPermiso().equals(button.getName())) {
                                        button.setEnabled(true);
                                        stateBand = true;
                                        break;
                                    }
                                }
                            }
                            // A band is disabled only when none of its buttons ended up enabled.
                            band.setEnabled(stateBand);
                        }
                    }
                }
                principal.configurarRibbon();
                Tools.guardarBitacora(0, null, "Inicio de Sesión");
                // Runs after the ribbon is configured and the start event is logged, so the window
                // appears fully set up.
                iniciarSesion();
 
            }
            
            private void iniciarSesion() {
                // Makes sure the Sistema instance, and so its database setup, exists before the
                // session lookups.
                Sistema.getInstance();
                String titNombre = "";
                String titPeriodo = "";
                Contribuyentes fondo = null;

                DBM.getEntityManager().clear();
                // The global FondoActual property, with no taxpayer attached, holds the last
                // taxpayer's id as text.
                Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p Where p.descripcion = :descripcion And p.idcontribuyente is null");
                qr.setParameter("descripcion", "FondoActual");
                if (!qr.getResultList().isEmpty()) {
                    // getSingleResult throws if more than one matching row exists, even after the
                    // empty check.
                    Propiedades propiedad = (Propiedades) qr.getSingleResult();
                    if (propiedad.getValor() != null) {
                        DBM.getEntityManager().clear();
                        qr = DBM.getEntityManager().createQuery("SELECT c FROM Contribuyentes c Where c.idcontribuyente = :idcontribuyente");
                        // The stored text must be a plain integer, or parseInt throws.
                        qr.setParameter("idcontribuyente", Integer.parseInt(propiedad.getValor()));
                        fondo = (Contribuyentes) qr.getSingleResult();
                        Sesion.getInstance().setContribuyente(fondo);
                        titNombre = "  " + "Contribuyente: " + Sesion.getInstance().getContribuyente().getCodigo() + "  " + Sesion.getInstance().getContribuyente().getNombre();
                    }
                }

                // The current period is stored per taxpayer, so it is looked up only when a
                // taxpayer was restored.
                if (fondo != null) {

                    DBM.getEntityManager().clear();
                    qr = DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p Where p.descripcion = :descripcion And p.idcontribuyente = :idcontribuyente");
                    qr.setParameter("descripcion", "PeriodoActual");
                    qr.setParameter("idcontribuyente", fondo);
                    if (!qr.getResultList().isEmpty()) {
                        Propiedades propiedad = (Propiedades) qr.getSingleResult();
                        if (propiedad.getValor() != null) {
                            DBM.getEntityManager().clear();
                            qr = DBM.getEntityManager().createQuery("SELECT p FROM Periodos p Where p.idperiodo = :idperiodo");
                            qr.setParameter("idperiodo", Integer.parseInt(propiedad.getValor()));
                            Periodos periodo = (Periodos) qr.getSingleResult();
                            Sesion.getInstance().setPeriodo(periodo);

                            // The period text comes from the Periodos object's toString.
                            titPeriodo = "     " + "Periodo: " + periodo;
                        }
                    }
                }

                principal.setExtendedState(JFrame.MAXIMIZED_BOTH);
                // For example: the file name, then "  Contribuyente: " with the code and name,
                // then "     Periodo: " with the period; the missing parts are left out.
                principal.setTitle(Sesion.getInstance().getFileName() + titNombre + titPeriodo);
                principal.setVisible(true);
                
            }

        });
        
    }
    
    private static void deleteLibs() {
        // Each of the four jars under lib in the working directory is deleted only if present, and
        // the result of delete is not checked.
        File file = new File(Sesion.ROOT_PATH + "lib" + System.getProperty("file.separator") + "oshi-core-3.4.3.jar");
        if (file.exists()) file.delete();
        
        file = new File(Sesion.ROOT_PATH + "lib" + System.getProperty("file.separator") + "jna-4.4.0.jar");
        if (file.exists()) file.delete();
        
        file = new File(Sesion.ROOT_PATH + "lib" + System.getProperty("file.separator") + "jna-platform-4.4.0.jar");
        if (file.exists()) file.delete();
        
        file = new File(Sesion.ROOT_PATH + "lib" + System.getProperty("file.separator") + "threetenbp-1.3.6.jar");
        if (file.exists()) file.delete();
        
    }
    
}
