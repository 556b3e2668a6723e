/*
 * Runs the whole program from StarConta.main and waits for the main window. It checks the login
 * loop, the window title built from the taxpayer and period, and which menu entries are enabled.
 * It also checks the login entry written to BITACORA. Dialogos answers the login dialogs in the
 * order they were queued. The @AfterAll method then closes every window and restores the Metal
 * look and feel for the test classes after it.
 */
package telbelix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import telbelix.frm.MainForm;

public class StarContaTest {

    @AfterAll
    static void quitarSkin() throws Exception {
        // On the event thread: disposed from here, the shared owner frame can be closed by the
        // event thread at the same time, which drops this thread's dispose call and leaves it waiting.
        SwingUtilities.invokeAndWait(() -> {
            for (Window ventana : Window.getWindows()) ventana.dispose();
        });
        // Undoes the decorated frames the program's skin turns on. Otherwise windows built by
        // later tests keep the skin's title bars.
        JFrame.setDefaultLookAndFeelDecorated(false);
        UIManager.setLookAndFeel(new MetalLookAndFeel());
    }

    @Test
    void elInicioPideElUsuarioYAbreLaVentanaConElContribuyenteElPeriodoYSusPermisos() throws Exception {
        Db.cargar();
        // These two properties, each with value 1, are added to what datos.sql loads before the
        // start reads its properties; the second one also carries taxpayer 1.
        Db.sql("INSERT INTO PROPIEDADES(IDPROPIEDAD, DESCRIPCION, VALOR, TIPO, GRUPO) VALUES (10, 'FondoActual', '1', 1, 1)");
        Db.sql("INSERT INTO PROPIEDADES(IDPROPIEDAD, DESCRIPCION, VALOR, TIPO, GRUPO, IDCONTRIBUYENTE) VALUES (11, 'PeriodoActual', '1', 1, 1, 1)");
        // With the session's taxpayer cleared, the taxpayer in the title below is set by the start
        // itself, not left over from Db.cargar.
        Sesion.getInstance().setContribuyente(null);
        Dialogos.mensajes.clear();
        // The first login answer has a wrong password, which gives the one message asserted later.
        // The second answer logs in, so the login dialog is shown twice.
        Dialogos.responder("operador", "mala", "Aceptar");
        Dialogos.responder("operador", "clave2", "Aceptar");

        StarConta.main(new String[0]);
        MainForm principal = null;
        // Polls every 100 ms for up to 600 rounds, about 60 seconds, until a MainForm is showing.
        // principal stays null if none appears, and the assertion after the loop then fails.
        for (int i = 0; i < 600 && principal == null; i++) {
            Thread.sleep(100);
            for (Window ventana : Window.getWindows()) {
                if (ventana instanceof MainForm && ventana.isShowing()) principal = (MainForm) ventana;
            }
        }
        assertNotNull(principal);
        assertEquals(List.of("Usuario o contraseña incorrectos"), Dialogos.mensajes);
        assertEquals("StarConta  Contribuyente: 001  Comercial Uno     Periodo: 01/01/2024 - 31/12/2024", principal.getTitle());

        // Bands are keyed as "task/band" by their menu texts and buttons by their component names.
        // This lets one map check both, as in "Ventas/Registro" and "ventas".
        Map<String, Boolean> habilitados = new HashMap<>();
        for (MenuElement task : principal.jMenuBar.getSubElements()) {
            for (Component band : ((JMenu) task).getMenuComponents()) {
                habilitados.put(((JMenu) task).getText() + "/" + ((JMenu) band).getText(), band.isEnabled());
                for (Component boton : ((JMenu) band).getMenuComponents()) habilitados.put(boton.getName(), boton.isEnabled());
            }
        }
        assertTrue(habilitados.get("ventas"));
        assertTrue(habilitados.get("Ventas/Registro"));
        assertFalse(habilitados.get("importarVentas"));
        assertFalse(habilitados.get("LibroDiario"));
        assertFalse(habilitados.get("Contabilidad/Libros"));
        // Two ribbon tasks are shown for this user, while the menu checks above cover both enabled
        // and disabled entries.
        assertEquals(2, principal.getRibbon().getTaskCount());
        // The first BITACORA row records the login with the id of the user who logged in, 2.
        assertArrayEquals(new Object[]{"Inicio de Sesión", 2}, (Object[]) Db.filas("SELECT DESCRIPCION, IDUSUARIO FROM BITACORA").get(0));
    }
}
