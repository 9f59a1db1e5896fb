/*
 * Builds helpers that add behaviour to an existing JTable: cell tooltips, a Ctrl+C binding that
 * copies one cell to the clipboard, column widths sized to their content, and a print action. Each
 * helper is a static call that changes the table in place or returns a Swing Action. The two
 * nested classes are the tooltip renderer used by the tooltip helper and the Action returned by
 * every createTablePrintAction overload.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.view.ui.swing.SwingCommon;
import sse.ngts.common.plugin.view.ui.swing.UIConstant;

public class JEzTableUtil {

    /**
     * A column that already has a renderer gets a fixed tooltip taken from that renderer's text at
     * call time. A column without one gets the shared ToolTipCellRenderer, which sets the tooltip
     * again for each cell it paints.
     */
    public static void setToolTipCellRenderer(JTable table) {
        ToolTipCellRenderer toolTipCellRenderer = new ToolTipCellRenderer();
        for (int i = 0; i < table.getColumnCount(); ++i) {
            // Every renderer set on a column must be a DefaultTableCellRenderer, or this cast
            // throws ClassCastException.
            DefaultTableCellRenderer tableCellRenderer = (DefaultTableCellRenderer) table
                    .getColumnModel().getColumn(i).getCellRenderer();
            if (tableCellRenderer != null)
                tableCellRenderer.setToolTipText(tableCellRenderer.getText());
            else
                table.getColumnModel().getColumn(i).setCellRenderer(toolTipCellRenderer);
        }
    }

    /**
     * Binds Ctrl+C to copy the toString of the lead selected cell, or an empty string for a null
     * value, to the system clipboard.
     */
    public static void setDefaultKeyAction(final JTable table) {
        AbstractAction copyaction = new AbstractAction() {
            private static final long serialVersionUID = 5394666797127358256L;

            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                // With no selected row the key press does nothing.
                if (row < 0) {
                    return;
                }
                int col = table.getSelectedColumn();
                Object obj = table.getValueAt(row, col);
                String data = obj != null ? obj.toString() : "";
                StringSelection selection = new StringSelection(data);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            }

        };
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        String command = "GxluTable_DefaultKeyAction_Copy";
        // getInputMap() is the table's when-focused map, so the binding works only while the table
        // has focus; the command string is the key that links the input map to the action map.
        table.getInputMap().put(ks, command);
        table.getActionMap().put(command, copyaction);
    }

    /**
     * Renderer whose tooltip always shows the full text of the cell it is drawing.
     */
    private static class ToolTipCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = -2960751209706392579L;

        public ToolTipCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable _table, Object _value,
                boolean _isSelected, boolean _hasFocus, int _row, int _col) {
            // The superclass call sets the label's text and colours first; this method then adds
            // only the tooltip.
            super.getTableCellRendererComponent(_table, _value, _isSelected, _hasFocus, _row, _col);
            if (_value != null)
                setToolTipText(_value.toString());
            else
                setToolTipText(null);
            return this;
        }

        @Override
        public JToolTip createToolTip() {
            JToolTip toolTip = new JToolTip();
            // Ties the tooltip to this renderer, which is the component that owns it.
            toolTip.setComponent(this);
            return toolTip;
        }
    }

    /**
     * Sets each column's preferred width to the largest of its header width, its cell widths and,
     * for columns with a non-blank header, leastColumnWidth.
     */
    public static void adjustTableColumnWidths(JTable table, int leastColumnWidth) {
        // Auto-resize is switched off so that JTable keeps the computed widths instead of
        // spreading them to fill the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JTableHeader header = table.getTableHeader();
        int rowCount = table.getRowCount();
        TableColumnModel cm = table.getColumnModel();

        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn column = cm.getColumn(i);

            String columnName = column.getHeaderValue().toString();
            boolean useLeastColumnWidth = true;
            // A blank header (for example "  ") turns off the minimum width, so such a column can
            // stay narrower than leastColumnWidth.
            if (columnName.trim().length() == 0)
                useLeastColumnWidth = false;

            // The header is measured by rendering the column identifier, not its header value.
            int width = (int) header.getDefaultRenderer()
                    .getTableCellRendererComponent(table, column.getIdentifier(), false, false, -1,
                            i)
                    .getPreferredSize().getWidth();

            for (int row = 0; row < rowCount; row++) {
                int preferedWidth = (int) table.getCellRenderer(row, i)
                        .getTableCellRendererComponent(table, table.getValueAt(row, i), false,
                                false, row, i)
                        .getPreferredSize().getWidth();

                width = Math.max(width, preferedWidth);

                // The minimum is applied inside the row loop, so a table with no rows gets only
                // the header width.
                if (useLeastColumnWidth)
                    width = Math.max(width, leastColumnWidth);
            }

            // Example: header 40, cells 55 and 30, leastColumnWidth 60, intercell width 1 gives
            // max(40, 55, 30, 60) + 1 = 61.
            column.setPreferredWidth(width + table.getIntercellSpacing().width);
        }

        // Lays the table out again so the new preferred widths take effect at once.
        table.doLayout();
    }

    /**
     * Overloads without an orientation print in landscape, and overloads without a title print no
     * header.
     */
    public static Action createTablePrintAction(JTable table) {
        return createTablePrintAction(table, null);
    }
    
    public static Action createTablePrintAction(JTable table, boolean isPortrait) {
        return new TablePrintAction(table, isPortrait);
    }

    public static Action createTablePrintAction(JTable table, String title) {
        return new TablePrintAction(table, title);
    }

    public static Action createTablePrintAction(JTable table, String title, boolean isPortrait) {
        return new TablePrintAction(table, title, isPortrait);
    }

    /**
     * Swing Action that prints the whole table scaled to the page width, with a page-number
     * footer, then reports success, cancellation or a printer error in a dialog.
     */
    public static class TablePrintAction extends AbstractAction {

        private static final long serialVersionUID = -3502888161324834388L;

        private JTable table;
        private MessageFormat headerFormat = null;
        /**
         * Left at landscape unless a constructor is given isPortrait true.
         */
        OrientationRequested orientation = OrientationRequested.LANDSCAPE;

        public TablePrintAction(JTable table) {
            this(table, (String)null);
        }

        public TablePrintAction(JTable table, boolean isPortrait) {
            this(table, (String)null);
            if (isPortrait)
                orientation = OrientationRequested.PORTRAIT;
        }
        
        public TablePrintAction(JTable table, String title) {
            super("打印...", UIConstant.ICON_BUTTON_PRINT);
            this.table = table;
            // The title is used as a MessageFormat pattern, so braces and single quotes in it are
            // read as format syntax; a title that ValidityUtil.isValid rejects means no header.
            if (ValidityUtil.isValid(title))
                headerFormat = new MessageFormat(title);
        }

        public TablePrintAction(JTable table, String title, boolean isPortrait) {
            super("打印...", UIConstant.ICON_BUTTON_PRINT);
            this.table = table;
            if (ValidityUtil.isValid(title))
                headerFormat = new MessageFormat(title);
            if (isPortrait)
                orientation = OrientationRequested.PORTRAIT;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                PrintRequestAttributeSet attr_set = new HashPrintRequestAttributeSet();

                attr_set.add(orientation);

                // JTable.print fills {0} with the current page number.
                MessageFormat footerFormat = new MessageFormat("第  {0} 页 ");

                // The first true shows the print dialog and the last runs printing interactively;
                // print returns false when the user cancels.
                boolean complete = table.print(JTable.PrintMode.FIT_WIDTH, headerFormat, footerFormat, true,
                        attr_set, true);

                if (complete) {
                    JOptionPane.showMessageDialog(SwingCommon.getParentWindow(table), "打印成功", "成功",
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(SwingCommon.getParentWindow(table), "打印被取消", "取消",
                            JOptionPane.INFORMATION_MESSAGE);

                }
            } catch (PrinterException e1) {
                // Printer failures are logged and shown as an error dialog, not rethrown.
                e1.printStackTrace();
                JOptionPane.showMessageDialog(SwingCommon.getParentWindow(table),
                        "打印出现异常:" + e1.getMessage(), "异常", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
