/*
 * Computes lowercase hex MD5 digests of strings and the SHA1 fingerprint of this app's signing
 * certificate. getAppSignatrueSHA1 goes through getSingInfo, which takes the package's signatures
 * from getSignatures and hashes the first with getSignatureString. Any exception on that path ends
 * in an empty string.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

    public static final String SHA1 = "SHA1";

    public static String md5(String content) {
        // Null or empty input returns an empty string rather than a digest.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(content.getBytes("UTF-8"));
            byte[] text = digest.digest();
            String strMD5 = "";
            for (byte b : text) {
                // 0xFF & b maps a negative byte into 0 to 255, so -1 becomes ff; a lone hex digit
                // is padded, so 0x0A becomes 0a and the result is always 32 characters.
                String tmpStr = Integer.toHexString(0xFF & b);
                if (tmpStr.length() == 1) tmpStr = "0" + tmpStr;
                strMD5 += tmpStr;
            }
            return strMD5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @desc 使用UTF-8编码 生成md5
     */
    public static String md5UTF8(String content) {
        // Same output as md5; the UTF-8 bytes are hashed in one digest call instead of update plus
        // digest.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] text = digest.digest(content.getBytes("UTF-8"));
            String strMD5 = "";
            for (byte b : text) {
                String tmpStr = Integer.toHexString(0xFF & b);
                if (tmpStr.length() == 1) tmpStr = "0" + tmpStr;
                strMD5 += tmpStr;
            }
            return strMD5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String md5Unicode(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Java's Unicode charset name is an alias of UTF-16, which writes a byte-order mark
            // before big-endian code units, so this digest differs from md5 for the same text.
            byte[] text = digest.digest(content.getBytes("Unicode"));
            String strMD5 = "";
            for (byte b : text) {
                String tmpStr = Integer.toHexString(0xFF & b);
                if (tmpStr.length() == 1) tmpStr = "0" + tmpStr;
                strMD5 += tmpStr;
            }
            return strMD5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppSignatrueSHA1() {
        try {
            return getSingInfo(UnityPlayer.currentActivity.getApplicationContext(),
                    UnityPlayer.currentActivity.getPackageName(), SHA1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSingInfo(Context context, String pkgName, String mode) {
        // Only the first signature is hashed, and only when mode is SHA1; any other mode or an
        // empty array gives null, and a null array from getSignatures makes this loop throw.
        for (Signature sig : getSignatures(context, pkgName)) {
            if (SHA1.equals(mode)) {
                return getSignatureString(sig, SHA1);
            }
        }
        return null;
    }

    public static Signature[] getSignatures(Context context, String pkgName) {
        try {
            // A NameNotFoundException is logged and null is returned.
            return context.getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSignatureString(Signature sig, String hashName) {
        byte[] signatureBytes = sig.toByteArray();
        // Returned unchanged when the named algorithm is unavailable.
        String result = "error!";
        try {
            MessageDigest algorithm = MessageDigest.getInstance(hashName);
            if (algorithm != null) {
                byte[] fingerprint = algorithm.digest(signatureBytes);
                StringBuilder sb = new StringBuilder();
                for (byte aFingerprint : fingerprint) {
                    // OR-ing 0x100 forces three hex digits and substring(1, 3) keeps the last two:
                    // byte 0x0A gives 10a, then 0a; SHA1's 20 bytes yield 40 lowercase characters
                    // without separators.
                    sb.append((Integer.toHexString((aFingerprint & 0xFF) | 0x100)).substring(1, 3));
                }
                result = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
