/*
 * Decrypts stored values with AES-GCM, using a key read from a system property. Any input that
 * fails to decrypt is passed back unchanged.
 */
package kd.tsc.tsrbd.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PermissionServiceUtils {
    /**
     * 密钥的配置项：AES密钥（16、24或32字节）
     */
    public static final String KEY_SETTING = "tsc.encrypt.key";

    /**
     * 解密加密存储的数据：Base64(12字节IV + AES/GCM密文)。不是这种密文时原样返回。
     */
    public static String decryptData(String text) {
        try {
            byte[] data = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] key = System.getProperty(KEY_SETTING).getBytes(StandardCharsets.UTF_8);
            // The first 12 bytes of the decoded input are the IV and the tag is 128 bits, so a
            // 40-byte input yields 12 bytes of plain text.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (Exception notCipherText) {
            // Bad Base64, a missing key setting, a wrong key length or a tag mismatch all land
            // here.
            return text;
        }
    }
}
