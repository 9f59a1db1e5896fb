/*
 * Edits one PBU's settings as a page of the configuration tree. parseData copies a PbuConfig into
 * the fields and the link table and keeps that config. handleApply checks the fields in a fixed
 * order and stops at the first failure with a message. Once every check passes, it writes the
 * values into that same kept config and fires EID_CFG_PBU on the chain with it. handleCancel,
 * handleDefault and refresh all reload from PbuConfigManager by the PBU name, handleOk is
 * handleApply, and handleApply needs a config from parseData first.
 */
package sse.ngts.ezstep.core.config;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import sse.ngts.common.core.framework.chain.ChainServiceImpl;
import sse.ngts.common.core.framework.chain.SimpleEvent;
import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.config.IConfig;
import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;
import sse.ngts.ezstep.core.chain.EzSTEPEID;
import sse.ngts.ezstep.core.model.BrokerDbConn;
import sse.ngts.ezstep.core.model.LinkPair;
import sse.ngts.ezstep.core.model.PbuConfig;

/**
 *
 * 说明：单个交易员(PBU)的参数配置界面 <br>
 * 编辑交易密码、数据库连接、委托申报表和成交回报表、链路重试次数及链路信息。 <br>
 */
public class PbuConfigPanel extends JPanel implements IConfig {

    private static final long serialVersionUID = 5384611809126351920L;

    private static final Logger log = Logger.getLogger(PbuConfigPanel.class);

    /**
     * 链路表的列：交易主机地址(Gwip)、本地地址(LocalIP)、超时时间(秒)
     */
    private static final String[] LINK_COLUMNS = new String[] { "交易主机地址", "本地地址", "超时(秒)" };

    /**
     * 交易员名称(会员代码 + 交易员代码)，即配置树上的名称
     */
    private String pbuName;

    /**
     * 最近一次解析到界面的配置
     */
    private PbuConfig pbuConfig;

    /**
     * Trading password field. Its document caps it at 64 characters, and handleApply reads it with
     * getPassword, allowing an empty value.
     */
    private JPasswordField jTextFieldPassword;

    /**
     * Plain text; handleApply accepts it only as a whole number above 0.
     */
    private JTextField jTextFieldWanRetry;

    private JTextField jTextFieldDBDriver;

    private JTextField jTextFieldDbUrl;

    private JTextField jTextFieldDbUser;

    private JPasswordField jTextFieldDbPassword;

    private JTextField jTextFieldReqRespTableName;

    private JTextField jTextFieldExecReportTableName;

    /**
     * Three cells per link: host address, local address and timeout in seconds. The cells hold
     * text, and handleApply parses them.
     */
    private DefaultTableModel linkTableModel;

    private JTable jTableLink;

    private JButton jButtonAddLink;

    private JButton jButtonRemoveLink;

    /**
     * 构造函数
     *
     * @param name
     *            交易员名称
     */
    public PbuConfigPanel(String name) {
        // Set before initComponent, which shows pbuName in a label.
        this.pbuName = name;
        initComponent();
    }

    /**
     * 
     * 初始化界面组件 <br>
     */
    private void initComponent() {
        JPanel pbuPane = new JPanel();
        pbuPane.setBorder(BorderFactory.createTitledBorder("交易员信息"));
        pbuPane.setLayout(new GridBagLayout());
        JLabel jLabelPbu = new JLabel("交易员：");
        // Only the first label of each pane gets a preferred width. GridBagLayout sizes column 0
        // by its widest cell, so this sets the width of the label column.
        jLabelPbu.setPreferredSize(new Dimension(80, 20));
        JLabel jLabelPbuName = new JLabel(pbuName);
        JLabel jLabelPassword = new JLabel("交易密码：");
        jTextFieldPassword = new JPasswordField();
        SimpleDocument pwDoc = new SimpleDocument();
        // 密码最多64个字符
        pwDoc.setMaxLength(64);
        // Installing a SimpleDocument replaces the field's default document, so the 64-character
        // limit applies to typing and pasting.
        jTextFieldPassword.setDocument(pwDoc);
        JLabel jLabelWanRetry = new JLabel("链路重试次数：");
        jTextFieldWanRetry = new JTextField();

        addRow(pbuPane, 0, jLabelPbu, jLabelPbuName);
        addRow(pbuPane, 1, jLabelPassword, jTextFieldPassword);
        addRow(pbuPane, 2, jLabelWanRetry, jTextFieldWanRetry);

        JPanel dbPane = new JPanel();
        dbPane.setBorder(BorderFactory.createTitledBorder("数据库信息"));
        dbPane.setLayout(new GridBagLayout());
        JLabel jLabelDbDriver = new JLabel("JDBC Driver:");
        jLabelDbDriver.setPreferredSize(new Dimension(80, 20));
        jTextFieldDBDriver = new JTextField();
        // Sets the preferred width of the field column in the database pane.
        jTextFieldDBDriver.setPreferredSize(new Dimension(250, 20));
        JLabel jLabelDbUrl = new JLabel("JDBC URL:");
        jTextFieldDbUrl = new JTextField();
        JLabel jLabelDbUser = new JLabel("用户名：");
        jTextFieldDbUser = new JTextField();
        JLabel jLabelDBPassword = new JLabel("口令：");
        jTextFieldDbPassword = new JPasswordField();
        // A separate document, since two fields sharing one would show the same text.
        SimpleDocument dbPwDoc = new SimpleDocument();
        dbPwDoc.setMaxLength(64);
        jTextFieldDbPassword.setDocument(dbPwDoc);
        JLabel jLabelReqRespTableName = new JLabel("委托申报表：");
        jTextFieldReqRespTableName = new JTextField();
        JLabel jLabelExecReportTableName = new JLabel("成交回报表：");
        jTextFieldExecReportTableName = new JTextField();

        addRow(dbPane, 0, jLabelDbDriver, jTextFieldDBDriver);
        addRow(dbPane, 1, jLabelDbUrl, jTextFieldDbUrl);
        addRow(dbPane, 2, jLabelDbUser, jTextFieldDbUser);
        addRow(dbPane, 3, jLabelDBPassword, jTextFieldDbPassword);
        addRow(dbPane, 4, jLabelReqRespTableName, jTextFieldReqRespTableName);
        addRow(dbPane, 5, jLabelExecReportTableName, jTextFieldExecReportTableName);

        JPanel linkPane = new JPanel();
        linkPane.setBorder(BorderFactory.createTitledBorder("链路信息"));
        linkPane.setLayout(new GridBagLayout());
        // Starts empty and parseData fills it. DefaultTableModel cells are editable, so the user
        // edits the links in place.
        linkTableModel = new DefaultTableModel(LINK_COLUMNS, 0);
        jTableLink = new JTable(linkTableModel);
        JScrollPane linkScroll = new JScrollPane(jTableLink);
        linkScroll.setPreferredSize(new Dimension(250, 80));
        jButtonAddLink = new JButton("增加");
        jButtonAddLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new row has empty addresses and the default timeout divided by 1000, the same
                // milliseconds-to-seconds step as parseData; integer division drops any fraction.
                linkTableModel.addRow(new Object[] { "", "", "" + PbuConfigManager.DEFAULT_WAN_TIMEOUT / 1000 });
            }
        });
        jButtonRemoveLink = new JButton("删除");
        jButtonRemoveLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ends a running edit first, so no editor stays open on a row that the removal
                // deletes or shifts.
                stopLinkEditing();
                int row = jTableLink.getSelectedRow();
                // -1 means no row is selected and nothing is removed. The link table has no
                // sorter, so the view index is the model index.
                if (row >= 0) {
                    linkTableModel.removeRow(row);
                }
            }
        });
        JPanel linkButtonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        linkButtonPane.add(jButtonAddLink);
        linkButtonPane.add(jButtonRemoveLink);
        // The scroll pane takes the extra width and height; the button row below keeps its size
        // and sits at the right.
        linkPane.add(linkScroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
        linkPane.add(linkButtonPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 10), 0, 0));

        // Only linkPane has vertical weight, so extra height goes to the link table and the two
        // upper panes stay at the top.
        setLayout(new GridBagLayout());
        add(pbuPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 15, 5, 25), 0, 0));
        add(dbPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 25), 0, 0));
        add(linkPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 15, 10, 25), 0, 0));
    }

    /**
     * 在面板的第row行加入标签和输入框
     */
    private void addRow(JPanel pane, int row, Component label, Component field) {
        // The label column has no horizontal weight and the field column has weight 1, so the
        // fields take the extra width.
        pane.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 10, 4, 0), 0, 0));
        pane.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 10), 0, 0));
    }

    /**
     * 
     * 解析交易员配置到界面输入框 <br>
     *
     * @param config
     *            交易员配置
     */
    public void parseData(PbuConfig config) {
        // Without a config the fields keep what they show.
        if (config == null) {
            // pbuConfig also keeps the previously parsed config.
            log.error("PbuConfig of " + pbuName + " is null");
            return;
        }
        this.pbuConfig = config;
        jTextFieldPassword.setText(config.getPassword());
        jTextFieldWanRetry.setText("" + config.getWanRetry());

        // The config must carry a broker connection; its values are read one field at a time.
        BrokerDbConn db = config.getBrokerConn();
        jTextFieldDBDriver.setText(db.getJdbcDriver());
        // The tool tip repeats the text, so a driver or URL longer than the field can still be
        // read.
        jTextFieldDBDriver.setToolTipText(jTextFieldDBDriver.getText());
        jTextFieldDbUrl.setText(db.getJdbcUrl());
        jTextFieldDbUrl.setToolTipText(jTextFieldDbUrl.getText());
        jTextFieldDbUser.setText(db.getUsername());
        jTextFieldDbPassword.setText(db.getPassword());
        jTextFieldReqRespTableName.setText(db.getReqRespTable());
        jTextFieldExecReportTableName.setText(db.getExecReportTable());

        // An open cell editor is closed before the rows are dropped, so it cannot write into the
        // reloaded table.
        stopLinkEditing();
        // The old rows are dropped so the list is replaced, not appended to; a null list leaves
        // the table empty.
        linkTableModel.setRowCount(0);
        if (config.getLinkPairList() != null) {
            for (LinkPair lp : config.getLinkPairList()) {
                // LinkPair holds milliseconds, the page shows seconds as the file does.
                linkTableModel.addRow(new Object[] { lp.getCsIP(), lp.getLocalIP(), "" + lp.getTimeout() / 1000 });
            }
        }
    }

    /**
     * 设置界面是否可编辑：交易员运行时不可修改其配置
     *
     * @param enabled
     *            true 可编辑
     */
    public void setConfigEnabled(boolean enabled) {
        jTextFieldPassword.setEnabled(enabled);
        jTextFieldWanRetry.setEnabled(enabled);
        jTextFieldDBDriver.setEnabled(enabled);
        jTextFieldDbUrl.setEnabled(enabled);
        jTextFieldDbUser.setEnabled(enabled);
        jTextFieldDbPassword.setEnabled(enabled);
        jTextFieldReqRespTableName.setEnabled(enabled);
        jTextFieldExecReportTableName.setEnabled(enabled);
        // Both buttons are disabled along with the table, so links cannot be added or removed
        // while editing is off.
        jTableLink.setEnabled(enabled);
        jButtonAddLink.setEnabled(enabled);
        jButtonRemoveLink.setEnabled(enabled);
    }

    /**
     * 结束链路表中正在进行的单元格编辑，使输入值进入表模型
     */
    private void stopLinkEditing() {
        if (jTableLink.isEditing()) {
            // stopCellEditing moves the typed value into the model; an editor may decline, which
            // leaves the value out of the model.
            jTableLink.getCellEditor().stopCellEditing();
        }
    }

    /**
     * 
     * 解析大于0的整数，不是时返回-1 <br>
     */
    private int parsePositive(Object value) {
        try {
            // The trimmed text is parsed: " 3 " gives 3, while "0", "-2", "3.5", "", null and
            // values beyond the int range all give -1.
            int i = Integer.parseInt(value == null ? "" : value.toString().trim());
            return i > 0 ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @see sse.ngts.common.plugin.config.IConfig#getChildren()
     */
    @Override
    public List<IConfig> getChildren() {
        // A PBU page has no child pages and reports this with null rather than an empty list.
        return null;
    }

    /*
     * （非 Javadoc） * @see
     * sse.ngts.common.plugin.config.IConfig#getComponent()
     */
    @Override
    public Component getComponent() {
        // The panel itself is the page that is shown.
        return this;
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#getName()
     */
    @Override
    public String getName() {
        // This also overrides Component.getName, so the Swing name of the panel is the PBU name.
        return pbuName;
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#getIcon()
     */
    @Override
    public Icon getIcon() {
        return null;
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#handleApply()
     */
    @Override
    public boolean handleApply() {
        // The driver, URL, user and both tables are required, the passwords may be empty.
        if (!ValidityUtil.isValid(jTextFieldDBDriver.getText())) {
            JOptionPane.showMessageDialog(this, "交易员" + pbuName + "的数据库驱动不能为空");
            jTextFieldDBDriver.requestFocus();
            return false;
        }

        if (!ValidityUtil.isValid(jTextFieldDbUrl.getText())) {
            JOptionPane.showMessageDialog(this, "交易员" + pbuName + "的数据库URL不能为空");
            jTextFieldDbUrl.requestFocus();
            return false;
        }

        if (!ValidityUtil.isValid(jTextFieldDbUser.getText())) {
            JOptionPane.showMessageDialog(this, "交易员" + pbuName + "的数据库用户名不能为空");
            jTextFieldDbUser.requestFocus();
            return false;
        }

        if (!ValidityUtil.isValid(jTextFieldReqRespTableName.getText())) {
            JOptionPane.showMessageDialog(this, "交易员" + pbuName + "的委托申报表名不能为空");
            jTextFieldReqRespTableName.requestFocus();
            return false;
        }

        if (!ValidityUtil.isValid(jTextFieldExecReportTableName.getText())) {
            JOptionPane.showMessageDialog(this, "交易员" + pbuName + "的成交回报表名不能为空");
            jTextFieldExecReportTableName.requestFocus();
            return false;
        }

        // parsePositive gives -1 for anything not above 0, so "0", "" and "abc" all fail here.
        int wanRetry = parsePositive(jTextFieldWanRetry.getText());
        if (wanRetry <= 0) {
            JOptionPane.showMessageDialog(this, "交易员" + pbuName + "的链路重试次数必须是大于0的整数");
            jTextFieldWanRetry.requestFocus();
            return false;
        }

        // Commits a pending cell edit, so the last value typed is counted and checked.
        stopLinkEditing();
        // Link errors move no focus; the message names the row number, counted from 1.
        if (linkTableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "交易员" + pbuName + "至少需要配置一条链路");
            return false;
        }
        List<LinkPair> lps = new ArrayList<LinkPair>();
        for (int i = 0; i < linkTableModel.getRowCount(); i++) {
            Object csIP = linkTableModel.getValueAt(i, 0);
            Object localIP = linkTableModel.getValueAt(i, 1);
            // Null is checked before toString, and the cell value is then checked as text.
            if (csIP == null || !ValidityUtil.isValid(csIP.toString())) {
                JOptionPane.showMessageDialog(this, "交易员" + pbuName + "第" + (i + 1) + "条链路的交易主机地址不能为空");
                return false;
            }
            if (localIP == null || !ValidityUtil.isValid(localIP.toString())) {
                JOptionPane.showMessageDialog(this, "交易员" + pbuName + "第" + (i + 1) + "条链路的本地地址不能为空");
                return false;
            }
            // The cell is in seconds, and parsePositive accepts only whole numbers above 0.
            int timeout = parsePositive(linkTableModel.getValueAt(i, 2));
            if (timeout <= 0) {
                JOptionPane.showMessageDialog(this, "交易员" + pbuName + "第" + (i + 1) + "条链路的超时时间必须是大于0的整数");
                return false;
            }
            // Links are built into a new list that replaces the config's list only after every row
            // passes, so a bad third row leaves the old list in place.
            LinkPair lp = new LinkPair();
            lp.setCsIP(csIP.toString().trim());
            lp.setLocalIP(localIP.toString().trim());
            // 界面以秒为单位，LinkPair以毫秒为单位
            lp.setTimeout(timeout * 1000);
            lps.add(lp);
        }

        // The edits go into the stored config, as the public data page edits the stored
        // connection, so the next start of the PBU uses them; the configuration handler saves
        // them to the file and the password table.
        pbuConfig.setPassword(new String(jTextFieldPassword.getPassword())); // 交易密码
        pbuConfig.setWanRetry(wanRetry);
        pbuConfig.setLinkPairList(lps);
        // The connection object inside pbuConfig is changed in place.
        BrokerDbConn db = pbuConfig.getBrokerConn();
        db.setPassword(new String(jTextFieldDbPassword.getPassword())); // 数据库密码
        db.setUsername(jTextFieldDbUser.getText()); // 数据库用户名
        db.setJdbcDriver(jTextFieldDBDriver.getText()); // 数据库驱动程序
        db.setJdbcUrl(jTextFieldDbUrl.getText());
        // Only the two table names are trimmed, as on the public data page.
        db.setReqRespTable(jTextFieldReqRespTableName.getText().trim());
        db.setExecReportTable(jTextFieldExecReportTableName.getText().trim());

        // Handlers get the same PbuConfig object that was just updated, not a copy; the event
        // fires only when every check has passed.
        ChainServiceImpl.getInstance().getChain().fireEvent(new SimpleEvent(EzSTEPEID.EID_CFG_PBU, pbuConfig, pbuName, null));
        return true;
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#handleCancel()
     */
    @Override
    public void handleCancel() {
        // Cancel throws away edits by reloading the fields from the stored config.
        handleDefault();
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#handleDefault()
     */
    @Override
    public void handleDefault() {
        // Reloads by PBU name. If the manager returns null, parseData logs it and the fields keep
        // their edits.
        parseData(PbuConfigManager.getInstance().getPbuConfig(pbuName));
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#handleOk()
     */
    @Override
    public boolean handleOk() {
        // OK runs the same checks and apply, so invalid input gives the same message and returns
        // false.
        return handleApply();
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#refresh()
     */
    @Override
    public void refresh() {
        // Refresh, like cancel, discards unsaved edits by reloading.
        handleDefault();
    }
}
