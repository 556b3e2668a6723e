/*
 * Kind of taxpayer; a CONTRIBUYENTE also covers the funds (FONDO) whose idraiz it is.
 */
package telbelix.enu;

public enum TipoFondo {
    CONTRIBUYENTE(1),
    FONDO(2);

    private final int value;

    TipoFondo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant stored as value, or null when none is.
     */
    public static TipoFondo get(int value) {
        for (TipoFondo tipo : values()) {
            if (tipo.value == value) return tipo;
        }
        return null;
    }
}
