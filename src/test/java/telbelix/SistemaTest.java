/*
 * Checks how Sistema behaves on start-up against the tests' database and how the session keeps its
 * settings. Each start is a fresh Sistema built through its no-argument constructor. The
 * properties in group 1 show what a start created or raised. The configuration file and the folder
 * of sources are written, read back and then deleted, so later tests again start with none.
 */
package telbelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import telbelix.com.Configuracion;

public class SistemaTest {

    /**
     * Builds Sistema again, as a new start of the program does.
     */
    private static Sistema iniciar() throws Exception {
        // getDeclaredConstructor with setAccessible reaches the constructor even when it is not
        // public, so each call runs the start-up steps again against the database as it then is.
        Constructor<Sistema> constructor = Sistema.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static List<?> propiedades() {
        // Has two columns, so each row is an Object[] of description and value. Sorting by
        // description makes the text compared below independent of insertion order.
        return Db.filas("SELECT DESCRIPCION, VALOR FROM PROPIEDADES WHERE GRUPO = ? ORDER BY DESCRIPCION", 1);
    }

    @Test
    void nuevaBaseCreaSusPropiedadesYUnNuevoInicioLasEncuentra() throws Exception {
        Db.cargar();
        Sistema nueva = iniciar();
        assertTrue(nueva.isVersion());
        assertEquals(0, nueva.getOldVersion());
        List<?> creadas = propiedades();
        // After Db.cargar the first start finds no stored version, so getOldVersion is 0 and it
        // writes three properties: empresa and reportespath with no value, and version 2402271.
        assertEquals("[empresa, null]|[reportespath, null]|[version, 2402271]", texto(creadas));

        // The second start reads back the version the first one stored, so its old version is
        // 2402271, and it must not add or change any of the three rows.
        Sistema otra = iniciar();
        assertTrue(otra.isVersion());
        assertEquals(2402271, otra.getOldVersion());
        assertEquals(texto(creadas), texto(propiedades()));
    }

    @Test
    void versionAnteriorSeElevaEnElServidor() throws Exception {
        Db.cargar();
        iniciar();
        // Writing an older value into the stored version makes the next start see 2207141 as the
        // old version. The assertion after it shows that start writing 2402271 back.
        Db.sql("UPDATE PROPIEDADES SET VALOR = ? WHERE DESCRIPCION = ?", "2207141", "version");
        Sistema sistema = iniciar();
        assertEquals(2207141, sistema.getOldVersion());
        assertTrue(sistema.isVersion());
        assertEquals(List.of("2402271"), Db.filas("SELECT VALOR FROM PROPIEDADES WHERE DESCRIPCION = ?", "version"));
    }

    @Test
    void losAjustesDeSesionSobrevivenAUnaRecarga() throws Exception {
        File archivo = new File(Sesion.ROOT_PATH + "config.properties");
        // Calling this first leaves the session with a configuration to write into. The finally
        // block deletes the file, so later tests do not read these paths or this skin.
        Sesion.getInstance().setConfiguracion();
        try {
            Sesion.getInstance().setDBMPath("datos/conta");
            Sesion.getInstance().setSkin("org.pushingpixels.substance.api.skin.BusinessSkin");
            Sesion.getInstance().setReportesPath("reportes");
            Sesion.getInstance().setVersion("24.02.271");
            // A separate Configuracion loaded from the same file proves the setters wrote it to
            // disk, rather than only changing the session's copy in memory.
            Configuracion recargada = new Configuracion("nsr_conta");
            recargada.load(archivo);
            assertEquals("datos/conta", recargada.getDBMPath());
            assertEquals("org.pushingpixels.substance.api.skin.BusinessSkin", recargada.getSkin());
            Properties guardadas = new Properties();
            // The reporting path and version are read as raw properties. This shows their keys,
            // rpt.path and version, and that the dotted version text is stored exactly as given.
            guardadas.load(new FileInputStream(archivo));
            assertEquals("reportes", guardadas.getProperty("rpt.path"));
            assertEquals("24.02.271", guardadas.getProperty("version"));
        } finally {
            archivo.delete();
        }
    }

    @Test
    void laFuenteElegidaDaLaConfiguracionYElNombre() throws Exception {
        File carpeta = new File(Sesion.SOURCE_PATH);
        carpeta.mkdirs();
        try {
            Files.writeString(new File(carpeta, "Norte.properties").toPath(), "skin=norte\n");
            Files.writeString(new File(carpeta, "Sur.properties").toPath(), "skin=sur\n");
            // With two sources in the folder, setConfiguracion opens a choice dialog. Dialogos
            // clicks its button Sur, so the session takes that file's name and its skin=sur.
            Dialogos.responder("Sur");
            Sesion.getInstance().setConfiguracion();
            assertEquals("Sur", Sesion.getInstance().getFileName());
            assertEquals("sur", Sesion.getInstance().getConfiguracion().getSkin());
        } finally {
            for (File fuente : carpeta.listFiles()) {
                fuente.delete();
            }
            carpeta.delete();
            // Removing the sources and the settings file, then configuring again, puts the session
            // back on its default configuration for the tests that follow.
            new File(Sesion.SETTINGS_PATH).delete();
            Sesion.getInstance().setConfiguracion();
        }
    }

    @Test
    void maxNivelEsElNivelMasAlto() {
        Db.cargar();
        // The level types loaded by Db.cargar reach level 3. With NIVELESTIPOCUENTA emptied,
        // getMaxNivel gives null rather than failing.
        assertEquals(3, Sesion.getMaxNivel().getNivel());
        Db.sql("DELETE FROM NIVELESTIPOCUENTA");
        assertNull(Sesion.getMaxNivel());
    }

    /**
     * Joins the rows with "|", each printed by Arrays.toString, for example "[empresa,
     * null]|[version, 2402271]". The cast needs rows of several columns, since Db.filas gives a
     * bare value for a single column.
     */
    private static String texto(List<?> filas) {
        StringBuilder texto = new StringBuilder();
        for (Object fila : filas) {
            texto.append(texto.length() > 0 ? "|" : "").append(java.util.Arrays.toString((Object[]) fila));
        }
        return texto.toString();
    }
}
