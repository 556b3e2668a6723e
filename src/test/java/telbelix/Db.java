/*
 * The tests' database: the program's own, in the tests' working folder, emptied and filled with
 * datos.sql before each test that needs rows; the session then holds its taxpayer and period.
 */
package telbelix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import telbelix.com.DBM;
import telbelix.ent.Contribuyentes;
import telbelix.ent.Periodos;

public final class Db {

    static {
        new File(Sesion.ROOT_PATH + "config.properties").delete();
        new File(Sesion.ROOT_PATH + "starconta.mv.db").delete();
        Sesion.getInstance().setConfiguracion();
    }

    private Db() {
    }

    public static void cargar() {
        EntityManager em = DBM.getEntityManager();
        em.clear();
        em.getTransaction().begin();
        em.createNativeQuery("SET REFERENTIAL_INTEGRITY FALSE").executeUpdate();
        for (Object tabla : em.createNativeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'").getResultList()) {
            em.createNativeQuery("TRUNCATE TABLE " + tabla + " RESTART IDENTITY").executeUpdate();
        }
        em.createNativeQuery("SET REFERENTIAL_INTEGRITY TRUE").executeUpdate();
        em.createNativeQuery("RUNSCRIPT FROM 'classpath:/datos.sql'").executeUpdate();
        em.getTransaction().commit();
        Sesion.getInstance().setContribuyente(em.find(Contribuyentes.class, 1));
        Sesion.getInstance().setPeriodo(em.find(Periodos.class, 1));
        Sesion.getInstance().setUsuario(null);
    }

    /**
     * Runs a statement with its values as parameters.
     */
    public static void sql(String sentencia, Object... valores) {
        EntityManager em = DBM.getEntityManager();
        em.getTransaction().begin();
        parametros(em.createNativeQuery(sentencia), valores).executeUpdate();
        em.getTransaction().commit();
        em.clear();
    }

    /**
     * The rows of a query, each an array of its columns, or the single column's value.
     */
    public static List<?> filas(String consulta, Object... valores) {
        return parametros(DBM.getEntityManager().createNativeQuery(consulta), valores).getResultList();
    }

    /**
     * The rows of a query of several columns, each a list of its columns.
     */
    public static List<List<Object>> tabla(String consulta, Object... valores) {
        List<List<Object>> tabla = new ArrayList<>();
        for (Object fila : filas(consulta, valores)) tabla.add(List.of((Object[]) fila));
        return tabla;
    }

    private static Query parametros(Query qr, Object... valores) {
        for (int i = 0; i < valores.length; i++) {
            qr.setParameter(i + 1, valores[i]);
        }
        return qr;
    }
}
