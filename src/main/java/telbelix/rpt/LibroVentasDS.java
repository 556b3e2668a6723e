/*
 * Builds the sales book rows for the session taxpayer and period between two dates and serves them
 * to JasperReports. The constructor loads the sales and has validarTotales compute the gap between
 * the summed total lines and the rounded category sums. It spreads that gap over the first bienes,
 * servicios and IVA lines, then passes each assigned line to addToList. There the line either
 * merges through findVenta into a row with the same date and document or opens a new ListaLibros
 * row, with amounts split into exento, bienes, servicios, iva and otros.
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
import telbelix.utl.Tools;

public class LibroVentasDS implements JRDataSource {

    private int indice;
    /**
     * One ListaLibros per printed row; never empty once the constructor ends.
     */
    private final List<ListaLibros> ventasList = new ArrayList<>();

    public LibroVentasDS(Date fecha1, Date fecha2) {
        indice = -1;
        // monto keeps the amount of the latest line without idraiz; dif, difb and difs are the
        // gaps still to apply.
        double monto = 0.0, dif = 0.0, difb = 0.0, difs = 0.0;
        String query;
        if (Sesion.getInstance().getContribuyente().getTipo().equals(TipoFondo.CONTRIBUYENTE)) {
            query = "SELECT v FROM Ventas v WHERE  (v.idcontribuyente.idraiz = :idcontribuyente OR v.idcontribuyente = :idcontribuyente) AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.idcontribuyente.nombre, v.iddocumento.descripcion, v.fechadoc,  v.del";
        } else {
            query = "SELECT v FROM Ventas v WHERE  v.idcontribuyente = :idcontribuyente AND v.idperiodo = :idperiodo AND v.fecha BETWEEN :fecha1 AND :fecha2 order by v.iddocumento.descripcion, v.fechadoc, v.del";
        }
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery(query);
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", fecha1);
        qr.setParameter("fecha2", fecha2);
        List<Ventas> resultList = qr.getResultList();
        if (!resultList.isEmpty()) {
            dif = validarTotales(resultList);
            // Half the gap goes to bienes and half to servicios, while the IVA line later takes
            // the whole gap. For example, total lines of 100.00 against category sums of 99.98
            // give dif 0.02, so the first bienes and servicios lines each lose 0.01 and the first
            // IVA line gains 0.02.
            difb = difs = (dif / 2);
            for (Ventas venta : resultList) {
                for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                    // A line without idraiz only sets monto, which addToList receives as the row
                    // total for the assigned lines after it; lines with idraiz but no
                    // detalleasignacion are skipped.
                    if (detalle.getIdraiz() == null) {
                        monto = detalle.getDebe() + detalle.getHaber();
                    } else {
                        if (detalle.getDetalleasignacion() != null) {

                            if (detalle.getDetalleasignacion().getTipo() == TipoAsignacion.GRAVADO) {
                                // Each gap is applied once: the matching line's debe is changed on
                                // the loaded entity and the gap reset to 0. Here the description
                                // must equal bienes or servicios ignoring case, not merely contain
                                // it.
                                if ((detalle.getDetalleasignacion().getDescripcion().equalsIgnoreCase("bienes")) && difb != 0.0) {
                                    detalle.setDebe(detalle.getDebe() - difb);
                                    difb = 0.0;
                                } else if ((detalle.getDetalleasignacion().getDescripcion().equalsIgnoreCase("servicios")) && difs != 0.0) {
                                    detalle.setDebe(detalle.getDebe() - difs);
                                    difs = 0.0;
                                }
                            } else if (detalle.getDetalleasignacion().getTipo() == TipoAsignacion.IMPUESTO) {
                                // The first IMPUESTO line whose description contains IVA in any
                                // case takes the full dif.
                                if ((detalle.getDetalleasignacion().getDescripcion().toUpperCase().contains("IVA"))
                                        && dif != 0.0) {
                                    detalle.setDebe(dif + detalle.getDebe());
                                    dif = 0.0;
                                }
                            }
                            addToList(venta, detalle.getDebe() + detalle.getHaber(),
                                    detalle.getDetalleasignacion(), monto);
                        }
                    }
                }
            }
        }
        // The bare row lets next() succeed once, so the report is still filled when no sale
        // produced a row.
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
        // Every field is null for a row whose id is 0; otherwise the field name picks the matching
        // value, and unknown names give null.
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

    /**
     * Opens a new row only when findVenta finds none to merge into. The row covers del to del +
     * numero - 1, so del 101 with numero 5 gives al 105, and it takes the customer's NIT and name.
     * The amount lands by upper-case match: EXENTO to exento, GRAVADO without SERVICIO to bienes,
     * GRAVADO with SERVICIO to servicios, any description with IVA to iva, and IMPUESTO without
     * IVA to otros. findVenta sorts the amount of a merged line by the same rules.
     */
    private void addToList(Ventas venta, double monto, DetalleAsignacion detalle, double total) {
        ListaLibros ventaActual;
        ventaActual = findVenta(venta, monto, detalle);
        if (ventaActual == null) {
            ListaLibros newVenta = new ListaLibros();
            newVenta.setId(venta.getIdventa());
            newVenta.setFecha(venta.getFechaDoc());
            newVenta.setDocumento(venta.getDocumento().getDescripcion());
            newVenta.setSerie(venta.getSerie());
            newVenta.setDel(venta.getDel());
            newVenta.setAl(venta.getDel() + venta.getNumero() - 1);
            newVenta.setNit(venta.getCliente().getNit());
            newVenta.setNombre(venta.getCliente().getNombre());
            newVenta.setTotal(total);
            if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                newVenta.setExento(monto);
            }
            if ((detalle.getTipo() == TipoAsignacion.GRAVADO) && (!detalle.getDescripcion().toUpperCase().contains("SERVICIO"))) {
                newVenta.setBienes(monto);
            }
            if ((detalle.getTipo() == TipoAsignacion.GRAVADO) && (detalle.getDescripcion().toUpperCase().contains("SERVICIO"))) {
                newVenta.setServicios(monto);
            }
            if (detalle.getDescripcion().toUpperCase().contains("IVA")) {
                newVenta.setIva(monto);
            }
            if ((detalle.getTipo() == TipoAsignacion.IMPUESTO) && (!detalle.getDescripcion().toUpperCase().contains("IVA"))) {
                newVenta.setOtros(monto);
            }
            ventasList.add(newVenta);
        }
    }

    /**
     * Returns the first row with the same document date and description whose del is not above
     * this sale's del, after adding the amount to its columns; returns null if none. A different
     * sale joining the row extends al by its numero and switches to the generic customer labels,
     * so a row 101 to 105 joined by 3 documents ends at 108. The row's id becomes that sale's id,
     * so its further lines add amounts without extending al again.
     */
    private ListaLibros findVenta(Ventas ventaG, double monto, DetalleAsignacion detalle) {
        for (ListaLibros venta : ventasList) {
            if (venta.getFecha().equals(ventaG.getFechaDoc()) && venta.getDel() <= ventaG.getDel()
                    && venta.getDocumento().equals(ventaG.getDocumento().getDescripcion())) {
                if (venta.getId() != ventaG.getIdventa()) {
                    venta.setId(ventaG.getIdventa());
                    venta.setAl(venta.getAl() + ventaG.getNumero());
                    venta.setNit("Varios");
                    venta.setNombre("Clientes varios");
                }
                if (detalle.getTipo() == TipoAsignacion.EXENTO) {
                    venta.setExento(venta.getExento() + monto);
                }
                if ((detalle.getTipo() == TipoAsignacion.GRAVADO) && (!detalle.getDescripcion().toUpperCase().contains("SERVICIO"))) {
                    venta.setBienes(venta.getBienes() + monto);
                }
                if ((detalle.getTipo() == TipoAsignacion.GRAVADO) && (detalle.getDescripcion().toUpperCase().contains("SERVICIO"))) {
                    venta.setServicios(venta.getServicios() + monto);
                }
                if (detalle.getDescripcion().toUpperCase().contains("IVA")) {
                    venta.setIva(venta.getIva() + monto);
                }
                if ((detalle.getTipo() == TipoAsignacion.IMPUESTO) && (!detalle.getDescripcion().toUpperCase().contains("IVA"))) {
                    venta.setOtros(venta.getOtros() + monto);
                }
                return venta;
            }
        }
        return null;
    }

    /**
     * Returns total minus the overall category sum. A new group starts whenever the taxpayer id
     * differs from the previous sale's; the closing group's exento, bienes, servicios and otros
     * are rounded to two decimals and added to the overall sums, while iva is added unrounded.
     */
    private Double validarTotales(List<Ventas> ventasList) {
        int id = 0;
        double exento = 0.0, bienes = 0.0, servicios = 0.0, iva = 0.0, otros = 0.0, total = 0.0,
                monto = 0.0, montoL = 0.0, valor = 0.0, exento1 = 0.0, bienes1 = 0.0, servicios1 = 0.0,
                iva1 = 0.0, otros1 = 0.0, dif = 0.0;
        for (Ventas venta : ventasList) {
            if (venta.getContribuyente().getIdcontribuyente() != id) {
                // id 0 means no group has started, so nothing is added on the first sale.
                if (id != 0) {
                    exento1 = Tools.aproxDouble(exento1, 2);
                    bienes1 = Tools.aproxDouble(bienes1, 2);
                    servicios1 = Tools.aproxDouble(servicios1, 2);
                    otros1 = Tools.aproxDouble(otros1, 2);
                    exento += exento1;
                    bienes += bienes1;
                    servicios += servicios1;
                    otros += otros1;
                    iva += iva1;
                }
                id = venta.getContribuyente().getIdcontribuyente();
                montoL = 0.0;
                exento1 = 0.0;
                bienes1 = 0.0;
                servicios1 = 0.0;
                iva1 = 0.0;
                otros1 = 0.0;
            }
            for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                valor = detalle.getDebe() + detalle.getHaber();
                // Lines without idraiz add to total; other lines with an assignment go to a
                // category, where GRAVADO splits on BIENES, counting everything else as servicios,
                // and IMPUESTO splits on IVA. Lines without an assignment are left out, as the
                // constructor leaves them out of the rows.
                if (detalle.getIdraiz() == null) {
                    montoL += valor;
                    total += valor;
                } else if (detalle.getDetalleasignacion() != null) {
                    switch (detalle.getDetalleasignacion().getTipo()) {
                        case EXENTO:
                            exento1 += valor;
                            break;
                        case GRAVADO:
                            if (detalle.getDetalleasignacion().getDescripcion().toUpperCase().contains("BIENES")) {
                                bienes1 += valor;
                            } else {
                                servicios1 += valor;
                            }
                            break;
                        case IMPUESTO:
                            if (detalle.getDetalleasignacion().getDescripcion().toUpperCase().contains("IVA")) {
                                iva1 += valor;
                            } else {
                                otros1 += valor;
                            }
                            break;
                    }

                }
            }
        }
        // The loop closes a group only when the next one starts, so the last group is rounded and
        // added here.
        exento1 = Tools.aproxDouble(exento1, 2);
        bienes1 = Tools.aproxDouble(bienes1, 2);
        servicios1 = Tools.aproxDouble(servicios1, 2);
        otros1 = Tools.aproxDouble(otros1, 2);
        exento += exento1;
        bienes += bienes1;
        servicios += servicios1;
        otros += otros1;
        iva += iva1;
        // montoL is reused as the overall category sum; a positive result means the total lines
        // exceed it.
        montoL = exento + bienes + servicios + iva + otros;
        dif = total - montoL;
        return dif;
    }
}
