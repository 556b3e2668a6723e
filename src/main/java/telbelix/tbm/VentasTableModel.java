/*
 * Backs a Swing table of sales (Ventas): two fixed columns (number, client), then one column per
 * DetalleAsignacion of the session's contribuyente whose assignment type is not COMPRAS, ordered
 * by orden, then a TOTAL column. Cell values come from each sale's detail tree, made of root
 * details (idraiz null) and their child details. Editing an amount column builds a fresh detail
 * through Tools.evaluation and merges it into the sale's detail list. Save then deletes queued
 * ids, creates or edits each sale and writes its detail tree recursively. The del/al range, set
 * through setDel and setAl, bounds accepted numbers and numbers a lone new row.
 */
package telbelix.tbm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import telbelix.Sesion;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Documentos;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoOperacion;
import telbelix.utl.Tools;

public class VentasTableModel extends DynamicTableModel {

    /**
     * Assignment columns in query order; columns are mapped back to these by description in
     * getColumnType, not by position.
     */
    private List<DetalleAsignacion> columns;
    /**
     * The two fixed columns, Número and Cliente, come before the assignment columns.
     */
    public int contCol;//contador de columnas fijas
    /**
     * Inclusive bounds checked by validarNumero; Save also uses them to number a single new row.
     */
    private long del;
    private long al;

    public VentasTableModel() {
        setVarList(Ventas.class, DBM.getDataBaseManager(), false);
        // Clearing the entity manager detaches cached entities, so the query reads current rows.
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM DetalleAsignacion d WHERE "
                + "d.idasignacion in (SELECT a.idasignacion FROM AsignacionContribuyente a WHERE "
                + "a.idcontribuyente = :idcontribuyente) AND d.idasignacion.tipo <> :tipo order by d.orden");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("tipo", TipoOperacion.COMPRAS.getValue());
        if (!qr.getResultList().isEmpty()) {
            // The list size fixes the column count: with 3 assignments, num = 2 + 3 + 1 = 6,
            // giving Número, Cliente, three upper-cased descriptions and TOTAL.
            columns = qr.getResultList();
            int i = 2;
            contCol = i;
            int num = i + columns.size() + 1;
            columnNames = new String[num];
            columnNames[0] = "Número";
            columnNames[1] = "Cliente";
            for (DetalleAsignacion col : columns) {
                columnNames[i] = col.getDescripcion().toUpperCase();
                i++;
            }
            columnNames[i] = "TOTAL";
            columnTitles = columnNames;
        } else {
            contCol = 2;
            columnNames = new String[2];
            columnNames[0] = "Número";
            columnNames[1] = "Cliente";
            columnTitles = columnNames;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // TOTAL and read-only tables never edit, IMPUESTO columns are computed, and of the fixed
        // columns only Cliente is editable.
        if (column == getColumnCount() - 1 || isReadOnly()) {
            return false;
        } else if (column >= contCol) {
            return getColumnType(column).getTipo() != TipoAsignacion.IMPUESTO;
        } else {
            return (column != 0);
        }
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Long.class;
            case 1:
                return Clientes.class;
            default:
                return Double.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 shows the sale's del value. Amount columns return null when the sale has no
        // details. Example: a root with debe 100 has a child assigned to column A with haber 18
        // and an unassigned child with debe 5; TOTAL shows 105 and column A shows 18.
        Ventas venta = (Ventas) dataList.get(row).getObject();
        if (column == 0) {
            return venta.getDel();
        } else if (column == 1) {
            return venta.getCliente();
        } else {
            double montoTot = 0;
            double monto = 0;
            DetalleAsignacion valor = getColumnType(column);
            if (venta.getDetalleVentaList() != null) {
                for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                    // Only roots are walked; children are reached through their root, so no child
                    // is counted twice.
                    if (detalle.getIdraiz() == null) {
                        montoTot += detalle.getDebe() + detalle.getHaber();
                        for (DetalleVenta det : detalle.getDetalleList()) {
                            if (det.getDetalleasignacion() == null) {
                                montoTot += det.getDebe() + det.getHaber();
                            }
                            if (valor != null && valor.equals(det.getDetalleasignacion())) {
                                monto += det.getDebe() + det.getHaber();
                            }
                        }
                    }
                }
                if (column != getColumnCount() - 1) {
                    // VALOR columns show the summed quantity from valor instead of an amount.
                    if (valor.getTipo().equals(TipoAsignacion.VALOR)) {
                        return valor(column, venta.getDetalleVentaList());
                    } else {
                        return monto;
                    }
                } else {
                    return montoTot;
                }
            }
            return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Ventas venta = (Ventas) dataList.get(row).getObject();
        // Rebuilds the current inputs of every amount column, keyed by column name: VALOR columns
        // take their shown quantity (0 when null), other non-IMPUESTO columns get 0, and IMPUESTO
        // columns are left out. Tools.evaluation receives this map.
        Map valores = new HashMap();
        for (int i = contCol; i < getColumnCount() - 1; i++) {
            if (getColumnType(i).getTipo().equals(TipoAsignacion.VALOR)) {
                if (getValueAt(row, i) == null) {
                    valores.put(getColumnName(i), 0);
                } else {
                    valores.put(getColumnName(i), convertDouble(getValueAt(row, i).toString()));
                }
            } else if (!getColumnType(i).getTipo().equals(TipoAsignacion.IMPUESTO)) {
                valores.put(getColumnName(i), 0);
            }
        }
        // Numbers outside del..al are ignored without a message; Long.parseLong throws
        // NumberFormatException on non-numeric text.
        if (column == 0 && validarNumero(Long.parseLong(value.toString()))) {
            venta.setDel(Long.parseLong(value.toString()));
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }
        if (column == 1) {
            venta.setCliente((Clientes) value);
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }
        if (column >= contCol && column != getColumnCount() - 1) {
            List<DetalleVenta> detalles = venta.getDetalleVentaList();
            DetalleAsignacion dAsignacion = getColumnType(column);
            double monto = 0;
            // The edited value overrides the entry gathered above for this column.
            valores.put(getColumnName(column), convertDouble(value.toString()));
            // For VALOR columns the amount passed on is the first detail's debe, and that detail's
            // assignment replaces the column's, so the typed quantity reaches evaluation only
            // through valores.
            if (dAsignacion.getTipo().equals(TipoAsignacion.VALOR)) {
                if (detalles != null) {
                    monto = detalles.get(0).getDebe();
                    dAsignacion = detalles.get(0).getDetalleasignacion();
                }
            } else {
                monto = convertDouble(value.toString());
            }
            // Stays true unless an existing root with the new detail's assignment was replaced or
            // updated in place.
            boolean add = true;
            DetalleVenta detalleNew = Tools.evaluation(monto, valores, dAsignacion, venta);

            if (venta.getDetalleVentaList() != null) {
                for (int x = 0; x < detalles.size(); x++) {
                    DetalleVenta detalleOld = detalles.get(x);
                    // Merge rules: unassigned details are removed, and x steps back to the detail
                    // that takes the removed one's place. An unsaved root with the same
                    // assignment is replaced by the new detail, which is dropped when both amounts
                    // are 0, unless the list would then be empty. A saved root is updated field by
                    // field, together with its children matched by assignment, or both without one,
                    // so it keeps its id for edit on Save.
                    if (detalleOld.getDetalleasignacion() == null) {//si no tiene asignación
                        detalles.remove(x--);//se elimina de la lista
                    } else if (detalleOld.getDetalleasignacion().equals(detalleNew.getDetalleasignacion())) {//si tiene la misma asignación que el nuevo
                        if (detalleOld.getIdraiz() == null && detalleOld.getIddetalleventa() == null) {//si es raiz y es nuevo
                            detalles.remove(x);//se elimina de la lista
                            if (detalleNew.getDebe() != 0 || detalleNew.getHaber() != 0 || detalles.isEmpty()) {//si el nuevo tiene valor distinto de 0 o la lista quedó vacía
                                detalles.add(detalleNew);//se agrega a la lista
                            }
                            add = false;
                            break;
                        } else if (detalleOld.getIdraiz() == null) {
                            add = false;
                            detalleOld.setCantidad(detalleNew.getCantidad());
                            detalleOld.setCuenta(detalleNew.getCuenta());
                            detalleOld.setDebe(detalleNew.getDebe());
                            detalleOld.setHaber(detalleNew.getHaber());
                            for (DetalleVenta det1 : detalleOld.getDetalleList()) {
                                for (DetalleVenta detNew : detalleNew.getDetalleList()) {
                                    if (Objects.equals(detNew.getDetalleasignacion(), det1.getDetalleasignacion())) {
                                        det1.setCantidad(detNew.getCantidad());
                                        det1.setCuenta(detNew.getCuenta());
                                        det1.setDebe(detNew.getDebe());
                                        det1.setHaber(detNew.getHaber());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // With no matching root the new detail is appended, creating the list if the sale had
            // none.
            if (add) {
                if (venta.getDetalleVentaList() == null) {
                    venta.setDetalleVentaList(new ArrayList<>());
                }
                venta.getDetalleVentaList().add(detalleNew);
            } else {
                venta.setDetalleVentaList(detalles);
            }
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public Ventas getRow(int row) {
        return (Ventas) dataList.get(row).getObject();
    }

    public void Save(Documentos documento) {
        // Queued deletions run first; their entries are cast to Integer ids.
        if (listaEliminar.size() > 0) {
            int id = 0;
            for (int i = 0; i < listaEliminar.size(); i++) {
                id = (Integer) listaEliminar.get(i);
                DBM.getJpaController(Ventas.class).destroy(id);
            }
        }
        for (int i = 0; i < dataList.size(); i++) {
            Ventas venta = (Ventas) dataList.get(i).getObject();
            if (dataList.get(i).getState() == DataState.NEW) {
                List<DetalleVenta> detalleVenta = venta.getDetalleVentaList();
                // A lone new row is numbered by the size of the range: del 101, al 150 gives 50.
                if (dataList.size() == 1) {
                    venta.setNumero((al - del) + 1);
                }
                venta.setDocumento(documento);
                // The details are detached before create so the sale is persisted alone;
                // guardarDetalle then saves the list captured above.
                venta.setDetalleVentaList(null);
                venta.setContribuyente(Sesion.getInstance().getContribuyente());
                venta.setPeriodo(Sesion.getInstance().getPeriodo());
                if (venta.getIdventa() == null) {
                    DBM.getJpaController(Ventas.class).create(venta);
                }
                guardarDetalle(detalleVenta);
            } else if (dataList.get(i).getState() == DataState.UPDATE) {
                // For updated rows the details are written before the sale is edited.
                guardarDetalle(venta.getDetalleVentaList());
                DBM.getJpaController(Ventas.class).edit(venta);
            }
        }
    }
    /*
     * Método para obtener la suma de una columna
     */

    public Double Sum(int col) {
        // TOTAL sums debe plus haber of root details only. Other columns sum the children whose
        // assignment id equals the column's, compared with Objects.equals so that separate
        // instances with equal ids still match.
        double sum = 0;
        for (int i = 0; i < dataList.size(); i++) {
            Ventas venta = (Ventas) dataList.get(i).getObject();
            if (venta.getDetalleVentaList() != null) {
                for (DetalleVenta detalle : venta.getDetalleVentaList()) {
                    if (col == getColumnCount() - 1) {
                        if (detalle.getIdraiz() == null) {
                            sum += detalle.getDebe() + detalle.getHaber();
                        }
                    } else if (detalle.getIdraiz() == null) {
                        for (DetalleVenta det : detalle.getDetalleList()) {
                            if (det.getDetalleasignacion() != null && Objects.equals(det.getDetalleasignacion().getIddetalleasignacion(), getColumnType(col).getIddetalleasignacion())) {
                                sum += det.getDebe() + det.getHaber();
                            }
                        }
                    }
                }
            }
        }
        return sum;
    }

    /**
     * Any text Double.parseDouble rejects becomes 0 instead of an exception.
     */
    private double convertDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Works depth-first, parent before children: a new detail has its child list cleared so it is
     * created alone, and the captured children are saved afterwards. Existing details are edited
     * with their children attached.
     */
    private void guardarDetalle(List<DetalleVenta> detalleVentaList) {
        if (detalleVentaList != null) {
            for (DetalleVenta detalle : detalleVentaList) {
                List<DetalleVenta> listDetalle = detalle.getDetalleList();
                if (detalle.getIddetalleventa() == null) {
                    detalle.setDetalleList(null);
                    DBM.getJpaController(DetalleVenta.class).create(detalle);
                } else {
                    DBM.getJpaController(DetalleVenta.class).edit(detalle);
                }
                guardarDetalle(listDetalle);
            }
        }
    }

    /*
     * Método para obtener el tipo de columna
     */
    public DetalleAsignacion getColumnType(int column) {
        // Names were upper-cased, so matching ignores case. The first matching description wins,
        // and fixed columns get null.
        if (column >= contCol) {
            for (DetalleAsignacion col : columns) {
                if (col.getDescripcion().equalsIgnoreCase(getColumnName(column))) {
                    return col;
                }
            }
        }
        return null;
    }

    public void setDel(long del) {
        this.del = del;
    }

    public void setAl(long al) {
        this.al = al;
    }

    private boolean validarNumero(long numero) {
        // Inclusive on both ends; with del and al left at 0, only 0 passes.
        return numero >= del && numero <= al;
    }

    public boolean validarDetalle() {
        // Stops at the first new row without details, shows a dialog and returns false; updated
        // rows are not checked.
        for (int i = 0; i < dataList.size(); i++) {
            Ventas venta = (Ventas) dataList.get(i).getObject();
            if (dataList.get(i).getState() == DataState.NEW && venta.getDetalleVentaList() == null) {
                JOptionPane.showMessageDialog(null, "falta ingresar el detalle de la venta", "Aviso", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Sums cantidad of the children of root details assigned to the column; getValueAt calls it
     * only when the detail list is non-null.
     */
    private double valor(int col, List<DetalleVenta> detalleList) {
        double cant = 0;
        DetalleAsignacion val = getColumnType(col);
        for (DetalleVenta detalle : detalleList) {
            if (detalle.getIdraiz() == null) {
                for (DetalleVenta det : detalle.getDetalleList()) {
                    if (val.equals(det.getDetalleasignacion())) {
                        cant += det.getCantidad();
                    }
                }
            }
        }
        return cant;
    }
}
