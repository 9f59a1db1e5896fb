/*
 * Modal dialog that wraps a caller's content panel with an OK button, a Cancel button or both, and
 * hands every button press to a JEzDialogInterface. perform closes the dialog only when the
 * handler returns true, so the handler can reject input and keep the dialog open. The close box
 * takes the same path as Cancel. The constructor packs the dialog but does not position it;
 * centerDialog does that.
 */
package sse.ngts.common.plugin.view.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 模态对话框：中间为内容面板，下方为按钮。按钮由buttons的位决定（OK=2，CANCEL=8，10即两者都有）。
 * 按钮按下时调用JEzDialogInterface.perform(按钮编号)，返回true则关闭对话框。关闭窗口等同于取消。
 */
public class JEzDialog extends JDialog {

    private static final long serialVersionUID = -4932166419402512766L;

    /**
     * 确定按钮
     */
    public static final int OK = 2;

    /**
     * 取消按钮
     */
    public static final int CANCEL = 8;

    private JEzDialogInterface handler;

    private Map<Integer, JButton> buttons = new HashMap<Integer, JButton>();

    /**
     * @param owner 父窗口
     * @param panel 内容面板
     * @param handler 按钮的处理者
     * @param buttons 按钮编号的或，如 OK | CANCEL
     * @param title 标题
     */
    public JEzDialog(Frame owner, Component panel, JEzDialogInterface handler, int buttons,
            String title) {
        super(owner, title, true);
        this.handler = handler;

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Flags are tested bit by bit: 10 sets both bits (2 and 8), 2 gives OK only, and a value
        // with neither bit, such as 0, gives a dialog with no buttons.
        if ((buttons & OK) != 0) {
            JButton okButton = createButton("确定", OK);
            buttonPanel.add(okButton);
            getRootPane().setDefaultButton(okButton);
        }
        if ((buttons & CANCEL) != 0) {
            buttonPanel.add(createButton("取消", CANCEL));
        }

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Closing does nothing on its own; the listener sends CANCEL to the handler, which decides
        // whether the window goes away.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                perform(CANCEL);
            }
        });
        pack();
    }

    private JButton createButton(String text, final int id) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                perform(id);
            }
        });
        // Stored by button id so that getButtonInstance can return, for example, the OK button for
        // a caller to disable.
        buttons.put(id, button);
        return button;
    }

    private void perform(int id) {
        if (handler.perform(id)) {
            dispose();
        }
    }

    /**
     * @param id 按钮编号
     * @return 该按钮，对话框没有该按钮时为null
     */
    public JButton getButtonInstance(int id) {
        return buttons.get(id);
    }

    /**
     * 使对话框居中于父窗口（无父窗口时居中于屏幕）
     */
    public void centerDialog() {
        setLocationRelativeTo(getOwner());
    }
}
