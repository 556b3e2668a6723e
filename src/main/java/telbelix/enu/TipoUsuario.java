/*
 * Kind of a user group; a SUPERVISOR may authorise restricted actions.
 */
package telbelix.enu;

public enum TipoUsuario {
    SUPERVISOR(1);

    private final int value;

    TipoUsuario(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant stored as value, or null when none is.
     */
    public static TipoUsuario get(int value) {
        for (TipoUsuario tipo : values()) {
            if (tipo.value == value) return tipo;
        }
        return null;
    }
}
