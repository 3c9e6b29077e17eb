/*
 * Drives the app through one full start under Robolectric and prints what each screen shows
 * instead of asserting. The launcher's settings dialog is given the local backend's address,
 * MainActivity provisions and starts LoginActivity, the sign-in result goes back to MainActivity,
 * and AppActivity loads the home page. Each step is built from the Intent the previous activity
 * started, so the screens can only be driven in this order.
 */
package com.alvaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.ui.AppActivity;
import com.alvaza.ui.InitWhiteLabelActivity;
import com.alvaza.ui.LoginActivity;
import com.alvaza.ui.MainActivity;
import com.alvaza.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the app under Robolectric from its launcher, with the backend
 * stand-in, as a user goes through it, printing what each screen showed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void print(String line) {
        System.out.println("[start] " + line);
    }

    /**
     * Gives the view's text in quotes, or "(hidden)" whenever it is not VISIBLE, so INVISIBLE and
     * GONE read the same. The id must name a TextView under root; another view type fails the cast
     * and a missing one gives a NullPointerException.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? "\"" + view.getText() + "\"" : "(hidden)";
    }

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        print("backend stand-in at " + driver.backend.getBaseURL());

        InitWhiteLabelActivity launcher = Robolectric.buildActivity(InitWhiteLabelActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Dialog settings = AppDriver.dialog();
        View form = settings.getWindow().getDecorView();
        print("InitWhiteLabelActivity: settings dialog, server field " + text(form, R.id.setting_input));
        // getBaseURL has no trailing slash, so the address typed here ends in exactly one slash
        // after the port.
        AppDriver.type(form, R.id.setting_input, driver.backend.getBaseURL() + "/");
        print("  entered server " + ((EditText) form.findViewById(R.id.setting_input)).getText() + ", pressed OK");
        settings.findViewById(R.id.confirm_ok).performClick();
        // Pressing OK makes the launcher start MainActivity. The white-label values printed next
        // are read from shared preferences after this point, and getWhireLabeling(...).getValue()
        // must already hold a value, or the getLogo call fails.
        Intent mainIntent = AppDriver.nextStarted(launcher);
        print("  white label stored: version " + SharedPreferenceHelper.getWhireLabel_Version(launcher)
                + ", colour " + SharedPreferenceHelper.getWhireLabel_ThemeColor(launcher)
                + ", logo " + SharedPreferenceHelper.getWhireLabeling(launcher).getValue().getLogo().getType());

        MainActivity main = AppDriver.start(MainActivity.class, mainIntent);
        Intent loginIntent = AppDriver.nextStarted(main);
        print("MainActivity: provisioned, sign-in " + (AppData.getInstance().useLogin() ? "required" : "not required")
                + ", portal " + AppConfig.getInstance(main).getPortalURL());

        LoginActivity login = AppDriver.start(LoginActivity.class, loginIntent);
        View screen = login.getWindow().getDecorView();
        print("LoginActivity: logo image " + (screen.findViewById(R.id.iv_login_logo).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", text logo " + text(screen, R.id.tv_login_textlogo) + ", button " + text(screen, R.id.signin));
        AppDriver.type(screen, R.id.edit_id, "user1");
        AppDriver.type(screen, R.id.edit_password, "pass1234");
        print("  signing in as user1");
        login.findViewById(R.id.signin).performClick();
        // The sign-in result is handed back to main as the answer to loginIntent. Only after that
        // does main start the AppActivity whose Intent is taken below.
        AppDriver.returnResult(login, main, loginIntent);

        Intent appIntent = AppDriver.nextStarted(main);
        // The user model is read after the result has returned, so it is the one stored for the
        // account typed above, user1.
        print("MainActivity: signed in as " + AppData.getInstance().getUserModelJson().getString("name")
                + ", push auth key " + AppConfig.getInstance(main).getAuthKey());
        AppActivity app = AppDriver.start(AppActivity.class, appIntent);
        // Robolectric's WebView shadow only records the URL given to loadUrl and fetches nothing,
        // so this prints the address the activity asked for.
        print("AppActivity: WebView loaded " + shadowOf(AppDriver.webView(app)).getLastLoadedUrl());
        print("  floating menu button " + (app.findViewById(R.id.floating_action_menu_drag).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", site " + app.mHomeCompany + "/" + app.mHomeProject);
        driver.stop();
    }
}
