/*
 * Drives the login dialog, InicioForm, through Dialogos. Each queued answer fills the user and
 * password fields and clicks a button. Each test reloads the database and clears the noted
 * messages first. The tests check which logins succeed, that closing without one sets no user, and
 * that approval mode and Tools.validarUsuario leave the session's user unchanged.
 */
package telbelix.frm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import telbelix.Db;
import telbelix.Dialogos;
import telbelix.Sesion;
import telbelix.ent.Usuarios;
import telbelix.utl.Tools;

public class InicioFormTest {

    @BeforeEach
    void cargar() {
        Db.cargar();
        Dialogos.mensajes.clear();
    }

    /**
     * Answers are queued before setVisible because the modal dialog blocks here until it closes.
     * Mode 1 uses the two-argument constructor and any other mode the three-argument one.
     */
    private static InicioForm iniciar(int modo, String[]... respuestas) {
        for (String[] respuesta : respuestas) {
            Dialogos.responder(respuesta);
        }
        InicioForm loguin = modo == 1 ? new InicioForm(null, true) : new InicioForm(null, true, modo);
        loguin.setVisible(true);
        return loguin;
    }

    @Test
    void soloUnUsuarioHabilitadoConSuClaveInicia() {
        // Four tries run in order: empty fields, a wrong password, the user baja with its
        // password, and finally operador. Only the last logs in, and the three before it give the
        // three messages asserted next.
        InicioForm loguin = iniciar(1, new String[]{"", "", "Aceptar"}, new String[]{"operador", "mala", "Aceptar"},
                new String[]{"baja", "clave3", "Aceptar"}, new String[]{"operador", "clave2", "Aceptar"});
        assertEquals(List.of("Ingrese el usuario y la contraseña", "Usuario o contraseña incorrectos",
                "Usuario o contraseña incorrectos"), Dialogos.mensajes);
        assertTrue(loguin.isDone());
        assertSame(loguin.getUsuario(), Sesion.getInstance().getUsuario());
        // The user who logged in is in group 2, which ties this login to that group's permissions.
        assertEquals(2, Db.filas("SELECT IDGRUPO FROM USUARIOS WHERE USUARIO = ?", "operador").get(0));
    }

    @Test
    void cerrarSinIniciarNoDaUsuario() {
        InicioForm loguin = iniciar(1, new String[]{"Cancelar"});
        assertFalse(loguin.isDone());
        assertNull(Sesion.getInstance().getUsuario());
    }

    @Test
    void elModoDeAprobacionNoCambiaElUsuarioDeLaSesion() {
        Usuarios operador = iniciar(1, new String[]{"operador", "clave2", "Aceptar"}).getUsuario();
        // A second dialog in mode 2 accepts admin, yet the session keeps the operador object from
        // the first login.
        InicioForm aprobacion = iniciar(2, new String[]{"admin", "clave1", "Aceptar"});
        assertTrue(aprobacion.isDone());
        assertSame(operador, Sesion.getInstance().getUsuario());
    }

    @Test
    void soloUnSupervisorApruebaAlValidarUsuario() {
        Dialogos.responder("admin", "clave1", "Aceptar");
        // validarUsuario gives true only for the supervisor. operador gives false and shows the
        // text passed in as its message; Cancelar gives false without adding a message.
        assertTrue(Tools.validarUsuario("Solo un supervisor"));
        Dialogos.responder("operador", "clave2", "Aceptar");
        assertFalse(Tools.validarUsuario("Solo un supervisor"));
        assertEquals(List.of("Solo un supervisor"), Dialogos.mensajes);
        Dialogos.responder("Cancelar");
        assertFalse(Tools.validarUsuario("Solo un supervisor"));
    }
}
