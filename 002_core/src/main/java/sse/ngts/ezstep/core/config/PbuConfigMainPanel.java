/*
 * Top-level page of the trader (PBU) configuration tree. When built, it creates one PbuConfigPanel
 * for each PbuConfig held by PbuConfigManager, fills it with that config's data, and exposes these
 * panels as its children. The panel itself has no fields of its own, so its apply and OK handlers
 * always succeed and its cancel, default and refresh handlers do nothing.
 */
package sse.ngts.ezstep.core.config;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import sse.ngts.common.plugin.config.IConfig;
import sse.ngts.ezstep.core.model.PbuConfig;

/**
 *
 * 说明：交易员参数配置主界面 <br>
 */
public class PbuConfigMainPanel extends JPanel implements IConfig {

    private static final long serialVersionUID = 4488830809210814593L;

    /**
     * Filled once by init(). getChildren() returns this same list, not a copy.
     */
    LinkedList<IConfig> children = new LinkedList<IConfig>();

    /**
     * 构造函数
     */
    public PbuConfigMainPanel() {

        initComponents();

        init();

    }

    private void init() {
        setName("交易员配置");
        // Children are built only at construction, so PBUs added to the manager later do not
        // appear until a new panel is made.
        for (PbuConfig pbuConfig : PbuConfigManager.getInstance().getAllPbuConfigs()) {
            PbuConfigPanel panel = new PbuConfigPanel(pbuConfig.getName());
            panel.parseData(pbuConfig);
            this.children.add(panel);
        }
    }

    @Override
    public List<IConfig> getChildren() {
        return this.children;
    }

    public Component getComponent() {

        return this;
    }

    public Icon getIcon() {

        return null;

    }

    public boolean handleApply() {

        return true;
    }

    public void handleCancel() {

    }

    public void handleDefault() {

    }

    public boolean handleOk() {

        return true;

    }

    public void refresh() {

    }

    private void initComponents() {

    }

}
