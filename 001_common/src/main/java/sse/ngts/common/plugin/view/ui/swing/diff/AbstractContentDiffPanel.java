/*
 * Shows one page of a local-versus-gateway comparison as two side-by-side tables, left for local
 * rows and right for gateway rows, and colours rows and cells by their diff type. A subclass
 * supplies column names, codes and widths; callers pass in the DiffObject, the DiffUI and the page
 * name, then call initComponents before putDataToTbl or filter. The tables are filled from the
 * DiffObject, either in full or, when the checkbox is ticked, only the rows not marked SAME, which
 * are re-diffed into tblDiffOfFilterView. That checkbox state decides whether the shared renderer
 * and rowSelected read the page diff or the filtered diff. Clicking or arrowing onto a row selects
 * its paired row in the other table and writes both rows, coloured cell by cell, into the detail
 * labels.
 */
package sse.ngts.common.plugin.view.ui.swing.diff;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import sse.ngts.common.core.model.Model;
import sse.ngts.common.plugin.view.ui.component.EzDlgPanel;
import sse.ngts.common.plugin.view.ui.swing.diff.DiffObject.DiffType;
import sse.ngts.common.plugin.view.ui.swing.table.EzTableCellRenderer;
import sse.ngts.common.plugin.view.ui.swing.table.JEzTable;
import sse.ngts.common.plugin.view.ui.swing.table.ModelTableModel;

/**
 * Description: 本地与存储网关内容对比面板，差异以颜色标示
 */
public abstract class AbstractContentDiffPanel<T extends Model> extends EzDlgPanel {

    /**
     * <code>serialVersionUID</code>
     */
    private static final long serialVersionUID = -9049211186187776544L;

    private static final Logger log = Logger.getLogger(AbstractContentDiffPanel.class);

    /**
     * 界面打交道的类
     * 
     */
    private DiffUI diffUI = null;
    
    /**
     * 比较对象
     */
    private DiffObject diffObj = null;
    
    /**
     * Its selection state is read on every render and row selection to choose between
     * tblDiffOfFilterView and the page diff held by diffObj, so it has to agree with what
     * putDataToTbl last loaded.
     */
    public JCheckBox filterChkBox;

    private JLabel labelLeft = null;

    private JLabel labelRight = null;

    /**
     * Left table holding local rows; the renderer and rowSelected treat it as side 0 of a diff.
     */
    protected JEzTable table1;
    /**
     * Right table holding gateway rows; the renderer and rowSelected treat it as side 1.
     */
    protected JEzTable table2;

    /**
     * Its divider is reset to half the width on every resize, so the two tables always get equal
     * room.
     */
    private JSplitPane splitPane;
    
    private JPanel detailPanel = null;

    private JLabel labelLineLeft = null;

    private JLabel labelLineRight = null;

    /**
     * Shows the row counts of both sides, not counting NullObj placeholder rows (see
     * setCountInfo).
     */
    private JLabel labelCountInfo = null;

    /**
     * 页面标识,用于从比较对象中取该页的内容
     */
    private String page = null;
    
    /**
     * 经过过滤后的差异对象
     */
    private TableDiff tblDiffOfFilterView = null;

    /**
     * The two scroll panes are linked both ways, horizontally and vertically, so that row k on the
     * left stays level with row k on the right.
     */
    private JScrollPane scrollPane1 = null;

    private JScrollPane scrollPane2 = null;

    /**
     * @param pageName 页名称
     */
    public AbstractContentDiffPanel(String pageName) {
        // Only records the page key; no components exist until initComponents runs.
        this.page = pageName;
    }

    /**
     * 页名称
     * @return
     */
    public String getPage() {
        return page;
    }

    /**
     * 页名称
     * @param page
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * 获取显示列名
     * @return
     */
    public abstract String[] getColumnsNames();

    /**
     * 获取显示列编码
     * @return
     */
    public abstract String[] getColumnsCodes();

    /**
     * 设置列宽
     * @return
     */
    protected abstract int [] getColumnWidths();

    /**
     * 把比较对象中的数据显示到本地和远程的table中
     */
    public void putDataToTbl() {
        // Always loads every row and drops any filtered diff, whatever the checkbox shows.
        putDataToTbl(false);
    }
    
    /**
     * 把比较对象中的数据显示到本地和远程的table中
     * @param filterRows 是否过滤要显示的数据，只显示有差异的结果
     */
    private void putDataToTbl(boolean filterRows) {
        ((ModelTableModel) table1.getModel()).removeAllElement();
        ((ModelTableModel) table2.getModel()).removeAllElement();

        // Needs diffObj set and initComponents already run, or the model casts and getters throw.
        List<Model> leftRows = diffObj.getLeftContent(page);
        List<Model> rightRows = diffObj.getRightContent(page);

        if (filterRows) {
            List<Model> filterLeftRows = new ArrayList<Model>();
            List<Model> filterRightRows = new ArrayList<Model>();

            TableDiff tblDiff = diffObj.getTableDiffOfContent(page);
            // Only the values of the row-diff map are used; the filter decides purely from each
            // RowDiff's type and its left and right row numbers.
            Collection<RowDiff> rowDiffs = tblDiff.getRowDiffs().values();
            List<Integer> filteredIndex1 = new ArrayList<Integer>();
            List<Integer> filteredIndex2 = new ArrayList<Integer>();
            // Collects the row numbers of pairs marked SAME. For example, with five left rows and
            // SAME pairs at left rows 0 and 2, filteredIndex1 becomes [0, 2] and rows 1, 3 and 4
            // are kept. Row numbers outside a side's list, such as -1 for a side with no row, are
            // skipped.
            for (RowDiff rowDiff : rowDiffs) {
                if (rowDiff.getDiffType() == DiffType.SAME) {
                    if (rowDiff.getLeftRow() < leftRows.size() &&
                            rowDiff.getLeftRow() >= 0) {
                    //过滤无效的行号（如 -1）
                        filteredIndex1.add(rowDiff.getLeftRow());
                    }
                    if (rowDiff.getRightRow() < rightRows.size() &&
                            rowDiff.getRightRow() >= 0) {
                        filteredIndex2.add(rowDiff.getRightRow());
                    }
                }
            }

            // Keeps the rows in their first order; contains is a linear search, so the cost grows
            // with rows times SAME pairs.
            for (int k = 0; k < leftRows.size(); k++) {
                if (!filteredIndex1.contains(k)) {
                    filterLeftRows.add(leftRows.get(k));
                }
            }

            for (int k = 0; k < rightRows.size(); k++) {
                if (!filteredIndex2.contains(k)) {
                    filterRightRows.add(rightRows.get(k));
                }
            }

            // The remaining rows are diffed again by column code, and the tables are filled from
            // this TableDiff's own left and right row lists, not from filterLeftRows. That way row
            // k in each table matches row k in tblDiffOfFilterView, which the renderer and
            // rowSelected index by table row.
            tblDiffOfFilterView = new TableDiff(getColumnsCodes(), 
                    filterLeftRows, filterRightRows);
            tblDiffOfFilterView.doDiff();
            ((ModelTableModel) table1.getModel()).addRowsModels(
                    tblDiffOfFilterView.getLeftRows(), true);

            ((ModelTableModel) table2.getModel()).addRowsModels(
                    tblDiffOfFilterView.getRightRows(), true);
            
            // The counts come from the re-diffed lists, which can hold NullObj placeholders that
            // setCountInfo leaves out.
            setCountInfo(tblDiffOfFilterView.getLeftRows(), 
                    tblDiffOfFilterView.getRightRows());
            
        } else {
            ((ModelTableModel) table1.getModel()).addRowsModels(leftRows, true);
            ((ModelTableModel) table2.getModel()).addRowsModels(rightRows, true);
            setCountInfo(leftRows, rightRows);
            // Clears the filtered diff so the unfiltered view never reads row numbers from an
            // older filter run.
            tblDiffOfFilterView = null;
        }
        
    }

    /**
     * @param ui 界面对象
     */
    public void setUi(DiffUI ui) {
        // The renderer calls getCurrentView on this object once a DiffObject is set, so it must be
        // given before tables holding data are painted.
        diffUI = ui;
    }

    /**
     * 比较对象
     * @param diffObj
     */
    public void setDiffObj(DiffObject diffObj) {
        // Supplies both row lists and the diffs of the page; with it null the renderer falls back
        // to plain cells.
        this.diffObj = diffObj;
    }
    
    /**
     * Builds and lays out all components. It must run once before putDataToTbl or filter, because
     * those use the tables and labels created here.
     */
    public void initComponents() {
        setLayout(new java.awt.BorderLayout());

        labelLeft = new JLabel();
        labelLeft.setText("<html>本地</html>");
        labelRight = new JLabel();
        labelRight.setText("<html>存储<br>网关</html>");

        // Each table gets its own model built from the same column setup, so column index i means
        // the same field on both sides.
        ModelTableModel<T> leftModel = constructModelTableModel();
        table1 = new JEzTable(leftModel);
        table1.setAutoResizeMode(getTableAutoResizeMode());
        table1.setRowSorting(false);

        ModelTableModel<T> rightModel = constructModelTableModel();
        table2 = new JEzTable(rightModel);
        table2.setAutoResizeMode(getTableAutoResizeMode());
        table2.setRowSorting(false);
        // Single selection keeps getSelectedRow down to one row, which is what the row pairing in
        // rowSelected works from.
        table1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table1.setRowSorting(false);
        table2.setRowSorting(false);
        // Column widths and listeners are set once the tables exist but before they are wrapped in
        // scroll panes.
        initColumnWidth();
        initEventAction();

        scrollPane1 = new JScrollPane(table1,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane2 = new JScrollPane(table2,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Each bar copies its value to the matching bar of the other pane, so scrolling either
        // table moves both.
        scrollPane2.getHorizontalScrollBar().addAdjustmentListener(
                new AdjustmentListener() {
                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        scrollPane1.getHorizontalScrollBar().setValue(
                                e.getValue());
                    }
                });
        scrollPane1.getHorizontalScrollBar().addAdjustmentListener(
                new AdjustmentListener() {
                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        scrollPane2.getHorizontalScrollBar().setValue(
                                e.getValue());
                    }
                });
        scrollPane2.getVerticalScrollBar().addAdjustmentListener(
                new AdjustmentListener() {
                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        scrollPane1.getVerticalScrollBar().setValue(
                                e.getValue());
                    }
                });
        scrollPane1.getVerticalScrollBar().addAdjustmentListener(
                new AdjustmentListener() {
                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent e) {
                        scrollPane2.getVerticalScrollBar().setValue(
                                e.getValue());
                    }
                });


        filterChkBox = new JCheckBox("只显示差异内容");
        // Ticking or clearing the box reloads the tables through filter, which also changes which
        // diff the renderer reads.
        filterChkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filter(filterChkBox.isSelected());
            }
        });

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane1,
                scrollPane2);

        // Keeps the divider centred: for example a 900-pixel-wide split pane puts it at 450 after
        // each resize.
        splitPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int halfWidth = splitPane.getSize().width / 2;
                splitPane.setDividerLocation(halfWidth);
            }
        });

        // The detail area stacks the left row text, the right row text and the counts from top to
        // bottom.
        detailPanel = new JPanel();
        detailPanel.setLayout(new BorderLayout());

        labelLineLeft = new JLabel();
        labelLineLeft.setText("左侧:");

        labelLineRight = new JLabel();
        labelLineRight.setText("右侧:");

        labelCountInfo = new JLabel();
        labelCountInfo.setFont(songTi);
        labelCountInfo.setText("数量:");

        detailPanel.add(labelLineLeft, BorderLayout.NORTH);
        detailPanel.add(labelLineRight, BorderLayout.CENTER);
        detailPanel.add(labelCountInfo, BorderLayout.SOUTH);

        // Checkbox at the top, side captions at the edges, the two tables in the centre and the
        // detail labels at the bottom.
        setLayout(new BorderLayout());
        add(filterChkBox, BorderLayout.NORTH);
        add(labelLeft, BorderLayout.WEST);
        add(labelRight, BorderLayout.EAST);
        add(splitPane, BorderLayout.CENTER);
        add(detailPanel, BorderLayout.SOUTH);

        // A single renderer serves both tables; it works out the side by comparing the table it is
        // given with table1.
        ColorDiffTableCellRenderer renderer = new ColorDiffTableCellRenderer();
        table1.setCellRenderer(renderer);
        table2.setCellRenderer(renderer);
    }

    /**
     * 根据列编码和列名 构造TableModel（一个具体的Model类）
     * 
     * @return
     */
    protected ModelTableModel<T> constructModelTableModel() {

        // Null name or code arrays are passed on as null lists rather than empty ones.
        String[] columnNames = getColumnsNames();
        String[] columnCodes = getColumnsCodes();

        return new ModelTableModel<T>(new ArrayList(),
                columnNames == null ? null : Arrays.asList(columnNames),
                        columnCodes == null ? null : Arrays.asList(columnCodes));
    }

    /**
     * 表格的自动调整列宽模式，默认关闭，子类可重写
     * @return
     */
    protected int getTableAutoResizeMode() {
        // Column resizing is off by default, so the widths from getColumnWidths are kept and a
        // horizontal scroll bar appears when needed.
        return JEzTable.AUTO_RESIZE_OFF;
    }

    /**
     * 按条件过滤
     * @param filterRows 过滤条件
     */
    public void filter(boolean filterRows) {
        // Clears the detail labels before reloading, since the row they described may not exist in
        // the new view.
        labelLineLeft.setText("左侧:");
        labelLineRight.setText("右侧:");
        putDataToTbl(filterRows);
    }

    /**
     * Sets the same preferred widths on both tables, width i going to column i. The array from
     * getColumnWidths must not be longer than the column count, or getColumn throws. A null or
     * empty array leaves the default widths.
     */
    private void initColumnWidth() {
        if (getColumnWidths() == null || getColumnWidths().length == 0) {
            return;
        }
        int[] columnWidthsN = new int[getColumnWidths().length];
        Arrays.fill(columnWidthsN, 100);
        if (getColumnWidths() != null && getColumnWidths().length == columnWidthsN.length) {
            columnWidthsN = getColumnWidths();
        }
        // getColumnWidths is called again on each pass, so a subclass should return the same
        // values each time.
        for (int i = 0; i < getColumnWidths().length; i++) {
            table1.getColumnModel().getColumn(i).setPreferredWidth(columnWidthsN[i]);
            table2.getColumnModel().getColumn(i).setPreferredWidth(columnWidthsN[i]);
        }
    }

    /**
     * 注册事件，可供其子类继承并重写
     */
    protected void initEventAction() {

        // Mouse handling is the same for both tables; each handler hands the event to an
        // overridable hook.
        table1.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                // A right click first adds the row under the pointer to the selection (ignored
                // when it falls outside the rows), so the right-click hook sees that row selected.
                if (SwingUtilities.isRightMouseButton(e)) {
                    int row = table1.rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        table1.addRowSelectionInterval(row, row);
                    }
                    rightMouseClicked(e);
                }
                // The press of a double click has a click count of 2, so it goes to the
                // double-click hook and not to singleLeftMouseClicked.
                if (e.getClickCount() >= 2) {
                    doubleMouseClickOnTable(e);
                }
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                    singleLeftMouseClicked(e);
                }
            }
        });

        table2.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    int row = table2.rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        table2.addRowSelectionInterval(row, row);
                    }
                    rightMouseClicked(e);
                }

                if (e.getClickCount() >= 2) {
                    doubleMouseClickOnTable(e);
                }
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                    singleLeftMouseClicked(e);
                }
            }
        });

        // Selection changes from either table go to the single tableValueChange hook, which does
        // nothing here.
        table1.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                tableValueChange(e);
            }
        });

        table2.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                tableValueChange(e);
            }
        });

        // Key events from both tables go to shared hooks; only tableKeyReleased does anything in
        // this class.
        table1.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                tableKeyPressed(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                tableKeyReleased(e);
            }

            @Override
            public void keyTyped(KeyEvent e) {
                tableKeyTyped(e);
            }
        });

        table2.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                tableKeyPressed(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                tableKeyReleased(e);
            }

            @Override
            public void keyTyped(KeyEvent e) {
                tableKeyTyped(e);
            }
        });
    }

    /**
     * Empty hook for subclasses; called for any press with a click count of 2 or more.
     */
    protected void doubleMouseClickOnTable(MouseEvent e) {

    }

    protected void singleLeftMouseClicked(MouseEvent e) {

        // Only a JEzTable source can be paired, since rowSelected needs its row number and its
        // identity as table1 or table2.
        if (false == e.getComponent() instanceof JEzTable) {
            return;
        }

        JEzTable table = (JEzTable) e.getComponent();
        // Reads the selection as it stands after the press; with nothing selected the index is -1.
        int index = table.getSelectedRow();
        rowSelected(table, index);
    }

    /**
     * 单行选择 
     * @param table 点击的表
     * @param index
     */
    private void rowSelected(JEzTable table, int index) {

        try {
            TableDiff tblDiff = null;
            // Uses the same diff the tables were filled from, so the row numbers given to
            // rightPair and leftPair match the shown rows.
            if (filterChkBox.isSelected()) {
                tblDiff = tblDiffOfFilterView;
            } else {
                tblDiff = diffObj.getTableDiffOfContent(page);
            }

            int rightRow = -1;
            if (table.equals(table1)) {
                // 右侧是否有配对对象
                int autoSelectedIndex = tblDiff.rightPair(index);
                // The paired row is only selected when it is a real row of the other table; a
                // missing pair, such as -1, clears that table's selection.
                if (autoSelectedIndex <= table2.getRowCount() - 1 &&
                        autoSelectedIndex >= 0) { 
                    //配对对象不为空且有效行
                    table2.setRowSelectionInterval(autoSelectedIndex, autoSelectedIndex);
                } else {
                    table2.clearSelection();
                }
                rightRow = autoSelectedIndex;
            } else {
                int autoSelectedIndex = tblDiff.leftPair(index);
                if (autoSelectedIndex <= table1.getRowCount() - 1 && autoSelectedIndex >= 0) { //配对对象不为空
                    table1.setRowSelectionInterval(autoSelectedIndex, autoSelectedIndex);
                } else {
                    table1.clearSelection();
                }
                // Both branches leave rightRow holding a row number of the right table: the paired
                // row when the left table was clicked, the clicked row itself when the right one
                // was.
                rightRow = index;
            }

            /**
             * 右侧表被选择的行
             */
            StringBuffer txt = new StringBuffer();
            // The right table's selected row comes back as a list of cell values; index i is
            // treated as column i when looking up cell diffs.
            List list = table2.getSelectRow();
            if (null != list) {
                // Stops one element short of the list size, so the final element of the list is
                // not shown in the label.
                for (int i = 0; i < (list.size() - 1); i++) {
                    Object obj = list.get(i);
                    DiffType diffType = null;
                    // With no right row (rightRow == -1) every shown value is blue, the same colour
                    // used for added or deleted cells.
                    if (rightRow != -1) {
                        if (filterChkBox.isSelected()) {
                            // The side argument 1 picks the right table in both the filtered diff
                            // and the page diff, matching rightRow.
                            RowDiff rowDiff = tblDiff.getRowDiff(1, rightRow);
                            if (rowDiff != null) {
                                diffType = rowDiff.getCellDiffs().
                                        get(i).getDiffType();
                            } else {
                                diffType = DiffType.ADD;
                            }
                        } else {
                            diffType = diffObj.getCellDiffTypeOfContent(page, 1, rightRow, i);
                        }
                        // Colour rule for the detail text: SAME and unknown types are plain, ADD
                        // and DEL are blue, MOD is red, each value in a size-4 font followed by a
                        // space.
                        if (DiffType.SAME == diffType) {
                            txt.append("<font size='4'>");
                        } else if (DiffType.DEL == diffType || DiffType.ADD == diffType) {
                            txt.append("<font size='4' color='blue'>");
                        } else if (DiffType.MOD == diffType) {
                            txt.append("<font size='4' color='red'>");
                        } else {
                            txt.append("<font size='4'>");
                        }
                    } else {
                        txt.append("<font size='4' color='blue'>");
                    }

                    txt.append(obj.toString());
                    txt.append("</font> ");
                }
            }

            // The label text is wrapped in html so the font tags show as colours.
            labelLineRight.setText("<html>右侧: " + txt.toString() + "</html>");

            txt = new StringBuffer();
            // The left row text is built the same way from table1's selected row, still coloured
            // by the diff of rightRow.
            list = table1.getSelectRow();
            if (null != list) {
                for (int i = 0; i < list.size() - 1; i++) {
                    Object obj = list.get(i);
                    DiffType diffType = null;
                    if (rightRow != -1) {
                        if (filterChkBox.isSelected()) {
                            // This uses the right side (1) and rightRow for the left table's text
                            // as well, so the left values are coloured by the diff of their paired
                            // right row, cell by cell at the same column index.
                            RowDiff rowDiff = tblDiff.getRowDiff(1, rightRow);
                            if (rowDiff != null) {
                                diffType = rowDiff.getCellDiffs().
                                        get(i).getDiffType();
                            } else {
                                diffType = DiffType.ADD;
                            }
                        } else {
                            diffType = diffObj.getCellDiffTypeOfContent(page, 1, rightRow, i);
                        }

                        if (DiffType.SAME == diffType) {
                            txt.append("<font size='4'>");
                        } else if (DiffType.DEL == diffType || DiffType.ADD == diffType) {
                            txt.append("<font size='4' color='blue'>");
                        } else if (DiffType.MOD == diffType) {
                            txt.append("<font size='4' color='red'>");
                        } else {
                            txt.append("<font size='4'>");
                        }
                    } else {
                        txt.append("<font size='4' color='blue'>");
                    }

                    txt.append(obj.toString());
                    txt.append("</font> ");
                }
            }

            // When table1 has nothing selected the list is null and the label shows only its
            // prefix.
            labelLineLeft.setText("<html>左侧: " + txt.toString() + "</html>");

        } catch (Exception e1) {
            // Any exception while building the text, such as a cell index missing from a RowDiff,
            // is only logged, so the labels can keep older text.
            log.error("AbstractContentDiffPanel.rowSelected:", e1);
        }
    }

    /**
     * 右键显示的菜单和功能
     * 
     * @param e
     */
    protected void rightMouseClicked(java.awt.event.MouseEvent e) {
    }

    protected void tableValueChange(ListSelectionEvent e) {
    }

    protected void tableKeyTyped(KeyEvent e) {
    }

    protected void tableKeyReleased(KeyEvent e) {
        // Backspace returns to the page list view when a DiffUI is set. Because the arrows are
        // handled on key release, the selection has already moved when the pairing is redone.
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) { //退格键
            if (diffUI != null) {
                diffUI.setView(DiffUI.DiffMode.PAGES);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) { //↑或↓键
            // The cast holds because this listener is only registered on table1 and table2.
            JEzTable table = (JEzTable) e.getComponent();
            int index = table.getSelectedRow();
            rowSelected(table, index);
        }
    }

    protected void tableKeyPressed(KeyEvent e) {
    }

    /**
     * 按差异类型着色的表格单元格渲染器
     */
    private class ColorDiffTableCellRenderer extends EzTableCellRenderer {

        /**
         * Starts from the base renderer's component and then overrides its background, foreground
         * and font from the row and cell diff types.
         */
        @Override
        public Component getTableCellRendererComponent(final JTable table,
                final Object value, final boolean isSelected, final boolean hasFocus, 
                final int row, final int column) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, 
                    hasFocus, row, column);
            // With no DiffObject there is nothing to colour, so cells keep the base look.
            if (diffObj == null) {
                return comp;
            }


            DiffType rowDiffType = null;
            DiffType cellDiffType = null;

            // Reads the filtered diff only in the contents view with the box ticked; there, table
            // row numbers index tblDiffOfFilterView directly.
            if (diffUI.getCurrentView() == DiffUI.DiffMode.CONTENTS && 
                    filterChkBox.isSelected()) {
                rowDiffType = tblDiffOfFilterView.getRowDiff(
                        table.equals(table1) ? 0 : 1, row).getDiffType();
                cellDiffType = tblDiffOfFilterView.getRowDiff(
                        table.equals(table1) ? 0 : 1, row).getCellDiffs().
                        get(column).getDiffType();
            } else {
                // Otherwise the page diff in diffObj gives the row and cell types for side 0
                // (table1) or side 1 (table2).
                rowDiffType = diffObj.getRowDiffTypeOfContent(page, 
                        table.equals(table1) ? 0 : 1, row);
                cellDiffType = diffObj.getCellDiffTypeOfContent(page, 
                        table.equals(table1) ? 0 : 1, row, column);
            }
           

            /**
             * 如果此行是新增、修改或删除,则橙色显示
             */
            if (DiffType.ADD == rowDiffType ||
                    DiffType.MOD == rowDiffType ||
                    DiffType.DEL == rowDiffType) {
                // Any changed row (ADD, MOD or DEL) is orange and a SAME row keeps the table
                // background; either turns cyan when it is the selected row. Other types leave the
                // base background.
                setBackground(row == table.getSelectedRow() ? 
                        Color.CYAN : Color.ORANGE);
            } else if (DiffType.SAME == rowDiffType) {
                setBackground(row == table.getSelectedRow() ?
                        Color.CYAN : table.getBackground());
            }

            // Added or deleted cells are bold blue, modified cells bold red and SAME cells plain
            // black, all in a 12-point font; other types keep the base renderer's colours.
            if (DiffType.ADD == cellDiffType || DiffType.DEL == cellDiffType) {
                setForeground(Color.BLUE);
                setFont(new Font("宋体", Font.BOLD, 12));
            } else if (DiffType.MOD == cellDiffType) {
                setForeground(Color.RED);
                setFont(new Font("宋体", Font.BOLD, 12));
            } else if (DiffType.SAME == cellDiffType) {
                setForeground(Color.BLACK);
                setFont(new Font("宋体", Font.PLAIN, 12));
            }

            // Every cell is left-aligned, whatever alignment the base renderer chose.
            setHorizontalAlignment(SwingConstants.LEFT);

            return comp;
        }
    }
    
    /**
     * Writes the counts to labelCountInfo, leaving out NullObj placeholder rows. For example, a
     * left list of 5 rows of which 2 are NullObj shows 3.
     */
    private void setCountInfo(List<Model> leftList, List<Model> rightList) {
        int leftCnt = leftList.size();
        int rightCnt = rightList.size();
        
        for (Model model : leftList) {
            if (model instanceof NullObj) {
                leftCnt--;
            }
        }
        
        for (Model model : rightList) {
            if (model instanceof NullObj) {
                rightCnt--;
            }
        }
        
        // Shows the local count first and the gateway count second, in an html label.
        labelCountInfo.setText("<html>本地记录数有:" + leftCnt 
                + "  存储网关记录数有:" + rightCnt + "</html>");
    }
}
