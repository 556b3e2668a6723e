/*
 * One posting line of a sale. A root line (idraiz null) holds the sale's amount, and its children
 * (detalleList) the amounts computed from it, each for an assignment line.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * Lines form a tree through idraiz. Only the sale is required; the account, the assignment line
 * and the parent line may each be null.
 */
@Entity
public class DetalleVenta implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer iddetalleventa;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idventa")
    private Ventas venta;
    @ManyToOne
    @JoinColumn(name = "idcuenta")
    private Cuentas cuenta;
    @ManyToOne
    @JoinColumn(name = "iddetalleasignacion")
    private DetalleAsignacion detalleasignacion;
    /**
     * This is the owning side of the parent link: setIdraiz on a child is what stores it under its
     * root line.
     */
    @ManyToOne
    @JoinColumn(name = "idraiz")
    private DetalleVenta idraiz;
    /**
     * This is the inverse side (mappedBy idraiz). setDetalleList or adding to this list changes
     * only the in-memory list, so each child's idraiz has to be set to match.
     */
    @OneToMany(mappedBy = "idraiz")
    private List<DetalleVenta> detalleList;
    /**
     * debe, haber and cantidad are primitive doubles, so an amount that was never set stores 0.0.
     */
    private double debe;
    private double haber;
    private double cantidad;

    public Integer getIddetalleventa() {
        return iddetalleventa;
    }

    public Ventas getVenta() {
        return venta;
    }

    public void setVenta(Ventas venta) {
        this.venta = venta;
    }

    public Cuentas getCuenta() {
        return cuenta;
    }

    public void setCuenta(Cuentas cuenta) {
        this.cuenta = cuenta;
    }

    public DetalleAsignacion getDetalleasignacion() {
        return detalleasignacion;
    }

    public void setDetalleasignacion(DetalleAsignacion detalleasignacion) {
        this.detalleasignacion = detalleasignacion;
    }

    public DetalleVenta getIdraiz() {
        return idraiz;
    }

    public void setIdraiz(DetalleVenta idraiz) {
        this.idraiz = idraiz;
    }

    /**
     * Returns the field itself. On a new line that has not had setDetalleList called, this is
     * null, because the field has no initial value.
     */
    public List<DetalleVenta> getDetalleList() {
        return detalleList;
    }

    public void setDetalleList(List<DetalleVenta> detalleList) {
        this.detalleList = detalleList;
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

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }
}
