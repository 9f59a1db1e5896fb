/*
 * Base renderer that shows a Model by its display name from ModelUtil and any other value by
 * toString; null shows as empty text.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import javax.swing.table.DefaultTableCellRenderer;

import sse.ngts.common.core.model.Model;
import sse.ngts.common.core.model.ModelUtil;

/**
 * 表格渲染器的基类：Model显示其名称，并以单元格文字作为提示。
 */
public class EzTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -1920539245316460357L;

    @Override
    protected void setValue(Object value) {
        String text = value instanceof Model ? ModelUtil.getModelDisplayName((Model) value)
                : (value == null ? "" : value.toString());
        setText(text);
        // Empty text clears the tooltip instead of showing a blank one.
        setToolTipText(text.length() == 0 ? null : text);
    }
}
