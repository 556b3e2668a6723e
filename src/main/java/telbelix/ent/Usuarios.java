/*
 * A user of the program: login name, password, state and group.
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
 * estado holds a TipoEstado code. InicioForm finds a user by usuario, clave and estado equal to
 * HABILITADO (1).
 */
@Entity
public class Usuarios implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idusuario;
    private String usuario;
    private String clave;
    private int estado;
    /**
     * Required link to the user's group, the group that Permisos rows name; it is exposed as
     * getGrupo.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "idgrupo")
    private Grupos idgrupo;

    public Grupos getGrupo() {
        return idgrupo;
    }
}
