/*
 * Static helpers read stored user data, hash text, describe the device and decode DES text.
 * getUserId and getTotalCoins read two separate private preference files. getDeviceInfo builds one
 * key=value string joined by "||", and caches the Android id in DeviceIds.androidId on first use
 * so later calls skip the settings lookup. md5 and decryptDes work on their string arguments
 * alone.
 */
package app.example;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class AppUtils {

    static SharedPreferences userDetailsPrefs;

    /*** Get user id from shared preference.*/
    public static String getUserId(Context context) {
        // The shared static field is reassigned on every call, and an absent id gives the empty
        // string.
        userDetailsPrefs = context.getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
        return userDetailsPrefs.getString("UserId", "");
    }

    /*** Get total coins of the user from shared preference.*/
    public static int getTotalCoins(Context context) {
        SharedPreferences profDetails = context.getSharedPreferences("TotelCoinStore", Context.MODE_PRIVATE);
        String coins = profDetails.getString("TotelCoinStore_value", "");
        // An empty or absent value counts as zero; otherwise the stored text is parsed, e.g. "150"
        // gives 150, and non-numeric text throws NumberFormatException.
        int totalCoinsCount = !coins.equals("") ? Integer.parseInt(profDetails.getString("TotelCoinStore_value", "")) : 0;
        return totalCoinsCount;
    }

    /*** Generate MD5 string.*/
    public static String md5(String input) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            // Signum 1 keeps the digest positive, but toString drops leading zero digits, so a
            // digest starting with byte 0x0a yields only 31 hex characters.
            result = new BigInteger(1, md.digest()).toString(16); //hexadecimal.
            // Left-pads with zeros to the full 32 hex characters, e.g. the 31-character result
            // above gains one "0".
            while (result.length() < 32) { //40 if SHA-1 otherwise 32 for MD5.
                result = "0" + result;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The result is null only if the MD5 algorithm is unavailable.
        return result;
    }

    public static String getDeviceInfo(Context context, boolean IS_PRODUCTION) {
        // Settings.Secure is queried only while the cache is empty, and later calls reuse the
        // stored id.
        if (DeviceIds.androidId.equals(""))
            DeviceIds.androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        String device_type = "android"; // Hard coded Android
        String device_name = Build.MANUFACTURER; // Device Name
        String device_model = Build.MODEL; // device Model
        String serialnumber = Build.SERIAL; //serial number
        String imei;

        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.getMessage();
            // A fixed fallback is used when the telephony lookup throws, so the string still gets
            // an imei value.
            imei = "3481156846581195";
        }
        String app_version = "2.4.4";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup throws, the default version assigned above stays.
            app_version = pInfo.versionName;
        } catch (Exception e) {
        }

        // The output has the form
        // device_type=android||device_name=X||device_model=Y||imei=...||serial_number=...||app_version=...||udid=...
        // Null or empty name, model, serial and version become "unknown", while imei and udid are
        // appended as they are.
        StringBuilder strb = new StringBuilder();
        strb.append("device_type=");
        strb.append(device_type);
        strb.append("||device_name=");
        strb.append(device_name == null || device_name.equals("") ? "unknown" : device_name);
        strb.append("||device_model=");
        strb.append(device_model == null || device_model.equals("") ? "unknown" : device_model);
        strb.append("||imei=");
        strb.append(imei);
        strb.append("||serial_number=");
        strb.append(serialnumber == null || serialnumber.equals("") ? "unknown" : serialnumber);
        strb.append("||app_version=");
        strb.append(app_version == null || app_version.equals("") ? "unknown" : app_version);
        strb.append("||udid=");
        strb.append(DeviceIds.androidId);

        return strb.toString();
    }


    /*** Checks whether a service of the given class is running.*/
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, and the first one
        // whose component class name equals serviceClass's name ends the scan with true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.wtf("isMyServiceRunning?", "trueVK");
                return true;
            }
        }
        return false;
    }

    //DES decryption, returns the input unchanged if decryption fails
    public static String decryptDes(String key, String encryptedString) {
        String decryptedString = encryptedString;
        try {
            // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws for a shorter key;
            // that error and any other is swallowed below, so the caller gets the input back.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF8"));
            SecretKeyFactory skeyFactory = null;
            SecretKey skey = null;
            skeyFactory = SecretKeyFactory.getInstance("DES");
            skey = skeyFactory.generateSecret(keySpec);
            byte[] decrypt_encryptedString = Base64.decode(encryptedString, Base64.DEFAULT);
            // Plain "DES" leaves the mode and padding to the provider's defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            byte[] decryptedText = cipher.doFinal(decrypt_encryptedString);
            // The bytes are turned into text with the platform default charset.
            decryptedString = new String(decryptedText);
        } catch (Exception ex) {
        }
        return decryptedString;
    }

}
