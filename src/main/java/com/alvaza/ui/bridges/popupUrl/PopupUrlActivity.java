/*
 * Shows one URL, taken from the launching intent's "url" extra, in a WebView with a close button,
 * and exposes a JavaScript object named Bridge to the loaded page. Bridge calls are either posted
 * straight to a UI-thread runnable or, when they carry a callback, queued in mWebProcessorList,
 * where only the head entry is dispatched at a time. A result for the head entry goes back to the
 * page by calling its named callback function; the entry is then dropped and the next one
 * dispatched. The queue is emptied whenever a page finishes loading, and the WebView is destroyed
 * with the activity.
 */
package com.alvaza.ui.bridges.popupUrl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.ui.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupUrlActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = PopupUrlActivity.class.getSimpleName();
    private WebView mWebView;
    private TextView mTextTitle;
    private ImageView mIvClose;
    /**
     * URL this activity was opened with; the chrome client also uses it as the reference origin
     * when deciding geolocation prompts.
     */
    private String mHomeUrl;


    /**
     * Pending bridge calls that expect a callback, oldest first; index 0 is the call currently
     * being handled. It is touched by methods synchronized on this activity, and the page-finished
     * handler locks the same object before clearing it.
     */
    public ArrayList<WebProcessor> mWebProcessorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chagneStatusBarColor(getWindow(), getApplicationContext());
        setContentView(R.layout.activity_popup_url);

        mWebView = (WebView) findViewById(R.id.popup_url_webview);
        // initWebView also creates mWebProcessorList, and it runs before loadUrl, so the list
        // exists before the page can call the bridge.
        initWebView();
        mIvClose = (ImageView) findViewById(R.id.iv_close);

        if (getIntent() != null) {
            mHomeUrl = getIntent().getStringExtra("url");

            // URL 끝의 확장자를 추출함
            if (mHomeUrl != null) {
                int pos = mHomeUrl.lastIndexOf(".");
                String ext = mHomeUrl.substring(pos + 1);
                // Without a url extra nothing is loaded, leaving an empty WebView where only the
                // close button works.
                mWebView.loadUrl(mHomeUrl);
            }
        }

        mIvClose.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebView is null after this call.
        releaseWebview();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the popup only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        }
    }

    private void initWebView() {


        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("WebLog", "onPageFinished : " + url);
                // Each finished load wipes the cache, including disk files, and drops every queued
                // bridge call, so calls queued by a previous page are not answered on the new one.
                mWebView.clearCache(true);
                synchronized (PopupUrlActivity.this) {
                    mWebProcessorList.clear();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebLog", "onPageStarted : " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "WebView.loadUrl: " + url);

                // tel: and sms: links go to an external app through ACTION_VIEW instead of being
                // loaded; returning true keeps the WebView from navigating even when no app can
                // handle them, in which case the failure is only logged.
                if (url.startsWith("tel:")) {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No activity for url: " + url);
                    }
                    return true;
                } else if (url.startsWith("sms:")) {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(smsIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No activity for url: " + url);
                    }
                    return true;
                }

                // Returning false lets the WebView load all other URLs itself.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                if (handler != null) {
                    handler.cancel();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Log.d(TAG, "onGeolocationPermissionsShowPrompt:" + origin);
                Uri requester = Uri.parse(origin);
                Uri home = mHomeUrl != null ? Uri.parse(mHomeUrl) : null;
                boolean allow = home != null
                        && requester.getScheme() != null && requester.getScheme().equalsIgnoreCase(home.getScheme())
                        && requester.getAuthority() != null && requester.getAuthority().equalsIgnoreCase(home.getAuthority());
                callback.invoke(origin, allow, false);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("WebLog", cm.message() + " at " + cm.sourceId() + ":" + cm.lineNumber());
                // Returning true marks the message as handled once it is logged.
                return true;
            }
        });

        mWebView.clearCache(true);

        // Page script reaches HybridBridge as window.Bridge; only its @JavascriptInterface methods
        // are callable.
        mWebView.addJavascriptInterface(new HybridBridge(), "Bridge");

        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);        // enable HTML5 facilities
        setting.setUseWideViewPort(true);          // enable viewport tags in HTML pages
        setting.setLoadWithOverviewMode(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setAppCacheEnabled(true);
        setting.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        // The app cache lives in a kemp folder on external storage, capped at 8 MB.
        setting.setAppCachePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemp/appCache.cache");
        setting.setLoadWithOverviewMode(true);
        setting.setAllowFileAccess(true);      // 파일 접근 여부
        setting.setBuiltInZoomControls(true);   // 돋보기 . 핀치줌
        setting.setDisplayZoomControls(false);
        setting.setSupportZoom(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setUserAgentString("Kemp " + setting.getUserAgentString());

        mWebProcessorList = new ArrayList<>();
    }

    /**
     * Detaches and destroys the WebView; a second call does nothing because mWebView is set to
     * null.
     */
    private void releaseWebview() {
        if (mWebView != null) {
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.clearView();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Appends a call and dispatches it at once only if the queue was empty before (size is now 1);
     * otherwise it waits until onResultWebProcessor has removed every entry ahead of it.
     */
    private synchronized void addWebProcessor(String functionName, JSONObject param) {
        WebProcessor proc = new WebProcessor(functionName, param);
        mWebProcessorList.add(proc);

        if (mWebProcessorList.size() == 1) {
            runOnUiThread(new JSInterfaceRunnable(proc.functionName, proc.param));
        }

    }

    /**
     * Answers the head of the queue: a non-null resultJSON is sent as
     * javascript:<callback>('<resultJSON>'), with the callback name read from the entry's
     * "callback" parameter. For example, callback onScan and result {"a":1} load
     * javascript:onScan('{"a":1}'). The head is removed even when resultJSON is null or the name
     * is missing, and then the next entry is dispatched.
     */
    private synchronized void onResultWebProcessor(String resultJSON) {

        if (mWebProcessorList == null || mWebProcessorList.size() == 0) return;

        WebProcessor proc = mWebProcessorList.get(0);

        if (resultJSON != null) {
            try {
                // resultJSON is placed between single quotes unchanged, so it must not contain an
                // unescaped single quote or line break.
                final String result = "javascript:" + proc.param.getString("callback") + "('" + resultJSON + "')";
                mWebView.loadUrl(result);
                Log.i("JSInterface", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mWebProcessorList.remove(0);

        runWebProcessor();
    }

    /**
     * Dispatches the current head without removing it; it stays at index 0 until its result
     * arrives.
     */
    private synchronized void runWebProcessor() {
        if (mWebProcessorList == null || mWebProcessorList.size() == 0) return;

        WebProcessor proc = mWebProcessorList.get(0);

        runOnUiThread(new JSInterfaceRunnable(proc.functionName, proc.param));
    }


    /**
     * On API 21 and later, the window draws its own status bar background in the
     * popup_url_loading_bg color; older versions keep the default bar.
     */
    public static void chagneStatusBarColor(Window w, Context c) { // 상태바 색 바꾸기
        if (Build.VERSION.SDK_INT >= 21) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(c, R.color.popup_url_loading_bg));
        }
    }


    /**
     * One queued bridge call: the JavaScript function name and its parsed parameter object.
     */
    class WebProcessor {
        public String functionName;
        public JSONObject param;

        WebProcessor(String functionName, JSONObject param) {
            this.functionName = functionName;
            this.param = param;
        }
    }


    /**
     * Runs a bridge call on the UI thread; it only logs the function name and parameters.
     */
    private class JSInterfaceRunnable implements Runnable {
        private String mFunctionName;
        private JSONObject mParam;

        JSInterfaceRunnable(String functionName, JSONObject param) {
            mFunctionName = functionName;
            mParam = param;
        }

        @Override
        public void run() {

            Log.i("JSInterface", mFunctionName + " : " + mParam);
        }
    }


    public class HybridBridge {

        @JavascriptInterface
        public void jsToNative(String functionName, String param) {

            try {
                JSONObject parameter = null;
                if (param != null && param.length() > 0) {
                    parameter = new JSONObject(param);

                    // Operator precedence reads this as (has callback and not startShake) or
                    // sharedPreferences. Calls with a callback are queued except startShake, and
                    // sharedPreferences is queued whenever its parameters are non-empty, with or
                    // without a callback.
                    if (parameter.has("callback") && !functionName.equals("startShake")
                            || functionName.equals("sharedPreferences")) {

                        addWebProcessor(functionName, parameter);
                        return;
                    }
                }

                // Reached when param is null or empty, leaving parameter null, or when the call is
                // not queued; no result is tracked for it.
                runOnUiThread(new JSInterfaceRunnable(functionName, parameter));

            } catch (JSONException e) {
                // Malformed JSON is only printed, and the call is dropped.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
