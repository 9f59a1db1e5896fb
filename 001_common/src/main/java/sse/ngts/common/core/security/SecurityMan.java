/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, under one key fixed in
 * the class. encrypt puts a fresh random 16-byte IV in front of the ciphertext and Base64-encodes
 * the whole. decrypt splits the decoded bytes the same way, so it reads only text made by encrypt.
 */
package sse.ngts.common.core.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 口令加解密. 密文是一行 Base64 文本(不含逗号), 由随机 IV 和 AES 密文组成, 密钥固定在程序中.
 */
public class SecurityMan {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    /**
     * A 16-byte key, so the cipher runs as AES-128.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec(new byte[] { 0x15, 0x2C, 0x4c, 0x73, 0x08,
            0x45, 0x0C, 0x26, 0x1D, 0x7E, 0x13, 0x5A, 0x3b, 0x07, 0x13, 0x0a }, "AES");

    private static final SecurityMan instance = new SecurityMan();

    private final SecureRandom random = new SecureRandom();

    private SecurityMan() {
    }

    public static SecurityMan getInstance() {
        return instance;
    }

    /**
     * @param plain 明文
     * @return 密文, 一行 Base64 文本
     */
    public String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on each call makes the same text encrypt differently each time.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // copyOf keeps the IV at the front and leaves room that arraycopy fills with the
        // ciphertext. Example: 5 UTF-8 bytes pad to 16, giving 32 bytes and 44 Base64 characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * @param text encrypt 产生的密文
     * @return 明文
     */
    public String decrypt(String text) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes are the IV. Text of a wrong key or altered bytes usually fails the
        // padding check with a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
