/*
 * Lets a group use the main window's button whose name is permiso.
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
 * Each row ties one permission name to one group. The group link is required (column idgrupo), and
 * this class exposes only the name.
 */
@Entity
public class Permisos implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idpermiso;
    @ManyToOne(optional = false)
    @JoinColumn(name = "idgrupo")
    private Grupos idgrupo;
    /**
     * Compared with the names MainForm gives its buttons, such as "ventas", "importarVentas" or a
     * report name like "LibroDiario".
     */
    private String permiso;

    public String getPermiso() {
        return permiso;
    }
}
