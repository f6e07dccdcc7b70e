/*
 * Encrypts and decrypts UTF-8 text with AES through javax.crypto and carries the ciphertext as
 * Base64. Encryption throws on errors, while decryption returns null for any failure.
 */
package cn.jalvira.utils.aes;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节（16/24/32 字节），
 * 密文以 Base64（标准字母表、带填充、不换行）文本传输，明文按 UTF-8 编码。
 */
public class AesUtil {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 加密
     *
     * @param content 明文
     * @param key     密钥
     * @return Base64 密文
     */
    public static String aesEncrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // A key whose UTF-8 bytes are not 16, 24 or 32 long makes init throw, and aesEncrypt
        // passes that exception to the caller.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), ALGORITHM));
        byte[] bytes = cipher.doFinal(content.getBytes(UTF8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 解密
     *
     * @param content Base64 密文
     * @param key     密钥
     * @return 明文；密文为空、不是 Base64 或与密钥不符时返回 null
     */
    public static String aesDecrypt(String content, String key) {
        if (content == null || content.length() == 0 || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), ALGORITHM));
            // DEFAULT decoding also accepts line breaks, so the NO_WRAP output of aesEncrypt
            // decodes here unchanged.
            byte[] bytes = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(bytes, UTF8);
        } catch (Exception e) {
            // A wrong key usually fails the padding check and ends here, as do bad Base64 and
            // key-length errors.
            System.out.println("aesDecrypt: " + e.toString());
            return null;
        }
    }
}
