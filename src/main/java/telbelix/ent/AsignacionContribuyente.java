/*
 * Gives an assignment to a taxpayer. Only JPQL reads it.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Each row links one assignment to one taxpayer. Both joins are optional = false, so a row is
 * stored only with both set. The class has no accessors, so nothing but queries reaches its
 * fields.
 */
@Entity
public class AsignacionContribuyente implements Serializable {

    /**
     * The database's identity column assigns the id on insert, so it is null until the row is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idasignacioncontribuyente;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idasignacion")
    private Asignaciones idasignacion;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idcontribuyente")
    private Contribuyentes idcontribuyente;
}
