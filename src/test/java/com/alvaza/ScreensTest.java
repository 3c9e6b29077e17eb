/*
 * Drives the app's screens through their views with clicks, typed text and back key events.
 * ShadowLooper advances the main looper past animations and delays, and ShadowDialog gives the
 * latest dialog to read. Most tests start from driver.home(), a signed-in AppActivity. The login
 * test starts from MainActivity on driver.launch(), and the intro, push-message and engine tests
 * build their activities directly. The backend behind the driver answers the password change and
 * sign-in calls.
 */
package com.alvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvaza.ui.AppActivity;
import com.alvaza.ui.IntroActivity;
import com.alvaza.ui.LoginActivity;
import com.alvaza.ui.MainActivity;
import com.alvaza.ui.MyInfoActivity;
import com.alvaza.ui.PushMessageActivity;
import com.alvaza.ui.R;
import com.alvaza.ui.client.XWalkViewEngine;
import com.alvaza.ui.common.SettingDialog;
import com.github.clans.fab.FloatingActionMenu;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xwalk.core.XWalkView;

/**
 * The screens and their controls, pressed as a user presses them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Presses the button that shows the text. */
    private static void press(View root, String text) {
        // Walks the view tree depth first and clicks every Button whose text equals the given
        // text; nothing happens if none matches, and several matches are all clicked.
        if (root instanceof Button && ((Button) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) press(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message view of the most recently shown dialog; this throws if no dialog was
        // shown or it has no R.id.message TextView.
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static void back(Activity activity) {
        // Only a key-down event is dispatched, with no matching key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void floatingMenuOpensClosesAndGoesHome() throws Exception {
        AppActivity app = driver.home();
        FloatingActionMenu menu = app.findViewById(R.id.floating_action_menu);
        app.findViewById(R.id.floating_action_menu_drag).performClick();
        // The menu opens with an animation, so one second of main-looper time passes before its
        // state is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, app.findViewById(R.id.menu_layout).getVisibility());

        // dragButtonPressedTime is set to 0 before the overlay tap, so closing does not depend on
        // how recently the drag button was clicked.
        app.dragButtonPressedTime = 0;
        app.findViewById(R.id.menu_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isOpened());
        assertEquals(View.GONE, app.findViewById(R.id.menu_layout).getVisibility());

        app.findViewById(R.id.floating_action_menu_mam).performClick();
        assertTrue(app.isFinishing());
    }

    private MyInfoActivity myInfo(AppActivity app) {
        app.findViewById(R.id.floating_action_menu_my_info).performClick();
        // My info is started for a result, so its intent is taken from
        // getNextStartedActivityForResult and started by hand.
        return AppDriver.start(MyInfoActivity.class, shadowOf(app).getNextStartedActivityForResult().intent);
    }

    @Test
    public void myInfoShowsTheUserAndChangesThePassword() throws Exception {
        AppActivity app = driver.home();
        MyInfoActivity info = myInfo(app);
        assertEquals("Minsu Kim", ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("Sales", ((TextView) info.findViewById(R.id.group)).getText().toString());

        // One form is reused for three attempts: differing new and repeated passwords are refused
        // locally with no wait, a wrong current password needs the backend's answer, and the right
        // one changes the password.
        info.findViewById(R.id.btnShowChangePassword).performClick();
        View form = info.findViewById(R.id.changePassLayout);
        AppDriver.type(form, R.id.curPass, "pass1234");
        AppDriver.type(form, R.id.newPass, "newpass1");
        AppDriver.type(form, R.id.rePass, "newpass2");
        info.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(info.getString(R.string.popup_fields_different), dialogMessage());

        AppDriver.type(form, R.id.curPass, "wrong");
        AppDriver.type(form, R.id.rePass, "newpass1");
        info.findViewById(R.id.btnChangePassword).performClick();
        // mProcessChange stays true while the change request is in flight; waiting for it to clear
        // ensures that the dialog read is the answer's.
        AppDriver.idleUntil("the answer", () -> !info.mProcessChange);
        assertEquals(info.getString(R.string.popup_password_mismatch), dialogMessage());

        AppDriver.type(form, R.id.curPass, "pass1234");
        info.findViewById(R.id.btnChangePassword).performClick();
        AppDriver.idleUntil("the answer", () -> !info.mProcessChange);
        assertEquals(info.getString(R.string.popup_password_changed), dialogMessage());
        // Signing in with the new password through the bridge shows the backend stored it.
        assertEquals(0, driver.call(app, "kemp.container.user.login", new JSONObject("{\"id\":\"user1\",\"password\":\"newpass1\"}")).getInt("resultCode"));
    }

    @Test
    public void myInfoSignsOut() throws Exception {
        AppActivity app = driver.home();
        MyInfoActivity info = myInfo(app);
        press(info.getWindow().getDecorView(), info.getString(R.string.my_info_sign_out));
        assertEquals(info.getString(R.string.popup_msg_logout), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // The confirmed sign-out sets result code 2048 and finishes My info.
        assertEquals(2048, shadowOf(info).getResultCode());
        assertTrue(info.isFinishing());
    }

    @Test
    public void loginRemembersTheIdAndOpensSettings() throws Exception {
        MainActivity mainActivity = AppDriver.start(MainActivity.class, driver.launch());
        // Robolectric only records the LoginActivity intent that MainActivity starts, so the test
        // starts it by hand.
        Intent loginIntent = AppDriver.nextStarted(mainActivity);
        LoginActivity login = AppDriver.start(LoginActivity.class, loginIntent);
        login.findViewById(R.id.checkbox_id).performClick();
        AppDriver.type(login.getWindow().getDecorView(), R.id.edit_id, "user1");
        AppDriver.type(login.getWindow().getDecorView(), R.id.edit_password, "pass1234");
        login.findViewById(R.id.signin).performClick();
        // Sign-in goes to the backend, so the test waits until the login screen finishes.
        AppDriver.idleUntil("the sign-in", login::isFinishing);

        // A new LoginActivity with an empty intent shows the saved id because the remember-id
        // checkbox was clicked before sign-in.
        LoginActivity again = AppDriver.start(LoginActivity.class, new Intent());
        assertEquals("user1", ((TextView) again.findViewById(R.id.edit_id)).getText().toString());
        press(again.getWindow().getDecorView(), again.getString(R.string.settings));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SettingDialog);
    }

    @Test
    public void backKeyClosesMenuThenDialogThenGoesBackThenFinishes() throws Exception {
        AppActivity app = driver.home();
        FloatingActionMenu menu = app.findViewById(R.id.floating_action_menu);
        app.findViewById(R.id.floating_action_menu_drag).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(menu.isOpened());
        // With the menu open, back only closes it; the animation needs a second of looper time.
        back(app);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(menu.isOpened());

        app.findViewById(R.id.floating_action_menu_settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // With the settings dialog showing, back dismisses it and leaves the activity running.
        back(app);
        assertFalse(settings.isShowing());
        assertFalse(app.isFinishing());

        // Two history entries let the web view go back, so the next back press calls goBack once
        // instead of finishing.
        shadowOf(AppDriver.webView(app)).pushEntryToHistory(driver.backend.getBaseURL() + "//sites/alvaza/demo/web/index.html");
        shadowOf(AppDriver.webView(app)).pushEntryToHistory(driver.backend.getBaseURL() + "/sites/alvaza/notice/web/index.html");
        back(app);
        assertEquals(1, shadowOf(AppDriver.webView(app)).getGoBackInvocations());
        assertFalse(app.isFinishing());

        // Once the web view cannot go back and no menu or dialog is open, back finishes
        // AppActivity.
        shadowOf(AppDriver.webView(app)).setCanGoBack(false);
        back(app);
        assertTrue(app.isFinishing());
    }

    @Test
    public void introShowsTheLabelColourThenMainActivity() {
        driver.launch();
        IntroActivity intro = AppDriver.start(IntroActivity.class, new Intent());
        // The intro's background is a plain ColorDrawable of the label colour; one second of
        // looper time later the intro starts MainActivity.
        assertEquals(0xFF1E88E5, ((ColorDrawable) intro.findViewById(R.id.ll_background).getBackground()).getColor());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessageShowsThePushAndOpensMainActivity() {
        Intent push = new Intent().putExtra("pushType", "message")
                .putExtra("pushData", "{\"title\":\"Meeting\",\"body\":\"At three\",\"company\":\"alvaza\",\"project\":\"demo\"}");
        // The pushData JSON fills the title and message views, and confirming passes the same
        // pushData string unchanged to MainActivity.
        PushMessageActivity activity = AppDriver.start(PushMessageActivity.class, push);
        assertEquals("Meeting", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("At three", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        activity.findViewById(R.id.confirm_ok).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(push.getStringExtra("pushData"), main.getStringExtra("pushData"));
    }

    @Test
    public void xwalkEngineLoadsAUrlAndShowsUpdateProgress() {
        // The activity is built but not created, so the engine supplies the content view and web
        // view without AppActivity's own setup; the theme is set before setContentView.
        Activity activity = Robolectric.buildActivity(AppActivity.class).get();
        XWalkViewEngine engine = new XWalkViewEngine(activity);
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(engine.getContentView());
        engine.initView(activity);
        engine.initWebView(activity, new com.alvaza.ui.bridges.splash.ISplash() {
            @Override
            public void startSplashImage(boolean waitMode) {
            }

            @Override
            public void stopSplashImage() {
            }
        });
        engine.loadUrl("http://127.0.0.1/sites/alvaza/demo/web/index.html");
        assertEquals("http://127.0.0.1/sites/alvaza/demo/web/index.html", ((XWalkView) engine.getWebView()).getUrl());

        // isSync and the update start and completion callbacks drive the splash dialog; after
        // completion it shows 100% and an empty byte count.
        engine.isSync(activity);
        engine.onXWalkUpdateStarted();
        engine.onXWalkUpdateCompleted();
        View splash = engine.mSplashDialog.getWindow().getDecorView();
        assertEquals("100%", ((TextView) splash.findViewById(R.id.splash_progress_pecent)).getText().toString());
        assertEquals("", ((TextView) splash.findViewById(R.id.splash_progress_byte)).getText().toString());
    }
}
