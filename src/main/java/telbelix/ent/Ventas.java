/*
 * A sale, or a run of numero documents from del, of a taxpayer in a period, posted through a
 * template. Its detail lines are roots (idraiz null) and their children; removing the sale
 * removes them.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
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
 * The taxpayer and period are required links. The document, client and template links may be null.
 * del and numero are primitive longs, so they are 0 until they are set.
 */
@Entity
public class Ventas implements Serializable {

    /**
     * The database assigns the key on insert, so getIdventa returns null before the sale is
     * persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idventa;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idcontribuyente")
    private Contribuyentes idcontribuyente;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idperiodo")
    private Periodos idperiodo;
    @ManyToOne
    @JoinColumn(name = "iddocumento")
    private Documentos iddocumento;
    @ManyToOne
    @JoinColumn(name = "idcliente")
    private Clientes idcliente;
    @ManyToOne
    @JoinColumn(name = "idplantilla")
    private Plantillas idplantilla;
    /**
     * fecha and fechadoc are stored as dates only. fecha has a setter here but no getter.
     */
    @Temporal(TemporalType.DATE)
    private Date fecha;
    @Temporal(TemporalType.DATE)
    private Date fechadoc;
    private String serie;
    /**
     * First document number of the run. With numero being how many documents it covers, del 101
     * and numero 5 stand for documents 101 to 105.
     */
    private long del;
    private long numero;
    private String descripcion;
    /**
     * Removing a sale through the entity manager also removes its DetalleVenta rows. Persisting
     * does not cascade, so each new detail line has to be persisted itself.
     */
    @OneToMany(mappedBy = "venta", cascade = CascadeType.REMOVE)
    private List<DetalleVenta> detalleVentaList;

    public Integer getIdventa() {
        return idventa;
    }

    public Contribuyentes getContribuyente() {
        return idcontribuyente;
    }

    public void setContribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    public void setPeriodo(Periodos idperiodo) {
        this.idperiodo = idperiodo;
    }

    public Documentos getDocumento() {
        return iddocumento;
    }

    public void setDocumento(Documentos iddocumento) {
        this.iddocumento = iddocumento;
    }

    public Clientes getCliente() {
        return idcliente;
    }

    public void setCliente(Clientes idcliente) {
        this.idcliente = idcliente;
    }

    public Plantillas getPlantilla() {
        return idplantilla;
    }

    public void setPlantilla(Plantillas idplantilla) {
        this.idplantilla = idplantilla;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Date getFechaDoc() {
        return fechadoc;
    }

    public void setFechaDoc(Date fechadoc) {
        this.fechadoc = fechadoc;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public long getDel() {
        return del;
    }

    public void setDel(long del) {
        this.del = del;
    }

    public long getNumero() {
        return numero;
    }

    public void setNumero(long numero) {
        this.numero = numero;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public List<DetalleVenta> getDetalleVentaList() {
        return detalleVentaList;
    }

    /**
     * Only replaces the list held in memory. Because the mapping is inverse (mappedBy venta), a
     * detail line is linked in the database only when its own venta field points to this sale.
     */
    public void setDetalleVentaList(List<DetalleVenta> detalleVentaList) {
        this.detalleVentaList = detalleVentaList;
    }
}
