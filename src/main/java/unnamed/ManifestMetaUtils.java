/*
 * Reads facts about the app's own package, each with an empty or zero fallback: the version code,
 * manifest meta-data and the ANDROID_ID setting. It also decrypts Base64 AES text.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ManifestMetaUtils {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the lookup of the app's own package fails.
            return 0;
        }
    }

    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing meta-data bundle and a missing key both give an empty string; other
            // values, such as integers, come back through toString.
            Object value = meta == null ? null : meta.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The setting can be null, so callers get an empty string instead.
        return id == null ? "" : id;
    }

    /** AES/ECB/PKCS5Padding with MD5(key) as the AES key; data is Base64 (the server's line token scheme). */
    public static String decrypt(String data, String key) throws GeneralSecurityException {
        // An MD5 digest is 16 bytes long, so the cipher runs as AES-128.
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        // Malformed Base64 throws IllegalArgumentException, and a wrong key or corrupt data
        // normally fails the padding check with a GeneralSecurityException.
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
