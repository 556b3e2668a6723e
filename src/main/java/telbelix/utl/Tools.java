/*
 * Static helpers for the accounting screens: bank balances summed from MovBanco rows, reading and
 * saving the "MesActual" property, period checks, audit log entries, ordering and balance checks
 * of debit/credit lines, and building sale entry lines from template formulas run in a JavaScript
 * engine. Formulas pass through reemplazar and then calcularFormula, which substitutes user
 * properties via obtenerFormula and turns CUR into Math.round before evaluation. Most methods
 * share the entity manager from DBM and read the Sesion singleton for taxpayer, period and user.
 * getPeriodoActual and MesActual clear that manager before querying, so the stored property is
 * reread from the database.
 */
package telbelix.utl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import telbelix.Sesion;
import telbelix.Sistema;
import telbelix.bns.FechaPeriodo;
import telbelix.com.DBM;
import telbelix.ent.Bancos;
import telbelix.ent.Bitacora;
import telbelix.ent.DetalleAsignacion;
import telbelix.ent.DetallePartida;
import telbelix.ent.DetallePlantilla;
import telbelix.ent.DetalleVenta;
import telbelix.ent.Plantillas;
import telbelix.ent.Propiedades;
import telbelix.ent.Ventas;
import telbelix.enu.TipoAsignacion;
import telbelix.enu.TipoCuenta;
import telbelix.enu.TipoGrupo;
import telbelix.enu.TipoPartida;
import telbelix.enu.TipoPropiedad;
import telbelix.enu.TipoUsuario;
import telbelix.frm.InicioForm;
import telbelix.tbm.VentasTableModel;

public class Tools {

    /**
     * Balance from movements dated strictly before fecha, so the given day's movements are
     * excluded.
     */
    public static Double getSaldoBancoAnt(Bancos cuenta, Date fecha) {
        return getSaldoBanco(cuenta, fecha, false);
    }

    /**
     * Balance from movements up to and including fecha.
     */
    public static Double getSaldoBancoAct(Bancos cuenta, Date fecha) {
        return getSaldoBanco(cuenta, fecha, true);
    }

    /**
     * ondate only chooses between <= and < on the date. The result is total ingreso minus total
     * egreso for the account. For example, incomes of 500 and 200 and an expense of 100 give 600.
     */
    private static Double getSaldoBanco(Bancos cuenta, Date fecha, boolean ondate) {
        Double saldo;
        Query qr;
        if (ondate) {
            qr = DBM.getEntityManager().createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovBanco m WHERE "
                    + "m.idcuenta = :cuenta AND m.fecha <= :fecha");
        } else {
            qr = DBM.getEntityManager().createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovBanco m WHERE "
                    + "m.idcuenta = :cuenta AND m.fecha < :fecha");
        }
        qr.setParameter("cuenta", cuenta);
        qr.setParameter("fecha", fecha);
        saldo = (Double) qr.getSingleResult();
        // With no matching rows the SUMs are null, so the difference is null and is reported as
        // zero.
        if (saldo == null) {
            saldo = 0D;
        }
        return saldo;
    }

    /**
     * Upper-cases the formula, then replaces each USUARIO-group property of the given type whose
     * upper-cased description appears in it with that property's value, after passing the value
     * through reemplazar. Replacements run in query order on the growing result, so a value that
     * contains another property's description is substituted again by a later property.
     */
    public static String obtenerFormula(String formula, TipoPropiedad tipo) {
        String newformula;
        newformula = formula.toUpperCase();
        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p Where p.grupo = :grupo and p.tipo = :tipo");
        qr.setParameter("grupo", TipoGrupo.USUARIO.getValue());
        qr.setParameter("tipo", tipo.getValue());
        List<Propiedades> propiedadesList = qr.getResultList();
        for (Propiedades propiedad : propiedadesList) {
            String valor = reemplazar(propiedad.getValor());
            // replaceAll treats the description as a regular expression and the value as a
            // replacement pattern, so characters such as '$' or '\' in either are interpreted
            // rather than copied.
            newformula = newformula.replaceAll(propiedad.getDescripcion().toUpperCase(), valor);
        }
        return newformula;
    }

    /**
     * Rewrites the first CUR call (matched case-insensitively) so that it rounds to two decimals,
     * keeping the text before CUR and after its closing parenthesis. Input without CUR is returned
     * unchanged.
     */
    private static String reemplazar(String valor) {
        String newvalor = valor;
        if (valor.toUpperCase().contains("CUR")) {
            int posini = valor.toUpperCase().indexOf("CUR");
            int posfin = valor.length();
            int pa = 0;
            // pa counts the parentheses still open from CUR on; the call ends at the ')' that
            // closes its own '('. For "CUR(a)+(b)" that is the first ')'. Without one, the call
            // runs to the end and the engine reports the formula as unbalanced.
            for (int i = posini; i < valor.length(); i++) {
                if (valor.charAt(i) == '(') {
                    pa++;
                } else if (valor.charAt(i) == ')' && --pa == 0) {
                    posfin = i + 1;
                    break;
                }
            }
            // For example, "2*CUR(MONTO*0.13)" has posini 2 and posfin 17, so substring(5,17) is
            // "(MONTO*0.13)". That yields "2*CUR((MONTO*0.13)*100)/100", which calcularFormula turns
            // into a round to cents.
            newvalor = valor.substring(0, posini) + "CUR(" + valor.substring(posini + 3, posfin) + "*100)/100"
                    + valor.substring(posfin);
            return newvalor;
        }
        return newvalor;
    }

    public static double aproxDouble(Double value, int num) {
        // valueOf takes the double's shortest decimal text, so 2.345, stored as 2.34499999...,
        // rounds HALF_UP to 2.35 at two places.
        BigDecimal val = BigDecimal.valueOf(value.doubleValue());
        return val.setScale(num, RoundingMode.HALF_UP).doubleValue();
    }

    /*
     * Validar el loguin de un Usuario con privilegio superUSuario
     *
     * @parama mensaje mensaje quese muestra cuando no es supervisior
     *
     */
    public static boolean validarUsuario(String mensaje) {
        boolean flag = false;
        InicioForm loguin = new InicioForm(null, true, 2);
        loguin.setLocationRelativeTo(null);
        loguin.setVisible(true);
        // A form closed without completing login gives false with no warning; a completed login by
        // a non-supervisor gives false after the warning.
        if (loguin.isDone()) {
            if (loguin.getUsuario().getGrupo().getTipo() == TipoUsuario.SUPERVISOR) {
                flag = true;
            } else {
                javax.swing.JOptionPane.showMessageDialog(null, mensaje, "Validar Usuario",
                        javax.swing.JOptionPane.WARNING_MESSAGE);
            }
        }
        loguin.dispose();
        return flag;
    }

    /**
     * A null document date counts as valid. Otherwise both ends are inclusive, because after and
     * before are strict, so a date equal to the start or end passes.
     */
    public static boolean validarFecha(Date fechaDoc, FechaPeriodo fechaperiodo) {
        boolean validar = true;
        if (fechaDoc != null) {
            if (fechaDoc.after(fechaperiodo.getFechaFin()) || fechaDoc.before(fechaperiodo.getFechaIni())) {
                validar = false;
            }
        }
        return validar;
    }

    /**
     * Takes only the month from the stored "MesActual" value (dd-MM-yyyy) and applies it to the
     * session period's start date, keeping that date's year and day. A stored March value on a
     * period starting January 1 of year Y gives March 1 of year Y. With no stored property, the
     * period start itself is used, or null when the session has no period.
     */
    public static FechaPeriodo getPeriodoActual() {
        FechaPeriodo fechaP = null;
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p Where p.descripcion = :descripcion "
                + "And p.idcontribuyente = :idcontribuyente");
        qr.setParameter("descripcion", "MesActual");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        Propiedades propiedad = null;
        if (!qr.getResultList().isEmpty()) {
            try {
                propiedad = (Propiedades) qr.getResultList().get(0);
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
                Date fecha = formatoFecha.parse(propiedad.getValor());
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(fecha);
                int mes = calendar.get(Calendar.MONTH);
                calendar.setTime(Sesion.getInstance().getPeriodo().getFechaIni());
                // Calendar is lenient here, so a start day that does not exist in the target month
                // rolls forward; day 31 set to April lands on May 1.
                calendar.set(Calendar.MONTH, mes);
                fecha = calendar.getTime();
                fechaP = new FechaPeriodo(fecha, TipoPartida.NORMAL);
            } catch (ParseException ex) {
                Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            if (Sesion.getInstance().getPeriodo() != null) {
                fechaP = new FechaPeriodo(Sesion.getInstance().getPeriodo().getFechaIni(), TipoPartida.NORMAL);
            }
        }
        return fechaP;
    }

    /**
     * Creates or updates this taxpayer's "MesActual" property, storing the date of periodoMes as
     * dd-MM-yyyy. getPeriodoActual reads it back. Because the property is created in the SISTEMA
     * group, obtenerFormula, which reads USUARIO properties, never substitutes it into formulas.
     */
    public static void MesActual(FechaPeriodo periodoMes) {
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        DBM.getEntityManager().clear();
        Query qr = DBM.getEntityManager().createQuery("SELECT p FROM Propiedades p Where p.descripcion = :descripcion "
                + "And p.idcontribuyente = :idcontribuyente");
        qr.setParameter("descripcion", "MesActual");
        qr.setParameter("idcontribuyente", Sesion.getInstance().getContribuyente());
        Propiedades propiedad = null;
        if (!qr.getResultList().isEmpty()) {
            // getSingleResult throws if more than one "MesActual" row exists for the taxpayer.
            propiedad = (Propiedades) qr.getSingleResult();
        }
        if (propiedad == null) {
            propiedad = new Propiedades();
            propiedad.setDescripcion("MesActual");
            propiedad.setTipoGrupo(TipoGrupo.SISTEMA);
            propiedad.setValor(formatoFecha.format(periodoMes.getFecha()));
            propiedad.setIdcontribuyente(Sesion.getInstance().getContribuyente());
            DBM.getJpaController(Propiedades.class).create(propiedad);
        } else {
            propiedad.setValor(formatoFecha.format(periodoMes.getFecha()));
            DBM.getJpaController(Propiedades.class).edit(propiedad);
        }
    }

    /**
     * Sorts the given list in place and returns the same list. Debit lines come before credit
     * lines, and lines on the same side go by account code ascending, ignoring case. Equal codes
     * compare as 0. A line with neither debe nor haber above zero compares as 0 against any
     * line it does not fall into a debit or credit pair with.
     */
    public static List<DetallePartida> SortList(List<DetallePartida> detalle) {
        List<DetallePartida> detallePartidas = detalle;
        Collections.sort(detallePartidas, new Comparator<DetallePartida>() {
            @Override
            public int compare(DetallePartida d1, DetallePartida d2) {
                if (d1.getDebe() > 0 && d2.getHaber() > 0) {
                    return -1;
                } else {
                    if (d1.getHaber() > 0 && d2.getDebe() > 0) {
                        return 1;
                    } else {
                        if (d1.getDebe() > 0 && d2.getDebe() > 0
                                || d1.getHaber() > 0 && d2.getHaber() > 0) {
                            int resultado = d1.getIdcuenta().getCodigo().compareToIgnoreCase(d2.getIdcuenta().getCodigo());
                            if (resultado > 0) {
                                return 1;
                            } else if (resultado < 0) {
                                return -1;
                            }
                        }
                        return 0;
                    }
                }
            }
        });
        return detallePartidas;
    }

    /**
     * Percite Guardar un registro en la bitacora del Sistema
     *
     * @param identidad id de un Registro de Base de Datos
     * @param type Clase de la tabla
     * @param descripcion Descripcion de lo que ocurrre en el registro
     */
    public static void guardarBitacora(int identidad, Class type, String descripcion) {
        // Nothing is recorded when no user is logged in. The date comes from Sistema while the
        // time comes from the machine clock.
        if (Sesion.getInstance().getUsuario() != null) {
            Bitacora bitacora = new Bitacora();
            bitacora.setFecha(Sistema.getInstance().getDate());
            bitacora.setHora(Calendar.getInstance().getTime());
            bitacora.setUsuario(Sesion.getInstance().getUsuario());
            bitacora.setTerminal(Sesion.getInstance().getTerminal());
            bitacora.setDescripcion(descripcion);
            bitacora.setIdEntidad(identidad);
            // A null type leaves the entity type unset on the record.
            if (type != null) {
                bitacora.setType(type.getSimpleName());
            }
            DBM.getJpaController(Bitacora.class).create(bitacora);
        }
    }

    /**
     * Builds a root line and its child lines for a sale from its template. Each valores entry and
     * MONTO become script variables. The template line with orden 1 sets the root's account and
     * amount, from its formula or from monto. Every line, including orden 1, may then add a child
     * line. Assignment lines matching tipo, or tax lines when tipo is GRAVADO, add a computed
     * amount. VALOR assignment lines add a quantity. Lines with no assignment but a formula add a
     * computed amount. For example, with tipo GRAVADO, a tax line with formula MONTO*0.13 adds a
     * child for 13% of monto.
     */
    public static DetalleVenta evaluation(Double monto, Map valores, DetalleAsignacion tipo, Ventas venta) {
        List<DetalleVenta> detalles = new ArrayList<DetalleVenta>();
        DetalleVenta detalleTemp = new DetalleVenta();
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName("JavaScript");
        Plantillas plantilla = venta.getPlantilla();
        Iterator it = valores.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            // Formulas are upper-cased before evaluation, so keys must be upper case to be visible
            // as variables, as MONTO is.
            engine.put(key.toString(), valores.get(key));
        }

        engine.put("MONTO", monto);
        detalleTemp.setIdraiz(null);
        detalleTemp.setVenta(venta);
        // Sorts the template's own list in place using the natural order of DetallePlantilla, so
        // orden 1 is handled in sequence with the rest.
        Collections.sort(plantilla.getDetallePlantillaList());
        for (DetallePlantilla detallePlantilla : plantilla.getDetallePlantillaList()) {
            if (detallePlantilla.getOrden().shortValue() == 1) {
                detalleTemp.setCuenta(detallePlantilla.getIdcuenta());
                if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                    try {
                        String formula = detallePlantilla.getFormula();
                        formula = reemplazar(formula);
                        formula = calcularFormula(formula);
                        Object var = engine.eval(formula);
                        if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                            detalleTemp.setDebe(((Number) var).doubleValue());
                        } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                            detalleTemp.setHaber(((Number) var).doubleValue());
                        }
                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                        detalleTemp.setDebe(monto);
                    } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                        detalleTemp.setHaber(monto);
                    }
                }
            }
            DetalleVenta detalleAux = new DetalleVenta();
            if (detallePlantilla.getIddetalleasignacion() != null) {
                // The root takes the assignment of any template line equal to tipo; if several
                // match, the last one wins.
                if (detallePlantilla.getIddetalleasignacion().equals(tipo)) {
                    detalleTemp.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                }
                // && binds tighter than ||: the line qualifies when it equals tipo, or when it is
                // a tax line and tipo is GRAVADO.
                if (detallePlantilla.getIddetalleasignacion().equals(tipo)
                        || detallePlantilla.getIddetalleasignacion().getTipo().equals(TipoAsignacion.IMPUESTO)
                        && tipo.getTipo().equals(TipoAsignacion.GRAVADO)) {
                    try {
                        String formula;
                        // The template line's own formula takes precedence over the assignment's
                        // formula.
                        if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                            formula = detallePlantilla.getFormula();
                        } else {
                            formula = detallePlantilla.getIddetalleasignacion().getFormula();
                        }
                        formula = reemplazar(formula);
                        Object var = engine.eval(calcularFormula(formula));
                        // A null script result adds no child, and its quantity is fixed at zero
                        // when one is added.
                        if (var != null) {
                            detalleAux.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                            detalleAux.setVenta(venta);
                            detalleAux.setCuenta(detallePlantilla.getIdcuenta());
                            detalleAux.setIdraiz(detalleTemp);
                            detalleAux.setCantidad(0D);
                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detalleAux.setDebe(((Number) var).doubleValue());
                            } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detalleAux.setHaber(((Number) var).doubleValue());
                            }
                            detalles.add(detalleAux);
                        }
                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // Qualifying lines skip the VALOR check below.
                    continue;
                }
                if (detallePlantilla.getIddetalleasignacion().getTipo().equals(TipoAsignacion.VALOR)) {
                    Iterator ite = valores.keySet().iterator();
                    while (ite.hasNext()) {
                        Object key = ite.next();
                        // Values that do not parse as numbers become 0 and are skipped, since only
                        // non-zero quantities create a child.
                        double cantidad = convertDouble(valores.get(key).toString());
                        if (key.toString().equalsIgnoreCase(
                                detallePlantilla.getIddetalleasignacion().getDescripcion())
                                && cantidad != 0D) {
                            detalleAux.setDetalleasignacion(detallePlantilla.getIddetalleasignacion());
                            detalleAux.setVenta(venta);
                            detalleAux.setCuenta(detallePlantilla.getIdcuenta());
                            detalleAux.setIdraiz(detalleTemp);
                            detalleAux.setCantidad(cantidad);
                            detalles.add(detalleAux);
                            break;
                        }
                    }
                }
            } else if (detallePlantilla.getFormula() != null && !"".equals(detallePlantilla.getFormula().trim())) {
                // The orden 1 line already fed the root above, so it is not added again as a plain
                // formula child.
                if (detallePlantilla.getOrden().shortValue() != 1) {
                    try {
                        String formula = detallePlantilla.getFormula();
                        formula = reemplazar(formula);
                        Object var = engine.eval(calcularFormula(formula));
                        if (var != null) {
                            detalleAux.setVenta(venta);
                            detalleAux.setCuenta(detallePlantilla.getIdcuenta());
                            detalleAux.setIdraiz(detalleTemp);
                            if (detallePlantilla.getTipo().equals(TipoCuenta.DEBE)) {
                                detalleAux.setDebe(((Number) var).doubleValue());
                            } else if (detallePlantilla.getTipo().equals(TipoCuenta.HABER)) {
                                detalleAux.setHaber(((Number) var).doubleValue());
                            }
                            detalles.add(detalleAux);
                        }
                    } catch (ScriptException ex) {
                        Logger.getLogger(VentasTableModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
        detalleTemp.setDetalleList(detalles);
        return detalleTemp;
    }

    /**
     * FORMULA properties are substituted before CONSTANTE, so constants that appear inside
     * substituted formulas are replaced too. CUR is renamed last, after obtenerFormula has
     * upper-cased the text, so "Math.round" keeps its case.
     */
    private static String calcularFormula(String formula) {
        String formulatemp = formula;
        formulatemp = obtenerFormula(formulatemp, TipoPropiedad.FORMULA);
        formulatemp = obtenerFormula(formulatemp, TipoPropiedad.CONSTANTE);
        formulatemp = formulatemp.replaceAll("CUR", "Math.round");
        return formulatemp;
    }

    /**
     * Any non-numeric text yields 0 instead of an exception.
     */
    private static double convertDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return 0D;
        }
    }

    /**
     * Each row holds debe at index 1 and haber at index 2. Each is rounded to cents before
     * summing, and the returned difference is rounded again, so 0 means balanced. For example,
     * rows (100.004, 0) and (0, 100.0) give 100.0 minus 100.0, which is 0.0.
     */
    public static double validarMonto(List<Object[]> detalles) {
        double debe = 0;
        double haber = 0;
        for (Object[] detalle : detalles) {
            debe += aproxDouble((Double) detalle[1], 2);
            haber += aproxDouble((Double) detalle[2], 2);
        }
        return aproxDouble(debe - haber, 2);
    }
}
