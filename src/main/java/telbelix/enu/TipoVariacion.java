/*
 * How an account type's balance varies on the debit side; LibroCompras_ResumenDS nets a
 * DISMINUYE account onto its credit side.
 */
package telbelix.enu;

public enum TipoVariacion {
    AUMENTA(1), DISMINUYE(2);

    private final int value;

    TipoVariacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant stored as value, or null when none is.
     */
    public static TipoVariacion get(int value) {
        for (TipoVariacion tipo : values()) {
            if (tipo.value == value) return tipo;
        }
        return null;
    }
}
