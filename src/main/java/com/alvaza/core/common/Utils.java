package com.alvaza.core.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, package, file and date helpers shared by the bridges and the HTTP calls.
 */
public class Utils {

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The line number, or "" when there is none or READ_PHONE_STATE is not granted.
     */
    public static String getPhoneNumber(Context context) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number != null ? number : "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The IMEI, or "" when the platform does not hand it to this app.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei != null ? imei : "";
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getTelecomOperation(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    public static boolean isInstalledPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 0 for plain text or null, 1 for a JSON object, 2 for a JSON array.
     */
    public static int isJSONValid(String text) {
        if (text == null) return 0;
        try {
            new JSONObject(text);
            return 1;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return 2;
            } catch (JSONException e1) {
                return 0;
            }
        }
    }

    /**
     * Opens this app's details screen in the system settings.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * "yyyy-MM-dd"; getCurrentTime starts with the same text.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * True when the file exists and is not empty.
     */
    public static boolean getFileSize(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    public static void onRemoveFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
