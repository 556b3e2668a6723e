/*
 * A named value: the program's own settings (group SISTEMA, for example version, FondoActual or a
 * taxpayer's MesActual) and the users' formulas and constants (group USUARIO).
 */
package telbelix.ent;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoPropiedad;

/**
 * tipo and grupo keep the int codes of TipoPropiedad and TipoGrupo. The taxpayer link is optional,
 * so it can be null for settings that belong to no taxpayer.
 */
@Entity
public class Propiedades implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idpropiedad;
    private String descripcion;
    private String valor;
    private Integer tipo;
    private Integer grupo;
    @ManyToOne
    @JoinColumn(name = "idcontribuyente")
    private Contribuyentes idcontribuyente;

    /**
     * The no-argument constructor lets the JPA provider build instances when it loads rows.
     */
    public Propiedades() {
    }

    /**
     * tipo and grupo are reduced to their codes here, so a null value for either throws
     * NullPointerException. idpropiedad is kept as given, although the key is mapped as generated
     * (IDENTITY).
     */
    public Propiedades(Integer idpropiedad, String descripcion, String valor, TipoPropiedad tipo, TipoGrupo grupo) {
        this.idpropiedad = idpropiedad;
        this.descripcion = descripcion;
        this.valor = valor;
        this.tipo = tipo.getValue();
        this.grupo = grupo.getValue();
    }

    public Integer getIdpropiedad() {
        return idpropiedad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    /**
     * The group can be changed after construction, but tipo cannot, since this class has no setter
     * for it.
     */
    public void setTipoGrupo(TipoGrupo grupo) {
        this.grupo = grupo.getValue();
    }

    public void setIdcontribuyente(Contribuyentes idcontribuyente) {
        this.idcontribuyente = idcontribuyente;
    }
}
