/*
 * Builds a per-account summary of the session taxpayer's purchases for the session period between
 * two dates, and serves it to JasperReports one row per account. The constructor loads the
 * purchases and folds every nonzero purchase line into one DetallePartida per account through
 * addDetallePartida and addSumas. It then nets each account's debit and credit onto a single side
 * and sorts the list. next() and getFieldValue() walk that list with indice.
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
import telbelix.ent.Compras;
import telbelix.ent.DetalleCompra;
import telbelix.ent.DetallePartida;
import telbelix.enu.TipoFondo;
import telbelix.enu.TipoVariacion;
import telbelix.utl.Tools;

public class LibroCompras_ResumenDS implements JRDataSource {
    private int indice;
    private List<DetallePartida> detallePartidas = new ArrayList<>();

    public LibroCompras_ResumenDS(Date fecha1, Date fecha2) {
        // Starts at -1 so the first next() moves to row 0; getFieldValue reads whichever row
        // indice points to.
        indice = -1;
        String query;
        // A CONTRIBUYENTE-type session also takes purchases of taxpayers whose idraiz is the
        // session taxpayer, ordered by taxpayer first; any other type takes only its own
        // purchases.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT c FROM Compras c WHERE (c.idcontribuyente.idraiz = :idcontribuyente or c.idcontribuyente = :idcontribuyente) AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 order by c.idcontribuyente, c.fechaDoc, c.iddocumento, c.numero";
        } else {
            query = "SELECT c FROM Compras c WHERE  c.idcontribuyente = :idcontribuyente AND c.idperiodo = :idperiodo AND c.fecha BETWEEN :fecha1 AND :fecha2 order by c.fechaDoc, c.iddocumento, c.numero";
        }
        // Clearing the persistence context detaches cached entities, so the query loads current
        // rows instead of instances read earlier in the session.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        List<Compras> resultList = qr.getResultList();

        for (Compras compra : resultList) {
            for (DetalleCompra detalleCompra : compra.getDetalleCompraList()) {
                // Lines zero on both sides add nothing, so they are skipped; Math.abs below turns
                // negative amounts positive before they are summed.
                if (detalleCompra.getDebe() == 0.0 && detalleCompra.getHaber() == 0.0) continue;
                DetallePartida detalle = new DetallePartida();
                detalle.setIdcuenta(detalleCompra.getCuenta());
                detalle.setDebe(Math.abs(detalleCompra.getDebe()));
                detalle.setHaber(Math.abs(detalleCompra.getHaber()));
                addDetallePartida(detalle);
            }
        }
        if (!detallePartidas.isEmpty()) {
            for (DetallePartida detalle : detallePartidas) {
                double debe = detalle.getDebe();
                double haber = detalle.getHaber();
                // Leaves each account's net on one side. When the account type's debit variation
                // is AUMENTA the net is debe minus haber: debe 100 and haber 30 give debe 70 and
                // haber 0, while debe 30 and haber 100 give debe 0 and haber 70. Otherwise the net
                // is haber minus debe, put on haber when positive. A net of zero leaves both at 0.
                if (detalle.getIdcuenta().getIdtipo().getDebe().getValue() == TipoVariacion.AUMENTA.getValue()) {
                    double monto = debe - haber;
                    if (monto > 0) {
                        debe = Math.abs(monto);
                        haber = 0.0;
                    } else {
                        debe = 0.0;
                        haber = Math.abs(monto);
                    }
                } else {
                    double monto = haber - debe;
                    if (monto > 0) {
                        debe = 0.0;
                        haber = Math.abs(monto);
                    } else {
                        debe = Math.abs(monto);
                        haber = 0.0;
                    }
                }
                detalle.setDebe(debe);
                detalle.setHaber(haber);
            }
            detallePartidas = Tools.SortList(detallePartidas);
        }
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        return (indice < detallePartidas.size());
    }

    /**
     * Maps each report field name to the current row; an unknown name yields null. It is only
     * valid after next() has returned true.
     */
    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor;
        switch (jrf.getName()) {
            case "codigo":
                valor = detallePartidas.get(indice).getIdcuenta().getCodigo();
                break;
            case "cuenta":
                valor = detallePartidas.get(indice).getIdcuenta().getNombre();
                break;
            case "debe":
                valor = detallePartidas.get(indice).getDebe();
                break;
            case "haber":
                valor = detallePartidas.get(indice).getHaber();
                break;
            default:
                valor = null;
        }
        return valor;
    }

    /**
     * Adds into an existing row for the same account, or else appends a copy of the line, orden
     * included, so later sums never touch the caller's object.
     */
    private void addDetallePartida(DetallePartida cuenta) {
        DetallePartida cuentaActual = addSumas(cuenta);
        if (cuentaActual == null) {
            DetallePartida newCuenta = new DetallePartida();
            newCuenta.setIdcuenta(cuenta.getIdcuenta());
            newCuenta.setOrden(cuenta.getOrden());
            newCuenta.setDebe(cuenta.getDebe());
            newCuenta.setHaber(cuenta.getHaber());
            detallePartidas.add(newCuenta);
        }
    }

    /**
     * Returns the first row whose account is equal or has the same codigo, after adding debe and
     * haber into it in place; returns null when no row matches.
     */
    private DetallePartida addSumas(DetallePartida detalle) {
        for (DetallePartida detallePartida : detallePartidas) {
            if (detallePartida.getIdcuenta().equals(detalle.getIdcuenta()) ||
                    detallePartida.getIdcuenta().getCodigo().equals(detalle.getIdcuenta().getCodigo())) {
                detallePartida.setDebe(detallePartida.getDebe() + detalle.getDebe());
                detallePartida.setHaber(detallePartida.getHaber() + detalle.getHaber());
                return detallePartida;
            }
        }
        return null;
    }
}
