/*
 * A taxpayer whose books the program keeps. A taxpayer of type CONTRIBUYENTE also covers the ones
 * whose idraiz it is.
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import telbelix.enu.TipoFondo;

@Entity
public class Contribuyentes implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idcontribuyente;
    private String codigo;
    private String nombre;
    private int tipo;
    @ManyToOne
    @JoinColumn(name = "idraiz")
    private Contribuyentes idraiz;

    public Integer getIdcontribuyente() {
        return idcontribuyente;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public TipoFondo getTipo() {
        return TipoFondo.get(tipo);
    }
}
