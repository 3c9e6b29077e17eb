/*
 * Exercises the JavaScript bridges on the home page. setUp reaches AppActivity through
 * driver.home(), and each test calls a bridge by name with a JSON message, as the page would.
 * driver.call gives the bridge's answer as a JSONObject. driver.send gives a callback string
 * instead, which AppDriver.answer turns into the answer later. Before that, the test plays the
 * other side through Robolectric shadows: a started activity's result, a camera frame, a
 * fingerprint event or a dialog click. Backend state such as a device's notification setting is
 * checked on driver.backend directly.
 */
package com.alvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;

import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.ui.AppActivity;
import com.alvaza.ui.R;
import com.alvaza.ui.bridges.openGoogleDocs.OpenGoogleDocsActivity;
import com.alvaza.ui.bridges.popupUrl.PopupUrlActivity;
import com.alvaza.ui.bridges.scanQRCode.QrCodeScannerActivity;
import com.alvaza.ui.common.SplashDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The bridges the ui layer registers (BasicActivity.initBridge, AppActivity), called as a page
 * calls them on the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class UiBridgesTest {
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

    /**
     * message is parsed before the call, so a malformed JSON literal fails the test here with a
     * JSONException rather than inside the bridge.
     */
    private JSONObject call(String name, String message) throws Exception {
        return driver.call(app, name, new JSONObject(message));
    }

    /**
     * Waits until the application has recorded a started activity, then removes it from the queue.
     * peekNextStartedActivity only looks at it and getNextStartedActivity takes it off, so a
     * second call waits for another start.
     */
    private Intent startedByApp() {
        AppDriver.idleUntil("a screen started", () -> shadowOf(app.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(app.getApplication()).getNextStartedActivity();
    }

    @Test
    public void scanQRCodeDecodesACameraFrame() throws Exception {
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String callback = driver.send(app, "kemp.camera.scanQRCode", new JSONObject());
        Intent scan = shadowOf(app).getNextStartedActivityForResult().intent;
        QrCodeScannerActivity scanner = AppDriver.start(QrCodeScannerActivity.class, scan);

        // mCamera is read by reflection, so renaming that field in QrCodeScannerActivity breaks
        // this test at run time rather than at compile time.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the camera's preview size, so every frame pixel maps to one
        // BitMatrix cell at the same x and y.
        BitMatrix code = new QRCodeWriter().encode("https://alvaza.example/qr", BarcodeFormat.QR_CODE, size.width, size.height);
        // The buffer has the NV21 preview size: width*height luma bytes followed by half as many
        // chroma bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes. Only the luma
        // plane is filled, with 0 for dark cells and 255 for light ones, and the chroma bytes stay
        // 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            // (byte) 255 is -1 as a signed Java byte, and it still reads as 0xFF when taken as an
            // unsigned luma value.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        // invokePreviewCallback hands the frame to the preview callback the scanner registered on
        // this Camera. A successful decode leaves the scanner finishing.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());

        // The scanner and app run under separate activity controllers, so the scanner's result
        // code and intent are delivered to app by hand, against the scan intent. Only after that
        // does the callback have an answer.
        shadowOf(app).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        JSONObject answer = AppDriver.answer(app, callback);
        // The answer pairs resultCode 0 with the decoded text, which must be exactly the string
        // encoded above.
        assertEquals(0, answer.getInt("resultCode"));
        assertEquals("https://alvaza.example/qr", answer.getString("result"));
    }

    @Test
    public void floatingMenuShownAndHidden() throws Exception {
        // The visibility change lands on the main looper after the bridge call, so each state is
        // waited for rather than checked at once. Hiding uses GONE, not INVISIBLE.
        driver.send(app, "kemp.setting.floatingMenu", new JSONObject("{\"enable\":false}"));
        AppDriver.idleUntil("the menu hidden", () -> app.findViewById(R.id.floating_action_menu_drag).getVisibility() == View.GONE);
        driver.send(app, "kemp.setting.floatingMenu", new JSONObject("{\"enable\":true}"));
        AppDriver.idleUntil("the menu shown", () -> app.findViewById(R.id.floating_action_menu_drag).getVisibility() == View.VISIBLE);
    }

    @Test
    public void userLogin() throws Exception {
        JSONObject answer = call("kemp.container.user.login", "{\"id\":\"user1\",\"password\":\"pass1234\"}");
        // The login bridge's answer nests the sign-in value under result.value, and its userModel
        // is the backend's account data for user1.
        assertEquals("user1", answer.getJSONObject("result").getJSONObject("value").getJSONObject("userModel").getString("userID"));
    }

    @Test
    public void googleDocsOpen() throws Exception {
        String url = driver.backend.getBaseURL() + "/sites/alvaza/notice/web/index.html";
        driver.send(app, "kemp.container.googleDocs.open", new JSONObject().put("url", url));
        OpenGoogleDocsActivity docs = AppDriver.start(OpenGoogleDocsActivity.class, startedByApp());
        // Only the URL handed to the viewer's WebView is checked, since Robolectric's WebView
        // loads nothing.
        assertEquals(url, shadowOf((WebView) docs.findViewById(R.id.popup_url_webview)).getLastLoadedUrl());
    }

    @Test
    public void hwpOpenDownloadsThePagesFileForAViewer() throws Exception {
        // The backend serves a path ending in /GetFile from its files folder, under the name given
        // by Id, here sample.hwp.
        driver.send(app, "kemp.container.hwp.open", new JSONObject().put("url", driver.backend.getBaseURL() + "/Web/GetFile?Id=sample.hwp"));
        Intent view = startedByApp();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer intent carries a content URI under the app's provider authority, not the
        // download URL. The test opens that URI to check the start of the downloaded file's text.
        assertEquals("com.alvaza.container.provider", view.getData().getAuthority());
        assertEquals("application/hwp", view.getType());
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertTrue(new String(readAll(in)).startsWith("HWP document placeholder"));
        }
    }

    /**
     * Reads to the end of the stream. read gives -1 at the end, and the > 0 test would also stop
     * on a 0-byte read, which a blocking stream with a non-empty buffer does not return.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void splashShowAndHide() throws Exception {
        // type 1 is sent first and must leave a showing SplashDialog. type 0, sent next, must
        // close it.
        driver.send(app, "kemp.container.splash", new JSONObject("{\"type\":1}"));
        AppDriver.idleUntil("the splash", () -> ShadowDialog.getLatestDialog() instanceof SplashDialog && ShadowDialog.getLatestDialog().isShowing());
        SplashDialog splash = (SplashDialog) ShadowDialog.getLatestDialog();
        driver.send(app, "kemp.container.splash", new JSONObject("{\"type\":0}"));
        // The main looper is advanced two seconds, so any delayed hide has run by the time of the
        // check.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(splash.isShowing());
    }

    @Test
    public void whiteLabelingFromThePageIsStored() throws Exception {
        // The page sends the colour without a leading #. The stored theme colour gains it, so
        // FF5722 becomes #FF5722, and the version 2.0.0 is stored as given.
        JSONObject label = new JSONObject("{\"result\":\"OK\",\"value\":{\"result\":0,\"version\":\"2.0.0\",\"color\":\"FF5722\","
                + "\"logo\":{\"type\":\"text\",\"text\":\"NEW\"},\"menu\":{\"showMenuButton\":true},\"loading\":{\"count\":0,\"images\":[]}}}");
        assertEquals("Success Call", driver.call(app, "kemp.setting.whiteLabeling", label).getString("result"));
        assertEquals("2.0.0", SharedPreferenceHelper.getWhireLabel_Version(app));
        assertEquals("#FF5722", SharedPreferenceHelper.getWhireLabel_ThemeColor(app));
    }

    @Test
    public void webviewNewOpensThePopupItsCloseIconAndTelLinks() throws Exception {
        String url = driver.backend.getBaseURL() + "/sites/alvaza/notice/web/index.html";
        driver.send(app, "kemp.container.webview.new", new JSONObject().put("url", url));
        PopupUrlActivity popup = AppDriver.start(PopupUrlActivity.class, startedByApp());
        WebView web = popup.findViewById(R.id.popup_url_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // true from shouldOverrideUrlLoading means the client handled the link itself. For tel:
        // the popup starts an intent with the same data string, taken here from the popup's own
        // queue.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0212345678"));
        assertEquals("tel:0212345678", shadowOf(popup).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric throws ActivityNotFoundException when a started
        // intent has no activity to handle it. The sms: link and the page's own tel: link must
        // still be handled without that throwing out of the client.
        shadowOf(app.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:0212345678"));
        WebView page = AppDriver.webView(app);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0212345678"));
        popup.findViewById(R.id.iv_close).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void notificationControlAndReturnAreRecorded() throws Exception {
        // The page's value and the backend's are opposite. isNotiCheck false is stored for the
        // device as 1, notificationReturn reads that 1 back, and a later 1 from the page is stored
        // and answered as 0.
        assertEquals(1, call("notificationControl", "{\"isNotiCheck\":false}").getInt("isNotiCheck"));
        assertEquals(1, call("notificationReturn", "{}").getInt("isNotiCheck"));
        String authKey = com.alvaza.core.AppConfig.getInstance(app).getAuthKey();
        assertEquals(1, driver.backend.getDevice(authKey).notiCheck);
        assertEquals(0, call("notificationControl", "{\"isNotiCheck\":1}").getInt("isNotiCheck"));
    }

    private static org.robolectric.shadows.ShadowFingerprintManager fingerprints() {
        return org.robolectric.shadow.api.Shadow.extract(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    private void enrolledFingerprint() {
        // Registers the test's AndroidKeyStoreProvider in java.security before any key is needed.
        // The KeyStore.getInstance("AndroidKeyStore") lookup further down depends on a provider of
        // that name being registered.
        Security.addProvider(new AndroidKeyStoreProvider());
        // Sets a secure keyguard, an enrolled fingerprint and detected hardware together. The
        // canUse check answers 1 before these are set and 0 after.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        fingerprints().setHasEnrolledFingerprints(true);
        fingerprints().setIsHardwareDetected(true);
    }

    private String scan() throws Exception {
        String callback = driver.send(app, "signin", new JSONObject("{\"type\":\"fingerprint\",\"command\":\"scan\",\"callbackData\":\"x\"}"));
        // Returns only once the fragment tagged FingerprintFragment is attached, so the
        // authentication events the tests trigger next come after the dialog exists.
        AppDriver.idleUntil("the fingerprint dialog", () -> app.getFragmentManager().findFragmentByTag("FingerprintFragment") != null);
        return callback;
    }

    @Test
    public void fingerprintCanUseAndScanSucceeds() throws Exception {
        assertEquals(1, call("signin", "{\"type\":\"fingerprint\",\"command\":\"canUse\"}").getInt("resultCode"));
        enrolledFingerprint();
        assertEquals(0, call("signin", "{\"type\":\"fingerprint\",\"command\":\"canUse\"}").getInt("resultCode"));
        String callback = scan();
        fingerprints().authenticationSucceeds();
        JSONObject answer = AppDriver.answer(app, callback);
        assertEquals(0, answer.getInt("resultCode"));
        assertEquals("x", answer.getString("callbackData"));
        // The key is looked up under the bridge's DEFAULT_KEY_NAME after the first scan and again
        // after a second one. assertSame requires the very same key object both times, so the
        // second scan must leave the stored key in place.
        java.security.KeyStore store = java.security.KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        java.security.Key key = store.getKey(com.alvaza.ui.bridges.fingerprint.FingerprintSigninBridge.DEFAULT_KEY_NAME, null);
        scan();
        assertSame(key, store.getKey(com.alvaza.ui.bridges.fingerprint.FingerprintSigninBridge.DEFAULT_KEY_NAME, null));
    }

    @Test
    public void fingerprintAnswersAfterUserLogin() throws Exception {
        call("kemp.container.user.login", "{\"id\":\"user1\",\"password\":\"pass1234\"}");
        // canUse still answers 1 after the login bridge, with no fingerprint enrolled, so signing
        // in alone does not make fingerprints usable.
        assertEquals(1, call("signin", "{\"type\":\"fingerprint\",\"command\":\"canUse\"}").getInt("resultCode"));
    }

    @Test
    public void fingerprintScanFailsAndCancels() throws Exception {
        enrolledFingerprint();
        String callback = scan();
        fingerprints().authenticationFails();
        // A failed authentication answers 2. android.R.id.button2 is the dialog's negative button,
        // and clicking it answers 1.
        assertEquals(2, AppDriver.answer(app, callback).getInt("resultCode"));

        callback = scan();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertEquals(1, AppDriver.answer(app, callback).getInt("resultCode"));
    }

    @Test
    public void networkCheck() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each case sets the active network on the ConnectivityManager shadow. TYPE_WIFI answers
        // "wifi", TYPE_MOBILE answers "mobile", and with no active network the bridge answers
        // resultCode 0 instead of a name.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", call("networkCheck", "{}").getString("result"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("mobile", call("networkCheck", "{}").getString("result"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, call("networkCheck", "{}").getInt("resultCode"));
    }

    @Test
    public void speechMatchesAMenuName() throws Exception {
        String callback = driver.send(app, "STTStart", new JSONObject());
        Intent speech = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // The heard phrase is not the text that comes back. The bridge answers with the menu name
        // it matched, written without spaces, so a change to the menu names breaks this test.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("출결 현황 보기")));
        shadowOf(app).receiveResult(speech, Activity.RESULT_OK, heard);
        JSONObject answer = AppDriver.answer(app, callback);
        assertEquals(0, answer.getInt("resultCode"));
        assertEquals("출결현황", answer.getString("result"));
    }

    @Test
    public void serviceAppOpensTheUrlInANewAppActivity() throws Exception {
        // A url that starts with / is opened in a new AppActivity started for a result. The assert
        // below shows it joined to the backend address with a double slash, which the backend
        // folds back to one.
        driver.send(app, "kemp.container.serviceApp.open", new JSONObject("{\"url\":\"/sites/alvaza/notice/web/index.html\"}"));
        Intent opened = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(driver.backend.getBaseURL() + "//sites/alvaza/notice/web/index.html", opened.getStringExtra("hu"));
    }
}
