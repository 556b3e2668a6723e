/*
 * Use of a document: journal entries and sales.
 */
package telbelix.enu;

public enum TipoDocumento {
    POLIZA(1), VENTAS(2);

    private final int value;

    TipoDocumento(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
