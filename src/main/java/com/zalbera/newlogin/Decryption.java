/*
 * Decrypts Base64-encoded AES ciphertext into text, returning the literal string ERROR on any
 * failure instead of throwing, so callers test validity by comparing against that string. The
 * AESCBC overloads use the password bytes directly as the key, with an explicit IV and PKCS5
 * padding, and default the output charset to UTF-8. AES instead derives a 128-bit key from a
 * KeyGenerator seeded with the password. Both paths share decodeBuffer for the Base64 step.
 */
package com.zalbera.newlogin;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Decryption {
    /*
    解密
     */

    public static String AES(String password,String content) {
        return AES_Symmetric_Decryption(password, content);
    }

    public static String AESCBC(String password,String content,String iv){
        return AES_128_CBC(password,content,iv,"UTF-8");
    }

    public static String AESCBC(String password,String content,String iv,String charset){
        return AES_128_CBC(password,content,iv,charset);
    }

    private static String AES_Symmetric_Decryption(String password,String content) {
        try {
            //生成密钥生成器，类型是AES
            KeyGenerator keygen = KeyGenerator.getInstance("AES");
            //设置种子密钥
            SecureRandom random = new SecureRandom(password.getBytes());
            keygen.init(128, random);
            //生成密钥
            byte[] raw = keygen.generateKey().getEncoded();
            // raw holds 16 bytes, because the generator was initialised for 128 bits.
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
            //根据指定算法AES自成密码器
            Cipher cipher = Cipher.getInstance("AES");
            //初始化密码器为解密模式，第二个参数为使用的KEY
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            // A wrong key usually shows up here as a padding failure, which the catch turns into
            // ERROR.
            byte[] outcome = cipher.doFinal(decodeBuffer(content));

            return new String(outcome, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
            return "ERROR";
        }
    }

    private static String AES_128_CBC(String password, String content,String iv,String charset){
        try{
            // AES accepts only 16, 24 or 32 key bytes; any other password length makes init throw,
            // and ERROR is returned. For example, a 16-character password gives AES-128.
            byte[] keyByte = password.getBytes("ASCII");

            SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV must be exactly 16 bytes, otherwise init throws; every caller in this
            // document passes a 16-character string.
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE,keySpec,ivSpec);

            // The padding check rejects most wrong keys, so ERROR doubles as the invalid-key
            // signal for Login and the activities.
            byte[] outcome = cipher.doFinal(decodeBuffer(content));
            return new String(outcome,charset);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "ERROR";
    }

    private static byte[] decodeBuffer(String s){
        return Base64.decode(s,Base64.DEFAULT);
    }

}
