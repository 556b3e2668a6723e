/*
 * State of a user; only enabled users may log in.
 */
package telbelix.enu;

public enum TipoEstado {
    HABILITADO(1);

    private final int value;

    TipoEstado(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
