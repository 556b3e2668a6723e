/*
 * Builds the row source for a JasperReports sales book: the constructor loads the period's sales
 * between two dates, turns each detail that has an assignment into an amount, and folds the
 * amounts into rows that each cover a run of document numbers. Each row sorts its amount into
 * exempt, goods, services, IVA or other-tax columns, depending on the assignment type and words in
 * its description. A row for a new sale joins an existing row when it continues that row's number
 * range with the same date, document and series, and the row then reads "Clientes varios". Jasper
 * then calls next() and getFieldValue() to read the rows in order.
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
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoFondo;

public class LibroVentasFDS implements JRDataSource {

    /**
     * Starts at -1 so that the first next() moves to row 0; getFieldValue reads the row at indice
     * and is only valid after next() has returned true.
     */
    private int indice;
    /**
     * Report rows in the order they were first created; each row may stand for several consecutive
     * sales merged by findVenta.
     */
    private final List<ListaLibros> ventasList = new ArrayList<>();

    public LibroVentasFDS(Date fecha1, Date fecha2) {
        indice = -1;

        String query;
        // For a CONTRIBUYENTE the query also takes the sales of contributors whose idraiz is the
        // session contributor; otherwise only the contributor's own sales are read.
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE))
            query = "SELECT v FROM Ventas v WHERE  (v.idcontribuyente.idraiz = :idcontribuyente OR v.idcontribuyente = :idcontribuyente) AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.iddocumento.descripcion, v.fechadoc,  v.del";
        else
            query = "SELECT v FROM Ventas v WHERE  v.idcontribuyente = :idcontribuyente AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.iddocumento.descripcion, v.fechadoc, v.del";
        // Clearing the persistence context detaches all cached entities, so the query result and
        // the detail lists reached from it are loaded again.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);

        List<Ventas> resultList = qr.getResultList();

        // The query's order by fechadoc and del matters: findVenta only extends a row whose del is
        // not above the incoming sale's del, so a lower-numbered sale must come first for a range
        // to grow.
        for (Ventas venta : resultList) {
            for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                // Details without an idraiz or an assignment are left out; for the rest the amount
                // passed on is the detail's debe plus its haber.
                if (detalle.getIdraiz() != null && detalle.getDetalleasignacion()!= null) {
                    addToList(venta, detalle.getDebe() + detalle.getHaber(), detalle.getDetalleasignacion());
                }
            }
        }
        // With no rows, one empty ListaLibros is added so the report still gets a single row to
        // iterate; getFieldValue gives null for every field of a row whose id is 0.
        if (ventasList.size() == 0) {
            ventasList.add(new ListaLibros());
        }
    }

    @Override
    public boolean next() throws JRException {
        indice++;
        return (indice < ventasList.size());
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;

        // Rows with id 0, such as the empty placeholder, return null for every field.
        if (ventasList.get(indice).getId() != 0) {
            switch (jrf.getName()) {
                case "Orden":
                    valor = ventasList.get(indice).getOrden();
                    break;
                case "fecha":
                    valor = ventasList.get(indice).getFecha();
                    break;
                case "documento":
                    valor = ventasList.get(indice).getDocumento();
                    break;
                case "serie":
                    valor = ventasList.get(indice).getSerie();
                    break;
                case "del":
                    valor = ventasList.get(indice).getDel();
                    break;
                case "al":
                    valor = ventasList.get(indice).getAl();
                    break;
                case "nit":
                    valor = ventasList.get(indice).getNit();
                    break;
                case "cliente":
                    valor = ventasList.get(indice).getNombre();
                    break;
                case "exento":
                    valor = ventasList.get(indice).getExento();
                    break;
                case "bienes":
                    valor = ventasList.get(indice).getBienes();
                    break;
                case "servicios":
                    valor = ventasList.get(indice).getServicios();
                    break;
                case "iva":
                    valor = ventasList.get(indice).getIva();
                    break;
                case "otros":
                    valor = ventasList.get(indice).getOtros();
                    break;
                default:
                    valor = null;
                    break;
            }
        }
        return valor;
    }

    private void addToList(Ventas venta, double monto, DetalleAsignacion detalle) {
        // findVenta does more than look up: when it matches a row it has already added this amount
        // into that row, so only a miss creates a new row here.
        ListaLibros ventaActual = findVenta(venta, monto, detalle);
        if (ventaActual == null) {
            ListaLibros newVenta = new ListaLibros();
            newVenta.setId(venta.getIdventa());
            newVenta.setFecha(venta.getFechaDoc());
            newVenta.setDocumento(venta.getDocumento().getDescripcion());
            newVenta.setSerie(venta.getSerie());
            newVenta.setDel(venta.getDel());
            // The range end is the first number plus the document count minus one, e.g. del 100
            // with numero 5 gives al 104.
            newVenta.setAl(venta.getDel() + venta.getNumero() - 1);
            newVenta.setNit(venta.getCliente().getNit());
            newVenta.setNombre(venta.getCliente().getNombre());
            // A new row takes the amount with set, as it holds nothing yet; a GRAVADO detail
            // counts as goods unless its description contains "SERVICIO", and as services when it
            // does, in any letter case.
            if (detalle.getTipo()== TipoAsignacion.EXENTO) {
                newVenta.setExento(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.GRAVADO && !detalle.getDescripcion().toUpperCase().contains("SERVICIO")) {
                newVenta.setBienes(monto);
            }
            if ((detalle.getTipo() == TipoAsignacion.GRAVADO) && detalle.getDescripcion().toUpperCase().contains("SERVICIO")) {
                newVenta.setServicios(monto);
            }
            // Any description containing "IVA" goes to the IVA column whatever the assignment
            // type, while IMPUESTO details without "IVA" go to the other-tax column.
            if (detalle.getDescripcion().toUpperCase().contains("IVA")) {
                newVenta.setIva(monto);
            }
            if (detalle.getTipo() == TipoAsignacion.IMPUESTO && !detalle.getDescripcion().toUpperCase().contains("IVA")) {
                newVenta.setOtros(monto);
            }
            ventasList.add(newVenta);
        } 
    }
    
    private ListaLibros findVenta(Ventas ventaG, double monto, DetalleAsignacion detalle) {
        for (ListaLibros venta : ventasList) {
            // A row matches the sale it was last extended by, or a sale with the same document
            // date, document description and series whose first number is just past the row's
            // end, e.g. a row 100–104 matches a sale with del 105 but not 104 or 106.
            if (venta.getFecha().equals(ventaG.getFechaDoc()) && venta.getDel() <= ventaG.getDel() && (venta.getId() == ventaG.getIdventa() || (ventaG.getDel() - venta.getAl()) == 1) &&
                    venta.getDocumento().equals(ventaG.getDocumento().getDescripcion()) && venta.getSerie().equals(ventaG.getSerie())) {
                // A match with another sale's id extends the range by that sale's count, e.g. al
                // 104 plus numero 3 gives 107, and replaces the customer with the generic "Varios"
                // values.
                if (venta.getId() != ventaG.getIdventa()) {
                    venta.setId(ventaG.getIdventa());
                    venta.setAl(venta.getAl() + ventaG.getNumero());
                    venta.setNit("Varios");
                    venta.setNombre("Clientes varios");
                }
                // In a matched row the amounts add onto the existing values, sorted as in a new row.
                if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                    venta.setExento(venta.getExento() + monto);
                }
                if (detalle.getTipo() == TipoAsignacion.GRAVADO && !detalle.getDescripcion().toUpperCase().contains("SERVICIO")) {
                    venta.setBienes(venta.getBienes() + monto);
                }
                if ((detalle.getTipo() == TipoAsignacion.GRAVADO) && detalle.getDescripcion().toUpperCase().contains("SERVICIO")) {
                    venta.setServicios(venta.getServicios() + monto);
                }
                if (detalle.getDescripcion().toUpperCase().contains("IVA")) {
                    venta.setIva(venta.getIva() + monto);
                }
                if ((detalle.getTipo() == TipoAsignacion.IMPUESTO) && !detalle.getDescripcion().toUpperCase().contains("IVA")) {
                    venta.setOtros(venta.getOtros()+ monto);
                }
                return venta;
            }
        }
        return null;
    }

}
