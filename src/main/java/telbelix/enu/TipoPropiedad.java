/*
 * Kind of a property's value: plain data, a constant or a formula.
 */
package telbelix.enu;

public enum TipoPropiedad {
    DATO(1), CONSTANTE(2), FORMULA(3);

    private final int value;

    TipoPropiedad(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
