/*
 * One movement of a bank account: money in (ingreso) or out (egreso) on a date. Only JPQL reads it.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class MovBanco implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idmovbanco;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idcuenta")
    private Bancos idcuenta;
    @Temporal(TemporalType.DATE)
    private Date fecha;
    private double ingreso;
    private double egreso;
}
