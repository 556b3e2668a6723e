/*
 * Stores the objects of one entity class through an EntityManagerFactory: create, edit and
 * destroy, each in its own entity manager and transaction.
 */
package nescer.table.mod;

import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class JpaController {

    private final Class entityClass;
    private final EntityManagerFactory emf;

    public JpaController(Class entityClass, EntityManagerFactory emf) {
        this.entityClass = entityClass;
        this.emf = emf;
    }

    /**
     * Inserts the object, which then holds its generated id.
     */
    public void create(Object entity) {
        execute(em -> em.persist(entity));
    }

    public void edit(Object entity) {
        execute(em -> em.merge(entity));
    }

    public void destroy(Object id) {
        execute(em -> em.remove(em.find(entityClass, id)));
    }

    private void execute(Consumer<EntityManager> work) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            work.accept(em);
            em.getTransaction().commit();
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }
}
