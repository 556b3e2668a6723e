/*
 * One line of a template: the account, the side (tipo holds a TipoCuenta value), an optional
 * formula and assignment line. Lines sort by orden.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import telbelix.enu.TipoCuenta;

/**
 * A line always needs its template. The account and the assignment line are optional joins and may
 * be null.
 */
@Entity
public class DetallePlantilla implements Serializable, Comparable<DetallePlantilla> {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer iddetalleplantilla;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idplantilla")
    private Plantillas idplantilla;
    private Short orden;
    @ManyToOne
    @JoinColumn(name = "idcuenta")
    private Cuentas idcuenta;
    private String formula;
    /**
     * tipo is stored as an int and turned into a TipoCuenta by TipoCuenta.get on each call to
     * getTipo.
     */
    private int tipo;
    @ManyToOne
    @JoinColumn(name = "iddetalleasignacion")
    private DetalleAsignacion iddetalleasignacion;

    public Short getOrden() {
        return orden;
    }

    public Cuentas getIdcuenta() {
        return idcuenta;
    }

    public String getFormula() {
        return formula;
    }

    public TipoCuenta getTipo() {
        return TipoCuenta.get(tipo);
    }

    public DetalleAsignacion getIddetalleasignacion() {
        return iddetalleasignacion;
    }

    /**
     * Orders lines by orden; for example, lines with orden 2, 1, 3 sort as 1, 2, 3. Equal orden
     * gives 0, and a stable sort keeps such lines in their input order. A null orden on either
     * side throws NullPointerException, so sorting needs orden set on every line.
     */
    @Override
    public int compareTo(DetallePlantilla other) {
        return orden.compareTo(other.orden);
    }
}
