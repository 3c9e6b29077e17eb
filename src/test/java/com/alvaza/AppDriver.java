package com.alvaza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.standin.BackendServer;
import com.alvaza.ui.AppActivity;
import com.alvaza.ui.InitWhiteLabelActivity;
import com.alvaza.ui.LoginActivity;
import com.alvaza.ui.MainActivity;
import com.alvaza.ui.R;
import com.alvaza.ui.common.PackageHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a user and Android do: starts screens from the intents the app sends, types
 * into fields, presses buttons, hands results back, and calls bridges as a page does. The backend
 * stand-in runs in-process on a free loopback port.
 */
public class AppDriver {
    public final BackendServer backend;
    public final Application app;
    /** The MainActivity of the last sign-in and the intent it started the home page with. */
    public MainActivity main;
    public Intent appIntent;
    private int mCallbackCount = 0;

    public AppDriver() throws Exception {
        // The app's singletons outlive a test in the shared sandbox: each test starts afresh
        // (the application itself is made anew for each test).
        ReflectionHelpers.setStaticField(AppConfig.class, "mInstance", null);
        AppData.getInstance();
        AppData.provisioningReset();
        AppData.loginReset();
        ReflectionHelpers.setStaticField(PackageHelper.class, "mActvieClass", new HashMap<String, Class<?>>());
        // FileProvider keeps the storage roots it found; each test has new ones.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new HashMap<>());
        backend = new BackendServer(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void stop() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (background threads keep working). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the activity starts, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        idleUntil("a screen started by " + activity.getClass().getSimpleName(), () -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void returnResult(Activity from, Activity to, Intent started) {
        idleUntil(from.getClass().getSimpleName() + " finishing", from::isFinishing);
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public static void pauseAndResume(Activity activity) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return dialog;
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * The launcher as Android starts it; the server address goes into the settings dialog it
     * shows. Returns the next screen's intent (MainActivity) once the white label is stored.
     */
    public Intent launch() {
        InitWhiteLabelActivity launcher = Robolectric.buildActivity(InitWhiteLabelActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Dialog settings = dialog();
        type(settings.getWindow().getDecorView(), R.id.setting_input, backend.getBaseURL() + "/");
        settings.findViewById(R.id.confirm_ok).performClick();
        return nextStarted(launcher);
    }

    /** MainActivity from its intent, signed in through LoginActivity; returns the home screen. */
    public AppActivity signIn(Intent mainIntent, String account, String password) {
        main = start(MainActivity.class, mainIntent);
        return signIn(account, password);
    }

    /** Signs in on the sign-in screen that MainActivity starts next; returns the home screen. */
    public AppActivity signIn(String account, String password) {
        Intent loginIntent = nextStarted(main);
        LoginActivity login = start(LoginActivity.class, loginIntent);
        type(login.getWindow().getDecorView(), R.id.edit_id, account);
        type(login.getWindow().getDecorView(), R.id.edit_password, password);
        login.findViewById(R.id.signin).performClick();
        returnResult(login, main, loginIntent);
        appIntent = nextStarted(main);
        return start(AppActivity.class, appIntent);
    }

    /** The app from its launcher to the signed-in home page of user1. */
    public AppActivity home() {
        return signIn(launch(), "user1", "pass1234");
    }

    public static WebView webView(Activity activity) {
        return (WebView) ((AppActivity) activity).mClientEngine.getWebView();
    }

    /**
     * A page's call: jsToNative(name, message) on the object the engine gave the WebView as
     * "Bridge", with a callback of its own. Returns that callback's answer.
     */
    public JSONObject call(Activity activity, String name, JSONObject message) throws Exception {
        String callback = send(activity, name, message);
        return answer(activity, callback);
    }

    /** Sends the call and returns the callback name it answers to. */
    public String send(Activity activity, String name, JSONObject message) throws Exception {
        String callback = "cb" + (++mCallbackCount);
        message.put("callback", callback);
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("Bridge");
        Method jsToNative = bridge.getClass().getMethod("jsToNative", String.class, String.class);
        jsToNative.setAccessible(true);
        jsToNative.invoke(bridge, name, message.toString());
        return callback;
    }

    /** Waits for the page's callback to be called and returns what it was given, as JSON. */
    public static JSONObject answer(Activity activity, String callback) throws Exception {
        return new JSONObject(answerText(activity, callback));
    }

    /** Waits for the page's callback to be called and returns what it was given. */
    public static String answerText(Activity activity, String callback) {
        String prefix = "javascript:" + callback + "('";
        idleUntil("the answer to " + callback, () -> {
            String url = shadowOf(webView(activity)).getLastLoadedUrl();
            return url != null && url.startsWith(prefix);
        });
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        return url.substring(prefix.length(), url.length() - 2)
                .replace("\\'", "'").replace("\\n", "\n").replace("\\r", "\r").replace("\\\\", "\\");
    }
}
