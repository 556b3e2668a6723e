/*
 * A journal entry of a taxpayer and period; tipo holds a TipoOperacion value and tipopartida a
 * TipoPartida value.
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

import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;

/**
 * Each entry must be given a taxpayer and a period before it is persisted, because both links are
 * mapped as not optional; the document link may stay null. The two type fields keep only the int
 * codes of their enums, and this class has setters for them but no getters.
 */
@Entity
public class Partidas implements Serializable {

    /**
     * The database assigns the key on insert (IDENTITY), so getIdpartida returns null until the
     * entity has been persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idpartida;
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
     * Only the date is stored (TemporalType.DATE), so any time of day in the Date set here is lost
     * on save.
     */
    @Temporal(TemporalType.DATE)
    private Date fecha;
    private Long numero;
    /**
     * This class has a getter for numeroc but no setter, so it only gets a value when the provider
     * loads the row.
     */
    private Long numeroc;
    private String descripcion;
    private int tipo;
    private int tipopartida;

    public Integer getIdpartida() {
        return idpartida;
    }

    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }

    public void setIdperiodo(Periodos idperiodo) {
        this.idperiodo = idperiodo;
    }

    public Documentos getIddocumento() {
        return iddocumento;
    }

    public void setIddocumento(Documentos iddocumento) {
        this.iddocumento = iddocumento;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public Long getNumero() {
        return numero;
    }

    public void setNumero(Long numero) {
        this.numero = numero;
    }

    public Long getNumeroc() {
        return numeroc;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Keeps tipo.getValue(); for example, VENTAS is stored as 2. A null argument throws
     * NullPointerException.
     */
    public void setTipoOperacion(TipoOperacion tipo) {
        this.tipo = tipo.getValue();
    }

    /**
     * Keeps the code of the kind; NORMAL is stored as 1. A null argument throws
     * NullPointerException.
     */
    public void setTipoPartida(TipoPartida tipopartida) {
        this.tipopartida = tipopartida.getValue();
    }
}
