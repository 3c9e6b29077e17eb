/*
 * Robolectric tests that start the home activity through AppDriver, call bridges by name with JSON
 * messages and check both the answers and the platform effects: started intents, toasts, shadow
 * state, files and databases. driver and app are made fresh in setUp and stopped in tearDown.
 * Bridges that answer later are reached through send, which returns a callback name; the test then
 * triggers the event and reads the answer with AppDriver.answer. Several tests clear static
 * singletons or register content providers first, and the SoundEffects shadow counts played
 * sounds.
 */
package com.alvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alvaza.core.hybrid.bridges.bluetooth.BEACON.Beacon;
import com.alvaza.core.hybrid.bridges.gpsService.GpsService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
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
@org.robolectric.annotation.Config(shadows = SoundEffects.class)
public class CoreBridgesTest {
    /**
     * Drives the app for one test; its backend field supplies the server base URL and the devices
     * registered with it.
     */
    private AppDriver driver;
    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Every test starts from the activity that home() returns; tearDown stops the driver after
        // each test.
        app = driver.home();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Sends the bridge message and returns the answer as JSON, for bridges whose answer the test
     * reads straight away.
     */
    private JSONObject call(String name, String message) throws Exception {
        return driver.call(app, name, new JSONObject(message));
    }

    /**
     * Used right after a send whose bridge is expected to start an activity, to get that intent.
     */
    private Intent started() {
        return AppDriver.nextStarted(app);
    }

    @Test
    public void legacyNameAndUnknownName() throws Exception {
        // The older name homeURL must still resolve; only the first 16 characters, the scheme and
        // loopback host, are compared, so the port and path stay free.
        assertEquals("http://127.0.0.1", call("homeURL", "{}").getJSONObject("result").getString("homeURL").substring(0, 16));
        // An unregistered bridge name answers resultCode -1 with a plain text result instead of
        // failing the call.
        JSONObject unknown = call("kemp.no.such", "{}");
        assertEquals(-1, unknown.getInt("resultCode"));
        assertEquals("Bridge not found", unknown.getString("result"));
    }

    @Test
    public void browserOpen() throws Exception {
        // The answer is not read here; the effect checked is an ACTION_VIEW intent carrying the
        // page's url as its data.
        driver.send(app, "kemp.browser.open", new JSONObject("{\"url\":\"http://example.org/a\"}"));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/a", intent.getDataString());
    }

    @Test
    public void backKeyReachesThePage() throws Exception {
        // Registers the page for back presses; the first answer on this callback acknowledges the
        // registration with resultCode 0.
        String callback = driver.send(app, "kemp.listener.backPressed", new JSONObject());
        assertEquals(0, AppDriver.answer(app, callback).getInt("resultCode"));
        // Once a page listens, Back is forwarded to it instead of finishing the activity, and the
        // next answer on the same callback carries backPressed 0.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, AppDriver.answer(app, callback).getInt("backPressed"));
        assertFalse(app.isFinishing());
        // Keys other than Back are not consumed, so dispatchKeyEvent returns false for volume up.
        assertFalse(app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void deviceInfo() throws Exception {
        JSONObject info = call("kemp.info.device", "{}").getJSONObject("result");
        assertEquals("Android", info.getString("OS"));
        assertEquals("user1", info.getString("UserID"));
        // Model must equal Build.MODEL as Robolectric reports it, and UserID the user the driver
        // set up.
        assertEquals(android.os.Build.MODEL, info.getString("Model"));
    }

    @Test
    public void orientation() throws Exception {
        driver.send(app, "kemp.setting.orientation", new JSONObject("{\"orientation\":\"landscape\"}"));
        // The text landscape maps to SCREEN_ORIENTATION_LANDSCAPE on the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
    }

    @Test
    public void appOpen() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installs the package and gives it a MAIN/LAUNCHER activity, so a launch intent for it
        // resolves; installed alone, it would have nothing to launch.
        shadowOf(app.getPackageManager()).installPackage(other);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new ActivityInfo();
            activityInfo.packageName = "com.example.other";
            activityInfo.name = "com.example.other.Main";
        }});
        driver.send(app, "kemp.app.open", new JSONObject("{\"packageName\":\"com.example.other\"}"));
        assertEquals("com.example.other", started().getPackage());

        // A package that is not installed answers resultCode -2 rather than -1.
        JSONObject missing = call("kemp.app.open", "{\"packageName\":\"com.example.missing\"}");
        assertEquals(-2, missing.getInt("resultCode"));
    }

    @Test
    public void finish() throws Exception {
        driver.send(app, "kemp.container.finish", new JSONObject());
        // isFinishing turns true as soon as the bridge calls finish, without running the rest of
        // the lifecycle.
        assertTrue(app.isFinishing());
    }

    @Test
    public void myAppsOfTheSignedInUser() throws Exception {
        // The test expects two apps for the signed-in user, and the first is named Demo.
        JSONArray apps = call("kemp.info.myApps", "{}").getJSONArray("result");
        assertEquals(2, apps.length());
        assertEquals("Demo", apps.getJSONObject(0).getString("NAME"));
    }

    @Test
    public void userModel() throws Exception {
        // Walks the model through get, set, edit, delete and clear; set, edit and delete answer
        // the whole model, so the changed key is read from result.
        assertEquals("Minsu Kim", call("kemp.info.userModel.get", "{}").getJSONObject("result").getString("name"));
        assertEquals("red", call("kemp.info.userModel.set", "{\"key\":\"color\",\"value\":\"red\"}").getJSONObject("result").getString("color"));
        assertEquals("blue", call("kemp.info.userModel.edit", "{\"key\":\"color\",\"value\":\"blue\"}").getJSONObject("result").getString("color"));
        assertFalse(call("kemp.info.userModel.delete", "{\"key\":\"color\"}").getJSONObject("result").has("color"));
        // After clear, get and delete each answer their own empty-model text, and both texts are
        // matched exactly, so changing either string breaks this test.
        assertEquals("UserModel is cleared", call("kemp.info.userModel.clear", "{\"clear\":true}").getString("result"));
        assertEquals("Usermodel is empty", call("kemp.info.userModel.get", "{}").getString("result"));
        assertEquals("UserModel is empty", call("kemp.info.userModel.delete", "{\"key\":\"color\"}").getString("result"));
    }

    @Test
    public void homeUrlAndSiteInfo() throws Exception {
        // The home URL is the backend base URL followed by
        // //sites/<company>/<project>/web/index.html, double slash included.
        assertEquals(driver.backend.getBaseURL() + "//sites/alvaza/demo/web/index.html",
                call("kemp.info.homeUrl", "{}").getJSONObject("result").getString("homeURL"));
        JSONObject site = call("kemp.info.siteInfo", "{}").getJSONObject("result");
        assertEquals("alvaza", site.getString("company"));
        assertEquals("demo", site.getString("project"));
    }

    @Test
    public void sharedPreferenceSavesAndLoadsTextObjectsAndArrays() throws Exception {
        // type 0 saves and type 1 loads, both under the name sharedPreference.get; the value is
        // saved as text.
        call("kemp.data.sharedPreference.get", "{\"type\":0,\"key\":\"t\",\"value\":\"plain\"}");
        call("kemp.data.sharedPreference.get", "{\"type\":0,\"key\":\"o\",\"value\":\"{\\\"a\\\":1}\"}");
        call("kemp.data.sharedPreference.get", "{\"type\":0,\"key\":\"l\",\"value\":\"[1,2]\"}");
        // On load, text that parses as a JSON object or array comes back as that type under value,
        // and other text comes back as a string.
        assertEquals("plain", call("kemp.data.sharedPreference.get", "{\"type\":1,\"key\":\"t\"}").getString("value"));
        assertEquals(1, call("kemp.data.sharedPreference.get", "{\"type\":1,\"key\":\"o\"}").getJSONObject("value").getInt("a"));
        assertEquals(2, call("kemp.data.sharedPreference.get", "{\"type\":1,\"key\":\"l\"}").getJSONArray("value").length());
        // A load with no key answers resultCode 2.
        assertEquals(2, call("kemp.data.sharedPreference.get", "{\"type\":1}").getInt("resultCode"));
    }

    @Test
    public void language() throws Exception {
        driver.send(app, "kemp.setting.language.set", new JSONObject("{\"language\":\"ko\"}"));
        // The language set through send must be what get answers afterwards.
        assertEquals("ko", call("kemp.setting.language.get", "{}").getString("result"));
    }

    @Test
    public void gpsPermissionAndLocation() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the call, so the permission bridge finds GPS switched
        // on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(0, call("kemp.gps.permission", "{}").getInt("resultCode"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        // No live update is delivered, so the location answer must come from this last known fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject location = call("kemp.gps.location", "{}");
        assertEquals(37.5, location.getDouble("latitude"), 0);
        assertEquals(127.0, location.getDouble("longitude"), 0);
    }

    @Test
    public void cryptoRoundTrip() throws Exception {
        // encrypt must answer data that differs from the input and that decrypt turns back into
        // it.
        String cipher = call("kemp.crypto.encrypt", "{\"data\":\"secret text\"}").getJSONObject("result").getString("data");
        assertNotEquals("secret text", cipher);
        assertEquals("secret text", driver.call(app, "kemp.crypto.decrypt", new JSONObject().put("data", cipher))
                .getJSONObject("result").getString("data"));
        // The test expects the cipher to depend on state kept in the PREF preferences and rebuilt
        // by the Application's onCreate: after both are reset, the same text must encrypt
        // differently.
        app.getSharedPreferences("PREF", Context.MODE_PRIVATE).edit().clear().commit();
        app.getApplication().onCreate();
        assertNotEquals(cipher, call("kemp.crypto.encrypt", "{\"data\":\"secret text\"}").getJSONObject("result").getString("data"));
    }

    @Test
    public void installedPackages() throws Exception {
        // The app's own package counts as installed and answers 0.
        assertEquals(0, call("kemp.app.isInstall", "{\"packageName\":\"com.alvaza.container\"}").getInt("resultCode"));
        // For a missing package, install opens the given store URL and keeps the callback waiting.
        String callback = driver.send(app, "kemp.app.install", new JSONObject("{\"packageName\":\"com.example.other\",\"playStoreUrl\":\"market://details?id=com.example.other\"}"));
        assertEquals("market://details?id=com.example.other", started().getDataString());
        // Pausing and resuming stands for the user coming back from the store; the package is
        // still missing, so the waiting callback then gets -1.
        AppDriver.pauseAndResume(app);
        assertEquals(-1, AppDriver.answer(app, callback).getInt("resultCode"));
    }

    @Test
    public void lifeCycleReachesThePage() throws Exception {
        String callback = driver.send(app, "kemp.listener.lifeCycle", new JSONObject());
        // The first answer only acknowledges the registration and is read to get past it; pause
        // then answers 2 and resume answers 1 on the same callback.
        AppDriver.answer(app, callback);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(app);
        assertEquals(2, AppDriver.answer(app, callback).getInt("resultCode"));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
        assertEquals(1, AppDriver.answer(app, callback).getInt("resultCode"));
    }

    @Test
    public void pushRegisterGetsAnAuthKey() throws Exception {
        // The returned authKey must be one the backend recorded for user1, and AppConfig must keep
        // it as the app's auth key.
        JSONObject answer = call("kemp.push.register", "{\"userID\":\"user1\"}");
        String authKey = answer.getString("authKey");
        assertEquals("user1", driver.backend.getDevice(authKey).userID);
        assertEquals(authKey, AppConfig.getInstance(app).getAuthKey());
    }

    @Test
    public void badgeSetAndGet() throws Exception {
        // The badge count is echoed, read back and saved in shared preferences under the key
        // badge.
        assertEquals(5, call("kemp.push.badge.set", "{\"badge\":5}").getInt("result"));
        assertEquals(5, call("kemp.push.badge.get", "{}").getInt("result"));
        assertEquals(5, SharedPreferenceHelper.getSharedPreferenceInt(app, "badge", 0));
    }

    @Test
    public void notificationPermission() throws Exception {
        assertEquals(0, call("kemp.push.permission", "{}").getInt("resultCode"));
        // Notifications start enabled, so permission answers 0; disabling them on the shadow makes
        // it answer 1.
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(1, call("kemp.push.permission", "{}").getInt("resultCode"));
    }

    @Test
    public void systemScreens() throws Exception {
        driver.send(app, "kemp.system.settings.app.open", new JSONObject());
        // These intents are read from the Application's queue of started activities rather than
        // through started().
        Intent settings = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        driver.send(app, "kemp.system.alarm.open", new JSONObject());
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void toast() throws Exception {
        driver.send(app, "kemp.container.toast.show", new JSONObject("{\"msg\":\"hello\",\"time\":1}"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // A message without msg answers -1 and shows nothing, so the latest toast is still the
        // first one.
        assertEquals(-1, call("kemp.container.toast.show", "{}").getInt("resultCode"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void databaseMadeFilledReadCountedDropped() throws Exception {
        // Each db bridge names its database file; after drop, the file must be gone from external
        // storage.
        assertEquals(0, call("kemp.data.db.open", "{\"database\":\"t.db\"}").getInt("resultCode"));
        assertEquals(0, call("kemp.data.db.exeStatement", "{\"database\":\"t.db\",\"statement\":\"CREATE TABLE t(n INTEGER, s TEXT)\"}").getInt("resultCode"));
        call("kemp.data.db.exeStatements", "{\"database\":\"t.db\",\"statements\":[\"INSERT INTO t VALUES(1,'a')\",\"INSERT INTO t VALUES(2,'b')\"]}");
        JSONArray rows = call("kemp.data.db.exeSelect", "{\"database\":\"t.db\",\"statement\":\"SELECT * FROM t ORDER BY n\"}").getJSONArray("result");
        assertEquals("b", rows.getJSONObject(1).getString("s"));
        // exeCount answers the count as text, "2" for the two inserted rows.
        assertEquals("2", call("kemp.data.db.exeCount", "{\"database\":\"t.db\",\"statement\":\"SELECT COUNT(*) FROM t\"}").getString("result"));
        call("kemp.data.db.drop", "{\"database\":\"t.db\"}");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "t.db").exists());
    }

    @Test
    public void selectReadsLongsAndDoubles() throws Exception {
        call("kemp.data.db.open", "{\"database\":\"n.db\"}");
        call("kemp.data.db.exeStatement", "{\"database\":\"n.db\",\"statement\":\"CREATE TABLE t(ms INTEGER, r REAL, s TEXT)\"}");
        // 1765000000000 is far above the int limit of about 2.1e9, so it checks that INTEGER
        // columns are read as longs; 0.35 checks REAL columns and NULL checks empty cells.
        call("kemp.data.db.exeStatement", "{\"database\":\"n.db\",\"statement\":\"INSERT INTO t VALUES(1765000000000, 0.35, NULL)\"}");
        JSONObject row = call("kemp.data.db.exeSelect", "{\"database\":\"n.db\",\"statement\":\"SELECT * FROM t\"}").getJSONArray("result").getJSONObject(0);
        assertEquals(1765000000000L, row.getLong("ms"));
        // The REAL is compared as text, so it must be read as a double: read as a float, 0.35
        // would print as 0.3499999940395355.
        assertEquals("0.35", row.getString("r"));
        // A NULL cell must still appear as a key rather than being left out of the row.
        assertTrue(row.has("s"));
    }

    @Test
    public void databaseThatDoesNotExistAnswersOnce() throws Exception {
        // A database that was never opened makes the count answer resultCode -1.
        JSONObject answer = call("kemp.data.db.exeCount", "{\"database\":\"none.db\",\"statement\":\"SELECT 1\"}");
        assertEquals(-1, answer.getInt("resultCode"));
    }

    @Test
    public void brightness() throws Exception {
        // 255, the top of the system's 0 to 255 scale, reads as 100 on the page's 0 to 100 scale.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        assertEquals(100, call("kemp.setting.brightness.get", "{}").getInt("brightness"));
        driver.send(app, "kemp.setting.brightness.set", new JSONObject("{\"brightness\":\"40\",\"isDefault\":false}"));
        // 40 on the page's scale becomes window brightness 40 / 100 = 0.4; idleUntil keeps the
        // looper running until the window shows it, within 0.001.
        AppDriver.idleUntil("the brightness", () -> Math.abs(app.getWindow().getAttributes().screenBrightness - 0.4f) < 0.001);
    }

    @Test
    public void soundPlaysInNormalRingerModeOnly() throws Exception {
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // played is static on the SoundEffects shadow named in @Config, so it is reset before
        // counting.
        SoundEffects.played = 0;
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_NORMAL);
        driver.send(app, "kemp.container.sound", new JSONObject());
        assertEquals(1, SoundEffects.played);
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        // In silent ringer mode the bridge plays nothing, so the count stays at 1.
        driver.send(app, "kemp.container.sound", new JSONObject());
        assertEquals(1, SoundEffects.played);
    }

    @Test
    public void vibrate() throws Exception {
        driver.send(app, "kemp.container.vibrate", new JSONObject());
        // Pattern values alternate between wait and vibrate times in milliseconds: no initial
        // wait, then three 1000 ms pulses with 500 ms gaps between them.
        assertArrayEquals(new long[]{0, 1000, 500, 1000, 500, 1000},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void missingPermissionIsDenied() throws Exception {
        // With fine location denied the bridge has to request it; the test answers that request as
        // denied, reusing the request code the activity asked with.
        shadowOf(app.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        String callback = driver.send(app, "kemp.gps.location", new JSONObject());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("permission denied", AppDriver.answerText(app, callback));
    }
    @Test
    public void contactAddedIsFoundEditedDeleted() throws Exception {
        // Registers the in-memory ContactsProvider under the contacts authority so the contact
        // bridges have a provider to write to.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A tiny JPEG that is sent as the contact image in Base64.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String person = "{\"firstName\":\"Kim\",\"lastName\":\"Minsu\",\"mobileNumber\":\"010-1111\",\"workNumber\":\"02-111\","
                + "\"homeNumber\":\"031-111\",\"homeEmail\":\"kim@home.example\",\"workEmail\":\"kim@work.example\","
                + "\"image\":\"" + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}";
        assertEquals("0", call("kemp.contact.add", person).getString("resultCode"));
        JSONObject found = call("kemp.contact.getInfos", "{}").getJSONArray("result").getJSONObject(0);
        assertEquals("Kim Minsu", found.getString("fullname"));
        // The stored photo must still be JPEG bytes, and a JPEG stream starts with 0xFF 0xD8.
        try (InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(app.getContentResolver(),
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, found.getString("id")))) {
            assertEquals(0xFF, photo.read());
            assertEquals(0xD8, photo.read());
        }

        // The edit message is the add message plus contactId and a new first name, and the full
        // name afterwards must start with that name.
        JSONObject edit = new JSONObject(person).put("contactId", found.getString("id")).put("firstName", "Lee");
        assertEquals("0", driver.call(app, "kemp.contact.edit", edit).getString("resultCode"));
        assertTrue(call("kemp.contact.getInfos", "{}").getJSONArray("result").getJSONObject(0).getString("fullname").startsWith("Lee"));

        call("kemp.contact.delete", "{\"contactId\":\"" + found.getString("id") + "\"}");
        // After delete, getInfos answers an empty list.
        assertEquals(0, call("kemp.contact.getInfos", "{}").getJSONArray("result").length());
    }

    /**
     * Writes a 40x30 JPEG to the URI where a camera or cropper would have saved its image.
     */
    private static void writeJpeg(Context context, Uri uri) throws Exception {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void takePhotoCapturesCropsAndAnswersBase64() throws Exception {
        // Camera's static mInstance is cleared so that no instance from an earlier test is reused.
        ReflectionHelpers.setStaticField(com.alvaza.core.common.Camera.class, "mInstance", null);
        // Registers an activity for the CROP action on images so the bridge finds a cropper after
        // the capture.
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropper, crop);

        String callback = driver.send(app, "kemp.camera.takePhoto", new JSONObject());
        Intent capture = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names its output URI in EXTRA_OUTPUT; the photo is written there
        // before RESULT_OK is reported.
        writeJpeg(app, (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(app).receiveResult(capture, Activity.RESULT_OK, null);

        // After the capture the bridge starts the cropper, which writes to the URI in its output
        // extra.
        Intent cropping = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(cropper, cropping.getComponent());
        writeJpeg(app, (Uri) cropping.getParcelableExtra("output"));
        shadowOf(app).receiveResult(cropping, Activity.RESULT_OK, null);

        JSONObject answer = AppDriver.answer(app, callback);
        assertEquals(0, answer.getInt("resultCode"));
        // PHOTO holds the cropped image in Base64, and once decoded it starts with the JPEG marker
        // 0xFF 0xD8.
        byte[] photo = Base64.decode(answer.getString("PHOTO"), Base64.DEFAULT);
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);

        ReflectionHelpers.setStaticField(com.alvaza.core.common.Camera.class, "mInstance", null);
        // In video mode the bridge starts ACTION_VIDEO_CAPTURE, and after RESULT_OK with no data
        // it still moves on to the cropper.
        driver.send(app, "kemp.camera.takePhoto", new JSONObject().put("type", com.alvaza.core.common.Camera.CameraMask_Video));
        Intent video = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        shadowOf(app).receiveResult(video, Activity.RESULT_OK, null);
        assertEquals(cropper, shadowOf(app).getNextStartedActivityForResult().intent.getComponent());
    }

    @Test
    public void takePhotoFromGallery() throws Exception {
        ReflectionHelpers.setStaticField(com.alvaza.core.common.Camera.class, "mInstance", null);
        // MediaProvider is registered for the media authority, and its static sImage is pointed at
        // a JPEG written to app files before the pick.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.sImage = new File(app.getExternalFilesDir(null), "picked.jpg");
        writeJpeg(app, Uri.fromFile(MediaProvider.sImage));

        // type 2 picks from the gallery: the bridge starts a chooser, and the result hands back
        // the image content URI with id 1.
        String callback = driver.send(app, "kemp.camera.takePhoto", new JSONObject("{\"type\":2}"));
        Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        assertEquals(0, AppDriver.answer(app, callback).getInt("resultCode"));
        // Both reads on the callback must show resultCode 0 and a non-empty PHOTO.
        assertTrue(AppDriver.answer(app, callback).getString("PHOTO").length() > 0);
    }

    /**
     * Set by startGpsServiceAt so a test can send further commands to the service and destroy it.
     */
    private ServiceController<GpsService> gpsService;

    /** Starts the GPS service as the page does, with the GPS provider at the fix; returns the callback. */
    private String startGpsServiceAt(double latitude, double longitude) throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The bridge starts GpsService rather than doing the work itself, and Robolectric only
        // records that start, so the test builds the service from the recorded intent and runs
        // create and onStartCommand.
        String callback = driver.send(app, "kemp.gps.service.start", new JSONObject("{\"time\":1}"));
        Intent start = shadowOf(app.getApplication()).getNextStartedService();
        assertEquals(GpsService.Action_StartMonitor, start.getAction());
        gpsService = Robolectric.buildService(GpsService.class, start).create().startCommand(0, 1);
        return callback;
    }

    private int gpsRows() {
        // Counts the rows in the GPSDATA table of GPS_INFO.db in app files, opened read-only.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "GPS_INFO.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT latitude FROM GPSDATA", null)) {
            return rows.getCount();
        }
    }

    @Test
    public void gpsServiceStoresFixesAndAnswersTheFirst() throws Exception {
        // The first fix must answer the callback and be stored as exactly one row.
        JSONObject first = AppDriver.answer(app, startGpsServiceAt(35.1, 129.0));
        assertEquals(35.1, first.getDouble("latitude"), 0);
        assertEquals(1, gpsRows());
        // The service must run in the foreground with a notification on AppConfig.CHANNEL_ID that
        // has a small icon.
        android.app.Notification shown = shadowOf(gpsService.get()).getLastForegroundNotification();
        assertEquals(AppConfig.CHANNEL_ID, shown.getChannelId());
        assertNotNull(shown.getSmallIcon());
        // A second start command must not add another listener; exactly one stays registered.
        gpsService.startCommand(0, 2);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        // stop answers OK and sends Action_StopMonitor; the service the test built is then
        // destroyed by the test itself.
        assertEquals("OK", call("kemp.gps.service.stop", "{}").getString("result"));
        assertEquals(GpsService.Action_StopMonitor, shadowOf(app.getApplication()).getNextStartedService().getAction());
        gpsService.destroy();
    }

    @Test
    public void gpsServiceKeepsFixesSouthAndWest() throws Exception {
        // A fix south and west must keep its negative signs; -74.0060 reads back as -74.006.
        JSONObject first = AppDriver.answer(app, startGpsServiceAt(-33.8688, -74.0060));
        assertEquals(-74.006, first.getDouble("longitude"), 0);
        assertEquals(1, gpsRows());
        gpsService.destroy();
    }

    private static ScanResult beacon(String address, String name) {
        byte[] nameBytes = name.getBytes();
        // Each structure starts with a length byte counting the bytes after it: 3 bytes for the
        // first structure, 2 plus the name for the name structure, and 27 for the last (its length
        // byte plus the 26 it counts).
        ByteBuffer record = ByteBuffer.allocate(3 + 2 + nameBytes.length + 27);
        record.put(new byte[]{2, 0x01, 0x06});
        // The length byte counts the type byte plus the name, so the 13-byte MiniBeacon_01 gets
        // 14.
        record.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        record.put(new byte[]{26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        // The 16 bytes 0xA0 to 0xAF make up the uuid the test expects back as
        // A0A1A2A3-A4A5-A6A7-A8A9-AAABACADAEAF.
        for (int i = 0; i < 16; i++) record.put((byte) (0xA0 + i));
        // Read as big-endian pairs, 0x0007 and 0x002A give major 7 and minor 42.
        record.put(new byte[]{0x00, 0x07, 0x00, 0x2A, (byte) 0xC5});
        // parseFromBytes is hidden from the public SDK, so it is called by reflection.
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record.array()));
        // The result gets RSSI -60 and timestamp 0 for the device at the given address.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), scanRecord, -60, 0);
    }

    private void seeBeacons(ScanResult... results) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Waits until the bridge has started a scan, then delivers every result to every
        // registered callback.
        AppDriver.idleUntil("the scan", () -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        for (ScanCallback scan : shadowOf(scanner).getScanCallbacks()) {
            for (ScanResult result : results) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void beaconsFromTheScannerReachThePage() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String callback = driver.send(app, "kemp.bluetooth.beacon.scanStart", new JSONObject("{\"state\":\"scanStart\"}"));
        // Only the MiniBeacon_01 device is expected in scanList, and the device named Other is
        // dropped.
        seeBeacons(beacon("AA:BB:CC:DD:EE:01", "MiniBeacon_01"), beacon("AA:BB:CC:DD:EE:02", "Other"));
        JSONArray seen = AppDriver.answer(app, callback).getJSONArray("scanList");
        assertEquals(1, seen.length());
        assertEquals("7", seen.getJSONObject(0).getString("major"));
        assertEquals("42", seen.getJSONObject(0).getString("minor"));
        assertEquals("A0A1A2A3-A4A5-A6A7-A8A9-AAABACADAEAF", seen.getJSONObject(0).getString("uuid"));
    }

    @Test
    public void miniBeaconThroughBluetoothBridge() throws Exception {
        // Beacon keeps a static instance, so it is cleared to keep an earlier test's scan state
        // out of this one.
        ReflectionHelpers.setStaticField(Beacon.class, "instance", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String callback = driver.send(app, "kemp.bluetooth", new JSONObject("{\"model\":\"MiniBeacon\",\"command\":\"scan\"}"));
        seeBeacons(beacon("AA:BB:CC:DD:EE:03", "MiniBeacon_03"));
        JSONObject answer = AppDriver.answer(app, callback);
        assertEquals("scan", answer.getString("command"));
        // The answer echoes the command and lists the device by its MAC address.
        assertEquals("AA:BB:CC:DD:EE:03", answer.getJSONObject("result").getJSONArray("scanList").getJSONObject(0).getString("macAddr"));
    }

    @Test
    public void pushPayloadOfTheCurrentSiteReachesThePage() throws Exception {
        String callback = driver.send(app, "kemp.push.get", new JSONObject());
        // A push whose company and project match the current site, delivered as a new intent, must
        // reach the page waiting on push.get.
        Intent push = new Intent().putExtra("pushType", "message")
                .putExtra("pushData", "{\"company\":\"alvaza\",\"project\":\"demo\",\"title\":\"Hi\"}");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app, push);
        assertEquals("Hi", AppDriver.answer(app, callback).getJSONObject("result").getString("title"));
    }

    @Test
    public void missingFieldIsAJsonError() throws Exception {
        // A message with no url answers the text JSON error instead of opening anything.
        assertEquals("JSON error", AppDriver.answerText(app, driver.send(app, "kemp.browser.open", new JSONObject())));
    }
}
