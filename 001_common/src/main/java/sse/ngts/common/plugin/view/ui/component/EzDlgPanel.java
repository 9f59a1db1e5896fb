/*
 * Base panel for dialog contents; subclasses use the protected songTi field, a plain 12-point 宋体
 * font.
 */
package sse.ngts.common.plugin.view.ui.component;

import java.awt.Font;

import javax.swing.JPanel;

/**
 * 对话框内容面板的基类，提供宋体字体。
 */
public class EzDlgPanel extends JPanel {

    private static final long serialVersionUID = 3190514738526384122L;

    /**
     * 宋体
     */
    protected Font songTi = new Font("宋体", Font.PLAIN, 12);
}
