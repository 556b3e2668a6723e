/*
 * A level of the chart of accounts; Sesion.getMaxNivel finds the deepest.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class NivelesTipoCuenta implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idnivel;
    private int nivel;

    public int getNivel() {
        return nivel;
    }
}
