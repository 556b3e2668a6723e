/*
 * Loads the system-group properties from the database when its single instance is built: the
 * company name, the reports path and the stored schema version. Any of these that are missing are
 * created. On a server, a stored version lower than the application's is raised to match it.
 * Versions are compared as integers with the dots removed, and StarConta stops the program when
 * they differ. The construction step also records the database's current date, and saveData writes
 * back only the company name and the reports path.
 */
package telbelix;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import nescer.table.mod.JpaController;

import telbelix.com.DBM;
import telbelix.ctr.PropiedadesJpaController;
import telbelix.ent.Propiedades;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoPropiedad;

public class Sistema {
    /**
     * Removing the dots turns this into the integer 2402271, which getSTVersion returns and which
     * is written as the stored database version.
     */
    public static final String VERSION = "24.02.271";
    /**
     * Built when the class is first used, so the constructor's queries run at that moment and DBM
     * must already be usable.
     */
    private static final Sistema instance = new Sistema();
    private Propiedades empresa;
    private Propiedades reportespath;
    private Propiedades dbversion;
    private Date date;
    private int oldversion;
    
    
    private Sistema() {
        setPropiedades();
    }
    
    public String getNombreEmpresa() {
        // A null stored value is returned as an empty string so callers never get null.
        if (empresa.getValor() != null) return empresa.getValor();
        
        return "";
    }
    
    public void setNombreEmpresa(String value) {
        empresa.setValor(value);
    }
    
    public String getReportesPath() {
        if (reportespath.getValor() != null) return reportespath.getValor();
        
        return "";
    }
    
    public void setReportesPath(String value) {
        reportespath.setValor(value);
    }
    
    public static Sistema getInstance() {
        return instance;
    }
    
    public static String getVersion() {
        return VERSION;
    }
    
    public boolean isVersion() {
        // True only when the stored version and the application version are the same integer.
        return (getDBVersion() == getSTVersion());
    }
    
    public Date getDate() {
        return date;
    }

    public int getSTVersion() {
        return Integer.parseInt(VERSION.replace(".", ""));
    }
    
    private int getDBVersion() {
        // dbversion is never null here, because setPropiedades creates it when the row is missing.
        return Integer.parseInt(dbversion.getValor().replace(".", ""));
    }

    public int getOldVersion() {
        return oldversion;
    }
    
    public void saveData() {
        // The version row is not saved here; it is only created or raised in setPropiedades.
        JpaController jpacontroller = new PropiedadesJpaController(DBM.getEntityManagerFactory());
        
        jpacontroller.edit(empresa);
        jpacontroller.edit(reportespath);

    }
    
    private void setPropiedades() {
        List<Propiedades> propiedadeslist = new ArrayList<>();
        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p WHERE p.grupo = :grupo", Propiedades.class);
        qr.setParameter("grupo", TipoGrupo.SISTEMA.getValue());
        List<Propiedades> resultlist = qr.getResultList();
        dbversion = null;
        empresa = null;
        reportespath = null;
        oldversion = 0;
        for (Propiedades propiedad : resultlist) {
            switch (propiedad.getDescripcion()) {
                case "version":
                    dbversion = propiedad;
                    // The stored value is parsed as-is, so it must be plain digits; values written
                    // by this class are already stored without dots.
                    int value = Integer.parseInt(dbversion.getValor());
                    // Records the version as found, before any upgrade, so StarConta can detect an
                    // installation coming from an older release.
                    oldversion = value;
                    // Only a server raises the version, and only upward: a stored 2207141 is below
                    // 2402271, so it is rewritten as "2402271" and queued for saving.
                    if (DBM.isServer() && (getSTVersion() > value)) {
                        dbversion.setValor(VERSION.replace(".", ""));
                        propiedadeslist.add(propiedad);
                    }
                    break;
                case "empresa":
                    empresa = propiedad;
                    break;
                case "reportespath":
                    reportespath = propiedad;
                    break;
            }
        }
        
        if (empresa == null) {
            // Missing entries are created with a null value and queued so they are inserted below.
            empresa = new Propiedades(null, "empresa", null, TipoPropiedad.DATO, TipoGrupo.SISTEMA);
            propiedadeslist.add(empresa);
        }
        if (reportespath == null) {
            reportespath = new Propiedades(null, "reportespath", null, TipoPropiedad.DATO, TipoGrupo.SISTEMA);
            propiedadeslist.add(reportespath);
        }
        if (dbversion == null) {
            dbversion = new Propiedades(null, "version", "22", TipoPropiedad.CONSTANTE, TipoGrupo.SISTEMA);
            // A new version row defaults to "22"; a server replaces that with the current version,
            // but on a client it stays "22", isVersion fails, and oldversion remains 0.
            if (DBM.isServer() && (getSTVersion() > 22)) dbversion.setValor(VERSION.replace(".", ""));
            propiedadeslist.add(dbversion);
        }
        for (Propiedades propiedad : propiedadeslist) {
            // A null id marks a row that has not been stored yet, so it is created; every other
            // queued row is updated.
            if (propiedad.getIdpropiedad() == null) DBM.getJpaController(Propiedades.class).create(propiedad);
            else DBM.getJpaController(Propiedades.class).edit(propiedad);
        }
        
        // The local clock is a fallback, replaced by the database's CURRENT_DATE, which is read
        // through the version row, whenever that query returns a value.
        date = Calendar.getInstance().getTime();
        qr = DBM.getEntityManager().createQuery("SELECT CURRENT_DATE FROM Propiedades p WHERE p.descripcion = :descripcion", Object.class);
        qr.setParameter("descripcion", "version");
        Object result = qr.getSingleResult();
        if (result != null) date = (Date) result;
    }

}
