/*
 * A customer of the sales book, known by NIT and name.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Customers are keyed by a database-generated id. nit and nombre can be read and written here;
 * direccion can only be written.
 */
@Entity
public class Clientes implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idcliente;
    private String nit;
    private String nombre;
    private String direccion;

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    /**
     * Returns nombre, so a list or combo box that shows a Clientes through toString shows its
     * name. A customer with no name gives null.
     */
    @Override
    public String toString() {
        return nombre;
    }
}
