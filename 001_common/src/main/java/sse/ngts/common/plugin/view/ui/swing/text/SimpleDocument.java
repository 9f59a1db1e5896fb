/*
 * Text document that drops any insertion whose added length would push the text past maxLength. A
 * negative maxLength, the default, turns the check off.
 */
package sse.ngts.common.plugin.view.ui.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 可限制最大长度的文本文档：使文本超过最大长度的输入被拒绝。
 */
public class SimpleDocument extends PlainDocument {

    private static final long serialVersionUID = -2353245936473120516L;

    /**
     * 最大长度，小于0时不限制
     */
    private int maxLength = -1;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // The whole string is dropped, not cut: with maxLength 64 and 60 characters present,
        // pasting 5 inserts nothing. A null string skips the check.
        if (str != null && maxLength >= 0 && getLength() + str.length() > maxLength) {
            return;
        }
        super.insertString(offs, str, a);
    }
}
