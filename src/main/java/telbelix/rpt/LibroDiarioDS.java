/*
 * Loads journal entry lines for the session taxpayer and period between two dates and feeds them
 * to JasperReports in query order. The constructor assembles the JPQL from a taxpayer filter, an
 * optional entry-type filter and an ordering. It then binds the parameters and keeps the result
 * list, which next() and getFieldValue() step through with indice.
 */
package telbelix.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.DetallePartida;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoPartida;

public class LibroDiarioDS implements JRDataSource {

    private List<DetallePartida> detalleList;
    private int indice = -1;
    /**
     * True when the session taxpayer is of type CONTRIBUYENTE; it selects ordering by numeroc
     * instead of numero and is exposed to the report as field "cont".
     */
    private boolean cont = false;

    public LibroDiarioDS(Date fecha1, Date fecha2, TipoPartida tipoPartida, int mes) {
        detalleList = new ArrayList<>();
        String query, order;
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            // The fragments keep leading and trailing spaces so that "WHERE" + fragment + "AND"
            // joins into valid JPQL.
            query = " (d.idpartida.idcontribuyente.idraiz = :idcontribuyente or d.idpartida.idcontribuyente = :idcontribuyente) ";
            order = " ORDER BY d.idpartida.fecha, d.idpartida.numeroc, d.orden ";
            cont = true;
        } else {
            query = " d.idpartida.idcontribuyente = :idcontribuyente ";
            order = " ORDER BY d.idpartida.fecha, d.idpartida.numero, d.orden ";
        }
        // Clearing the context makes the query load fresh entity instances rather than ones cached
        // earlier.
        DBM.getEntityManager().clear();
        // With no tipoPartida and mes 0, every entry in the date range is taken. With a
        // tipoPartida, mes 0 keeps only entries of that type, while mes 1 or 2 keeps every entry
        // except that type.
        if (tipoPartida == null && mes == 0) {
            query = "SELECT d FROM DetallePartida d WHERE" + query +
                    "AND d.idpartida.idperiodo = :idperiodo AND d.idpartida.fecha BETWEEN :fecha1 AND :fecha2";
        } else {
            if (tipoPartida != null) {
                switch (mes) {
                    case 0:
                        query = "SELECT d FROM DetallePartida d WHERE" + query +
                                "AND d.idpartida.idperiodo = :idperiodo AND d.idpartida.fecha BETWEEN :fecha1 AND :fecha2 AND d.idpartida.tipopartida = :tipo";
                        break;
                    case 1:
                    case 2:
                        query = "SELECT d FROM DetallePartida d WHERE" + query +
                                "AND d.idpartida.idperiodo = :idperiodo AND d.idpartida.fecha BETWEEN :fecha1 AND :fecha2 AND d.idpartida.tipopartida <> :tipo";
                        break;
                }
            }
        }
        query += order;
        Query qr = DBM.getEntityManager().createQuery(query);
        // The tipo parameter is bound whenever tipoPartida is given, using getValue() rather than
        // the enum itself.
        if (tipoPartida != null) {
            qr.setParameter("tipo", tipoPartida.getValue());
        }
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        detalleList = qr.getResultList();
    }

    @Override
    public boolean next() throws JRException {
        // Pre-increment from -1, so the first call moves to row 0 and returns false on an empty
        // result.
        return ++indice < detalleList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        // Each case reads from the current line or its partida; "cont" returns the same flag for
        // every row.
        Object valor;
        switch (jrf.getName()) {
            case "idpartida":
                valor = detalleList.get(indice).getIdpartida().getIdpartida();
                break;
            case "cuentas_codigo":
                valor = detalleList.get(indice).getIdcuenta().getCodigo();
                break;
            case "cuentas_nombre":
                valor = detalleList.get(indice).getIdcuenta().getNombre();
                break;
            case "partidas_fecha":
                valor = detalleList.get(indice).getIdpartida().getFecha();
                break;
            case "partidas_descripcion":
                valor = detalleList.get(indice).getIdpartida().getDescripcion();
                break;
            case "documentos_descripcion":
                valor = detalleList.get(indice).getIdpartida().getIddocumento().getDescripcion();
                break;
            case "partidas_numero":
                valor = detalleList.get(indice).getIdpartida().getNumero();
                break;
            case "partidas_numeroc":
                valor = detalleList.get(indice).getIdpartida().getNumeroc();
                break;
            case "detallepartida_debe":
                valor = detalleList.get(indice).getDebe();
                break;
            case "detallepartida_haber":
                valor = detalleList.get(indice).getHaber();
                break;
            case "cont":
                valor = cont;
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }
}
