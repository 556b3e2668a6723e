/*
 * The program's database: one EntityManagerFactory of the persistence unit and one shared
 * EntityManager, opened on first use. The database is an embedded H2 one at the configured path,
 * or starconta in the working directory when none is set; this installation holds it itself.
 */
package telbelix.com;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import nescer.table.mod.JpaController;

import telbelix.Sesion;

public class DBM {

    private static EntityManagerFactory emf;
    private static EntityManager em;

    public static synchronized EntityManagerFactory getEntityManagerFactory() {
        if (emf == null) {
            String path = Sesion.getInstance().getConfiguracion().getDBMPath();
            if (path == null) {
                path = Sesion.ROOT_PATH + "starconta";
            }
            Map<String, String> propiedades = new HashMap<>();
            propiedades.put("javax.persistence.jdbc.url", "jdbc:h2:" + new File(path).getAbsolutePath() + ";MODE=LEGACY");
            emf = Persistence.createEntityManagerFactory("StarContaPU", propiedades);
        }
        return emf;
    }

    public static synchronized EntityManager getEntityManager() {
        if (em == null) {
            em = getEntityManagerFactory().createEntityManager();
        }
        return em;
    }

    public static JpaController getJpaController(Class type) {
        return new JpaController(type, getEntityManagerFactory());
    }

    /**
     * What table models ask for the ids of their rows.
     */
    public static EntityManagerFactory getDataBaseManager() {
        return getEntityManagerFactory();
    }

    /**
     * True: the embedded database is held by this installation.
     */
    public static boolean isServer() {
        return true;
    }
}
