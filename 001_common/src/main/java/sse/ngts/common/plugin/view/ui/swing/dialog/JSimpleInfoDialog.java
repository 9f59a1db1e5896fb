/*
 * A small dialog that shows one message as a centred label with wide empty margins. It is
 * non-modal and not resizable. Its public static showedUp flag lets
 * EzDialogFactory.createSimpleDialog show at most one such dialog until the flag is reset.
 */
package sse.ngts.common.plugin.view.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JSimpleInfoDialog extends JDialog {
    private static final long serialVersionUID = -232730869824081390L;
    private String message;
    /**
     * Set by EzDialogFactory.createSimpleDialog, not by this class.
     */
    public static boolean showedUp = false;

    public JSimpleInfoDialog(String title, String message)
            throws HeadlessException {
        // The cast picks the Frame constructor of JDialog, so the dialog has no owner.
        super((Frame) null, title);
        this.message = message;
        init();
    }

    public JSimpleInfoDialog(Frame frame, String title, String message)
            throws HeadlessException {
        super(frame, title);
        this.message = message;
        init();
    }

    public JSimpleInfoDialog(Dialog owner, String title, String message)
            throws HeadlessException {
        super(owner, title);
        this.message = message;
        init();
    }

    private void init() {
        // Non-modal is only the starting state; createSimpleDialog later sets the modality type it
        // is given.
        setModal(false);
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        final JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 40, 40, 40));
        final JLabel label = new JLabel(message, SwingConstants.LEFT);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label, BorderLayout.CENTER);
        getContentPane().add(panel);
    }

}
