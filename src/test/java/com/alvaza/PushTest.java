/*
 * Exercises push messaging end to end: sign-in has registered a token with BackendServer, the
 * backend sends a message to user1, and the test runs the GCMIntentService the application was
 * asked to start, then waits for notification 100. Tapping is simulated by sending that
 * notification's content intent. Before a tap, the test sets the app's process importance and
 * chooses the site, which decide whether the open page is answered, another site's page is opened
 * or MainActivity is started. Each test opens the home activity in setUp and stops the driver in
 * tearDown.
 */
package com.alvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alvaza.core.AppConfig;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.push.GCMIntentService;
import com.alvaza.standin.BackendServer;
import com.alvaza.ui.AppActivity;
import com.alvaza.ui.MainActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages: the registration token, a message from the backend through the push service to
 * a notification, and what tapping it does.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppDriver driver;
    private AppActivity app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = driver.home();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The backend sends a message to user1; the device receives it as GCM delivers it. */
    private BackendServer.Message receive(JSONObject content) throws Exception {
        BackendServer.Message message = driver.backend.sendMessage("user1", content);
        // Robolectric records started services without running them, so the test waits for the
        // intent, checks it targets GCMIntentService and runs that service itself.
        AppDriver.idleUntil("the push", () -> shadowOf(app.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(app.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        // Notification id 100 is the one tap() sends from; waiting for it means the service has
        // posted before the caller asserts.
        AppDriver.idleUntil("the notification", () -> shadowOf(notifications).getNotification(100) != null);
        return message;
    }

    private static JSONObject content(String site) throws Exception {
        // Tests use demo for the site the home page is on and notice for another site; serviceURL
        // is a path joined to the backend's base URL.
        return new JSONObject().put("title", "Meeting").put("body", "At three").put("company", "alvaza").put("project", site)
                .put("serviceURL", "/sites/alvaza/" + site + "/web/index.html");
    }

    @Test
    public void signInRegistersTheTokenAndStoresTheAuthKey() {
        String token = AppConfig.getInstance(app).getGCMRegistrationID();
        assertTrue(token.startsWith("token-"));
        BackendServer.Device device = driver.backend.getDevice(AppConfig.getInstance(app).getAuthKey());
        assertEquals(token, device.pushID);
        assertEquals("user1", device.userID);
    }

    @Test
    public void aMessageIsPostedAsANotification() throws Exception {
        BackendServer.Message message = receive(content("demo"));
        Notification posted = shadowOf(notifications).getNotification(message.messageID);
        assertEquals("Meeting", shadowOf(posted).getContentTitle().toString());
        assertEquals("At three", shadowOf(posted).getContentText().toString());
        // The stored badge count is 1 after one message; the default -1 would show the key was
        // never written.
        assertEquals(1, SharedPreferenceHelper.getSharedPreferenceInt(app, "badge", -1));
    }

    @Test
    public void aMessageWithAnImageIsPostedOnce() throws Exception {
        receive(content("demo").put("imageUrl", driver.backend.getBaseURL() + "/images/background.png"));
        // The image is fetched from the backend, so the test first waits for two grouped
        // notifications, then waits and idles again so that a further post would push the count
        // above 2.
        AppDriver.idleUntil("the image notification", () -> pushNotifications() == 2);
        Thread.sleep(300);
        AppDriver.idleUntil("any other", () -> true);
        assertEquals(2, pushNotifications());
    }

    /** The push notifications posted: children and their group summary. */
    private int pushNotifications() {
        int count = 0;
        for (android.service.notification.StatusBarNotification posted : notifications.getActiveNotifications()) {
            // Only notifications that carry a group are counted, so other notifications the app
            // posts do not change the total.
            if (posted.getNotification().getGroup() != null) count++;
        }
        return count;
    }

    private void tap() throws Exception {
        shadowOf(notifications).getNotification(100).contentIntent.send();
    }

    private void inForeground() {
        runs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /**
     * The single process entry, named after the package, is what the app sees when it checks its
     * own importance.
     */
    private void runs(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void tappingMarksItReadAndHandsTheCurrentSitesPayloadToThePage() throws Exception {
        inForeground();
        // kemp.push.get is sent before the message arrives; its callback stays open and is
        // answered only once the notification is tapped.
        String callback = driver.send(app, "kemp.push.get", new JSONObject());
        BackendServer.Message message = receive(content("demo"));
        tap();
        assertEquals("Meeting", AppDriver.answer(app, callback).getJSONObject("result").getString("title"));
        AppDriver.idleUntil("the message read", () -> message.read);
    }

    @Test
    public void tappingAnOlderMessageHandsThatMessageToThePage() throws Exception {
        inForeground();
        String callback = driver.send(app, "kemp.push.get", new JSONObject());
        BackendServer.Message first = receive(content("demo"));
        BackendServer.Message later = receive(content("demo").put("title", "Later"));
        // The later message must be posted before the first is tapped, so the test shows that the
        // tapped message is handed over rather than the latest.
        AppDriver.idleUntil("the later notification", () -> shadowOf(notifications).getNotification(later.messageID) != null);
        shadowOf(notifications).getNotification(first.messageID).contentIntent.send();
        assertEquals("Meeting", AppDriver.answer(app, callback).getJSONObject("result").getString("title"));
        AppDriver.idleUntil("the first message read", () -> first.read);
        // Only the tapped message is marked read on the backend.
        assertFalse(later.read);
    }

    @Test
    public void tappingAnotherSitesMessageOpensItsServiceURL() throws Exception {
        inForeground();
        receive(content("notice"));
        tap();
        Intent opened = AppDriver.nextStarted(app);
        assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
        // The double slash comes from joining the base URL to a serviceURL that already starts
        // with a slash; the URL reaches the new AppActivity in the extra hu.
        assertEquals(driver.backend.getBaseURL() + "//sites/alvaza/notice/web/index.html", opened.getStringExtra("hu"));
    }

    @Test
    public void tappingInTheBackgroundStartsMainActivityWithThePush() throws Exception {
        // IMPORTANCE_CACHED makes the app look backgrounded, so the tap starts MainActivity with
        // the message JSON in pushData instead of answering a page.
        runs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        receive(content("demo"));
        tap();
        AppDriver.idleUntil("MainActivity", () -> shadowOf(app.getApplication()).peekNextStartedActivity() != null);
        Intent main = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Meeting", new JSONObject(main.getStringExtra("pushData")).getString("title"));
    }

    @Test
    public void badgeInitResetsTheBackendsCount() throws Exception {
        BackendServer.Message message = receive(content("demo"));
        // badge.init marks the received message read on the backend and sets the stored badge to
        // 0.
        assertEquals(0, driver.call(app, "kemp.push.badge.init", new JSONObject()).getInt("resultCode"));
        assertTrue(message.read);
        assertEquals(0, SharedPreferenceHelper.getSharedPreferenceInt(app, "badge", -1));
    }
}
