/*
 * The program's settings, kept in a properties file: the database path, the skin, the reports path
 * and the version. A missing file loads as empty settings.
 */
package telbelix.com;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuracion {

    private final String name;
    private final Properties propiedades = new Properties();

    public Configuracion(String name) {
        this.name = name;
    }

    public void load(File file) {
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                propiedades.load(in);
            } catch (IOException ex) {
                Logger.getLogger(Configuracion.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void save(File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            propiedades.store(out, name);
        } catch (IOException ex) {
            Logger.getLogger(Configuracion.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The database file, without its ending; null when unset.
     */
    public String getDBMPath() {
        return propiedades.getProperty("dbm.path");
    }

    public void setDBMPath(String path) {
        propiedades.setProperty("dbm.path", path);
    }

    /**
     * The class name of the Substance skin; null when unset.
     */
    public String getSkin() {
        return propiedades.getProperty("skin");
    }

    public void setSkin(String skin) {
        propiedades.setProperty("skin", skin);
    }

    public void setRptPath(String path) {
        propiedades.setProperty("rpt.path", path);
    }

    public void setVersion(String version) {
        propiedades.setProperty("version", version);
    }
}
