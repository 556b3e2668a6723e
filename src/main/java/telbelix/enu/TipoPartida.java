/*
 * Kind of journal entry.
 */
package telbelix.enu;

/**
 * Stored by its value in Partidas.tipopartida; ReportesForm offers NORMAL beside "Todas".
 */
public enum TipoPartida {
    NORMAL(1);

    private final int value;

    TipoPartida(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
