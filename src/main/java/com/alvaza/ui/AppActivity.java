/*
 * Hosts a hybrid web page whose home URL arrives in the "hu" extra and routes push payloads to it.
 * Startup waits on an optional sync result from mClientEngine, then start() builds views, bridges
 * and the web view in order and loads the home URL. Push data reaches initPushBridge from the
 * launching intent, from onNewIntent and from mPushReceiver while registered. Payloads whose
 * company and project match those parsed from the home URL go to the push bridge; others launch an
 * activity for the named service and close this one.
 */
package com.alvaza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.bridges.push.PushBridge;
import com.alvaza.core.hybrid.kemp.KempBridgeList;
import com.alvaza.ui.bridges.splash.ISplash;
import com.alvaza.ui.common.ConfirmDialog;
import com.alvaza.ui.common.PackageHelper;
import com.alvaza.ui.common.SettingDialog;
import com.alvaza.ui.common.StaticCode;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.Subject;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends BasicActivity {
    public static String TAG = "AppActivity";

    /**
     * Set from the "hu" extra in init; mHomeCompany and mHomeProject are parsed from it and stay
     * null when the URL does not have the expected sites/ path.
     */
    public String mHomeURL;
    public String mHomeCompany;
    public String mHomeProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClientEngine.onCreate();
        // A null subject means no sync is pending, so start runs at once; otherwise start waits
        // for the emitted value, and false closes the activity instead.
        Subject<Boolean> isUpdate = mClientEngine.isSync(this);
        if (isUpdate == null) {
            start();
        } else {
            isUpdate.subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean update) {
                    if (update == true) start();
                    else finish();
                }
            });
        }
    }

    public void start() {
        // Order matters: the content view must exist before the views are initialized, and the
        // launching intent's push is routed by initPushBridge before the home URL is loaded.
        setContentView(mClientEngine.getContentView());

        init();
        initView();
        initBridge();
        initPushBridge(getIntent());
        initWebView();
        loadURLWebView(mHomeURL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the splash before the splash bridges are torn down, then unregisters the receiver
        // that onResume registered.
        stopSplashImage();
        Bridge splashBridge = mBridgeManager.getFixedBridge(KempBridgeList.KEMP_CONTAINER_SPLASH);
        if (splashBridge != null) {
            splashBridge.onDestroy();
        }

        if (mSplashBridge != null) {
            mSplashBridge.onDestroy();
        }

        if (mPushReceiver != null) unregisterReceiver(mPushReceiver);

        mClientEngine.onDestroy();
    }

    public void loadURLWebView(String url){
        // With login disabled, the my-info button is hidden before every load.
        if (!AppData.getInstance().useLogin()) {
            mFloatingActionButtonMyInfo.setVisibility(View.GONE);
        }
        mClientEngine.loadUrl(url);
    }

    public void init() {
        try {
            // finish() does not return here, so with no "hu" extra setHomeCompanyAndProject
            // receives null and does nothing; any exception from parsing the URL is printed and
            // swallowed.
            mHomeURL = getIntent().getStringExtra("hu");
            if (mHomeURL == null) finish();

            setHomeCompanyAndProject(mHomeURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        mClientEngine.initView(this);
    }

    public void initWebView() {
        // Only the stop callback is wired; a start request from the engine is ignored, as
        // initBridge already shows the splash.
        mClientEngine.initWebView(this, new ISplash() {
            @Override
            public void startSplashImage(boolean isMain) { }

            @Override
            public void stopSplashImage() {
                AppActivity.this.stopSplashImage();
            }
        });
    }

    @Override
    public void initBridge() {
        super.initBridge();

        // The splash is shown as soon as the bridges exist, before the web view is created.
        startSplashImage();
    }

    public void startSplashImage() {
        // Sends {"type":1} to the fixed splash bridge, while stopSplashImage sends type 0; both do
        // nothing when no splash bridge is registered.
        Bridge splashBridge = mBridgeManager.getFixedBridge(KempBridgeList.KEMP_CONTAINER_SPLASH);
        if (splashBridge != null) {
            JSONObject dataToJS = new JSONObject();

            try {
                dataToJS.put("type", 1);
                splashBridge.jsToNative(dataToJS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopSplashImage() {
        Bridge splashBridge = mBridgeManager.getFixedBridge(KempBridgeList.KEMP_CONTAINER_SPLASH);
        if (splashBridge != null) {
            JSONObject dataToJS = new JSONObject();

            try {
                dataToJS.put("type", 0);
                splashBridge.jsToNative(dataToJS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        // OK on the settings dialog returns RESULT_SETTINGS, carrying the dev URL as "hu" only
        // when the dialog asks for the home URL and the dev URL is non-empty; OK on any other
        // confirm dialog just closes.
        if (id == R.id.confirm_ok) {
            ConfirmDialog confirmDlg = (ConfirmDialog) v.getTag();

            // setting dialog
            if (confirmDlg.getConfirmID() == StaticCode.CONFIRM_SETTINGS) {
                if (((SettingDialog)confirmDlg).useHomeURL() && AppConfig.getInstance(getApplicationContext()).getDevURL().length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("hu", AppConfig.getInstance(getApplicationContext()).getDevURL());
                    setResult(StaticCode.RESULT_SETTINGS, intent);
                } else {
                    setResult(StaticCode.RESULT_SETTINGS);
                }
                finish();
            } else {
                finish();
            }
        } else if (id == R.id.floating_action_menu_mam) {
            // The MAM menu item closes the floating menu before leaving the activity.
            hideMenu();
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();

        // A relaunch with ACTION_MAIN carries no push and is ignored; any other new intent is
        // treated as a possible push.
        if (Intent.ACTION_MAIN.equals(action)) { return; }
        Log.e(TAG, "new message");

        initPushBridge(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".notification");
        // On Android 13 and later the receiver is registered as not exported; on earlier versions
        // only senders holding this package's C2D_MESSAGE permission can deliver to it.
        // Registration is repeated on each resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPushReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
        }

        if (mClientEngine != null)
            mClientEngine.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // An open floating menu is closed so it is not left open when the activity returns.
        if (mFloatingActionMenu != null) {
            if (mFloatingActionMenu.isOpened()) {
                hideMenu();
            }
        }

        if (mClientEngine != null)
            mClientEngine.onPause();
    }

    /**
     * Forwards "<package>.notification" broadcasts to initPushBridge, the same path a
     * push-carrying new intent takes.
     */
    public BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getPackageName() + ".notification")) {
                initPushBridge(intent);
            }
        }
    };

    // 푸시 메세지 전달함
    public void initPushBridge(Intent intent) {
        // Creates the bridge manager on demand, then reuses or adds the push bridge under
        // KEMP_PUSH_GET; if adding throws, pushBridge stays null and payloads for the current home
        // are dropped.
        if (mBridgeManager == null)
            mBridgeManager = mClientEngine.initBridgeManager(this);

        Bridge pushBridge = mBridgeManager.getBridge(KempBridgeList.KEMP_PUSH_GET);

        if (pushBridge == null) {
            PushBridge newPushBridge = new PushBridge();
            try {
                mBridgeManager.addBride(newPushBridge, KempBridgeList.KEMP_PUSH_GET);
                pushBridge = newPushBridge;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both extras are required, and pushData must be a JSON object with company and project,
        // otherwise nothing happens; JSON errors are printed and swallowed.
        if ((intent != null) && intent.hasExtra("pushType") && intent.hasExtra("pushData")) {

            String pushData = intent.getStringExtra("pushData");
            String pushType = intent.getStringExtra("pushType");

            try {
                JSONObject jsonObject = new JSONObject(pushData);

                if (jsonObject.has("company") && jsonObject.has("project")) {

                    String serviceCompany = jsonObject.getString("company");
                    String serviceProject = jsonObject.getString("project");

                    // A payload for the current home, for example company "acme" and project
                    // "shop" with a home under sites/acme/shop/, goes to the web page through the
                    // push bridge.
                    if (serviceCompany.equals(mHomeCompany) && serviceProject.equals(mHomeProject)) {
                        if (pushBridge != null)
                            pushBridge.jsToNative(jsonObject);

                    } else {

                        // For another service, the class PackageHelper.getActiveClass returns for
                        // ".AppActivity" is launched, or this class when it returns null, and this
                        // activity finishes after starting it.
                        Class<?> cls = PackageHelper.getActiveClass(getApplicationContext(), ".AppActivity", 0);
                        if (cls == null) cls = AppActivity.class;

                        Intent manager = new Intent(getApplicationContext(), cls);

                        // serviceURL이 파라미터로 들어옴
                        String serviceURL = null;

                        if (jsonObject.has("serviceURL")) {
                            serviceURL = jsonObject.getString("serviceURL");

                            // A relative serviceURL such as "/sites/x/y/z/index.html" is prefixed
                            // with the configured server URL; without serviceURL no "hu" extra is
                            // passed to the new activity.
                            if (serviceURL != null && !serviceURL.startsWith("http")) {
                                serviceURL = AppConfig.getInstance(this).getServerURL() + serviceURL;
                            }

                            manager.putExtra("hu", serviceURL);
                        }

                        manager.putExtra("pushData", pushData);
                        manager.putExtra("pushType", pushType);

                        startActivity(manager);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setHomeCompanyAndProject(String url) {
        if (url != null) {
            // Takes the text from the last "sites/" up to the last "/index.html", found
            // case-insensitively: ".../Sites/acme/shop/v1/index.html" gives "Sites/acme/shop/v1",
            // which splits into four parts, so company is "acme" and project "shop". Any other
            // part count leaves both fields unchanged, and a missing marker makes substring throw.
            String str = url.substring(url.toLowerCase().lastIndexOf("sites/"), url.toLowerCase().lastIndexOf("/index.html"));
            String[] split = str.split("/");

            if (split != null && split.length == 4) {
                mHomeCompany = split[1];
                mHomeProject = split[2];
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A logout result from a child activity is passed on to this activity's caller and this
        // activity closes.
        if (resultCode == StaticCode.RESULT_LOGOUT) {
            setResult(StaticCode.RESULT_LOGOUT);
            finish();
        }
    }

}
