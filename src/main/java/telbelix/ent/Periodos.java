/*
 * An accounting period of the taxpayers, from fechaini to fechafin.
 */
package telbelix.ent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Periodos implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer idperiodo;
    @Temporal(TemporalType.DATE)
    private Date fechaini;
    @Temporal(TemporalType.DATE)
    private Date fechafin;

    public Date getFechaIni() {
        return fechaini;
    }

    /**
     * The period as the main window's title shows it, for example "01/01/2024 - 31/12/2024".
     */
    @Override
    public String toString() {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        return formato.format(fechaini) + " - " + formato.format(fechafin);
    }
}
