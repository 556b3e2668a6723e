/*
 * Stores Propiedades rows.
 */
package telbelix.ctr;

import javax.persistence.EntityManagerFactory;

import nescer.table.mod.JpaController;

import telbelix.ent.Propiedades;

/**
 * Binds the generic controller to Propiedades, so destroy(id) looks the id up in that entity's
 * table.
 */
public class PropiedadesJpaController extends JpaController {

    public PropiedadesJpaController(EntityManagerFactory emf) {
        super(Propiedades.class, emf);
    }
}
