/*
 * One posting line of a purchase.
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
 * Each line needs one purchase and one account. debe and haber are primitive doubles, so the side
 * a line does not use reads 0.0.
 */
@Entity
public class DetalleCompra implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer iddetallecompra;
    /**
     * This is the owning side of Compras.detalleCompraList: this join column is what ties a line
     * to its purchase.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "idcompra")
    private Compras idcompra;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idcuenta")
    private Cuentas cuenta;
    private double debe;
    private double haber;

    public Cuentas getCuenta() {
        return cuenta;
    }

    public double getDebe() {
        return debe;
    }

    public double getHaber() {
        return haber;
    }
}
