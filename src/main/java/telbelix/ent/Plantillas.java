/*
 * A posting template: the lines (DetallePlantilla) that Tools.evaluation turns a sale into.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class Plantillas implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idplantilla;
    private String descripcion;
    /**
     * Inverse side of the link owned by DetallePlantilla.idplantilla. The provider fills the list,
     * and a line is tied to a template only through the line's own field, so adding to this list
     * alone stores nothing.
     */
    @OneToMany(mappedBy = "idplantilla")
    private List<DetallePlantilla> detallePlantillaList;

    public List<DetallePlantilla> getDetallePlantillaList() {
        return detallePlantillaList;
    }

    /**
     * ImpVentasForm's template combo box shows each template by this text.
     */
    @Override
    public String toString() {
        return descripcion;
    }
}
