/*
 * Binds lists of Model objects to table rows. Each row holds one display value for each column
 * code, read from the model by that field name, plus the model itself as a hidden last element;
 * getRowObjectModel reads that last element back. Most lookups, updates and removals find rows by
 * matching that element, either as the same object or as an object of the same class with an equal
 * id; removal also needs equal names. Column codes must be set before any model is converted,
 * because convertModelToRow iterates over them.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import sse.ngts.common.core.model.Model;
import sse.ngts.common.core.model.ModelUtil;
import sse.ngts.common.core.util.CommonUtil;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.view.ui.swing.diff.NullObj;

public class ModelTableModel<T extends Model> extends JEzTableModel {

    private static final long serialVersionUID = -4645107707642613323L;

    /**
     * Field names, one for each visible column, in column order; a row is one longer than this
     * list.
     */
    private List<String> columnCodes;

    public ModelTableModel(List<T> content, List<String> columnText, List<String> columnCodes) {
        super(content, columnText);
        this.columnCodes = columnCodes;
    }

    public ModelTableModel(List<T> content, List<String> columnText, List<String> columnCodes,
            List<Class> columnClass) {
        super(content, columnText, columnClass);
        this.columnCodes = columnCodes;
    }

    /**
     * Returns null when no codes are set or the index is out of range.
     */
    public String getColumnCode(int column) {
        if (columnCodes == null || columnCodes.size() == 0)
            return null;

        if (column < 0 || column >= columnCodes.size())
            return null;

        return columnCodes.get(column).toString();
    }

    /**
     * Returns the first column whose code matches exactly, or -1 for an invalid code, no codes, or
     * no match.
     */
    public int getColumnIndex(String columnCode) {
        if (!ValidityUtil.isValid(columnCode))
            return -1;

        if (columnCodes == null || columnCodes.size() == 0)
            return -1;

        for (int i = 0; i < columnCodes.size(); i++) {
            if (columnCode.equals(columnCodes.get(i)))
                return i;
        }

        return -1;
    }

    public int getRowIndex(Model model) {
        if (model == null)
            return -1;

        // A row that does not end in a Model gives a null entry here, and isSameTypeModel then
        // throws IllegalArgumentException for it.
        List<T> models = getAllRowsModels();
        if (models == null || models.size() == 0)
            return -1;

        for (int i = 0; i < models.size(); i++) {
            Model tmpModel = models.get(i);
            if (model == tmpModel || (isSameTypeModel(tmpModel, model)
                    && tmpModel.getId().equals(model.getId()))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Relies on the row layout from convertModelToRow: the model is the last element. The cast to
     * T is unchecked.
     */
    public T getRowObjectModel(int rowIndex) {
        List<Object> list = getRow(rowIndex);
        if (list == null || list.size() == 0)
            return null;

        if (!(list.get(list.size() - 1) instanceof Model))
            return null;
        return (T) list.get(list.size() - 1);
    }

    /**
     * Rows without a model are skipped, so the result can be shorter than the index array; null or
     * empty input gives null.
     */
    public List<T> getRowObjectModels(int[] rowIndexs) {
        if (rowIndexs == null || rowIndexs.length == 0)
            return null;

        List<T> modelList = new ArrayList(rowIndexs.length);
        for (int i = 0; i < rowIndexs.length; i++) {
            T model = getRowObjectModel(rowIndexs[i]);
            if (model != null)
                modelList.add(model);
        }

        return modelList;
    }

    /**
     * Returns null, not an empty list, when the table has no rows.
     */
    public List<T> getAllRowsModels() {
        if (this.getRowCount() == 0)
            return null;

        List<T> models = new ArrayList<T>(this.getRowCount());
        for (int i = 0; i < this.getRowCount(); i++) {
            models.add(getRowObjectModel(i));
        }
        return models;
    }

    public boolean addRowModel(T model) {
        return addRowModel(model, false);
    }

    /**
     * With repeated false, the model is rejected if any row holds a model with a non-null id equal
     * to its id; unlike the other matches, class is not compared here. Example: rows with ids 1
     * and 2 reject a new model with id 2 and return false.
     */
    public boolean addRowModel(T model, boolean repeated) {
        if (model == null)
            return false;

        if (repeated)
            return addRow(convertModelToRow(model));
        else {
            List<T> models = getAllRowsModels();
            if (models == null || models.size() == 0) {
                return addRow(convertModelToRow(model));
            }
            for (int i = 0; i < models.size(); i++) {
                T tmpModel = models.get(i);
                if (tmpModel.getId() != null && tmpModel.getId().equals(model.getId()))
                    return false;
            }
            return addRow(convertModelToRow(model));
        }
    }

    public boolean addRowsModels(List<T> models) {
        return addRowsModels(models, false);
    }

    /**
     * Returns true for any non-empty list, even if every single add was rejected as a duplicate.
     */
    public boolean addRowsModels(List<T> models, boolean repeated) {
        if (models == null || models.size() == 0)
            return false;

        for (T o : models)
            addRowModel(o, repeated);
        return true;
    }

    public boolean insertRow(int row, T model) {
        return insertRow(row, convertModelToRow(model));
    }

    public boolean removeRow(T model) {
        if (model == null)
            return false;

        // Walks backward so that removing row i does not shift the rows still to be checked; every
        // matching row is removed, not just the first.
        boolean isRemoved = false;
        for (int i = this.getRowCount() - 1; i >= 0; i--) {
            T tmpModel = this.getRowObjectModel(i);
            // Besides class and id, names must match; Objects.equals treats two null names as
            // equal.
            if (model == tmpModel || (isSameTypeModel(tmpModel, model) && tmpModel.getId() != null
                    && tmpModel.getId().equals(model.getId()) && Objects.equals(tmpModel.getName(), model.getName()))) {
                removeRow(i);
                isRemoved = true;
            }
        }

        return isRemoved;
    }

    public boolean removeRow(List<T> models) {
        if (models == null || models.size() == 0)
            return false;

        boolean isRemoved = false;
        for (T o : models) {
            if (removeRow(o))
                isRemoved = true;
        }
        return isRemoved;
    }

    public boolean removeRows(int[] rowIndexs) {
        return super.removeRows(rowIndexs);
    }

    public boolean updateRow(T model) {
        if (model == null)
            return false;

        boolean isUpdated = false;
        // Updates every matching row, walking backward like removeRow.
        for (int rowIndex = this.getRowCount() - 1; rowIndex >= 0; rowIndex--) {
            T tmpModel = this.getRowObjectModel(rowIndex);
            if (tmpModel == model || (isSameTypeModel(tmpModel, model) && tmpModel.getId() != null
                    && tmpModel.getId().equals(model.getId()))) {
                List<Object> oldRowList = this.getRow(rowIndex);
                List<Object> newRowList = convertModelToRow(model);
                // Copies the new values into the list returned by getRow, including the last
                // element, so the row now points at the new model. The new row must be at least as
                // long as the old one, which holds while the column codes are unchanged.
                for (int columnIndex = 0; columnIndex < oldRowList.size(); ++columnIndex)
                    oldRowList.set(columnIndex, newRowList.get(columnIndex));
                // Notifies listeners once for each updated row.
                fireTableRowsUpdated(rowIndex, rowIndex);

                isUpdated = true;
            }
        }

        return isUpdated;
    }

    public boolean updateCell(T model, int columnIndex, Object value) {
        if (model == null)
            return false;

        boolean isUpdated = false;
        // Sets the value at the given model column in every row whose model matches.
        for (int rowIndex = this.getRowCount() - 1; rowIndex >= 0; rowIndex--) {
            T tmpModel = this.getRowObjectModel(rowIndex);
            if (tmpModel == model || (isSameTypeModel(tmpModel, model) && tmpModel.getId() != null
                    && tmpModel.getId().equals(model.getId()))) {
                setValueAt(value, rowIndex, columnIndex);
                isUpdated = true;
            }
        }

        return isUpdated;
    }

    /**
     * Returns true if at least one model updated a row.
     */
    public boolean updateRows(List<T> models) {
        if (models == null || models.size() == 0)
            return false;

        boolean isUpdated = false;
        for (T o : models)
            if (updateRow(o))
                isUpdated = true;

        return isUpdated;
    }

    /**
     * Matches the same Class object, or classes with the same name, which also covers the same
     * class loaded by different class loaders. Either argument being null throws.
     */
    protected boolean isSameTypeModel(Model aModel, Model bModel) {
        if (aModel == null || bModel == null)
            throw new IllegalArgumentException("The two Model cannot be null!");
        return aModel.getClass() == bModel.getClass()
                || aModel.getClass().getName().equals(bModel.getClass().getName());
    }

    /**
     * Builds one value for each column code, then appends the model itself. A null field gives "",
     * a nested Model gives its display name, and a Date is formatted as yyyy/MM/dd HH:mm:ss.
     */
    public List<Object> convertModelToRow(T model) {
        if (model == null)
            return null;

        List<Object> row = new ArrayList<Object>();
        for (Iterator<String> codeIterator = getColumnCodes().iterator(); codeIterator.hasNext();) {
            Object value = "";
            // A NullObj gets an empty string in every column but is still appended as the row's
            // model; next() still has to be called to advance the iterator.
            if(model instanceof NullObj){
                row.add("");
                codeIterator.next();
                continue;
            }
            value = CommonUtil.getValueByField(model, codeIterator.next());
            if (value == null) {
                row.add("");
            } else if (value instanceof Model) {
                row.add(ModelUtil.getModelDisplayName((Model) value));
            } else if (value instanceof Date) {
                row.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format((Date) value));
            } else {
                row.add(value);
            }
        }
        row.add(model);
        return row;
    }

    public List<String> getColumnCodes() {
        return columnCodes;
    }

    /**
     * Existing rows keep the values built from the old codes; only rows converted later use the
     * new ones.
     */
    public void setColumnCodes(List<String> columnCodes) {
        this.columnCodes = columnCodes;
    }
}
