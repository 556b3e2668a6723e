/*
 * Builds the account summary that goes with the sales book: one JPQL query adds up debe and haber
 * per account over the same sales as the book, and the rows become DetallePartida entries that
 * Jasper reads through next() and getFieldValue(). Before the rows are built, validarMonto
 * measures how far the two rounded column totals differ, and that difference is added to the haber
 * of the second kept row so the columns balance. Accounts that share a code are merged into one
 * row, and rows where both sums are zero are dropped.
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
import telbelix.ent.Cuentas;
import telbelix.ent.DetallePartida;
import telbelix.enu.TipoFondo;
import telbelix.utl.Tools;

public class LibroVentas_ResumenDS implements JRDataSource {

    private int indice;
    /**
     * Summary rows in the order their accounts first appear; indice points at the current one once
     * next() has been called.
     */
    private List<DetallePartida> detallePartidas = new ArrayList<>();

    public LibroVentas_ResumenDS(Date fecha1, Date fecha2) {
        indice = -1;
        Double dif = 0.00;
        Short orden = 0; 
        List<Object[]> resultList = null;
        String query;

       // The contributor choice matches the one in the sales book, so both reports cover the same
       // sales.
       if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) 
            query = "SELECT d.cuenta, SUM(d.debe), SUM(d.haber) FROM DetalleVenta d WHERE (d.venta.idcontribuyente.idraiz = :idcontribuyente or d.venta.idcontribuyente = :idcontribuyente) AND d.venta.idperiodo = :idperiodo AND d.venta.fecha BETWEEN :fecha1 AND :fecha2 AND d.venta.idventa <> :idventa GROUP BY d.cuenta";
        else
            query = "SELECT d.cuenta, SUM(d.debe), SUM(d.haber) FROM DetalleVenta d WHERE  d.venta.idcontribuyente = :idcontribuyente AND d.venta.idperiodo = :idperiodo AND d.venta.fecha BETWEEN :fecha1 AND :fecha2 AND d.venta.idventa <> :idventa GROUP BY d.cuenta";

        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        // Sales with idventa 0 are kept out of the sums.
        qr.setParameter("idventa", 0);

            resultList = qr.getResultList();

        // The difference is only computed when there are rows; with an empty result it stays 0.00
        // and the loop below does nothing.
        if (!resultList.isEmpty())
            dif = validarMonto(resultList);

        for (Object[] object : resultList) {
            DetallePartida detalle = new DetallePartida();
            detalle.setIdcuenta((Cuentas) object[0]);
            detalle.setDebe(Tools.aproxDouble((Double) object[1],2));
            // The rounding difference between debe and haber is absorbed by the second account
            if ((dif != 0.00) && (orden == 1)) {
                // Example: if the rounded debe total is 100.00 and the haber total 99.99, dif is
                // 0.01 and this row's haber grows by 0.01.
                detalle.setHaber((Double) object[2] + dif);
            }else{
                detalle.setHaber(Tools.aproxDouble(((Double) object[2]),2));
            }
            // Zero rows are skipped before orden is incremented, so orden 1 is the second row that
            // is actually kept.
            if (detalle.getDebe() == 0 && detalle.getHaber() == 0) {
                    continue;
            }
            detalle.setOrden(orden);
            addDetallePartida(detalle);
                orden++;
        }
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        return (indice < detallePartidas.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;

        switch (jrf.getName()) {
            case "codigo":
                valor = detallePartidas.get(indice).getIdcuenta().getCodigo();
                break;
            case "cuenta":
                valor = detallePartidas.get(indice).getIdcuenta().getNombre();
                break;
            case "debe":
                // Approximating again here also covers the orden 1 haber, which was stored without
                // rounding after dif was added.
                valor = Tools.aproxDouble(detallePartidas.get(indice).getDebe(),2);
                break;
            case "haber":
                valor = Tools.aproxDouble(detallePartidas.get(indice).getHaber(),2);
                break;
            default:
                valor = null;
                break;
        }
        return valor;
    }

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

    private DetallePartida addSumas(DetallePartida detalle) {
        for (DetallePartida detallePartida : detallePartidas) {
            // Rows are merged either by the same account entity or by an equal account code; since
            // the query groups by account, only distinct accounts that share a code end up added
            // together.
            if (detallePartida.getIdcuenta().equals(detalle.getIdcuenta()) || detallePartida.getIdcuenta().getCodigo().equals(detalle.getIdcuenta().getCodigo())) {
                detallePartida.setDebe(detallePartida.getDebe() + detalle.getDebe());
                detallePartida.setHaber(detallePartida.getHaber() + detalle.getHaber());
                return detallePartida;
            }
        }
        return null;
    }

    /**
     * Each sum is approximated before it is added, so the returned difference is the gap between
     * the totals as the report shows them, itself approximated to two decimals.
     */
    private double validarMonto(List<Object[]> detalles) {
        Double debe = 0.00;
        Double haber = 0.00;

        for (Object[] detalle : detalles) {
            debe += Tools.aproxDouble(((Double) detalle[1]),2);
            haber += Tools.aproxDouble(((Double) detalle[2]),2);
        }
        return Tools.aproxDouble(debe - haber,2);
    }
}
