/*
 * Abstract Swing panel that shows a list of Model objects in a JEzTable backed by a
 * ModelTableModel, whose columns come from the subclass's names, codes, widths and classes.
 * initTable must run first: it builds the model and table, sizes the columns and wires mouse,
 * selection and key events to overridable hooks. getFilterPanel then installs a row sorter and
 * builds a column combo box, a text field and a hidden value combo box, each of which re-runs
 * doFilter to set a case-insensitive regex row filter on the sorter. Row methods convert view
 * indices to model indices before delegating to the table model, and the right-click menu offers
 * CSV export of selected or visible rows in a background job, plus printing.
 */
package sse.ngts.common.plugin.view.ui.swing.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import sse.ngts.common.core.model.Model;
import sse.ngts.common.core.model.ModelUtil;
import sse.ngts.common.core.util.CsvToolUtil;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.view.ui.swing.SwingCommon;
import sse.ngts.common.plugin.view.ui.swing.UIConstant;
import sse.ngts.common.plugin.view.ui.swing.dialog.EzDialogFactory;
import sse.ngts.common.plugin.view.ui.swing.pane.JEzPanel;
import sse.ngts.common.plugin.view.ui.swing.popupmenu.JEzPopupMenu;
import sse.ngts.common.plugin.view.ui.swing.thread.TimeConsumeJob;
import sse.ngts.common.plugin.view.ui.swing.thread.WaitDialogProgress;

/**
 * <p>Title: AbstractModelTablePanel.java/p>
 * <p>
 * 基于model封装的抽象表格类，该表格的model使用于model结合
 * 
 * @param <T
 *            extends Model>
 * 
 */
public abstract class AbstractModelTablePanel<T extends Model> extends
		JEzPanel {

	private static final long serialVersionUID = -3396182198931282340L;

	/**
	 * Holds the rows. It is created by constructModelTableModel inside initTable, and the null
	 * checks in the row methods guard calls made before that.
	 */
	private ModelTableModel<T> tableModel;
	/**
	 * View of tableModel. Row indices read from it are view indices, which differ from model
	 * indices once the sorter sorts or filters.
	 */
	private JEzTable table;
	protected JScrollPane scrollpane;
	
	
	/**
	 * Created in getFilterPanel. doFilter reads its state as the compare flag, but it is only
	 * added to the panel when compare mode is enabled.
	 */
	private JCheckBox  compareModeCheckBox ;		
	
	
		

	/**
	 * Value given to getFilterPanel, and passed to every sorter.setRowFilter call in doFilter.
	 */
	private boolean isCompareEnabled;	
	/**
	 * Its trimmed text is the filter pattern; empty text removes the filter.
	 */
	private JTextField filterTextField;
	/**
	 * Hidden when created; choosing one of its items copies the item text into filterTextField and
	 * re-filters.
	 */
	private JComboBox   filterComboxField;
	
	/**
	 * Created in getFilterPanel together with the filter widgets, so doFilter's null check on
	 * those widgets also keeps it from running before the sorter exists.
	 */
	private JEzTableRowSorter<ModelTableModel> sorter;
	/**
	 * First entry of the column combo box; choosing it filters across all columns instead of one.
	 */
	private static final String SELECTEDALLCN = "--全选--";

	/**
	 * 根据JEzTable初始化内容
	 */
	public void initTable() {
		// Builds the table without alternating row colours.
		initTable(false);
	}

	/**
	 * 根据JEzTable初始化内容
	 * 
	 * @param isRotationRowColor
	 *            是否需要颜色交替显示效果
	 */
	public void initTable(boolean isRotationRowColor) {
		this.setLayout(new BorderLayout());
		// Order matters: the model supplies the columns that initColumnWidth sizes, and
		// initEventAction attaches its listeners to this new table.
		this.tableModel = constructModelTableModel();
		this.table = new JEzTable(this.tableModel);
		// Defaults to AUTO_RESIZE_OFF through getTableAutoResizeMode, so the preferred widths from
		// initColumnWidth are kept and the scroll pane scrolls sideways when the columns are wider
		// than the view.
		this.table.setAutoResizeMode(getTableAutoResizeMode());
		this.table.setRotationRowColor(isRotationRowColor);
		initColumnWidth();
		initEventAction();

		scrollpane = new JScrollPane(this.table);
		this.add(this.scrollpane, BorderLayout.CENTER);
	}

	/**
	 * 获取滚动条面板
	 * 
	 * @return 滚动条面板
	 */
	public JScrollPane getScrollPane() {
		return scrollpane;
	}

	public JPanel getFilterPanel() {
		return getFilterPanel(false);
	}
	
	/**
	 * Must be called after initTable, since it uses table and tableModel to build the sorter. The
	 * combo items are SELECTEDALLCN followed by getFilterColumnsNames; for example, names
	 * {"A","B"} give {SELECTEDALLCN,"A","B"}. The returned right-aligned panel is not added to
	 * this panel, so callers must place it themselves.
	 */
	public JPanel getFilterPanel(boolean isCompareEnabled) {	
		this.isCompareEnabled = isCompareEnabled;
		JPanel sorterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.compareModeCheckBox = new JCheckBox("比较模式");
		this.compareModeCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				doFilter();
			}

		});
	 	
		
		
		// Once the sorter is installed, table row indices stop matching model indices, which is
		// why the row methods call convertRowIndexToModel.
		this.sorter = new JEzTableRowSorter<ModelTableModel>(this.table,
				this.tableModel);
		this.table.setRowSorter(this.sorter);
		String[] columnNames = new String[getFilterColumnsNames().length + 1];
		columnNames[0] = SELECTEDALLCN;
		for (int i = 0; i < getFilterColumnsNames().length; i++) {
			columnNames[i + 1] = getFilterColumnsNames()[i];
		}		
		
		this.columnsComBox = new JComboBox(
				columnNames);

		this.columnsComBox.setPreferredSize(new Dimension(100, 20));
				
		this.filterTextField = new JTextField();
		this.filterTextField.setPreferredSize(new Dimension(100, 20));
		
		filterComboxField = new JComboBox();
		filterComboxField.setPreferredSize(new Dimension(100, 20));
		filterComboxField.setVisible(false);
		
		// Listeners are attached only after all three widgets exist, because each handler calls
		// doFilter, which reads both the text field and the column combo box.
		initSorterEventAction();
		

		// In compare mode every column without a SorterTableCellRenderer gets a RowRenderer, so
		// that rows named through setRownums can be highlighted.
		if (isCompareEnabled){
			installRowRenderers();		
			sorterPanel.add(this.compareModeCheckBox);
		}		
		sorterPanel.add(this.columnsComBox);
		sorterPanel.add(this.filterTextField);
		sorterPanel.add(filterComboxField);
		return sorterPanel;
	}
	
	
	
	/**
	 * Walks the table's current columns. A null renderer means the column uses the table's default
	 * renderer for its class, and that case is replaced as well; columns already holding a
	 * SorterTableCellRenderer keep it.
	 */
	private void installRowRenderers() {
		TableColumnModel tcm = table.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++) { // 遍历table
			TableColumn tc = tcm.getColumn(i);
			TableCellRenderer renderer = tc.getCellRenderer();

			if (renderer == null || !(renderer instanceof SorterTableCellRenderer)) {
				tc.setCellRenderer(new RowRenderer());
			}

		}
	}
	/**
	 * 执行过滤
	 */
	public void doFilter() {

		// Returns silently until getFilterPanel has created the filter widgets.
		if (this.filterTextField == null || this.columnsComBox == null) {
			return;
		}
		
		// Leading and trailing spaces are ignored, so an entry made only of spaces counts as empty
		// and removes the filter.
		String filTxt = this.filterTextField.getText().trim();
		if (filTxt.length() == 0) {
			// A null filter shows all rows; the compare argument here is false whatever the check
			// box state.
			this.sorter.setRowFilter(null,this.isCompareEnabled,false);
		} else {
			boolean  isCompare = compareModeCheckBox.isSelected();
			Object selectedColumn =  this.columnsComBox.getSelectedItem();
			RowFilter rowFilter = null;
			try {


				// The text is escaped so the regex matches it literally. Backslashes are doubled
				// first, so the backslashes added by the later steps are not doubled again; then
				// each of . ^ $ [ ] { } | * + ? ( ) gets a leading backslash. For example, a.b*
				// becomes a\.b\*, which matches the literal text a.b*.
				filTxt = filTxt.replaceAll("\\\\", "\\\\\\\\");
				filTxt = filTxt.replaceAll("([.^$\\[\\]{}|])", "\\\\$1");
				// Look for * and ?.
				filTxt = filTxt.replaceAll("\\*", "\\\\*");
				filTxt = filTxt.replaceAll("\\+", "\\\\+");
				filTxt = filTxt.replaceAll("\\?", "\\\\?");
				filTxt = filTxt.replaceAll("\\(", "\\\\(");
				filTxt = filTxt.replaceAll("\\)", "\\\\)");
				// A single column is chosen by looking up the selected name in getColumnsNames, so
				// filter names must match entries there.
				if (!selectedColumn.equals(SELECTEDALLCN)) {
					int columnIndex = -1;
					String[] columnNames = getColumnsNames();
					for (int i = 0; i < columnNames.length; i++) {
						if (selectedColumn.equals(columnNames[i])) {
							columnIndex = i;
							break;
						}
					}
					// The prefix "(?i)" makes the match case-insensitive. columnIndex is the index of
					// the chosen name in getColumnsNames(). If the name is not found, columnIndex stays
					// -1.
					rowFilter = RowFilter.<ModelTableModel, Object> regexFilter(
							"(?i)" + filTxt, columnIndex);
				} else {
					// With no index, RowFilter.regexFilter tests every column with find, so a row
					// passes when any of its cells contains the text, ignoring case.
					rowFilter = RowFilter.<ModelTableModel, Object> regexFilter(
							"(?i)" + filTxt);
				}
			} catch (Exception e) {
				// Any exception while building the filter, such as the IllegalArgumentException
				// that RowFilter.regexFilter raises for a negative index, leaves the filter null,
				// so all rows show.
				rowFilter = null;
			}
			// Unlike the clearing path, this passes the check box state as the compare flag.
			sorter.setRowFilter(rowFilter, isCompareEnabled,isCompare);
		}
	}

	/**
	 * Called from getFilterPanel; each call of getFilterPanel creates new widgets and attaches
	 * fresh listeners to them.
	 */
	private  void  initSorterEventAction(){
		columnsComboxAction();
		filterTextAction();
		filterComboxAction();
	}

	/**
	 * Protected so subclasses can change what a column choice does. The listener ignores the state
	 * change, so one selection change runs doFilter for both the deselect and the select event.
	 */
	protected void  columnsComboxAction(){
		if (this.columnsComBox == null) {
			return;
		}
		this.columnsComBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				doFilter();
			}
		});
	}

	protected void  filterTextAction(){
		if (this.filterTextField == null) {
			return;
		}
		// Every edit re-runs the filter right away, including setText calls from
		// filterComboxField. setText fires a remove and then an insert, so it can filter twice.
		this.filterTextField.getDocument().addDocumentListener(
				new DocumentListener() {
					public void removeUpdate(DocumentEvent e) {
						doFilter();
					}

					public void insertUpdate(DocumentEvent e) {
						doFilter();
					}

					public void changedUpdate(DocumentEvent e) {
						doFilter();
					}
				});


	}

	protected void  filterComboxAction(){

		if (filterComboxField == null){
			return;
		}
		// Runs for both deselect and select events without checking getStateChange, and copies
		// each event's item text in turn.
		filterComboxField.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A null item clears the filter text.
				if (e.getItem() == null){
					filterTextField.setText("");
				}else{
					filterTextField.setText(e.getItem().toString());
				}				
				doFilter();
				
			}

		});
		
	}


	/**
	 * 构造MODEL的TABLE模型(CAREFULLY).
	 * 
	 * @return model结合的表格模型
	 */
	protected ModelTableModel<T> constructModelTableModel() {
		// Starts with an empty row list. A null array from a subclass is passed on as a null list,
		// not an empty one.
		String[] columnNames = getColumnsNames();
		String[] columnCodes = getColumnsCodes();
		Class[] columnClasses = getColumnClasses();
		return new ModelTableModel<T>(
				new ArrayList<T>(), columnNames == null ? null : Arrays
						.asList(columnNames), columnCodes == null ? null : Arrays
				
						.asList(columnCodes), columnClasses == null ? null : Arrays
								.asList(columnClasses));
	}

	/**
	 * 设置table的選中行
	 * 
	 * @param model
	 */
	public int setRowSelection(Model model) {
		// Finds the model's index in the table model, converts it to a view index and selects only
		// that row. Returns the view index, or -1 when the model is not found.
		int modelIndex = this.tableModel.getRowIndex(model);
		int viewIndex = -1;
		// A row that a filter hides has no view index, so -1 is returned with no selection made.
		if (modelIndex >= 0 && modelIndex < this.tableModel.getRowCount()) {
			viewIndex = this.table.convertRowIndexToView(modelIndex);
			if (viewIndex >= 0)
				this.table.setRowSelectionInterval(viewIndex, viewIndex);
		}
		return viewIndex;
	}

	/**
	 * 获取选择的行
	 * 
	 * @return model结合的表格数据模型
	 */
	public T getSelectRowModel() {
		// getSelectedRow gives a view index, which getRowObjectModel converts; with no selection
		// it is -1 and the method returns null.
		int selectIndex = this.table.getSelectedRow();
		if (selectIndex >= 0 && selectIndex < this.table.getRowCount()) {
			return getRowObjectModel(selectIndex);
		}
		return null;
	}

	/**
	 * 获取选择的行
	 * 
	 * @return model结合的表格数据模型
	 */
	public List<T> getSelectRowsModels() {
		// Returns null, not an empty list, when nothing is selected.
		int[] selectIndex = this.table.getSelectedRows();
		if (selectIndex == null || selectIndex.length == 0) {
			return null;
		}

		return getRowModels(selectIndex);

	}

	/**
	 * 获取所有行对应的MODEL结合
	 * 
	 * @return
	 */
	public List<T> getAllRowsModels() {
		if (this.tableModel == null) {
			return null;
		}
		return this.tableModel.getAllRowsModels();
	}

	/**
	 * 获取表格数据模型结合
	 * 
	 * @return
	 */
	public T getRowObjectModel(int rowIndex) {
		if (this.tableModel == null) {
			return null;
		}
		// rowIndex must be a view index; passing a model index returns the wrong row once sorting
		// or filtering is active.
		int modelIndex = this.table.convertRowIndexToModel(rowIndex);
		return this.tableModel.getRowObjectModel(modelIndex);
	}

	/**
	 * 在表格最下方添加一行
	 * 
	 * @param model
	 *            添加的数据模型
	 * @return true/false
	 */
	public boolean addRow(T model) {
		if (this.tableModel == null) {
			return false;
		}
		return this.tableModel.addRowModel(model);
	}

	/**
	 * 在表格最下方添加一行
	 * 
	 * @param model
	 *            添加的数据模型
	 * @return true/false
	 */
	public boolean addRow(T model, boolean repeated) {
		if (this.tableModel == null) {
			return false;
		}
		// The repeated flag goes to the table model unchanged, and its meaning is decided there.
		return this.tableModel.addRowModel(model, repeated);
	}

	/**
	 * 添加集合 到表格的尾部
	 * 
	 * @param models
	 *            待加入的数据模型结合
	 * @return true/false
	 */
	public boolean addRows(List<T> models) {
		if (this.tableModel == null) {
			return false;
		}
		return this.tableModel.addRowsModels(models);
	}

	/**
	 * 添加集合 到表格的尾部
	 * 
	 * @param models
	 *            待加入的数据模型结合
	 * @return true/false
	 */
	public boolean addRows(List<T> models, boolean repeated) {
		if (this.tableModel == null) {
			return false;
		}
		return this.tableModel.addRowsModels(models, repeated);
	}

	/**
	 * 在指定的行添加表格数据
	 * 
	 * @param row
	 *            待插入的行
	 * @param model
	 *            待插入的数据模型
	 * @return true/false
	 */
	public boolean insertRow(int row, T model) {
		if (this.tableModel == null) {
			return false;
		}
		// Unlike removeRow(int), row is passed to the table model without view-to-model
		// conversion, so it is a model index.
		return this.tableModel.insertRow(row, model);
	}

	/**
	 * 在指定的行删除行
	 * 
	 * @param rowIndex
	 *            待删除的行
	 * @return true/false
	 */
	public boolean removeRow(int rowIndex) {

		// rowIndex is a view index; a negative value returns false without touching the model.
		if (this.tableModel != null && rowIndex >= 0) {
			int modelIndex = this.table.convertRowIndexToModel(rowIndex);
			return this.tableModel.removeRow(modelIndex);
		}
		return false;
	}

	/**
	 * 删除相应model 的数据行
	 * 
	 * @param model
	 *            待删除的数据模型
	 * @return true/false
	 */
	public boolean removeRow(T model) {
		if (this.tableModel == null) {
			return false;

		}
		return this.tableModel.removeRow(model);
	}

	/**
	 * 删除集合相应model 的数据行
	 * 
	 * @param models
	 *            待删除的结合数据模型
	 * @return true/false
	 */
	public boolean removeRow(List<T> models) {
		if (this.tableModel == null) {
			return false;
		}
		return this.tableModel.removeRow(models);
	}

	/**
	 * 在指定的行删除行
	 * 
	 * @param rowIndexs
	 *            待删除的行
	 * @return true/false
	 */
	public boolean removeRows(int[] rowIndexs) {

		if (this.tableModel != null && ValidityUtil.isValid(rowIndexs)) {
			int[] modelIndex = new int[rowIndexs.length];
			for (int i = 0; i < rowIndexs.length; i++) {
				// Each view index is converted on its own, so the model indices can come out in a
				// different order from the view indices.
				modelIndex[i] = this.table.convertRowIndexToModel(rowIndexs[i]);
			}
			return this.tableModel.removeRows(modelIndex);
		}
		return false;
	}

	/**
	 * 更新相应数据模型 匹配到的数据
	 * 
	 * @param model
	 *            待更新 的数据模型
	 * @return true/false
	 */
	public boolean updateRow(T model) {
		if (this.tableModel == null) {
			return false;
		}

		// Stops any edit in progress first, so the editor does not keep holding a value for a row
		// the model is about to change.
		if (this.table.isEditing() && this.table.getCellEditor() != null) {
			this.table.getCellEditor().stopCellEditing();
		}
		return this.tableModel.updateRow(model);
	}

	/**
	 * 更新Cell数据
	 * 
	 * @param model
	 *            待更新的数据模型
	 * @param columnIndex
	 *            待更新的列
	 * @param value
	 *            待更新的值
	 * @return boolean true/false
	 */
	public boolean updateCell(T model, int columnIndex, Object value) {
		if (this.tableModel == null) {
			return false;
		}

		// Stops an open edit the same way as updateRow, then sets the cell by model and column
		// rather than by row index.
		if (this.table.isEditing() && this.table.getCellEditor() != null) {
			this.table.getCellEditor().stopCellEditing();
		}
		return this.tableModel.updateCell(model, columnIndex, value);
	}

	/**
	 * 更新相应数据模型 集合
	 * 
	 * @param models
	 *            待更新的数据集合
	 * @return true/false
	 */
	public boolean updateRow(List<T> models) {
		if (this.tableModel == null) {
			return false;
		}

		if (this.table.isEditing() && this.table.getCellEditor() != null) {
			this.table.getCellEditor().stopCellEditing();
		}
		return this.tableModel.updateRows(models);
	}

	/**
	 * 清楚所有的元素
	 */
	public void removeAllElement() {
		this.tableModel.removeAllElement();
	}

	/**
	 * 获取选择的行信息
	 * 
	 * @param
	 *            rowIndexs 选择的行
	 * @return model结合的表格数据模型
	 */
	public List<T> getRowModels(int[] rowIndexs) {
		// Takes view indices, as getSelectedRows returns them, and converts each one before the
		// lookup; an array that ValidityUtil rejects gives null.
		if (this.tableModel != null && ValidityUtil.isValid(rowIndexs)) {
			int[] modelIndex = new int[rowIndexs.length];
			for (int i = 0; i < rowIndexs.length; i++) {
				modelIndex[i] = this.table.convertRowIndexToModel(rowIndexs[i]);
			}
			return this.tableModel.getRowObjectModels(modelIndex);
		}
		return null;
	}

	protected void initEventAction() {
		// One click can reach several hooks. A right click adds the row under the pointer to the
		// selection and opens the popup; any click counted two or more also calls
		// doubleMouseClickOnTable; only a single left click calls singleLeftMouseClicked.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				if (SwingUtilities.isRightMouseButton(e)) {
					int row = table.rowAtPoint(e.getPoint());
					if (row >= 0) {
						// addRowSelectionInterval extends the current selection instead of
						// replacing it, so rows selected earlier stay selected for the popup's
						// export.
						table.addRowSelectionInterval(row, row);
					}
					rightMouseClicked(e);
				}

				if (e.getClickCount() >= 2) {
					doubleMouseClickOnTable(e);
				}

				if (SwingUtilities.isLeftMouseButton(e)
						&& e.getClickCount() == 1) {
					singleLeftMouseClicked(e);
				}

			}

		});

		// Selection changes go to tableValueChange, which does nothing unless a subclass overrides
		// it.
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						tableValueChange(e);
					}

				});

		table.addKeyListener(new KeyListener() {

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
	 * Helper for subclasses that shows a message in red in place of a table.
	 */
	protected static JPanel constructNullPanel(String msg) {
		JPanel pane = new JPanel(new BorderLayout());
		JLabel label = new JLabel(msg);
		label.setForeground(Color.red);
		pane.add(label, BorderLayout.CENTER);
		return pane;
	}

	/**
	 * Defaults to all column names. A subclass may return a subset, but it must use the same names
	 * as getColumnsNames, or single-column filtering cannot find an index.
	 */
	protected String[] getFilterColumnsNames() {
		return getColumnsNames();
	}
	/**
	 * MODEL的TABLE模型所有的列名字称
	 * 
	 * @return
	 */
	protected abstract String[] getColumnsNames();

	/**
	 * TABLE表格模型所有列的编码，子类如果要求表格数据排序需要实現該方法
	 * 
	 * @return columnCodes
	 */
	protected abstract String[] getColumnsCodes();
	
	/**
	 * MODEL的TABLE模型每一列的宽度
	 * 
	 * @return
	 */
	
	protected abstract int[] getColumnWidths();

	/**
	 * 获取每一列的类型
	 * 
	 * @return
	 */

	protected Class[] getColumnClasses() {
		// null means the table model gets no class list.
		return null;
	}

	/**
	 * 获取具体的自动调整大小表格的模式
	 * 
	 * @return autoResize
	 */
	protected int getTableAutoResizeMode() {
		return JTable.AUTO_RESIZE_OFF;
	}

	/**
	 * Every column gets 100 pixels unless getColumnWidths returns exactly one width per column
	 * name; for example, 3 names with widths {50,80} fall back to {100,100,100}.
	 */
	private void initColumnWidth() {
		if (getColumnsNames() == null || getColumnsNames().length == 0) {
			return;
		}
		int[] widths = new int[getColumnsNames().length];
		Arrays.fill(widths, 100);
		if (getColumnWidths() != null
				&& getColumnWidths().length == widths.length) {
			widths = getColumnWidths();
		}
		for (int i = 0; i < getColumnsNames().length; i++) {
			// Expects the column model to hold at least as many columns as getColumnsNames
			// returns.
			table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		}

	}
	
	/**
	 * 左键单击事件的处理
	 * 
	 * @param MouseEvent
	 *            e
	 */
	protected void singleLeftMouseClicked(MouseEvent e) {

	}

	/**
	 * 双击事件的处理
	 * 
	 * @param MouseEvent
	 *            e
	 */
	protected void doubleMouseClickOnTable(MouseEvent e) {

	}

	/**
	 * 右击事件的处理
	 * 
	 * @param MouseEvent
	 *            e
	 */
	protected void rightMouseClicked(MouseEvent e) {
		// Shows nothing when the subclass returns null or an empty menu.
		JEzPopupMenu popup = constructPopupMenu();
		if (popup == null || popup.getSubElements().length == 0) {
			return;
		}
		SwingCommon.showPopupMenu(popup, e);
	}

	/**
	 * 表格选择事件
	 * 
	 */
	protected void tableValueChange(ListSelectionEvent e) {

	}

	/**
	 * 键盘响应事件,code.
	 * 
	 */
	protected void tableKeyTyped(KeyEvent e) {

	}

	protected void tableKeyReleased(KeyEvent e) {

	}

	protected void tableKeyPressed(KeyEvent e) {

	}
	
	
	/**
	 * Highlights in yellow the view rows whose indices are in rowList, which is set through
	 * setRownums. Models are shown by display name and Icons as images, and all content is
	 * right-aligned.
	 */
	public class RowRenderer extends   DefaultTableCellRenderer implements SorterTableCellRenderer {

		private static final long serialVersionUID = 1L;
		
		private List<Integer> rowList ; 
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
		
			// super.setBackground stores the colour as the renderer's unselected background, which
			// getTableCellRendererComponent applies to unselected cells; selected cells still use
			// the table's selection colour.
			if (rowList!=null && rowList.contains(row)) {
				super.setBackground(Color.YELLOW);
			}else{
				super.setBackground(Color.WHITE);
			}

			// The icon is cleared on every call because one renderer instance paints every cell,
			// and an icon from a previous cell would otherwise remain.
			this.setIcon(null);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value != null) {
				if (value instanceof Model) {
					// Model values show their ModelUtil display name as both the text and the
					// tooltip.
					setText(ModelUtil.getModelDisplayName((Model) value));
					setToolTipText(ModelUtil.getModelDisplayName((Model) value));
				} else if (value instanceof Icon) {
					this.setIcon((Icon) value);
					// Icon values show only the image, with no text.
					this.setText("");
				} else {
					setText(value.toString());
					setToolTipText(value.toString());
				}

			} else {
				setText("");
				setToolTipText(null);
			}
			
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			return this;
		}

		@Override
		public void setRownums(List<Integer> rownums) {
			// The list reference is kept as given and checked on each render, so later changes to
			// it show on the next repaint.
			this.rowList = rownums;
		}
		

		
	}
	
	/**
	 * 更新右键菜单
	 * 
	 * @return 右键菜单弹出的JPopupMenu.
	 */
	protected JEzPopupMenu constructPopupMenu() {
		// Both export actions come first, then the subclass actions from getRightMouseActionMenu,
		// a separator and a print action that is created anew on each call.
		JEzPopupMenu menu = new JEzPopupMenu();
		menu.add(this.exportSelectedDataAction);	
		menu.add(this.exportCurrentPageDataAction);
		List<Action> rightActions = getRightMouseActionMenu();
		if (rightActions != null) {
			for (Action action : rightActions) {
				menu.add(action);
			}
		}
		menu.addSeparator();
		menu.add(getPrintAction());
		return menu;
	}

	/* 子类如果扩展支持该方法 */
	protected List<Action> getRightMouseActionMenu() {
		return null;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
	}

	
	
	
	
	/**
	 * Created when the panel is constructed, so the popup menu and the getters share the same
	 * action instances.
	 */
	private Action exportSelectedDataAction = new ExportSelectedDataAction();
	private Action exportCurrentPageDataAction = new ExportCurrentPageDataAction();
	/**
	 * Not placed in the default popup menu; it is reachable only through getClearAction.
	 */
	private Action clearAction = new ClearAction();
	
	private class ExportSelectedDataAction extends AbstractAction {

		private static final long serialVersionUID = 6625614060168162455L;
	
		public ExportSelectedDataAction() {
			super("导出选中");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			exportSelectedData();
		}

	}

	private class ExportCurrentPageDataAction extends AbstractAction {

		private static final long serialVersionUID = -4467785489238274129L;

		public ExportCurrentPageDataAction() {
			super("导出当前页");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			exportCurrentPageData();
		}

	}
	private class ClearAction extends AbstractAction {
		
		private static final long serialVersionUID = 8572405532905302300L;
		
		public ClearAction() {
			super("清空列表",UIConstant.ICON_BUTTON_DELETE);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Acts on the table model through getTableModel, not on the visible rows.
			getTableModel().removeAllElement();
		}
		
	}	
	
	
	/**
	 * Exports the rows as the table shows them: the row and column counts and getValueAt use view
	 * indices, so filtered-out rows are skipped and the sorted order is kept.
	 */
	private void exportCurrentPageData() {
		
		// Stops when CsvToolUtil returns no file name.
		String fileName = CsvToolUtil.getFileName();
		if (fileName == null || fileName.length() < 0) {
			return;
		}
		List<List<Object>> rows = new ArrayList<List<Object>>();

		for (int i = 0; i < getTable().getRowCount(); i++) {
			List<Object> row = new ArrayList<Object>();
			for (int j = 0; j < getTable().getColumnCount(); j++) {
				row.add(getTable().getValueAt(i, j));
			}
			rows.add(row);
		}

		exportToCsv(rows, fileName);
	}



	private void exportSelectedData() {
		// Checks the selection before asking for a file, so the user is told first when nothing is
		// selected.
		if (getTable().getSelectedRows()==null||getTable().getSelectedRows().length <= 0){
			JOptionPane.showMessageDialog(SwingCommon.getParentWindow(this), "请选择需要导出的记录!", "提示",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		String fileName = CsvToolUtil.getFileName();
		if (fileName == null || fileName.length() < 0) {
			return ;
		}




		
		// The rows come from JEzTable.getSelectRows and are passed to exportToCsv as they are.
		exportToCsv(getTable().getSelectRows(), fileName);
	}
	

	/**
	 * The default export writes a header row and no ID column, passes append as false and shows a
	 * success message.
	 */
	public void exportToCsv(List<List<Object>> rowDatas, final String fileName) {
		exportToCsv(rowDatas,fileName,  true, false,false,true);
	}
	public void exportToCsv(List<List<Object>> rowDatas, final String fileName, final boolean showColumnName,final boolean showID, final boolean append,final boolean isPrompt ) {
	
		if (rowDatas == null) {
			rowDatas = new ArrayList<List<Object>>();
		}		


		// Header names come from getColumnsNames, with ID added at the end when showID is set.
		final List<String> columnName = convertTableColumnNametoExcelColumnName(getColumnsNames(),showID);


		// Rows are converted on the calling thread before the background job starts, so an
		// IllegalArgumentException from a short row stops the export before any file is written.
		final List<List<? extends Object>> data = new ArrayList<List<? extends Object>>(
				rowDatas.size());
		for (int i = 0; i < rowDatas.size(); i++) {
			data.add(convertTableRowToExcelDataRow(rowDatas.get(i),showID));
		}

		final WaitDialogProgress progress = new WaitDialogProgress();

		progress.startJob(new TimeConsumeJob() {

			public Object doInBackground() {
				try {
					if (showColumnName){
						// The header is inserted at position 0 inside the background job, so data
						// holds only rows until then.
						data.add(0, columnName);
					}
					CsvToolUtil.print(data, fileName, append);
					return "SUCCESS";
				} catch (Exception e) {					
					// Errors are shown in a dialog and turned into FAILURE, which done() uses to
					// skip the success message.
					EzDialogFactory.createExceptionDialog("异常", "保存文件出现异常:"
							+ e.getMessage(), e);
					return "FAILURE";
				}
			}

			public void done() {
				// progress.get() is the value doInBackground returned; anything other than SUCCESS
				// ends without a message.
				if (progress.get() == null
						|| !progress.get().toString()
								.equals("SUCCESS")) {
					return;
				}
				if (isPrompt){
					JOptionPane.showMessageDialog(SwingCommon
							.getParentWindow(AbstractModelTablePanel.this),
							"保存成功。位置是:" + fileName, "信息",
							JOptionPane.INFORMATION_MESSAGE);
				}
				
			}

		});

	}

	protected List<String> convertTableColumnNametoExcelColumnName(
			String[] columnNames,boolean showID) {

		// The argument is only checked for null or empty; the names that are copied come from
		// getColumnsNames.
		if (columnNames == null || columnNames.length == 0) {
			return null;
		}

		List<String> list = new ArrayList<String>(getColumnsNames().length + 1);
		for (int i = 0; i < getColumnsNames().length; i++) {
			list.add( getColumnsNames()[i]);
		}
		if (showID){ //显示ID
			list.add("ID");
		}
		return list;
	}

	protected List<Object> convertTableRowToExcelDataRow(List<Object> tableRow,boolean showID) {
		// A null or empty row yields a null entry in the exported data.
		if (tableRow == null || tableRow.size() <= 0) {
			return null;
		}
		// A row with fewer values than column names is rejected. Values beyond the names are
		// dropped, except that with showID the last value supplies the ID.
		if (tableRow.size() < getColumnsNames().length) {
			throw new IllegalArgumentException("The Table Row size("
					+ tableRow.size() + ") < column size("
					+ getColumnsNames().length + ")");
		}
		List<Object> excelRow = new ArrayList<Object>(getColumnsNames().length);
		// 最后一列是ID
		for (int i = 0; i < getColumnsNames().length; i++) {
			// null cells become empty strings in the CSV.
			if (tableRow.get(i) == null) {
				excelRow.add("");
			} else {
				excelRow.add(tableRow.get(i));
			}
		}
		if (showID){ //显示ID
			// With showID, the row's last element must be a Model for its id to be written; any
			// other value writes the placeholder text instead.
			if (tableRow.get(tableRow.size() - 1) instanceof Model) {
				excelRow.add(new Long(
						((Model) (tableRow.get(tableRow.size() - 1))).getId().longValue()));
			} else {
				excelRow.add("不存在ID");
			}
		}
	
		return excelRow;
	}

	
	public JEzTable getTable() {
		return this.table;
	}

	public ModelTableModel<T> getTableModel() {
		return tableModel;
	}

	
	public Action getExportCurrentPageDataAction() {
		return exportCurrentPageDataAction;
	}

	
	public Action getExportSelectedDataAction() {
		return exportSelectedDataAction;
	}
	
	
	public Action getClearAction() {
		return clearAction;
	}

	/**
	 * 获取打印的Action.
	 * 
	 * @return 打印的Action.
	 */
	public Action getPrintAction() {
		// Creates a new print action on every call.
		return JEzTableUtil.createTablePrintAction(this.table);
	}

	/**
	 * 获取打印的Action.
	 * 
	 * @param isPortrait
	 * 				打印方向
	 * @return 打印的Action.
	 */
	public Action getPrintAction(boolean isPortrait) {
		return JEzTableUtil.createTablePrintAction(this.table,isPortrait);
	}
	
	/**
	 * 获取打印的Action.
	 * 
	 * @param isPortrait
	 * 				打印方向
	 * @param title
	 * 				打印标题，支持MessageFormat格式
	 * @return 打印的Action.
	 */
	public Action getPrintAction(String title,boolean isPortrait){
		return JEzTableUtil.createTablePrintAction(this.table,title,isPortrait);
	}

	public JComboBox getColumnsCombox() {
		return columnsComBox;
	}

	public JTextField getFilterTextField(){
		return filterTextField;
	}

	public JComboBox getFilterComboxField(){
		return filterComboxField;
	}
	

	
	

	/**
	 * null until getFilterPanel runs, which is why doFilter and columnsComboxAction check it
	 * first.
	 */
	private JComboBox columnsComBox;
	

}
