/*
 * An account of the chart of accounts. Two instances of the same row are equal.
 */
package telbelix.ent;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Accounts have getters only here. Identity rests on idcuenta alone, so two objects loaded for the
 * same row are interchangeable in sets and maps.
 */
@Entity
public class Cuentas implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idcuenta;
    private String codigo;
    private String nombre;
    @ManyToOne
    @JoinColumn(name = "idtipo")
    private TiposCuenta idtipo;

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public TiposCuenta getIdtipo() {
        return idtipo;
    }

    /**
     * Hashes only the id, matching equals. Every unsaved account has a null id and so hashes to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(idcuenta);
    }

    /**
     * Compares ids only. Two unsaved accounts both have null ids, and Objects.equals(null, null)
     * is true, so they count as equal.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof Cuentas && Objects.equals(idcuenta, ((Cuentas) object).idcuenta);
    }
}
