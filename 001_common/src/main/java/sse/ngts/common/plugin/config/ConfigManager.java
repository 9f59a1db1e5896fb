/*
 * Singleton that collects configuration pages under a hidden root and shows them in a modal
 * dialog. add appends top-level pages. showConfigDialog copies the page tree into Swing tree nodes
 * that hold the pages as user objects, refreshes every page, and swaps the selected page's
 * component into the right pane. The four buttons act only on the selected page, not on every
 * page.
 */
package sse.ngts.common.plugin.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 配置服务: 插件把自己的配置页加到这里, 参数设置对话框把它们显示为一棵树.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    /**
     * The root's list is the only store of added pages. It keeps them in the order added and does
     * not check for duplicates.
     */
    private final RootConfig root = new RootConfig();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * 增加一个顶层配置页.
     */
    public void add(IConfig config) {
        // The tree is built when the dialog opens, so a page added while a dialog is open does not
        // appear in it.
        root.children.add(config);
    }

    /**
     * @return 根配置, 其子页是所有加入的配置页
     */
    public IConfig getRootConfig() {
        // The root itself is returned, so its child list is the live list of added pages.
        return root;
    }

    /**
     * 显示模态的参数设置对话框: 左侧是配置页树, 右侧是选中的页. 按钮作用于选中的页.
     */
    public void showConfigDialog(Frame owner) {
        // Modal, so setVisible at the end blocks until the dialog is disposed.
        final JDialog dialog = new JDialog(owner, "参数设置", true);

        final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root);
        // Copies the whole page tree once, so a page that changes its children later is not shown
        // in this dialog.
        addNodes(rootNode, root);
        final JTree tree = new JTree(rootNode);
        // With the root hidden, the top-level pages are the first rows.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new ConfigTreeCellRenderer());
        // getRowCount grows as rows expand, so the loop also reaches the nested rows and opens the
        // full tree.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }

        final JPanel pagePanel = new JPanel(new BorderLayout());
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // The old page is removed first. revalidate and repaint are needed for Swing to
                // lay out and draw the swap.
                pagePanel.removeAll();
                IConfig page = getSelectedPage(tree);
                // A page with no component leaves the right pane empty.
                if (page != null && page.getComponent() != null) {
                    pagePanel.add(page.getComponent(), BorderLayout.CENTER);
                }
                pagePanel.revalidate();
                pagePanel.repaint();
            }
        });

        JButton okButton = new JButton("确定");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                IConfig page = getSelectedPage(tree);
                // With nothing selected, OK just closes. Otherwise the dialog stays open while
                // handleOk returns false, so a page can refuse its input.
                if (page == null || page.handleOk()) {
                    dialog.dispose();
                }
            }
        });
        JButton applyButton = new JButton("应用");
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                IConfig page = getSelectedPage(tree);
                if (page != null) {
                    // The result of handleApply is ignored here.
                    page.handleApply();
                }
            }
        });
        JButton cancelButton = new JButton("取消");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                IConfig page = getSelectedPage(tree);
                // Only the selected page is told to cancel, and the dialog closes either way.
                if (page != null) {
                    page.handleCancel();
                }
                dialog.dispose();
            }
        });
        JButton defaultButton = new JButton("默认值");
        defaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                IConfig page = getSelectedPage(tree);
                if (page != null) {
                    // The page restores its defaults but nothing is applied until Apply or OK.
                    page.handleDefault();
                }
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(defaultButton);

        JScrollPane treePane = new JScrollPane(tree);
        treePane.setPreferredSize(new Dimension(180, 400));
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePane, pagePanel);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(splitPane, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Pages show the stored values each time the dialog opens; edits left unapplied last time
        // are dropped.
        refreshPages(root);
        // Row 0 is the first top-level page because the root is hidden. Selecting it fires the
        // listener, which fills the right pane.
        tree.setSelectionRow(0);
        // Closing with the window button disposes the dialog without calling handleCancel on any
        // page.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(760, 520);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /**
     * Depth-first and in list order, so the tree rows follow the order of the children lists. Null
     * children mark a leaf.
     */
    private void addNodes(DefaultMutableTreeNode node, IConfig config) {
        List<IConfig> children = config.getChildren();
        if (children == null) {
            return;
        }
        for (IConfig child : children) {
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
            node.add(childNode);
            addNodes(childNode, child);
        }
    }

    /**
     * Refreshes every page below the root, parents before children. The root itself is skipped.
     */
    private void refreshPages(IConfig config) {
        List<IConfig> children = config.getChildren();
        if (children == null) {
            return;
        }
        for (IConfig child : children) {
            child.refresh();
            refreshPages(child);
        }
    }

    private IConfig getSelectedPage(JTree tree) {
        // Null when nothing is selected. Every node holds an IConfig, as addNodes builds them, so
        // the cast holds.
        Object node = tree.getLastSelectedPathComponent();
        if (node == null) {
            return null;
        }
        return (IConfig) ((DefaultMutableTreeNode) node).getUserObject();
    }

    /**
     * 树节点显示配置页的名称和图标.
     */
    private static class ConfigTreeCellRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass call sets the colours and the default folder or leaf icon for the
            // node's state. The text and icon are then replaced.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            IConfig config = (IConfig) ((DefaultMutableTreeNode) value).getUserObject();
            setText(config.getName());
            // A page with a null icon keeps the default icon.
            if (config.getIcon() != null) {
                setIcon(config.getIcon());
            }
            return this;
        }
    }

    /**
     * 根配置, 只持有加入的配置页.
     */
    private static class RootConfig implements IConfig {
        /**
         * Mutable list that ConfigManager.add appends to directly.
         */
        private final List<IConfig> children = new ArrayList<IConfig>();

        @Override
        public List<IConfig> getChildren() {
            return children;
        }

        @Override
        public Component getComponent() {
            return null;
        }

        @Override
        public String getName() {
            return "参数设置";
        }

        @Override
        public Icon getIcon() {
            return null;
        }

        /**
         * The root has no page of its own, so each handler does nothing and reports success.
         */
        @Override
        public boolean handleApply() {
            return true;
        }

        @Override
        public void handleCancel() {
        }

        @Override
        public void handleDefault() {
        }

        @Override
        public boolean handleOk() {
            return true;
        }

        @Override
        public void refresh() {
        }
    }
}
