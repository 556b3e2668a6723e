/*
 * A kind of document (invoice, journal voucher) with the operation it serves.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import telbelix.enu.TipoDocumento;

/**
 * Document kinds have a description, an operation type and a default flag. The setters write all
 * three fields, but only descripcion has a getter.
 */
@Entity
public class Documentos implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer iddocumento;
    private String descripcion;
    private int tipo;
    private boolean predeterminado;

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Stores tipo.getValue(), the enum's int, so passing null throws NullPointerException.
     */
    public void setTipo(TipoDocumento tipo) {
        this.tipo = tipo.getValue();
    }

    public void setPredeterminado(boolean predeterminado) {
        this.predeterminado = predeterminado;
    }

    /**
     * Returns descripcion, so a list or combo box that shows a Documentos through toString shows
     * its description.
     */
    @Override
    public String toString() {
        return descripcion;
    }
}
