/*
 * Side of the journal on which a template line posts.
 */
package telbelix.enu;

public enum TipoCuenta {
    DEBE(1), HABER(2);

    private final int value;

    TipoCuenta(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant stored as value, or null when none is.
     */
    public static TipoCuenta get(int value) {
        for (TipoCuenta tipo : values()) {
            if (tipo.value == value) return tipo;
        }
        return null;
    }
}
