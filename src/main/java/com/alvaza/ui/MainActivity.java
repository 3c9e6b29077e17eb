/*
 * Each start-up step is an HttpHelper call whose IJsonProcessor callback starts the next step. The
 * sign-in and home screens are opened for a result, and onActivityResult routes REQUESTID_LOGIN
 * and REQUESTID_APP results back into the flow. Any error ends in a ConfirmDialog whose OK button
 * finishes this activity. The steps share state through the AppData singleton, AppConfig's
 * modify-setting flag and mHomeURL.
 */
package com.alvaza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.common.KempLog;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.ui.common.ConfirmDialog;
import com.alvaza.ui.common.PackageHelper;
import com.alvaza.ui.common.StaticCode;

import org.json.JSONObject;

/**
 * Runs the start of the app: provisioning, sign-in when provisioning asks for it, push
 * registration for the user, then the home page in AppActivity. Settings changed on the sign-in
 * screen run the flow again. Signing out on the home page (2048) goes back to sign-in; settings
 * changed there (2304) run the flow again, on the home URL AppActivity hands back when it gives
 * one.
 */
public class MainActivity extends AppCompatActivity implements StaticCode, View.OnClickListener {
    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Holds the dialog shown last; each error or missing home URL replaces it with a new one.
     */
    protected ConfirmDialog mConfirmDialog;
    /** The home URL to open instead of the provisioned one, from the settings. */
    private String mHomeURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Provisioning runs on every onCreate, including a re-creation with saved state.
        runProvisioning();
    }

    public void runProvisioning() {
        HttpHelper.runProvisioning(getApplicationContext(), new IJsonProcessor() {
            @Override
            public void httpResponse(JSONObject jsonObject) {
                KempLog.d(TAG, "Provisioning httpResponse : " + jsonObject);
                // Sign-in is shown only when the app uses sign-in and no user model is stored; an
                // already stored user goes straight to push registration.
                if (AppData.getInstance().useLogin() && AppData.getInstance().getUserModelJson() == null) {
                    startLogin();
                } else {
                    runRegistPush();
                }
            }

            @Override
            public void responseError(ErrorResult errorResult) {
                KempLog.d(TAG, "Provisioning responseError : " + errorResult);
                showError(errorResult);
            }

            @Override
            public void httpError(ErrorResult errorResult) {
                KempLog.d(TAG, "Provisioning httpError : " + errorResult);
                showError(errorResult);
            }
        });
    }

    public void startLogin() {
        // From here the flag tells of settings changed on the sign-in screen.
        AppConfig.setIsModifySetting(false);
        // When PackageHelper gives no class for ".LoginActivity", the library's own LoginActivity
        // is used; the result comes back under REQUESTID_LOGIN.
        Class<?> cls = PackageHelper.getActiveClass(getApplicationContext(), ".LoginActivity", 0);
        if (cls == null) cls = LoginActivity.class;
        startActivityForResult(new Intent(this, cls), REQUESTID_LOGIN);
    }

    /**
     * Registers this device for push messages to the user; the app opens whatever the outcome.
     */
    public void runRegistPush() {
        HttpHelper.runRegistPush(getApplicationContext(), new IJsonProcessor() {
            @Override
            public void httpResponse(JSONObject jsonObject) {
                KempLog.d(TAG, "runRegistPush httpResponse : " + jsonObject);
                JSONObject userModel = AppData.getInstance().getUserModelJson();
                // The user ID is set only when registration succeeds and a user model is stored;
                // the error paths open the app without setting it.
                if (userModel != null) {
                    AppData.getInstance().setUserID(userModel.optString("userID", null));
                }
                startApp();
            }

            @Override
            public void responseError(ErrorResult errorResult) {
                KempLog.d(TAG, "runRegistPush responseError : " + errorResult);
                // A failed push registration never blocks the app; both error paths open it
                // anyway.
                startApp();
            }

            @Override
            public void httpError(ErrorResult errorResult) {
                KempLog.d(TAG, "runRegistPush httpError : " + errorResult);
                startApp();
            }
        });
    }

    public void startApp() {
        // The home URL is chosen in this order: the URL the settings handed back, then the dev URL
        // when it is switched on and not empty, then the provisioned one. For example, with no
        // settings URL, the dev switch on and a dev URL of "" the provisioned URL is used.
        String homeURL = mHomeURL;
        AppConfig appConfig = AppConfig.getInstance(getApplicationContext());
        if (homeURL == null) {
            homeURL = appConfig.getDevURL_Set() && appConfig.getDevURL().length() > 0
                    ? appConfig.getDevURL() : AppData.getInstance().getHomeURL();
        }
        // With no URL at all the only way out is the dialog's OK button, which finishes this
        // activity.
        if (homeURL == null) {
            mConfirmDialog = new ConfirmDialog(this, CONFIRM_HOMEURL_ERROR, getString(R.string.popup_msg_server_error), this)
                    .setCancelButtonVisibility(View.GONE);
            mConfirmDialog.show();
            return;
        }

        Class<?> cls = PackageHelper.getActiveClass(getApplicationContext(), ".AppActivity", 0);
        if (cls == null) cls = AppActivity.class;
        Intent intent = new Intent(this, cls);
        intent.putExtra(Extra_HomeURL, homeURL);
        // Push extras are passed on once: removing Extra_PushData keeps a later startApp, after
        // sign-out or settings, from replaying the same push.
        if (getIntent().hasExtra(Extra_PushData)) {
            intent.putExtra(Extra_PushType, getIntent().getStringExtra(Extra_PushType));
            intent.putExtra(Extra_PushData, getIntent().getStringExtra(Extra_PushData));
            getIntent().removeExtra(Extra_PushData);
        }
        startActivityForResult(intent, REQUESTID_APP);
    }

    public void showError(ErrorResult errorResult) {
        // Network, unknown and not-found errors share one dialog; any code not listed here counts
        // as a provisioning error.
        switch (errorResult.resultCode) {
            case RESULT_NO_AUTHORITY_ERROR:
                mConfirmDialog = new ConfirmDialog(this, CONFIRM_EXIT, getString(R.string.login_auth), this);
                break;
            case RESULT_REQUEST_UPDATE:
                mConfirmDialog = new ConfirmDialog(this, CONFIRM_WRONG_VERSION, getString(R.string.popup_msg_version_mismatch), this);
                break;
            case RESULT_NETWORK_ERROR:
            case RESULT_UNKNOWN_ERROR:
            case RESULT_NOT_FOUND_ERROR:
                mConfirmDialog = new ConfirmDialog(this, CONFIRM_NETWORK_ERROR, getString(R.string.popup_text_network_error), this)
                        .setTitle(getString(R.string.popup_title_error));
                break;
            default:
                mConfirmDialog = new ConfirmDialog(this, CONFIRM_PROVISINING_ERROR, getString(R.string.popup_msg_server_error), this);
                break;
        }
        // Every error dialog hides its cancel button, so OK is the only way to close it.
        mConfirmDialog.setCancelButtonVisibility(View.GONE);
        mConfirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_ok) {
            ConfirmDialog confirmDialog = (ConfirmDialog) v.getTag();
            // For the version mismatch the download URL is opened first; every OK, whatever the
            // dialog, then finishes this activity.
            if (confirmDialog.getConfirmID() == CONFIRM_WRONG_VERSION) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppData.getInstance().getDownLoadUrl())));
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTID_LOGIN) {
            if (resultCode == RESULT_OK) {
                runRegistPush();
            } else if (AppConfig.isModifySetting()) {
                AppData.provisioningReset();
                runProvisioning();
            } else {
                finish();
            }
        } else if (requestCode == REQUESTID_APP) {
            if (resultCode == RESULT_LOGOUT) {
                // The logout call is sent without a callback, so the local sign-in data is cleared
                // whatever the server answers.
                HttpHelper.runLogOut(getApplicationContext());
                AppData.loginReset();
                // Cleared so that the next startApp picks the dev or provisioned URL instead of an
                // earlier settings URL.
                mHomeURL = null;
                if (AppData.getInstance().useLogin()) {
                    startLogin();
                } else {
                    finish();
                }
            } else if (resultCode == RESULT_SETTINGS) {
                // A settings result without data leaves mHomeURL null, and the normal URL order
                // then applies.
                mHomeURL = data != null ? data.getStringExtra(Extra_HomeURL) : null;
                AppData.provisioningReset();
                runProvisioning();
            } else {
                // Any other result from the home page, such as closing it, ends the app.
                finish();
            }
        }
    }
}
