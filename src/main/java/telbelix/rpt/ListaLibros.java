/*
 * One row of the sales book: a document, or a run of documents from del to al, with its customer
 * and its amounts by column. The imported sales grid holds one for each row of the sheet.
 */
package telbelix.rpt;

import java.util.Date;

/**
 * Holds its values with no checks, so a row whose al is below del, or that has no customer, is
 * kept exactly as it was set.
 */
public class ListaLibros {

    private int id;
    private int orden;
    /**
     * Stored as the very Date passed in, so changing that object later also changes this row's
     * date.
     */
    private Date fecha;
    private String documento;
    private String serie;
    /**
     * del and al bound the run of document numbers. For a single document both hold the same
     * number, as the imported sheets in the tests show.
     */
    private long del;
    private long al;
    private String nit;
    private String nombre;
    private String descripcion;
    /**
     * The amounts are kept as given, with no rounding. total is set separately, and this class
     * neither derives it from the other amounts nor checks it against them.
     */
    private double exento;
    private double bienes;
    private double servicios;
    private double iva;
    private double otros;
    private double total;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrden() {
        return orden;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public long getDel() {
        return del;
    }

    public void setDel(long del) {
        this.del = del;
    }

    public long getAl() {
        return al;
    }

    public void setAl(long al) {
        this.al = al;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getExento() {
        return exento;
    }

    public void setExento(double exento) {
        this.exento = exento;
    }

    public double getBienes() {
        return bienes;
    }

    public void setBienes(double bienes) {
        this.bienes = bienes;
    }

    public double getServicios() {
        return servicios;
    }

    public void setServicios(double servicios) {
        this.servicios = servicios;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public double getOtros() {
        return otros;
    }

    public void setOtros(double otros) {
        this.otros = otros;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
