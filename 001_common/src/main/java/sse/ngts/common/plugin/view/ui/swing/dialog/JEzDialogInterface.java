package sse.ngts.common.plugin.view.ui.swing.dialog;

/**
 * JEzDialog按钮的处理者。
 */
public interface JEzDialogInterface {

    /**
     * 按钮被按下时调用
     * 
     * @param nResourceID 按钮编号，如JEzDialog.OK、JEzDialog.CANCEL
     * @return true时关闭对话框
     */
    boolean perform(int nResourceID);
}
