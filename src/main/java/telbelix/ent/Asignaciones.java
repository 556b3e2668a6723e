/*
 * An assignment: a set of DetalleAsignacion lines for one operation (tipo holds a TipoOperacion
 * value), given to taxpayers through AsignacionContribuyente.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class Asignaciones implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idasignacion;
    private int tipo;
}
