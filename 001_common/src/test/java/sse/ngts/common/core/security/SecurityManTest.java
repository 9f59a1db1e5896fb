/*
 * Checks that SecurityMan encrypts a text holding a comma, a space and Chinese characters into one
 * line with no comma and without the plain text, and decrypts it back exactly.
 */
package sse.ngts.common.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SecurityManTest {

    @Test
    public void encryptedTextIsOneLineWithoutCommasAndDecryptsToPlainText() throws Exception {
        String plain = "pass,word 口令";
        String text = SecurityMan.getInstance().encrypt(plain);

        assertFalse(text.contains(plain));
        assertFalse(text.contains(",") || text.contains("\n") || text.contains("\r"));
        assertEquals(plain, SecurityMan.getInstance().decrypt(text));
    }
}
