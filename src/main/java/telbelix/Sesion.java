/*
 * Holds the process-wide session state: the taxpayer, period and user picked during startup, the
 * terminal, and the configuration read from a properties file. setConfiguracion has to run before
 * any other configuration call, because it picks the file through setDataSource and then creates
 * and loads the Configuracion object. Each setter for the database path, skin, reports path or
 * version changes one value and writes the whole configuration back to that same file. All folder
 * constants are built from the working directory, and getMaxNivel is a static database lookup that
 * does not touch the session fields.
 */
package telbelix;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import javax.persistence.Query;

import nescer.tools.frm.MenuForm;

import telbelix.com.Configuracion;
import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.NivelesTipoCuenta;
import telbelix.ent.Periodos;
import telbelix.ent.Terminales;
import telbelix.ent.Usuarios;

public class Sesion {
    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static Sesion instance = new Sesion();
    /**
     * These are static but are read and written through instance accessors; with a single instance
     * both views refer to the same values.
     */
    private static Contribuyentes contribuyente;
    private static Periodos periodo;
    private static Usuarios usuario;
    private Terminales terminal;
    private Configuracion configuracion;
    /**
     * Assigned only by setDataSource, so it is null until setConfiguracion has run.
     */
    private static File file;
    /**
     * Shown at the start of the main window title; it stays "StarConta" when no source folder
     * exists.
     */
    private static String fileName;
    private int oldversion;
    
    public static final String ROOT_PATH = System.getProperty("user.dir") + System.getProperty("file.separator");
    public static final String BACKUP_PATH = System.getProperty("user.dir") + System.getProperty("file.separator") + "Backup" + System.getProperty("file.separator");
    public static final String SETTINGS_PATH = System.getProperty("user.dir") + System.getProperty("file.separator") + "Settings" + System.getProperty("file.separator");
    public static final String PRINTERDOCO_PATH = SETTINGS_PATH + "PrinterDoco" + System.getProperty("file.separator");
    public static final String SOURCE_PATH = SETTINGS_PATH + "Source" + System.getProperty("file.separator");
    /**
     * Unlike the other paths, this one has no trailing separator, so callers must add one before
     * appending a file name.
     */
    public static final String TEMPLATES_PATH = System.getProperty("user.dir") + System.getProperty("file.separator") + "templates";

    private Sesion() {
    }

    public Contribuyentes getContribuyente() {
        return contribuyente;
    }

    public void setContribuyente(Contribuyentes aContribuyente) {
        contribuyente = aContribuyente;
    }

    public Periodos getPeriodo() {
        return periodo;
    }

    public void setPeriodo(Periodos aPeriodo) {
        periodo = aPeriodo;
    }

    public Usuarios getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuarios aUsuario) {
        usuario = aUsuario;
    }

    public Terminales getTerminal() {
        return terminal;
    }

    public void setTerminal(Terminales terminal) {
        this.terminal = terminal;
    }

    public Configuracion getConfiguracion() {
        return configuracion;
    }

    public void setConfiguracion() {
        setDataSource();
        
        // Order matters: setDataSource must assign file before load reads from it.
        configuracion = new Configuracion("nsr_conta");
        configuracion.load(file);
    }

    public void setDBMPath(String path) {
        // Requires setConfiguracion to have run first, otherwise configuracion is still null.
        configuracion.setDBMPath(path);
        configuracion.save(file);
    }

    public void setSkin(String skin) {
        configuracion.setSkin(skin);
        configuracion.save(file);
    }

    public void setReportesPath(String path) {
        configuracion.setRptPath(path);
        configuracion.save(file);
    }

    public void setVersion(String version) {
        configuracion.setVersion(version);
        configuracion.save(file);
    }
    
    public static NivelesTipoCuenta getMaxNivel() {
        NivelesTipoCuenta maxNivel;
        // Clearing the persistence context makes the query read current rows instead of cached
        // entities.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("SELECT n FROM NivelesTipoCuenta n Order By n.nivel Desc");
        maxNivel = null;
        List<NivelesTipoCuenta> niveles = qr.getResultList();
        // With the rows sorted by nivel descending, the first row has the highest level; an empty
        // table gives null.
        if (niveles.size() > 0) maxNivel = niveles.get(0);
        
        return maxNivel;
    }

    public void setOldVersion(int value) {
        this.oldversion = value;
    }
    
    public int getOldVersion() {
        return this.oldversion;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public static Sesion getInstance() {
        return instance;
    }
    
    private static void setDataSource() {
        MenuForm menuform = new MenuForm(null, true);
        menuform.setLocationRelativeTo(null);
        // Maps each option label to its 1-based position in the directory listing, for example the
        // third file becomes option 3.
        LinkedHashMap<String, Integer> opcionesMap = new LinkedHashMap<>();
        String ruta = SOURCE_PATH;
        File carpeta = new File(ruta);
        fileName = "StarConta";
        if (carpeta.exists()) {
            File[] filelist = carpeta.listFiles();
            for (int index = 0; index < filelist.length; index++) {
                String name = filelist[index].getName().replaceAll(".properties", "");
                opcionesMap.put(name, index + 1);
            }
            menuform.setOpciones(opcionesMap, 300);
            menuform.setVisible(true);
            // An option of 0 ends the process before any configuration is loaded.
            if (menuform.getOpcion() == 0) System.exit(0);
            fileName = menuform.getTexto();
            // The chosen label is turned back into a path, for example "Empresa" becomes
            // Source/Empresa.properties.
            file = new File(ruta + fileName + ".properties");

            menuform.dispose();
        } else file = new File("config.properties");
    }
    
}
