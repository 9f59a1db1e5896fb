/*
 * Configuration page for the shared public-data database connection. The form has six fields:
 * driver, URL, public-data table, external reference table, user and password. parseData() fills
 * them from the BrokerDbConn held by PbuConfigManager. handleApply() checks four required fields,
 * writes all six values back into that same connection object (creating it if absent), saves the
 * table settings through PbuConfigManager, and then saves the password through
 * PasswordConfiguration. Cancel, default and refresh all reload the form from the connection, so
 * unsaved edits are discarded.
 */
package sse.ngts.ezstep.core.config;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import sse.ngts.common.core.util.ValidityUtil;
import sse.ngts.common.plugin.config.IConfig;
import sse.ngts.common.plugin.view.ui.swing.text.SimpleDocument;
import sse.ngts.ezstep.core.model.BrokerDbConn;

/**
 *
 * 说明：公共数据配置参数树显示界面主面板 <br>
 */
public class PubDataConfigPanel extends JPanel implements IConfig {

    private static final long serialVersionUID = -1323821141488462444L;

    private static final Logger log = Logger.getLogger(PubDataConfigPanel.class);

    private JTextField jTextFieldDBDriver;

    private JTextField jTextFieldDbUrl;

    private JTextField jTextFieldPubDataTableName;

    private JTextField jTextFieldExternalRefTableName;

    private JTextField jTextFieldDbUser;

    private JPasswordField jTextFieldDbPassword;

    /**
     * 构造函数
     */
    public PubDataConfigPanel() {
        initComponent();
        initData();
    }

    /**
     * 
     * 初始化界面组件 <br>
     */
    private void initComponent() {
        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createTitledBorder("数据库信息"));
        pane.setLayout(new GridBagLayout());
        JLabel jLabelDbDriver = new JLabel("JDBC Driver:");
        jLabelDbDriver.setPreferredSize(new Dimension(80, 20));
        jTextFieldDBDriver = new JTextField();
        // Only the driver field gets a preferred width; the other fields take their width from the
        // same grid column, which stretches horizontally.
        jTextFieldDBDriver.setPreferredSize(new Dimension(250, 20));
        JLabel jLabelDbUrl = new JLabel("JDBC URL:");
        jTextFieldDbUrl = new JTextField();
        JLabel jLabelPubDataTableName = new JLabel("公共数据表：");
        jTextFieldPubDataTableName = new JTextField();
        JLabel jLabelExternalRefTableName = new JLabel("外部参考数据表：");
        jTextFieldExternalRefTableName = new JTextField();
        JLabel jLabelDbUser = new JLabel("用户名：");
        jTextFieldDbUser = new JTextField();
        JLabel jLabelDBPassword = new JLabel("口令：");
        jTextFieldDbPassword = new JPasswordField();
        // The password field's document is given a maximum length of 64.
        SimpleDocument dbPwDoc = new SimpleDocument();
        dbPwDoc.setMaxLength(64);
        jTextFieldDbPassword.setDocument(dbPwDoc);

        // Two-column grid. Labels in column 0 have weightx 0 and no fill, while fields in column 1
        // have weightx 1 and horizontal fill, so extra width goes only to the inputs. Rows 0 to 5
        // follow the label order.
        pane.add(jLabelDbDriver, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        pane.add(jTextFieldDBDriver, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 10), 0, 0));
        pane.add(jLabelDbUrl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        pane.add(jTextFieldDbUrl, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 10), 0, 0));
        pane.add(jLabelPubDataTableName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        pane.add(jTextFieldPubDataTableName, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 10), 0, 0));

        pane.add(jLabelExternalRefTableName, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        pane.add(jTextFieldExternalRefTableName, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 10), 0, 0));

        pane.add(jLabelDbUser, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        pane.add(jTextFieldDbUser, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 10), 0, 0));
        pane.add(jLabelDBPassword, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        pane.add(jTextFieldDbPassword, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 10), 0, 0));

        setLayout(new GridBagLayout());

        // The bordered pane fills the width, and its weighty of 1 with NORTHWEST anchoring keeps
        // it at the top of the page instead of centred vertically.
        add(pane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(25, 15, 55, 25), 0, 0));

    }

    /**
     * 
     * 初始化界面数据
     */
    private void initData() {
        parseData();
    }

    /**
     * 
     * 解析数据到界面输入框 <br>
     */
    private void parseData() {

        BrokerDbConn db = PbuConfigManager.getInstance().getPubDataDbConnection();
        // With no connection configured, the fields keep their current contents (empty on first
        // build), and the error is only logged.
        if (db == null) {
            log.error("PubDataDbConnection is null");
            return;
        }
        jTextFieldDBDriver.setText(db.getJdbcDriver());
        // Tooltips repeat the driver and URL text, so long values can be read on hover even when
        // the field is narrower than the text.
        jTextFieldDBDriver.setToolTipText(jTextFieldDBDriver.getText());
        jTextFieldDbUrl.setText(db.getJdbcUrl());
        jTextFieldDbUrl.setToolTipText(jTextFieldDbUrl.getText());
        jTextFieldDbUser.setText(db.getUsername());
        jTextFieldPubDataTableName.setText(db.getPubDataTable());
        jTextFieldExternalRefTableName.setText(db.getExternalRefDataTable());
        jTextFieldDbPassword.setText(db.getPassword());
    }

    /**
     * @see sse.ngts.common.plugin.config.IConfig#getChildren()
     */
    @Override
    public List<IConfig> getChildren() {
        // This page has no child pages, and it returns null rather than an empty list.
        return null;
    }

    /*
     * （非 Javadoc） * @see
     * sse.ngts.common.plugin.config.IConfig#getComponent()
     */
    @Override
    public Component getComponent() {
        return this;
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#getName()
     */
    @Override
    public String getName() {
        return "公共数据配置";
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

        // Checks run in a fixed order and stop at the first failure, which shows a message and
        // moves focus to that field. The external reference table and the password are not
        // required.
        if (!ValidityUtil.isValid(jTextFieldDBDriver.getText())) {
            JOptionPane.showMessageDialog(this, "公共数据配置的数据库驱动不能为空");
            jTextFieldDBDriver.requestFocus();
            return false;
        }

        if (!ValidityUtil.isValid(jTextFieldDbUrl.getText())) {
            JOptionPane.showMessageDialog(this, "公共数据配置的数据库URL不能为空");
            jTextFieldDbUrl.requestFocus();
            return false;
        }

        if (!ValidityUtil.isValid(jTextFieldDbUser.getText())) {
            JOptionPane.showMessageDialog(this, "公共数据配置的数据库用户名不能为空");
            jTextFieldDbUser.requestFocus();
            return false;
        }

        if (!ValidityUtil.isValid(jTextFieldPubDataTableName.getText())) {
            JOptionPane.showMessageDialog(this, "公共数据表配置的表名不能为空");
            this.jTextFieldPubDataTableName.requestFocus();
            return false;
        }
        BrokerDbConn db = PbuConfigManager.getInstance().getPubDataDbConnection();
        // If no connection exists yet, a new one is created and registered with the manager before
        // filling it, so the values below are not lost.
        if (db == null) {
            db = new BrokerDbConn();
            PbuConfigManager.getInstance().setPubDataDbConnection(db);
        }
        // The password must be set on the shared connection before updatePubdataPassword() runs,
        // because that method reads it back from this same object.
        db.setPassword(new String(jTextFieldDbPassword.getPassword())); // 数据库密码
        db.setUsername(jTextFieldDbUser.getText()); // 数据库用户名
        db.setJdbcDriver(jTextFieldDBDriver.getText()); // 数据库驱动程序
        db.setJdbcUrl(jTextFieldDbUrl.getText());
        // Only the two table names are trimmed; the driver, URL and user are stored exactly as
        // typed.
        db.setPubDataTable(
                jTextFieldPubDataTableName.getText() != null ? jTextFieldPubDataTableName.getText().trim() : null);
        db.setExternalRefDataTable(jTextFieldExternalRefTableName.getText() != null
                ? jTextFieldExternalRefTableName.getText().trim() : null);
        // Non-password settings are saved first, so if the password save below fails the table
        // settings are already stored while false is returned.
        PbuConfigManager.getInstance().updateAndSavePubTableCfg();
        try {
            PasswordConfiguration.getInstance().updatePubdataPassword();
        } catch (IOException e) {
            log.error(e, e);
            JOptionPane.showMessageDialog(this, "保存公共数据库密码出现错误:" + e.getMessage());
            return false;
        }
        return true;
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#handleCancel()
     */
    @Override
    public void handleCancel() {
        // Cancel simply reloads the stored values, dropping any edits not yet applied.
        handleDefault();

    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#handleDefault()
     */
    @Override
    public void handleDefault() {
        parseData();
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#handleOk()
     */
    @Override
    public boolean handleOk() {
        // OK runs the same validation and save as Apply, so a validation failure keeps the dialog
        // from accepting.
        return handleApply();
    }

    /*
     * （非 Javadoc） * @see sse.ngts.common.plugin.config.IConfig#refresh()
     */
    @Override
    public void refresh() {
        parseData();

    }
}
