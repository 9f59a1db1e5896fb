/*
 * Modal message box with an information icon, an OK button and a toggle that shows or hides a
 * scrollable, read-only detail text. All three constructors end in init, which puts the message
 * and buttons at the top and the detail pane, hidden at first, in the centre. The dialog is
 * neither packed nor sized here, so it has no size until a caller packs or sizes it.
 */
package sse.ngts.common.plugin.view.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * 模态提示框：显示一条信息，按“详细信息”按钮展开或收起详细内容（如异常堆栈）。
 */
public class JDetailsDialog extends JDialog {

    private static final long serialVersionUID = 8207358254920472946L;

    /**
     * Preferred height of the detail pane, and the amount the dialog grows or shrinks on each
     * toggle so that the top part keeps its size.
     */
    private static final int DETAIL_HEIGHT = 250;

    private JScrollPane detailPane;

    public JDetailsDialog(String title, String message, String detail) {
        // The cast picks the Frame constructor; a bare null would match both the Frame and the
        // Dialog overloads and would not compile.
        this((Frame) null, title, message, detail);
    }

    public JDetailsDialog(Frame owner, String title, String message, String detail) {
        super(owner, title, true);
        init(message, detail);
    }

    public JDetailsDialog(Dialog owner, String title, String message, String detail) {
        super(owner, title, true);
        init(message, detail);
    }

    private void init(String message, String detail) {
        JLabel label = new JLabel(message, UIManager.getIcon("OptionPane.informationIcon"),
                JLabel.LEFT);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea detailArea = new JTextArea(detail);
        detailArea.setEditable(false);
        // The caret is placed at the start so a long detail, such as a stack trace, opens scrolled
        // to its first line.
        detailArea.setCaretPosition(0);
        detailPane = new JScrollPane(detailArea);
        detailPane.setPreferredSize(new Dimension(560, DETAIL_HEIGHT));
        detailPane.setVisible(false);

        final JButton detailButton = new JButton("详细信息>>");
        detailButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean show = !detailPane.isVisible();
                detailPane.setVisible(show);
                detailButton.setText(show ? "详细信息<<" : "详细信息>>");
                // Example: a dialog 400 high becomes 650 when the detail is shown and goes back to
                // 400 when it is hidden.
                setSize(getWidth(), getHeight() + (show ? DETAIL_HEIGHT : -DETAIL_HEIGHT));
                validate();
            }
        });
        JButton okButton = new JButton("确定");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(detailButton);

        JPanel top = new JPanel(new BorderLayout());
        top.add(label, BorderLayout.CENTER);
        top.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(detailPane, BorderLayout.CENTER);
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
}
