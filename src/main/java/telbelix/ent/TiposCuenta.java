/*
 * The type of an account (Cuentas.getIdtipo()): how its balance varies on the debit side.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import telbelix.enu.TipoVariacion;

@Entity
public class TiposCuenta implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idtipo;
    private int debe;

    public TipoVariacion getDebe() {
        return TipoVariacion.get(debe);
    }
}
