/*
 * Encrypts and decrypts text with DES in CBC mode using PKCS5 padding, and wraps the ciphertext in
 * Base64. The constructor builds the key and IV from strings passed through the native decrept
 * method in "native-lib". getEnc runs text bytes through getEncCode and then Base64, and getDec
 * reverses this through getDesCode. Any failure returns "" rather than throwing.
 */
package com.dallania.sdkbridge.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CreptUtil
{
    private AlgorithmParameterSpec iv = null;//加密算法的参数接口，IvParameterSpec是它的一个实现
    private Key key = null;

    static
    {
        // Runs once when the class is initialised, before any constructor can call the native
        // decrept.
        System.loadLibrary("native-lib");
    }

    public CreptUtil()
    {
        try
        {
            String mode = decrept("\u0011(55(#","PASSWORD");
            byte[] iv = mode.getBytes("UTF-8");// 设置向量


            String base = decrept("1\"8ku|","PASSWORD");
            byte[] keyStr = base.getBytes("UTF-8");
            // DES needs an 8-byte key: bytes past the string's length stay zero, and a string
            // longer than 8 bytes overruns the array and lands in the catch below.
            byte[] encodeKey = new byte[8];
            for(int i=0;i<keyStr.length;i++)
            {
                encodeKey[i]=keyStr[i];
            }

            // Fills the 8-byte IV the same way as the key, zero-padded up to 8 bytes.
            byte[] encodeIv = new byte[8];
            for (int i = 0; i < iv.length; i++)
            {
                encodeIv[i] = iv[i];
            }
            DESKeySpec dks = new DESKeySpec(encodeKey);
            // 设置向量
            this.iv= new IvParameterSpec(encodeIv);

            // 创建一个密匙工厂，然后用它把DESKeySpec转换成
            // 一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key= keyFactory.generateSecret(dks);
        }
        catch (Exception e)
        {
            // After any failure here, key or iv stays null, so every later getEnc or getDec
            // returns "".
            e.printStackTrace();
        }

    }

    public String getDec(String enc)
    {
        try
        {
            // If decryption fails, getDesCode returns null, and the String constructor then
            // throws, which is caught below so the result is "".
            byte[] desConde=getDesCode(Base64.decode(enc.getBytes(), Base64.DEFAULT));
            return new String(desConde,"UTF8");
        }
        catch (Exception e)
        {

        }
        finally
        {

        }
        return "";
    }

    public String getEnc(String oriStr)
    {
        try
        {
            // Base64.DEFAULT inserts line breaks, including one at the end, and a null from
            // getEncCode makes encodeToString throw, which is caught so the result is "".
            return Base64.encodeToString(getEncCode(oriStr.getBytes()), Base64.DEFAULT);
        }
        catch (Exception e)
        {

        }
        finally
        {

        }
        return "";
    }
    /**
     * 将数据加密
     * @return
     */
    private byte[] getEncCode(byte[] oriStr)
    {
        try
        {
            byte[] encryptedData = null;
            try
            {
                // A new Cipher is created on each call, so no cipher state carries over between
                // messages.
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");// 创建密码器
                cipher.init(Cipher.ENCRYPT_MODE, this.key, iv);// 用密匙初始化Cipher对象
                encryptedData = cipher.doFinal(oriStr);// 现在，获取数据并加密
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returns null if the cipher failed, after printing the stack trace.
            return encryptedData;
        }
        catch (Exception e)
        {

        }
        finally
        {

        }
        return null;
    }
    /**
     * 将数据解密
     * @return
     */
    private byte[] getDesCode(byte[] enc)
    {
        try
        {
            byte[] desencData = null;
            try
            {
                Cipher cipherd = Cipher.getInstance("DES/CBC/PKCS5Padding");// 创建密码器
                cipherd.init(Cipher.DECRYPT_MODE, this.key, this.iv);
                desencData = cipherd.doFinal(enc);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returns null if the cipher failed, for example on a wrong padding or a wrong key.
            return desencData;
        }
        catch (Exception e)
        {

        }
        finally
        {

        }
        return null;
    }

    public native String decrept(byte[] str_,int len_,byte[] pwd_,int pwdLen);

    /**
     * Passes both strings as UTF-8 bytes along with their lengths to the native overload, and
     * returns "" only if UTF-8 encoding is unavailable.
     */
    public String decrept(String str, String pwd)
    {
        try
        {
            byte[] byte_str = str.getBytes("UTF-8");
            byte[] byte_pwd = pwd.getBytes("UTF-8");

            return decrept(byte_str,byte_str.length,byte_pwd,byte_pwd.length);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
       return "";

    }

}
