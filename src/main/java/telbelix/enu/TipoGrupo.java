/*
 * Group of a property: the program's own, or the user's formulas and constants.
 */
package telbelix.enu;

public enum TipoGrupo {
    SISTEMA(1), USUARIO(2);

    private final int value;

    TipoGrupo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
