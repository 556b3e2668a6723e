/*
 * One line of a journal entry: an account with its debit or credit. The books also use it, unsaved,
 * as one row of an account summary.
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
 * A line is stored only once both an entry and an account are set. The id comes from the identity
 * column, so getIddetallepartida returns null for an unsaved line, such as a summary row.
 */
@Entity
public class DetallePartida implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer iddetallepartida;
    /**
     * This is the owning side of the link to Partidas, so setIdpartida has to be called before the
     * line is persisted.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "idpartida")
    private Partidas idpartida;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idcuenta")
    private Cuentas idcuenta;
    /**
     * Both sides default to 0.0, so a line filled only through setDebe has haber 0.0.
     */
    private double debe;
    private double haber;
    /**
     * orden is a boxed Short, so it stays null unless it is set, unlike the amount fields.
     */
    private Short orden;

    public Integer getIddetallepartida() {
        return iddetallepartida;
    }

    public Partidas getIdpartida() {
        return idpartida;
    }

    public void setIdpartida(Partidas idpartida) {
        this.idpartida = idpartida;
    }

    public Cuentas getIdcuenta() {
        return idcuenta;
    }

    public void setIdcuenta(Cuentas idcuenta) {
        this.idcuenta = idcuenta;
    }

    public double getDebe() {
        return debe;
    }

    public void setDebe(double debe) {
        this.debe = debe;
    }

    public double getHaber() {
        return haber;
    }

    public void setHaber(double haber) {
        this.haber = haber;
    }

    public Short getOrden() {
        return orden;
    }

    public void setOrden(Short orden) {
        this.orden = orden;
    }
}
