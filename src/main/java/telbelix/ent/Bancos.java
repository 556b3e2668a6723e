/*
 * A bank account; its movements (MovBanco) give its balance through Tools.getSaldoBanco.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class Bancos implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idbanco;
}
