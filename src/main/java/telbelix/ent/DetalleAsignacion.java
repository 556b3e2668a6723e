/*
 * One line of an assignment: an amount column of the sales grid (bienes, servicios, exento, a
 * tax or a quantity) with the formula that computes it. Two instances of the same row are equal.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import telbelix.enu.TipoAsignacion;

@Entity
public class DetalleAsignacion implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer iddetalleasignacion;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idasignacion")
    private Asignaciones idasignacion;
    private String descripcion;
    private short orden;
    private int tipo;
    private String formula;

    public Integer getIddetalleasignacion() {
        return iddetalleasignacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public TipoAsignacion getTipo() {
        return TipoAsignacion.get(tipo);
    }

    public String getFormula() {
        return formula;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(iddetalleasignacion);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof DetalleAsignacion
                && Objects.equals(iddetalleasignacion, ((DetalleAsignacion) object).iddetalleasignacion);
    }
}
