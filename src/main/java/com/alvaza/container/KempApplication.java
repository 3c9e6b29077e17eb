package com.alvaza.container;

import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.Log;

import com.alvaza.core.AppData;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.ui.common.PackageHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;

/**
 * Installs the crash-logging handler on process start; the handler chains to whatever handler was
 * in place before it.
 */
public class KempApplication extends MultiDexApplication {

    private static final String TAG = "KempApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // Package settings come from BuildConfig and are applied in onCreate, which runs before
        // any activity is created.
        PackageHelper.setUseMenu(true);
        PackageHelper.setPackageNames(BuildConfig.PACKAGE_ARRAY);
        PackageHelper.setServerAddress(BuildConfig.SERVER_ADDRESS);
        // The cryptograph key and IV are made at random once per install and kept in the app's
        // private preferences: 48 characters, the first 32 the AES-256 key, the last 16 the IV.
        String cryptograph = SharedPreferenceHelper.getSharedPreferenceString(this, "CK", null);
        if (cryptograph == null) {
            byte[] random = new byte[36];
            new SecureRandom().nextBytes(random);
            cryptograph = Base64.encodeToString(random, Base64.NO_WRAP);
            SharedPreferenceHelper.setSharedPreferenceString(this, "CK", cryptograph);
        }
        AppData.getInstance().setCryptograph(cryptograph.substring(0, 32), cryptograph.substring(32).getBytes());

        // Log the crash, then hand it on to the previously installed handler
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // String.valueOf turns a null message into the text "null".
                Log.d(TAG, String.valueOf(ex.getMessage()));
                StringWriter sWriter = new StringWriter();
                PrintWriter pWriter = new PrintWriter(sWriter);
                ex.printStackTrace(pWriter);
                pWriter.close();
                Log.d(TAG, sWriter.toString());
                defaultExceptionHandler.uncaughtException(thread, ex);
            }
        });
    }

    Thread.UncaughtExceptionHandler defaultExceptionHandler;

}
