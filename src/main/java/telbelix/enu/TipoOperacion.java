/*
 * Operation an assignment or a journal entry belongs to.
 */
package telbelix.enu;

public enum TipoOperacion {
    COMPRAS(1), VENTAS(2);

    private final int value;

    TipoOperacion(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
