/*
 * A purchase of a taxpayer in a period, with its posting lines.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A purchase is stored only with a taxpayer and a period (optional = false). The document kind may
 * stay null.
 */
@Entity
public class Compras implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idcompra;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idcontribuyente")
    private Contribuyentes idcontribuyente;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idperiodo")
    private Periodos idperiodo;
    @ManyToOne
    @JoinColumn(name = "iddocumento")
    private Documentos iddocumento;
    /**
     * fecha and fechaDoc are two separate dates, and each keeps only its date part.
     */
    @Temporal(TemporalType.DATE)
    private Date fecha;
    @Temporal(TemporalType.DATE)
    private Date fechaDoc;
    /**
     * numero is a primitive long, so a purchase whose number was never set stores 0.
     */
    private long numero;
    /**
     * mappedBy makes DetalleCompra.idcompra the owner of the link, so adding a line to this list
     * alone stores no link. The getter returns this field itself.
     */
    @OneToMany(mappedBy = "idcompra")
    private List<DetalleCompra> detalleCompraList;

    public List<DetalleCompra> getDetalleCompraList() {
        return detalleCompraList;
    }
}
