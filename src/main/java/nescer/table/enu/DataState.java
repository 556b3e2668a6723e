/*
 * State of a row of a DynamicTableModel against the database: loaded and unchanged (NONE), loaded
 * and changed (UPDATE), or not stored yet (NEW).
 */
package nescer.table.enu;

public enum DataState {
    NEW, UPDATE, NONE
}
