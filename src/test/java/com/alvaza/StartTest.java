/*
 * Checks the app's start end to end against a local backend server, with a fresh AppDriver made in
 * setUp and stopped in tearDown. Some tests take the whole path to the home page through
 * driver.home(). Others drive MainActivity, LoginActivity and AppActivity one at a time, passing
 * each started Intent on and returning each result to MainActivity, whose reaction is then read
 * from the next Intent it starts. setProvisioning changes the provisioning reply before a run, and
 * the backend's request log shows which calls the app made.
 */
package com.alvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.ui.AppActivity;
import com.alvaza.ui.LoginActivity;
import com.alvaza.ui.MainActivity;
import com.alvaza.ui.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, from the launcher through the settings, white label, provisioning and sign-in
 * to the home page, and what MainActivity does with the home page's results.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void launcherToHomePageWithWhiteLabel() {
        AppActivity app = driver.home();

        // The expected URL keeps a double slash. The backend folds runs of slashes into one before
        // matching a path, so such a URL still reaches the page.
        assertEquals(driver.backend.getBaseURL() + "//sites/alvaza/demo/web/index.html",
                shadowOf(AppDriver.webView(app)).getLastLoadedUrl());
        assertEquals("#1E88E5", SharedPreferenceHelper.getWhireLabel_ThemeColor(app));
        assertTrue(new File(app.getFilesDir(), "image/colorLogoImage.png").exists());
        // listFiles returns null when splash_image was never created, so a missing folder fails
        // here with a NullPointerException rather than an assertion message.
        assertEquals(2, new File(app.getFilesDir(), "splash_image").listFiles().length);
        assertEquals("alvaza", app.mHomeCompany);
    }

    /**
     * Signs in with credentials the backend refuses, reads the error dialog's message, then
     * dismisses the dialog. mConfirmDialog is set back to null so that the next call's idleUntil
     * only succeeds once a new dialog has been assigned, not by matching the one just closed.
     */
    private String signInFails(LoginActivity login, String account, String password) {
        AppDriver.type(login.getWindow().getDecorView(), R.id.edit_id, account);
        AppDriver.type(login.getWindow().getDecorView(), R.id.edit_password, password);
        login.findViewById(R.id.signin).performClick();
        AppDriver.idleUntil("the error dialog", () -> login.mConfirmDialog != null && login.mConfirmDialog.isShowing());
        Dialog dialog = login.mConfirmDialog;
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.findViewById(R.id.confirm_ok).performClick();
        login.mConfirmDialog = null;
        return message;
    }

    @Test
    public void wrongPasswordAndBlockedAccountThenSignIn() {
        MainActivity main = AppDriver.start(MainActivity.class, driver.launch());
        Intent loginIntent = AppDriver.nextStarted(main);
        LoginActivity login = AppDriver.start(LoginActivity.class, loginIntent);

        // user1 with a wrong password gets the login_fail text and the account named blocked gets
        // login_blocked. The activity is still open after both, so the same screen is reused for
        // the good sign-in below.
        assertEquals(login.getString(R.string.login_fail), signInFails(login, "user1", "wrong"));
        assertEquals(login.getString(R.string.login_blocked), signInFails(login, "blocked", "pass1234"));
        assertFalse(login.isFinishing());

        AppDriver.type(login.getWindow().getDecorView(), R.id.edit_password, "pass1234");
        AppDriver.type(login.getWindow().getDecorView(), R.id.edit_id, "user1");
        login.findViewById(R.id.signin).performClick();
        AppDriver.returnResult(login, main, loginIntent);
        Intent app = AppDriver.nextStarted(main);
        assertEquals(AppActivity.class.getName(), app.getComponent().getClassName());
    }

    @Test
    public void provisioningWithoutLoginOpensHomePage() throws Exception {
        // With useLogin false in the provisioning reply, MainActivity's next Intent goes straight
        // to AppActivity with no LoginActivity between. The hu extra carries the home page URL.
        driver.backend.setProvisioning("useLogin", false);
        MainActivity main = AppDriver.start(MainActivity.class, driver.launch());
        Intent app = AppDriver.nextStarted(main);

        assertEquals(AppActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(driver.backend.getBaseURL() + "//sites/alvaza/demo/web/index.html", app.getStringExtra("hu"));
    }

    @Test
    public void changedSettingsReloadWithDevURL() {
        AppActivity app = driver.home();
        String devURL = driver.backend.getBaseURL() + "/sites/alvaza/notice/web/index.html";
        app.findViewById(R.id.floating_action_menu_settings).performClick();
        Dialog settings = AppDriver.dialog();
        AppDriver.type(settings.getWindow().getDecorView(), R.id.setting_input_common, devURL);
        settings.findViewById(R.id.setting_check_use_home).performClick();
        settings.findViewById(R.id.confirm_ok).performClick();
        // AppActivity sets result code 2304 once OK is pressed with the changed settings.
        // returnResult delivers that code to MainActivity against appIntent, and the AppActivity
        // intent started next carries the dev URL as hu.
        assertEquals(2304, shadowOf(app).getResultCode());

        AppDriver.returnResult(app, driver.main, driver.appIntent);
        Intent reloaded = AppDriver.nextStarted(driver.main);
        assertEquals(devURL, reloaded.getStringExtra("hu"));
    }

    @Test
    public void settingsChangedOnSignInRunTheStartAgain() {
        driver.main = AppDriver.start(MainActivity.class, driver.launch());
        Intent loginIntent = AppDriver.nextStarted(driver.main);
        LoginActivity login = AppDriver.start(LoginActivity.class, loginIntent);
        String devURL = driver.backend.getBaseURL() + "/sites/alvaza/notice/web/index.html";
        // onSettings is called with null in place of a clicked View, so it must not use its
        // argument.
        login.onSettings(null);
        Dialog settings = AppDriver.dialog();
        AppDriver.type(settings.getWindow().getDecorView(), R.id.setting_input_common, devURL);
        settings.findViewById(R.id.setting_check_use_home).performClick();
        settings.findViewById(R.id.confirm_ok).performClick();
        // The login's result is returned after the settings change and without a sign-in.
        // driver.signIn then completes the start again, and the home intent it leaves in
        // driver.appIntent carries the dev URL.
        AppDriver.returnResult(login, driver.main, loginIntent);

        driver.signIn("user1", "pass1234");
        assertEquals(devURL, driver.appIntent.getStringExtra("hu"));
    }

    @Test
    public void logoutGoesBackToSignIn() throws Exception {
        AppActivity app = driver.home();
        // The logout bridge call makes AppActivity finish with result code 2048. Returned to
        // MainActivity, that code makes it start LoginActivity.
        driver.send(app, "kemp.container.user.logout", new org.json.JSONObject());
        assertEquals(2048, shadowOf(app).getResultCode());

        AppDriver.returnResult(app, driver.main, driver.appIntent);
        Intent login = AppDriver.nextStarted(driver.main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The SignOut request can arrive after the login screen has started, so the test idles
        // until the backend's log holds that path. The log stores paths after the backend has
        // folded repeated slashes.
        AppDriver.idleUntil("the sign-out", () -> driver.backend.getRequests().contains("/App/KEMPAppApi/SignOut"));
    }
}
