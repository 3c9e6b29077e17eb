package com.alvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.KeyEvent;

import com.alvaza.core.AppConfig;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.ui.AppActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The bridges of KempBridgeList, each called as a page calls it on the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreBridgesTest {
    private AppDriver driver;
    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = driver.home();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private JSONObject call(String name, String message) throws Exception {
        return driver.call(app, name, new JSONObject(message));
    }

    private Intent started() {
        return AppDriver.nextStarted(app);
    }

    @Test
    public void legacyNameAndUnknownName() throws Exception {
        assertEquals("http://127.0.0.1", call("homeURL", "{}").getJSONObject("result").getString("homeURL").substring(0, 16));
        JSONObject unknown = call("kemp.no.such", "{}");
        assertEquals(-1, unknown.getInt("resultCode"));
        assertEquals("Bridge not found", unknown.getString("result"));
    }

    @Test
    public void browserOpen() throws Exception {
        driver.send(app, "kemp.browser.open", new JSONObject("{\"url\":\"http://example.org/a\"}"));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/a", intent.getDataString());
    }

    @Test
    public void backKeyReachesThePage() throws Exception {
        String callback = driver.send(app, "kemp.listener.backPressed", new JSONObject());
        assertEquals(0, AppDriver.answer(app, callback).getInt("resultCode"));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, AppDriver.answer(app, callback).getInt("backPressed"));
        assertFalse(app.isFinishing());
    }

    @Test
    public void deviceInfo() throws Exception {
        JSONObject info = call("kemp.info.device", "{}").getJSONObject("result");
        assertEquals("Android", info.getString("OS"));
        assertEquals("user1", info.getString("UserID"));
        assertEquals(android.os.Build.MODEL, info.getString("Model"));
    }

    @Test
    public void orientation() throws Exception {
        driver.send(app, "kemp.setting.orientation", new JSONObject("{\"orientation\":\"landscape\"}"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
    }

    @Test
    public void appOpen() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new ActivityInfo();
            activityInfo.packageName = "com.example.other";
            activityInfo.name = "com.example.other.Main";
        }});
        driver.send(app, "kemp.app.open", new JSONObject("{\"packageName\":\"com.example.other\"}"));
        assertEquals("com.example.other", started().getPackage());

        JSONObject missing = call("kemp.app.open", "{\"packageName\":\"com.example.missing\"}");
        assertEquals(-2, missing.getInt("resultCode"));
    }

    @Test
    public void finish() throws Exception {
        driver.send(app, "kemp.container.finish", new JSONObject());
        assertTrue(app.isFinishing());
    }

    @Test
    public void myAppsOfTheSignedInUser() throws Exception {
        JSONArray apps = call("kemp.info.myApps", "{}").getJSONArray("result");
        assertEquals(2, apps.length());
        assertEquals("Demo", apps.getJSONObject(0).getString("NAME"));
    }

    @Test
    public void userModel() throws Exception {
        assertEquals("Minsu Kim", call("kemp.info.userModel.get", "{}").getJSONObject("result").getString("name"));
        assertEquals("red", call("kemp.info.userModel.set", "{\"key\":\"color\",\"value\":\"red\"}").getJSONObject("result").getString("color"));
        assertEquals("blue", call("kemp.info.userModel.edit", "{\"key\":\"color\",\"value\":\"blue\"}").getJSONObject("result").getString("color"));
        assertFalse(call("kemp.info.userModel.delete", "{\"key\":\"color\"}").getJSONObject("result").has("color"));
        assertEquals("UserModel is cleared", call("kemp.info.userModel.clear", "{\"clear\":true}").getString("result"));
        assertEquals("Usermodel is empty", call("kemp.info.userModel.get", "{}").getString("result"));
    }

    @Test
    public void homeUrlAndSiteInfo() throws Exception {
        assertEquals(driver.backend.getBaseURL() + "//sites/alvaza/demo/web/index.html",
                call("kemp.info.homeUrl", "{}").getJSONObject("result").getString("homeURL"));
        JSONObject site = call("kemp.info.siteInfo", "{}").getJSONObject("result");
        assertEquals("alvaza", site.getString("company"));
        assertEquals("demo", site.getString("project"));
    }

    @Test
    public void sharedPreferenceSavesAndLoadsTextObjectsAndArrays() throws Exception {
        call("kemp.data.sharedPreference.get", "{\"type\":0,\"key\":\"t\",\"value\":\"plain\"}");
        call("kemp.data.sharedPreference.get", "{\"type\":0,\"key\":\"o\",\"value\":\"{\\\"a\\\":1}\"}");
        call("kemp.data.sharedPreference.get", "{\"type\":0,\"key\":\"l\",\"value\":\"[1,2]\"}");
        assertEquals("plain", call("kemp.data.sharedPreference.get", "{\"type\":1,\"key\":\"t\"}").getString("value"));
        assertEquals(1, call("kemp.data.sharedPreference.get", "{\"type\":1,\"key\":\"o\"}").getJSONObject("value").getInt("a"));
        assertEquals(2, call("kemp.data.sharedPreference.get", "{\"type\":1,\"key\":\"l\"}").getJSONArray("value").length());
        assertEquals(2, call("kemp.data.sharedPreference.get", "{\"type\":1}").getInt("resultCode"));
    }

    @Test
    public void language() throws Exception {
        driver.send(app, "kemp.setting.language.set", new JSONObject("{\"language\":\"ko\"}"));
        assertEquals("ko", call("kemp.setting.language.get", "{}").getString("result"));
    }

    @Test
    public void gpsPermissionAndLocation() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(0, call("kemp.gps.permission", "{}").getInt("resultCode"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject location = call("kemp.gps.location", "{}");
        assertEquals(37.5, location.getDouble("latitude"), 0);
        assertEquals(127.0, location.getDouble("longitude"), 0);
    }

    @Test
    public void cryptoRoundTrip() throws Exception {
        String cipher = call("kemp.crypto.encrypt", "{\"data\":\"secret text\"}").getJSONObject("result").getString("data");
        assertNotEquals("secret text", cipher);
        assertEquals("secret text", driver.call(app, "kemp.crypto.decrypt", new JSONObject().put("data", cipher))
                .getJSONObject("result").getString("data"));
    }

    @Test
    public void installedPackages() throws Exception {
        assertEquals(0, call("kemp.app.isInstall", "{\"packageName\":\"com.alvaza.container\"}").getInt("resultCode"));
        String callback = driver.send(app, "kemp.app.install", new JSONObject("{\"packageName\":\"com.example.other\",\"playStoreUrl\":\"market://details?id=com.example.other\"}"));
        assertEquals("market://details?id=com.example.other", started().getDataString());
        AppDriver.pauseAndResume(app);
        assertEquals(-1, AppDriver.answer(app, callback).getInt("resultCode"));
    }

    @Test
    public void lifeCycleReachesThePage() throws Exception {
        String callback = driver.send(app, "kemp.listener.lifeCycle", new JSONObject());
        AppDriver.answer(app, callback);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
        assertEquals(2, AppDriver.answer(app, callback).getInt("resultCode"));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
        assertEquals(1, AppDriver.answer(app, callback).getInt("resultCode"));
    }

    @Test
    public void pushRegisterGetsAnAuthKey() throws Exception {
        JSONObject answer = call("kemp.push.register", "{\"userID\":\"user1\"}");
        String authKey = answer.getString("authKey");
        assertEquals("user1", driver.backend.getDevice(authKey).userID);
        assertEquals(authKey, AppConfig.getInstance(app).getAuthKey());
    }

    @Test
    public void badgeSetAndGet() throws Exception {
        assertEquals(5, call("kemp.push.badge.set", "{\"badge\":5}").getInt("result"));
        assertEquals(5, call("kemp.push.badge.get", "{}").getInt("result"));
        assertEquals(5, SharedPreferenceHelper.getSharedPreferenceInt(app, "badge", 0));
    }

    @Test
    public void notificationPermission() throws Exception {
        assertEquals(0, call("kemp.push.permission", "{}").getInt("resultCode"));
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(1, call("kemp.push.permission", "{}").getInt("resultCode"));
    }

    @Test
    public void systemScreens() throws Exception {
        driver.send(app, "kemp.system.settings.app.open", new JSONObject());
        Intent settings = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        driver.send(app, "kemp.system.alarm.open", new JSONObject());
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void toast() throws Exception {
        driver.send(app, "kemp.container.toast.show", new JSONObject("{\"msg\":\"hello\",\"time\":1}"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, call("kemp.container.toast.show", "{}").getInt("resultCode"));
    }

    @Test
    public void databaseMadeFilledReadCountedDropped() throws Exception {
        assertEquals(0, call("kemp.data.db.open", "{\"database\":\"t.db\"}").getInt("resultCode"));
        assertEquals(0, call("kemp.data.db.exeStatement", "{\"database\":\"t.db\",\"statement\":\"CREATE TABLE t(n INTEGER, s TEXT)\"}").getInt("resultCode"));
        call("kemp.data.db.exeStatements", "{\"database\":\"t.db\",\"statements\":[\"INSERT INTO t VALUES(1,'a')\",\"INSERT INTO t VALUES(2,'b')\"]}");
        JSONArray rows = call("kemp.data.db.exeSelect", "{\"database\":\"t.db\",\"statement\":\"SELECT * FROM t ORDER BY n\"}").getJSONArray("result");
        assertEquals("b", rows.getJSONObject(1).getString("s"));
        assertEquals("2", call("kemp.data.db.exeCount", "{\"database\":\"t.db\",\"statement\":\"SELECT COUNT(*) FROM t\"}").getString("result"));
        call("kemp.data.db.drop", "{\"database\":\"t.db\"}");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "t.db").exists());
    }

    @Test
    public void databaseThatDoesNotExistAnswersOnce() throws Exception {
        JSONObject answer = call("kemp.data.db.exeCount", "{\"database\":\"none.db\",\"statement\":\"SELECT 1\"}");
        assertEquals(-1, answer.getInt("resultCode"));
    }

    @Test
    public void brightness() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        assertEquals(100, call("kemp.setting.brightness.get", "{}").getInt("brightness"));
        driver.send(app, "kemp.setting.brightness.set", new JSONObject("{\"brightness\":\"40\",\"isDefault\":false}"));
        AppDriver.idleUntil("the brightness", () -> Math.abs(app.getWindow().getAttributes().screenBrightness - 0.4f) < 0.001);
    }

    @Test
    public void vibrate() throws Exception {
        driver.send(app, "kemp.container.vibrate", new JSONObject());
        assertArrayEquals(new long[]{0, 1000, 500, 1000, 500, 1000},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void missingPermissionIsDenied() throws Exception {
        shadowOf(app.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        String callback = driver.send(app, "kemp.gps.location", new JSONObject());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("permission denied", AppDriver.answerText(app, callback));
    }
}
