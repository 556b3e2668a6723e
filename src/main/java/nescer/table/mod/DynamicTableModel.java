/*
 * A table model over a list of rows (StructTable), each an object with its state. Subclasses fill
 * the column arrays and read the cells; this class keeps the rows and their states: an edited
 * loaded row becomes UPDATE, a new row stays NEW, and a removed loaded row leaves its id, read
 * through the database manager, in listaEliminar for the subclass to delete on saving.
 */
package nescer.table.mod;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.DataState;

public abstract class DynamicTableModel extends AbstractTableModel {

    protected List<StructTable> dataList = new ArrayList<>();
    protected String[] columnNames = new String[0];
    protected String[] columnTitles = new String[0];
    protected List<Object> listaEliminar = new ArrayList<>();
    private EntityManagerFactory dataBaseManager;
    private boolean readOnly;

    /**
     * Takes the class of the rows, the database manager that tells a removed row's id, and whether
     * the table may be edited.
     */
    public void setVarList(Class varClass, EntityManagerFactory dataBaseManager, boolean readOnly) {
        this.dataBaseManager = dataBaseManager;
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void addRow(Object object, DataState state) {
        dataList.add(new StructTable(object, state));
        fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
    }

    /**
     * Removes a row; a row that was loaded leaves its id in listaEliminar.
     */
    public void removeRow(int row) {
        StructTable removed = dataList.remove(row);
        if (removed.getState() != DataState.NEW) {
            listaEliminar.add(dataBaseManager.getPersistenceUnitUtil().getIdentifier(removed.getObject()));
        }
        fireTableRowsDeleted(row, row);
    }

    public void clearData() {
        dataList.clear();
        listaEliminar.clear();
        fireTableDataChanged();
    }

    /**
     * Marks an edited row: an unchanged one becomes UPDATE, a NEW one stays NEW.
     */
    public void setUpdate(int row) {
        if (dataList.get(row).getState() == DataState.NONE) {
            dataList.get(row).state = DataState.UPDATE;
        }
    }

    public Object getRow(int row) {
        return dataList.get(row).getObject();
    }

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnTitles[column];
    }
}
