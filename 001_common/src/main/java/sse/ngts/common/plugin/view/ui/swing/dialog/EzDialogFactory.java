/*
 * Static helpers that build a dialog, centre it on the screen and show it. Details dialogs are
 * sized to their content with pack, while every exception dialog gets a fixed 580 by 180 size.
 * Each exception dialog takes its detail text from convertExceptionToString, which renders the
 * full stack trace. createSimpleDialog shows a JSimpleInfoDialog only while its static showedUp
 * flag is false.
 */
package sse.ngts.common.plugin.view.ui.swing.dialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JDialog;

public class EzDialogFactory {

    /**
     * With no owner the dialog has no parent window, and setLocationRelativeTo(null) centres it on
     * the screen.
     */
    public static void createDetailsDialog(String title,
            String message,
            String detailMessage) {
        final JDialog dialog = new JDetailsDialog(title, message,
                detailMessage);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public static void createDetailsDialog(final Frame frame, String title,
            String message,
            String detailMessage) {
        final JDialog dialog = new JDetailsDialog(frame, title, message,
                detailMessage);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public static void createSimpleDialog(final Frame frame, String title,
            String msg, Dialog.ModalityType modalityType) {
        // The flag is set before the dialog is shown, so later calls do nothing until something
        // sets showedUp back to false, whatever their title or message.
        if (!JSimpleInfoDialog.showedUp) {
            JSimpleInfoDialog.showedUp = true;
            final JDialog dialog = new JSimpleInfoDialog(frame, title, msg);
            dialog.pack();
            // The modality type is applied before setVisible, because a change made while the
            // dialog is already showing only takes effect once it is hidden and shown again.
            dialog.setModalityType(modalityType);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    }

    public static void createDetailsDialog(Dialog dialog, String title,
            String message,
            String detailMessage) {
        final JDialog dlg = new JDetailsDialog(dialog, title, message,
                detailMessage);
        dlg.pack();
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    public static void createExceptionDialog(Exception e) {
        // Uses a fixed title and message, and the stack trace becomes the detail text.
        final JDialog dialog = new JDetailsDialog("异常",
                "系统发生异常信息， 点击< 详细信息 >按钮查看详细日志。 并与供应商联系 ",
                convertExceptionToString(e));
        // A fixed size is used instead of pack, so long detail text does not stretch the initial
        // window.
        dialog.setSize(new Dimension(580, 180));
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public static void createExceptionDialog(final Frame frame, Exception e) {
        final JDialog dialog = new JDetailsDialog(frame, "异常",
                "系统发生异常信息， 点击< 详细信息 >按钮查看详细日志。 并与供应商联系 ",
                convertExceptionToString(e));
        dialog.setSize(new Dimension(580, 180));
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public static void createExceptionDialog(final Dialog dialog, Exception e) {
        final JDialog dlg = new JDetailsDialog(dialog, "异常",
                "系统发生异常信息， 点击< 详细信息 >按钮查看详细日志。 并与供应商联系 ",
                convertExceptionToString(e));
        dlg.setSize(new Dimension(580, 180));
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    public static void createExceptionDialog(String title, String message,
            Exception e) {
        // Passing null as a typed Frame picks the Frame constructor of JDetailsDialog; an untyped
        // null would make the call ambiguous between the Frame and Dialog overloads.
        final Frame frame = null;
        final JDialog dialog = new JDetailsDialog(frame, title, message,
                convertExceptionToString(e));
        dialog.setSize(new Dimension(580, 180));
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public static void createExceptionDialog(String title, String message,
            String exceptionString) {
        final Frame frame = null;
        final JDialog dlg =
                new JDetailsDialog(frame, title, message, exceptionString);
        dlg.setSize(new Dimension(580, 180));
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    public static void createExceptionDialog(final Frame frame, String title,
            String message, Exception e) {
        final JDialog dialog = new JDetailsDialog(frame, title, message,
                convertExceptionToString(e));
        dialog.setSize(new Dimension(580, 180));
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public static void createExceptionDialog(final Dialog dialog, String title,
            String message, Exception e) {
        final JDialog dlg = new JDetailsDialog(dialog, title, message,
                convertExceptionToString(e));
        dlg.setSize(new Dimension(580, 180));
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
    }

    /**
     * The trace is written to an in-memory stream and then decoded with the platform default
     * charset, which matches the default encoding of the PrintStream that wrote it.
     */
    private static String convertExceptionToString(Exception e) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            e.printStackTrace(new PrintStream(out));

        } catch (final Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return new String(out.toByteArray());
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private EzDialogFactory() {
    }
}
