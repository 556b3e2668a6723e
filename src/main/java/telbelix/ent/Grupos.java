/*
 * A group of users (Usuarios.getGrupo()); its Permisos enable the main window's buttons.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import telbelix.enu.TipoUsuario;

@Entity
public class Grupos implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idgrupo;
    private int tipo;

    public TipoUsuario getTipo() {
        return TipoUsuario.get(tipo);
    }
}
