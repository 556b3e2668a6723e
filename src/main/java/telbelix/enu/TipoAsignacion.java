/*
 * Kind of an assignment detail: taxed and exempt amounts, taxes computed from them, and quantities.
 */
package telbelix.enu;

public enum TipoAsignacion {
    GRAVADO(1), EXENTO(2), IMPUESTO(3), VALOR(4);

    private final int value;

    TipoAsignacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant stored as value, or null when none is.
     */
    public static TipoAsignacion get(int value) {
        for (TipoAsignacion tipo : values()) {
            if (tipo.value == value) return tipo;
        }
        return null;
    }
}
