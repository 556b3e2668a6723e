/*
 * A month of the accounting period: the first and last days of the month of the date it was made
 * from, which bound the dates accepted for it, and the date of an entry of the given kind in that
 * month; a NORMAL entry is dated on the month's last day.
 */
package telbelix.bns;

import java.util.Calendar;
import java.util.Date;

import telbelix.enu.TipoPartida;

public class FechaPeriodo {

    private final Date fecha;
    private final Date fechaIni;
    private final Date fechaFin;

    public FechaPeriodo(Date fecha, TipoPartida tipo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        fechaIni = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        fechaFin = calendar.getTime();
        this.fecha = tipo == TipoPartida.NORMAL ? fechaFin : fecha;
    }

    public Date getFecha() {
        return fecha;
    }

    public Date getFechaIni() {
        return fechaIni;
    }

    public Date getFechaFin() {
        return fechaFin;
    }
}
