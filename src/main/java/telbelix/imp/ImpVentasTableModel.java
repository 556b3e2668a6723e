/*
 * Imports a sales book from the first sheet of an Excel workbook into a read-only Swing table of
 * ListaLibros rows, then turns those rows into saved sales and a summary journal entry.
 * cargarDatos reads and checks the sheet rows and stores the period; validarVenta checks dates and
 * repeated documents against that period, the database and the other rows; guardarVenta saves one
 * row as a Ventas with DetalleVenta lines built from the contribuyente's assignment details;
 * savePartida sums the period's sale lines per account into one VENTAS partida. The period in
 * fecha must be set, by cargarDatos or setFecha, before the checking and saving methods run, and
 * formatoFecha is shared between reading, display and the partida description.
 */
package telbelix.imp;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.swing.JOptionPane;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;

import telbelix.Sesion;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Clientes;
import telbelix.ent.Cuentas;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Documentos;
import telbelix.ent.Partidas;
import telbelix.ent.Plantillas;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoDocumento;
import telbelix.enu.TipoOperacion;
import telbelix.enu.TipoPartida;
import telbelix.rpt.ListaLibros;
import telbelix.utl.Tools;

/**
 * Every dataList entry must be a StructTable wrapping a ListaLibros, because getValueAt and
 * validarVenta read rows back through getObject and cast.
 */
public class ImpVentasTableModel extends DynamicTableModel {

    /**
     * Period of the import: its start and end bound the dates accepted by validarVenta and the
     * range used by savePartida, and its end date becomes each saved Ventas date.
     */
    private FechaPeriodo fecha;
    /**
     * Reassigned by cargarDatos to the sheet's date pattern and by getValueAt to dd-MMM-yyyy, so
     * the pattern savePartida uses in its description is whichever of these ran last.
     */
    private SimpleDateFormat formatoFecha;
    /**
     * Assignment details that drive guardarVenta, one DetalleVenta candidate per entry in orden
     * order; empty when the constructor's query finds nothing, so sales are saved without lines.
     */
    private List<DetalleAsignacion> columns;

    public ImpVentasTableModel() {
        setVarList(ListaLibros.class, null, false);
        columnNames = new String[13];
        columnNames[0] = "No.";
        columnNames[1] = "Fecha";
        columnNames[2] = "Nit";
        columnNames[3] = "Cliente";
        columnNames[4] = "Documento";
        columnNames[5] = "Serie";
        columnNames[6] = "Del";
        columnNames[7] = "Al";
        columnNames[8] = "Cantidad";
        columnNames[9] = "Bienes";
        columnNames[10] = "Servicios";
        columnNames[11] = "Exento";
        columnNames[12] = "Total";
        columnTitles = columnNames;
        setReadOnly(true);
        // Clearing the persistence context detaches cached entities, so the query below reads
        // current database rows.
        DBM.getEntityManager().clear(); 
        // Selects details of assignments linked to the session's contribuyente whose assignment is
        // a sales operation and whose own type is gravado or exento, sorted by orden.
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM DetalleAsignacion d WHERE d.idasignacion in (SELECT a.idasignacion FROM AsignacionContribuyente a WHERE a.idcontribuyente = :idcontribuyente) AND d.idasignacion.tipo = :tipo AND (d.tipo = :tipoasig OR d.tipo = :tipoasig2) order by d.orden");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("tipo",TipoOperacion.VENTAS.getValue());
        qr.setParameter("tipoasig",TipoAsignacion.GRAVADO.getValue());
        qr.setParameter("tipoasig2",TipoAsignacion.EXENTO.getValue());
        this.columns = qr.getResultList();
    }

    @Override
    public Class getColumnClass(int column) {
        // Every column reports Object, so the table shows each value through its toString rather
        // than a type-specific renderer.
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        ListaLibros venta = (ListaLibros) dataList.get(row).getObject();
        switch (column) {
            case 0:
                // Row numbers shown are one-based.
                return row + 1;
            case 1:
                // A new formatter on each date cell also replaces the shared field, changing the
                // pattern savePartida later uses.
                formatoFecha = new SimpleDateFormat("dd-MMM-yyyy");
                if (venta.getFecha() != null) {
                    return formatoFecha.format(venta.getFecha());
                }
                break;
            case 2:
                return venta.getNit();
            case 3:
                return venta.getNombre();
            case 4:
                return venta.getDocumento();
            case 5:
                return venta.getSerie();
            case 6:
                return venta.getDel();
            case 7:
                return venta.getAl();
            case 8:
                // Number of documents in the range, both ends included: Del 101 and Al 150 give
                // 50; a single document with Del equal to Al gives 1.
                return venta.getAl() - venta.getDel() + 1L;
            case 9:
                return venta.getBienes();
            case 10:
                return venta.getServicios();
            case 11:
                return venta.getExento();
            case 12:
                return venta.getTotal();
            default:
                return null;
        }
        return null;
    }

    /**
     * Clears the table and refills it from the first sheet, starting at the second row so the
     * header row is skipped. The layout is chosen by file name: a name containing fel, in any
     * case, uses the FEL column order and yyyy-MM-dd dates; other names use dd/MM/yyyy and, when
     * the name contains rango, separate Del and Al columns. I/O and workbook format errors are
     * logged and shown in an error dialog, leaving whatever rows were already added. The workbook
     * is closed however the reading ends.
     */
    public void cargarDatos(File file, FechaPeriodo periodo) {
        Workbook libro = null;
        try {
            this.clearData();
            WorkbookSettings ws = new WorkbookSettings();
            // Cell text is decoded as Windows-1252.
            ws.setEncoding("Cp1252");
            libro = Workbook.getWorkbook(file, ws);
            Sheet hoja = libro.getSheet(0);
            int rows = hoja.getRows();
            // The period is stored before any row is read, so later checks use it even if the
            // import stops early.
            this.fecha = periodo;

            int cols = 0;
            Boolean fel = file.getName().toLowerCase().contains("fel");
            Boolean rango = file.getName().toLowerCase().contains("rango");

            if (fel) {
                formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
                // cols only tells validarHoja which layout applies: 8 means columns 0 to 5 must be
                // filled, 9 means 0 to 6, for a rango sheet, whose column 6 is Al.
                cols = 8;
            } else {
                formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
                cols = rango ? 9 : 8;
            }

            for (int row = 1; row < rows; row++) {
                if (validarHoja(hoja, row, cols)) {
                    double total = 0.0;
                    ListaLibros venta = new ListaLibros();
                    Date fechaDoc = null;
                    try {
                        // An unparsable date is logged and the row is still added with a null
                        // date, shown blank, which validarVenta then rejects.
                        fechaDoc = formatoFecha.parse(hoja.getCell(0, row).getContents().trim());
                    } catch (ParseException ex) {
                        Logger.getLogger(ImpVentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    if (fel) {
                        venta.setFecha(fechaDoc);
                        venta.setDocumento(hoja.getCell(1, row).getContents().trim());
                        venta.setSerie(hoja.getCell(2, row).getContents().trim());
                        // FEL rows carry a single document number in column 3, so Del and Al are
                        // equal and the count shown is 1. Commas are removed before parsing, so
                        // 1,234 becomes 1234; a non-numeric value throws NumberFormatException,
                        // which is not caught here and ends the import with the rows added so far.
                        venta.setDel(Long.parseLong(hoja.getCell(3, row).getContents().trim().replace(",", "")));
                        venta.setAl(Long.parseLong(hoja.getCell(3, row).getContents().trim().replace(",", "")));
                        venta.setNit(hoja.getCell(4, row).getContents().trim());
                        venta.setNombre(hoja.getCell(5, row).getContents().trim());

                        double valor;
                        // A blank amount counts as zero; otherwise commas are stripped and the
                        // parsed value goes to Tools.aproxDouble with precision 2, so 1,250.50 is
                        // parsed as 1250.5 before that call.
                        if (hoja.getCell(6, row).getContents().trim().equals("")) {
                            valor = 0.0;
                        } else {
                            valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(6, row).getContents().trim().replace(",", "")), 2);
                        }

                        venta.setBienes(valor);
                        // total accumulates bienes, servicios and exento as read: bienes 100.00,
                        // servicios 50.00 and exento 0 give 150.00.
                        total += valor;

                        if (hoja.getCell(7, row).getContents().trim().equals("")) {
                            valor = 0.0;
                        } else {
                            valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(7, row).getContents().trim().replace(",", "")), 2);
                        }

                        venta.setServicios(valor);
                        total += valor;

                        if (hoja.getCell(8, row).getContents().trim().equals("")) {
                            valor = 0.0;
                        } else {
                            valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(8, row).getContents().trim().replace(",", "")), 2);
                        }

                        venta.setExento(valor);
                        total += valor;
                    } else {
                        // Non-FEL layout: date, NIT, name, document, serie and first number sit in
                        // columns 0 to 5, with the amounts after them.
                        venta.setFecha(fechaDoc);
                        venta.setNit(hoja.getCell(1, row).getContents().trim());
                        venta.setNombre(hoja.getCell(2, row).getContents().trim());
                        venta.setDocumento(hoja.getCell(3, row).getContents().trim());
                        venta.setSerie(hoja.getCell(4, row).getContents().trim());
                        venta.setDel(Long.parseLong(hoja.getCell(5, row).getContents().trim().replace(",", "")));

                        // A rango file has Al in column 6 and amounts in columns 7 to 9; otherwise
                        // Al repeats Del from column 5 and the amounts sit in 6 to 8.
                        if (rango) {
                            venta.setAl(Long.parseLong(hoja.getCell(6, row).getContents().trim().replace(",", "")));

                            double valor;
                            if (hoja.getCell(7, row).getContents().trim().equals("")) {
                                valor = 0.0;
                            } else {
                                valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(7, row).getContents().trim().replace(",", "")), 2);
                            }

                            venta.setBienes(valor);
                            total += valor;

                            if (hoja.getCell(8, row).getContents().trim().equals("")) {
                                valor = 0.0;
                            } else {
                                valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(8, row).getContents().trim().replace(",", "")), 2);
                            }

                            venta.setServicios(valor);
                            total += valor;

                            if (hoja.getCell(9, row).getContents().trim().equals("")) {
                                valor = 0.0;
                            } else {
                                valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(9, row).getContents().trim().replace(",", "")), 2);
                            }

                            venta.setExento(valor);
                            total += valor;
                        } else {
                            venta.setAl(Long.parseLong(hoja.getCell(5, row).getContents().trim().replace(",", "")));

                            double valor;
                            if (hoja.getCell(6, row).getContents().trim().equals("")) {
                                valor = 0.0;
                            } else {
                                valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(6, row).getContents().trim().replace(",", "")), 2);
                            }

                            venta.setBienes(valor);
                            total += valor;

                            if (hoja.getCell(7, row).getContents().trim().equals("")) {
                                valor = 0.0;
                            } else {
                                valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(7, row).getContents().trim().replace(",", "")), 2);
                            }

                            venta.setServicios(valor);
                            total += valor;

                            if (hoja.getCell(8, row).getContents().trim().equals("")) {
                                valor = 0.0;
                            } else {
                                valor = Tools.aproxDouble(Double.parseDouble(hoja.getCell(8, row).getContents().trim().replace(",", "")), 2);
                            }

                            venta.setExento(valor);
                            total += valor;
                        }
                    }

                    venta.setTotal(total);
                    addRow(venta, DataState.NONE);
                } else {
                    // The first invalid row ends the import; rows below it are not read even if
                    // they are filled.
                    break;
                }
            }
        } catch (IOException | BiffException ex) {
            Logger.getLogger(ImpVentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, "Error al leer el archivo " + file.getName(), "Aviso", JOptionPane.ERROR_MESSAGE);
        } finally {
            if (libro != null) {
                libro.close();
            }
        }
    }

    /**
     * Saves one imported row as a Ventas for the session's contribuyente and periodo, linking a
     * client found or created by NIT plus name and a document found or created by description.
     * Each assignment detail in columns yields at most one DetalleVenta from Tools.evaluation;
     * which amount it receives depends on the row's total and on the detail's type and
     * description.
     */
    public void guardarVenta(ListaLibros ventaTemp, Plantillas plantilla) {
        Ventas venta = new Ventas();
        Map valores = new HashMap();
        List<DetalleVenta> detalleVentalist = new ArrayList<>();
        venta.setContribuyente(Sesion.getInstance().getContribuyente());
        venta.setPeriodo(Sesion.getInstance().getPeriodo());
        venta.setFecha(fecha.getFechaFin());
        venta.setPlantilla(plantilla);
        venta.setFechaDoc(ventaTemp.getFecha());

        Clientes cliente = SearchCli(ventaTemp.getNit(), ventaTemp.getNombre());

        venta.setCliente(cliente);
        venta.setDel(ventaTemp.getDel());
        // Stored number is the count of documents, Al minus Del plus one.
        venta.setNumero(ventaTemp.getAl() - ventaTemp.getDel() + 1L);
        Documentos documento = SearchDoc(ventaTemp.getDocumento());
        venta.setDocumento(documento);
        venta.setSerie(ventaTemp.getSerie());
        venta.setDescripcion(ventaTemp.getDescripcion());
        // valores is the map handed to Tools.evaluation; it starts with only BIENES set and is
        // overwritten, never reset, by the servicios and exento branches, so its contents at each
        // call depend on the order of columns.
        valores.put("BIENES", ventaTemp.getBienes());
        valores.put("SERVICIOS", 0.0);
        valores.put("EXENTO", 0.0);

        for (DetalleAsignacion det : this.columns) {
            DetalleVenta detalleVenta = new DetalleVenta();
            // A row whose total is zero sends every detail to Tools.evaluation with the bienes
            // amount, whatever the detail's type.
            if (ventaTemp.getTotal() == 0.0) {
                detalleVenta = Tools.evaluation(ventaTemp.getBienes(), valores, det, venta);
            } else if (det.getTipo() == TipoAsignacion.GRAVADO) {
                if (det.getDescripcion().equalsIgnoreCase("Bienes") && ventaTemp.getBienes() != 0.0) {
                    detalleVenta = Tools.evaluation(ventaTemp.getBienes(), valores, det, venta);
                } else if (det.getDescripcion().equalsIgnoreCase("Servicios") && ventaTemp.getServicios() != 0.0) {
                    valores.put("BIENES", 0.0);
                    valores.put("SERVICIOS", ventaTemp.getServicios());
                    valores.put("EXENTO", 0.0);
                    detalleVenta = Tools.evaluation(ventaTemp.getServicios(), valores, det, venta);
                }
            } else if (ventaTemp.getExento() != 0.0) {
                valores.put("BIENES", 0.0);
                valores.put("SERVICIOS", 0.0);
                valores.put("EXENTO", ventaTemp.getExento());
                detalleVenta = Tools.evaluation(ventaTemp.getExento(), valores, det, venta);
            }
            // Only results that carry a venta are kept for saving.
            if (detalleVenta.getVenta() != null) {
                detalleVentalist.add(detalleVenta);
            }
        }

        // A new Ventas has no id yet, so it is created first; the id it holds afterwards is copied
        // back to the table row, and the detail lines are saved after it so they can refer to it.
        if (venta.getIdventa() == null) {
            DBM.getJpaController(Ventas.class).create(venta);
            ventaTemp.setId(venta.getIdventa());
            guardarDetalle(detalleVentalist);
        }
        // The list is attached to the in-memory entity only after persisting.
        venta.setDetalleVentaList(detalleVentalist);
    }

    /**
     * Persists a tree of DetalleVenta lines depth first: each line's children are taken out before
     * it is stored, the field is cleared for the create, then the children are saved by the
     * recursive call, so every parent is stored before its children. Lines that already have an id
     * are edited instead, and a null list ends the recursion.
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

    /**
     * Checks every table row and stops at the first problem, showing an error dialog and returning
     * false; true means all rows passed. A row's date must be present and lie within fecha's start
     * and end, both inclusive; rows with document, serie, name and a nonzero Del must not match a
     * stored sale of the contribuyente or another table row.
     */
    public boolean validarVenta() {
        for (int i = 0; i < dataList.size(); i++) {
            ListaLibros venta = (ListaLibros) dataList.get(i).getObject();
            if (venta.getFecha() == null || venta.getFecha().after(fecha.getFechaFin()) || venta.getFecha().before(fecha.getFechaIni())) {
                JOptionPane.showMessageDialog(null, "Fecha invalida, Rango no permitido", "Aviso", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (venta.getDocumento() != null && venta.getDel() != 0L && venta.getSerie() != null && venta.getNombre() != null) {
                // A stored sale of this contribuyente with the same document description, first
                // number and serie counts as repeated, whatever its periodo.
                Query qc = DBM.getEntityManager().createQuery("SELECT v FROM Ventas v WHERE  v.iddocumento.descripcion =:documento AND v.del = :numero AND v.serie = :serie AND v.idcontribuyente = :idcontribuyente");
                qc.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
                qc.setParameter("documento", venta.getDocumento());
                qc.setParameter("numero", venta.getDel());
                qc.setParameter("serie", venta.getSerie());
                if (!qc.getResultList().isEmpty()) {
                    JOptionPane.showMessageDialog(null, "Documento repetido, " + venta.getDocumento() + " No. " + venta.getDel() + " del Cliente: " + venta.getNombre() + " . No puede ser ingresado", "Aviso", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // Rows for which equals returns true, including the row itself, are skipped in
                // this comparison.
                for (int x = 0; x < dataList.size(); x++) {
                    ListaLibros ventaTemp = (ListaLibros) dataList.get(x).getObject();
                    if (!venta.equals(ventaTemp)) {
                        if (venta.getDocumento().equals(ventaTemp.getDocumento())
                                && venta.getDel() == ventaTemp.getDel()
                                && venta.getSerie().equals(ventaTemp.getSerie())) {
                            JOptionPane.showMessageDialog(null, "Documento repetido no puede ser ingresado", "Aviso", JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds or refreshes the VENTAS journal entry for fecha's range. It first looks up the
     * highest-numbered partida of the contribuyente and periodo to continue its number and
     * document; with none, the first POLIZA document is used and numbering starts at 1. An
     * existing VENTAS partida in the range is reused after its lines are deleted; otherwise a new
     * one is created. Its lines are then rebuilt from the range's sale lines summed per account.
     */
    public void savePartida() {
        Partidas partida = new Partidas();
        Partidas oldPartida = new Partidas();
        Documentos documento = null;
        double dif;
        short x;
        // id stays 0, so the sales query below excludes only a venta whose id is 0.
        int id = 0;
        DBM.getEntityManager().clear();
        List<Object[]> resultList = null;

        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Partidas p WHERE p.numero=(SELECT MAX(p.numero) FROM Partidas p WHERE p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo) AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        // No partida yet in this period: numbering starts over, and the POLIZA document found here
        // marks that case for the branch below.
        if (qr.getResultList().isEmpty()) {
            DBM.getEntityManager().clear();
            qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo");
            qr.setParameter("tipo", TipoDocumento.POLIZA.getValue());
            if (!qr.getResultList().isEmpty()) {
                documento = (Documentos) qr.getResultList().get(0);
            }
        } else {
            oldPartida = (Partidas) qr.getResultList().get(0);
        }

        DBM.getEntityManager().clear();
        qr = DBM.getEntityManager().createQuery("Select p FROM Partidas p WHERE p.tipo =:tipo AND p.idcontribuyente = :idcontribuyente AND p.idperiodo =:idperiodo AND p.fecha BETWEEN :fecha1 AND :fecha2 ");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("tipo", TipoOperacion.VENTAS.getValue());
        qr.setParameter("fecha1", this.fecha.getFechaIni());
        qr.setParameter("fecha2", this.fecha.getFechaFin());

        // Only the first matching partida is reused; its old lines are deleted in their own
        // transaction so the sums below replace them rather than add to them.
        if (!qr.getResultList().isEmpty()) {
            partida = (Partidas) qr.getResultList().get(0);
            qr = DBM.getEntityManager().createQuery("DELETE FROM DetallePartida d WHERE d.idpartida.idpartida = :idpartida");
            qr.setParameter("idpartida", partida.getIdpartida());
            DBM.getEntityManager().getTransaction().begin();
            qr.executeUpdate();
            DBM.getEntityManager().getTransaction().commit();
        } else {
            partida.setFecha(this.fecha.getFecha());
            partida.setTipoOperacion(TipoOperacion.VENTAS);
            partida.setIdcontribuyente(Sesion.getInstance().getContribuyente());

            // documento is null when an earlier partida exists, so the new one continues its
            // sequence: a last number 7 gives 8 with the same document.
            if (documento == null) {
                partida.setIddocumento(oldPartida.getIddocumento());
                partida.setNumero(oldPartida.getNumero() + 1L);
            } else {
                partida.setIddocumento(documento);
                partida.setNumero(1L);
            }

            partida.setIdperiodo(Sesion.getInstance().getPeriodo());
            partida.setTipoPartida(TipoPartida.NORMAL);
            // Uses the shared formatoFecha, so the date text follows the pattern last set by
            // cargarDatos or getValueAt.
            partida.setDescripcion("Para dejar registradas las ventas realizadas al " + formatoFecha.format(this.fecha.getFecha()));

            if (partida.getIdpartida() == null) {
                DBM.getJpaController(Partidas.class).create(partida);
            }
        }

        x = 0;
        dif = 0.0;
        DBM.getEntityManager().clear();
        // Groups every DetalleVenta of this contribuyente and periodo dated within fecha's range
        // by account, summing debe and haber; this covers all sales of the range, not only those
        // from the current import.
        qr = DBM.getEntityManager().createQuery("SELECT d.cuenta, SUM(d.debe), SUM(d.haber) FROM DetalleVenta d WHERE d.venta.idcontribuyente = :idcontribuyente AND d.venta.idperiodo = :idperiodo AND d.venta.fecha BETWEEN :fecha1 AND :fecha2 AND d.venta.idventa <> :idventa GROUP BY d.cuenta");
        qr.setParameter("idperiodo", Sesion.getInstance().getPeriodo());
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        qr.setParameter("fecha1", this.fecha.getFechaIni());
        qr.setParameter("fecha2", this.fecha.getFechaFin());
        qr.setParameter("idventa", id);
        resultList = qr.getResultList();

        if (!resultList.isEmpty()) {
            // dif is the value Tools.validarMonto returns for the grouped sums; it is applied to a
            // single line below.
            dif = Tools.validarMonto(resultList);
        }

        for (Object[] object : resultList) {
            DetallePartida detalle = new DetallePartida();
            detalle.setIdcuenta((Cuentas) object[0]);
            detalle.setDebe(Tools.aproxDouble((Double) object[1], 2));

            // the rounding difference is added to the second line's credit
            if (dif != 0 && x == 1) {
                detalle.setHaber(Tools.aproxDouble((Double) object[2], 2) + dif);
            } else {
                detalle.setHaber(Tools.aproxDouble((Double) object[2], 2));
            }

            // The zero check runs after dif is added, and x advances only for stored lines: sums
            // 0/0, 500/0 and 0/498 with dif 2 skip the first, store the second as order 0, and
            // store the third with credit 500.
            if (detalle.getDebe() == 0.0 && detalle.getHaber() == 0.0) {
                continue;
            }

            // Order numbers run consecutively from 0 over stored lines only.
            detalle.setOrden(x++);
            detalle.setIdpartida(partida);

            if (detalle.getIddetallepartida() == null) {
                DBM.getJpaController(DetallePartida.class).create(detalle);
            }
        }
    }

    /**
     * Finds a sales document by exact description, taking the first match; an unknown description
     * creates a new non-default sales Documentos, so each distinct spelling in the sheet becomes
     * its own document.
     */
    private Documentos SearchDoc(String doc) {
        Documentos documento;
        Query qr = DBM.getEntityManager().createQuery("SELECT d FROM Documentos d WHERE d.descripcion = :descrip AND d.tipo = :tipo", Documentos.class);
        qr.setParameter("descrip", doc);
        qr.setParameter("tipo", TipoDocumento.VENTAS.getValue());
        if (!qr.getResultList().isEmpty()) {
            documento = (Documentos) qr.getResultList().get(0);
        } else {
            documento = new Documentos();
            documento.setDescripcion(doc);
            documento.setPredeterminado(false);
            documento.setTipo(TipoDocumento.VENTAS);
            DBM.getJpaController(Documentos.class).create(documento);
        }
        return documento;
    }

    /**
     * Finds a client by exact NIT and name together, taking the first match; a known NIT with a
     * different name spelling creates another client with an empty address.
     */
    private Clientes SearchCli(String nit, String nombre) {
        Clientes cliente;
        Query qr = DBM.getEntityManager().createQuery("SELECT c FROM Clientes c WHERE c.nit = :nit AND c.nombre= :nombre", Clientes.class);
        qr.setParameter("nit", nit);
        qr.setParameter("nombre", nombre);
        if (!qr.getResultList().isEmpty()) {
            cliente = (Clientes) qr.getResultList().get(0);
        } else {
            cliente = new Clientes();
            cliente.setDireccion("");
            cliente.setNit(nit);
            cliente.setNombre(nombre);
            DBM.getJpaController(Clientes.class).create(cliente);
        }
        return cliente;
    }

    /**
     * Sets the period when rows are not loaded through cargarDatos; validarVenta, guardarVenta and
     * savePartida all read it.
     */
    public void setFecha(FechaPeriodo fecha) {
        this.fecha = fecha;
    }

    /**
     * Checks that the leading cells of a row are non-blank after trimming: columns 0 to 6 when
     * cols is 9, 0 to 5 otherwise; amount columns are not checked, since blank amounts count as
     * zero. The first blank cell shows a dialog with the zero-based row and column indexes, so row
     * 1 is the sheet's second line, and marks the row invalid. A fully blank row also fails, which
     * is what ends an import after the last row of data.
     */
    private boolean validarHoja(Sheet hoja, int row, int cols) {
        boolean valido = true;
        int colsT = 0;
        if (cols == 9) {
            colsT = 6;
        } else {
            colsT = 5;
        }

        for (int col = 0; col <= colsT; col++) {
            valido = !hoja.getCell(col, row).getContents().trim().equals("");
            if (!valido) {
                JOptionPane.showMessageDialog(null, "Error al cargar la fila " + row + ", columna " + col, "Aviso", JOptionPane.ERROR_MESSAGE);
                break;
            }
        }
        return valido;
    }
}
