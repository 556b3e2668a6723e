/*
 * One entry of the program's log: who did what, when, from which terminal and on which record.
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

/**
 * Entries are write-only here: the setters fill an entry before it is stored, and nothing in this
 * class reads the fields back.
 */
@Entity
public class Bitacora implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idbitacora;
    /**
     * fecha keeps only the date part and hora only the time part, so one Date given to both
     * setters is split across the two columns.
     */
    @Temporal(TemporalType.DATE)
    private Date fecha;
    @Temporal(TemporalType.TIME)
    private Date hora;
    /**
     * The user and terminal joins are optional, so an entry can be stored without either of them.
     */
    @ManyToOne
    @JoinColumn(name = "idusuario")
    private Usuarios usuario;
    @ManyToOne
    @JoinColumn(name = "idterminal")
    private Terminales terminal;
    private String descripcion;
    /**
     * identidad is a primitive int set through setIdEntidad, so an entry whose id was never set
     * stores 0.
     */
    private int identidad;
    private String type;

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public void setUsuario(Usuarios usuario) {
        this.usuario = usuario;
    }

    public void setTerminal(Terminales terminal) {
        this.terminal = terminal;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setIdEntidad(int identidad) {
        this.identidad = identidad;
    }

    public void setType(String type) {
        this.type = type;
    }
}
