/*
 * Hosts a Crosswalk XWalkView as the app's web client and manages loading its runtime. isSync
 * starts asynchronous runtime initialization and returns a PublishSubject; the init and update
 * listener callbacks below emit true or false on it, complete it, and null it. While that runs, a
 * splash dialog shows progress, and an init failure offers a download through XWalkUpdater, whose
 * completion reruns initAsync. initView builds the view and copies the HTTP client's cookies into
 * it, and initWebView attaches the URL, download, file-chooser and page-load handlers. mSubject,
 * mActivity and mSplashDialog are shared across these callbacks, so isSync must run before any of
 * them fires.
 */
package com.alvaza.ui.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.hybrid.BridgeManager;
import com.alvaza.core.hybrid.WebviewAdapter;
import com.alvaza.core.hybrid.kemp.KempActivity;
import com.alvaza.ui.BuildConfig;
import com.alvaza.ui.R;
import com.alvaza.ui.bridges.splash.ISplash;
import com.alvaza.ui.common.ConfirmDialog;
import com.alvaza.ui.common.SplashDialog;
import com.alvaza.ui.common.StaticCode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkUpdater;
import org.xwalk.core.XWalkView;

public class XWalkViewEngine extends ClientEngine implements XWalkInitializer.XWalkInitListener, XWalkUpdater.XWalkBackgroundUpdateListener {

    public static String TAG = "XWalkViewEngine";
    /**
     * Loaded by loadEmptyPage. The page-load callbacks and onBackPressed treat it specially: when
     * it finishes loading, history is cleared instead of the splash being stopped, and back
     * navigation never steps onto it.
     */
    public static String EMPTY_PAGE = "about:blank";

    public ViewGroup mRootLayout;
    /**
     * Created in initView and set to null in onDestroy. The other methods use it without a null
     * check, so they need initView first and must not run after onDestroy.
     */
    public XWalkView mWebView;
    public XWalkCookieManager mXCookieManager;

    /**
     * Holds the callback from openFileChooser until onActivityResult answers it with a Uri or
     * null. Only one request is kept at a time.
     */
    public ValueCallback<Uri> mFilePathCallback;
    /**
     * Set by isSync and used as the owner of the splash and confirm dialogs. It is cleared once
     * initialization completes.
     */
    public Activity mActivity;
    /**
     * Created anew by each isSync call. The terminal callback that fires first emits one boolean,
     * completes it and nulls it.
     */
    public PublishSubject mSubject;

    /**
     * Created lazily, the first time the user accepts the runtime download. This engine is its
     * listener.
     */
    public XWalkUpdater mXWalkUpdater;
    public XWalkInitializer mXWalkInitializer;

    /**
     * Built lazily by initSplash and nulled after initialization completes, so a later start
     * builds a new dialog.
     */
    public Dialog mSplashDialog;

    public XWalkViewEngine(Context context) {
        mContext = context;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_app_xwalk;
    }

    @Override
    public void initView(Activity activity) {

        // These preferences are process-wide and are set before the XWalkView is constructed.
        // Remote debugging follows the build's DEBUG flag.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, BuildConfig.DEBUG);
        XWalkPreferences.setValue(XWalkPreferences.ENABLE_JAVASCRIPT, true);
        XWalkPreferences.setValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, false);
        XWalkPreferences.setValue(XWalkPreferences.ENABLE_EXTENSIONS, true);
        XWalkPreferences.setValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW, true);

        // Must exist before httpRequestComplete at the end of this method, which writes cookies
        // into it.
        mXCookieManager = new XWalkCookieManager();
        mXCookieManager.setAcceptCookie(true);
        mXCookieManager.setAcceptFileSchemeCookies(true);

        mRootLayout = (ViewGroup) activity.findViewById(R.id.root_layout);

        mWebView = new XWalkView(mContext, activity);
        mWebView.setEnabled(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the web view beneath any other children already declared in root_layout.
        mRootLayout.addView(mWebView, 0, params);

        // Copies the HTTP client's cookies so that pages loaded in the view carry the same
        // session.
        httpRequestComplete();
    }

    @Override
    public Subject isSync(Activity activity) {
        mActivity = activity;

        // Created before initAsync so the listener callbacks find it non-null. A PublishSubject
        // does not replay, so the caller must subscribe to the returned subject before a terminal
        // callback fires.
        mSubject = PublishSubject.create();
        mSubject.observeOn(AndroidSchedulers.mainThread(), false, 100);

        mXWalkInitializer = new XWalkInitializer(this, mContext);
        mXWalkInitializer.initAsync();

        return mSubject;
    }

    public void setInitXWalk() {
        // Records in private preferences that the runtime has initialized once. isInitXWalk reads
        // the flag back and defaults to false if it was never written.
        SharedPreferences sp = mContext.getSharedPreferences("libxwalkcore", Context.MODE_PRIVATE);
        sp.edit().putBoolean("init", true).apply();
    }

    public boolean isInitXWalk() {
        boolean isInitXWalk;
        SharedPreferences sp = mContext.getSharedPreferences("libxwalkcore", Context.MODE_PRIVATE);
        isInitXWalk = sp.getBoolean("init", false);
        return isInitXWalk;
    }

    @Override
    public BridgeManager initBridgeManager(KempActivity appActivity) {
        // Each adapter method reads mWebView when it is called, so it always acts on the current
        // view.
        BridgeManager bm = appActivity.init(new WebviewAdapter() {

            @Override
            public void loadUrl(String url) {
                mWebView.loadUrl(url);
            }

            @Override
            public void post(Runnable action) {
                mWebView.post(action);
            }

            @Override
            public void setUserAgentString(final String userAgent) {
                // Prepends the given string to the current agent string. Calling this twice with
                // "App/1 " yields "App/1 App/1 " followed by the default agent string.
                mWebView.getSettings().setUserAgentString(userAgent + mWebView.getSettings().getUserAgentString());
            }

            @Override
            public Object getWebview() {
                return mWebView;
            }

            @Override
            public void addJavascriptInterface(Object object, String name) {
                mWebView.addJavascriptInterface(object, name);
            }

            @Override
            public boolean canGoBack() {
                return mWebView.getNavigationHistory().canGoBack();
            }

            @Override
            public void goBack() {
                mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            }
        });

        return bm;
    }

    @Override
    public void loadUrl(String url) {
        // History is cleared before the load so that back navigation starts from the newly
        // requested page.
        mWebView.getNavigationHistory().clear();
        mWebView.loadUrl(url);
    }

    @Override
    public void clearHistory() {
        mWebView.getNavigationHistory().clear();
    }

    @Override
    public void clearCache() {
        mWebView.clearCache(true);
    }

    @Override
    public void loadEmptyPage() {
        mWebView.loadUrl(EMPTY_PAGE);
    }

    @Override
    public void post(Runnable action) {
        mWebView.post(action);
    }

    @Override
    public void initWebView(final Activity activity, final ISplash iSplash) {
        XWalkSettings settings = mWebView.getSettings();

        // use cached resources when available, otherwise load from network
        settings.setCacheMode(1);
        settings.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 100 percent keeps text at its normal size whatever the page or font settings scale it
        // to.
        settings.setTextZoom(100);

        // Hardware layer rendering for the view.
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.setResourceClient(new XWalkResourceClient(mWebView) {
            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                KempLog.e(TAG, description);
                super.onReceivedLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                KempLog.d(TAG, "WebView.loadUrl: " + url);

                // tel: and sms: links are handed to system apps. The NEW_TASK flag is set because
                // mContext may not be an Activity. Returning true keeps the view from loading the
                // link, and a missing handler is only logged. Every other URL returns false and
                // loads in the view.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        KempLog.e(TAG, "No activity for url: " + url);
                    }

                    return true;
                } else if (url.startsWith("sms:")) {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(smsIntent);
                    } catch (ActivityNotFoundException e) {
                        KempLog.e(TAG, "No activity for url: " + url);
                    }

                    return true;
                }

                return false;
            }
        });

        mWebView.setDownloadListener(new XWalkDownloadListener(mContext) {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
                try {
                    // The cookie is read from the WebView's store so that DownloadManager, which
                    // fetches outside the view, sends the same session with the request.
                    String cookie = mXCookieManager.getCookie(url);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);

                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file");

                    // Example: a contentDisposition of attachment; filename="docs/report.pdf"
                    // loses its prefix and quotes, and the text after the last slash or backslash
                    // gives report.pdf. A blank, "." or ".." result falls back to a name guessed
                    // from the URL and mime type.
                    String fileName = contentDisposition.replace("attachment; filename=", "");
                    fileName = fileName.replaceAll("\"", "");
                    fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                    if (fileName.trim().isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                        fileName = URLUtil.guessFileName(url, null, mimetype);
                    }
                    request.setTitle(fileName);

                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // Saves to the public Downloads folder, which needs external storage write
                    // access on older platforms.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                    request.addRequestHeader("Cookie", cookie);

                    DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                } catch (Exception e) {
                    if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(mContext, mContext.getString(R.string.text_for_permission), Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.text_for_permission), Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        }
                    } else {
                        KempLog.e(TAG, "Download failed: " + e);
                        Toast.makeText(mContext, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        mWebView.setUIClient(new XWalkUIClient(mWebView) {

            @Override
            public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                // A chooser still pending is answered with null first, so its page is not left
                // waiting when it is replaced.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }

                mFilePathCallback = uploadFile;

                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.setType("*/*");
                getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // The request code 0x1007 must match the check in onActivityResult, which routes
                // the picked file back.
                activity.startActivityForResult(getContentIntent, 0x1007);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                super.onPageLoadStopped(view, url, status);

                // A finished blank page clears history so it cannot become a back target. Any
                // other page stops the splash that onPageLoadStarted began.
                if (url.equals(EMPTY_PAGE)) {
                    clearHistory();
                } else {
                    iSplash.stopSplashImage();
                }
            }

            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                KempLog.e(TAG, view.getUrl());
                super.onPageLoadStarted(view, url);

                // The blank page loads without a splash. Every other page shows one until its load
                // stops.
                if (!url.equals(EMPTY_PAGE)) {
                    iSplash.startSplashImage(true);
                }
            }
        });
    }

    @Override
    public Object getWebView() {
        return mWebView;
    }

    @Override
    public String getWebViewUrl() {
        return mWebView.getUrl();
    }

    @Override
    public boolean onBackPressed() {
        boolean emptyPage = false;

        // Example: with history [about:blank, page] at index 1, the previous entry is blank, so
        // emptyPage is true. The method returns false, and the activity handles back itself.
        if (mWebView.getNavigationHistory().size() > 1 && mWebView.getNavigationHistory().getCurrentIndex() > 0) {

            String prevPageUrl = mWebView.getNavigationHistory().getItemAt(mWebView.getNavigationHistory().getCurrentIndex() - 1).getUrl();

            if (prevPageUrl != null) {
                emptyPage = prevPageUrl.equals(EMPTY_PAGE);
            }
        }

        // Returns true only when the view actually navigated back.
        if (mWebView.getNavigationHistory().canGoBack() && !emptyPage) {
            mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);

            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // The null check makes a second call do nothing.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A chooser result is answered with the picked Uri on RESULT_OK and null otherwise. The
        // callback is then cleared so the next chooser starts fresh. Every other result is
        // forwarded to the XWalkView.
        if (requestCode == 0x1007 && mFilePathCallback != null) {
            if (requestCode == 0x1007) {
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        result = Uri.parse(dataString);
                    }
                }
                mFilePathCallback.onReceiveValue(result);
                mFilePathCallback = null;
            }
        } else {
            mWebView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void httpRequestComplete() {
        // The map holds cookies per URL key. Only name=value is copied for each cookie, so path,
        // expiry and secure attributes are not carried over. A null or empty map changes nothing.
        KempLog.d(TAG, HttpHelper.getCookie().toString());

        HashMap<String, List<Cookie>> retrofitCookie = HttpHelper.getCookie();
        String url;
        List<Cookie> cookies;
        int size = 0;

        if (retrofitCookie != null) {
            for (String key : retrofitCookie.keySet()) {
                url = key;
                cookies = retrofitCookie.get(key);
                if (cookies != null && cookies.size() > 0) {
                    size = cookies.size();
                    for (int i = 0; i < size; i++) {
                        mXCookieManager.setCookie(url, cookies.get(i).name() + "=" + cookies.get(i).value());
                    }
                }
            }
        }
    }

    public void initSplash() {
        // Reuses an existing dialog. It is non-cancelable so the user cannot dismiss it while the
        // runtime loads.
        if (mSplashDialog == null) {
            mSplashDialog = new SplashDialog(mActivity, R.style.AppTheme_Splash);
            mSplashDialog.setCancelable(false);
        }
    }

    public void startSplash() {
        // Shows the dialog only when it is not already showing and mActivity is still alive.
        if (mSplashDialog != null && !mSplashDialog.isShowing()) {
            if (mActivity != null && mActivity.isFinishing() == false) {
                ((SplashDialog) mSplashDialog).playSplashAnimation();
                mSplashDialog.show();
            }
        }
    }

    public void hideSplash() {
        // Stops the animation before dismissing the dialog.
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            ((SplashDialog) mSplashDialog).stopSplashAnimation();
            mSplashDialog.hide();
            mSplashDialog.dismiss();
        }
    }

    @Override
    public void onXWalkInitStarted() {
        Log.d(TAG, "onXWalkInitStarted");

        // Shows the splash with the decompress text while the runtime is being unpacked.
        initSplash();
        startSplash();

        ((SplashDialog) mSplashDialog).setTotalByteText(mContext.getString(R.string.progress_addition_file_decompress_text));
    }

    @Override
    public void onXWalkInitCancelled() {
        Log.d(TAG, "onXWalkInitCancelled");

        // Emits false and completes. Nulling the subject lets a later isSync create a fresh one.
        mSubject.onNext(false);
        mSubject.onComplete();
        mSubject = null;
    }

    @Override
    public void onXWalkInitFailed() {
        Log.d(TAG, "onXWalkInitFailed");

        // Asks the user to download the runtime. OK creates the updater once and starts the
        // update, whose callbacks follow. Cancel emits false and ends the subject.
        ConfirmDialog confirmDialog = new ConfirmDialog(mActivity, StaticCode.CONFIRM_XWALK_WARNING, mContext.getString(R.string.progress_addition_file_download_text) + "\n" + mContext.getString(R.string.progress_addition_file_wifi_warning_text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                if (viewId == R.id.confirm_ok) {

                    if (mXWalkUpdater == null) {
                        mXWalkUpdater = new XWalkUpdater(XWalkViewEngine.this, mContext);
                    }
                    mXWalkUpdater.updateXWalkRuntime();
                } else if (viewId == R.id.confirm_cancel) {
                    mSubject.onNext(false);
                    mSubject.onComplete();
                    mSubject = null;
                }
            }
        }).setCancelButtonVisibility(View.VISIBLE);

        confirmDialog.show();
    }

    @Override
    public void onXWalkInitCompleted() {
        Log.d(TAG, "onXWalkInitCompleted");

        // Hides the splash and cancels any queued progress messages before the dialog and activity
        // references are dropped. The handler would otherwise touch a null dialog.
        hideSplash();
        finishHandler.removeMessages(MESSAGE_PROGRESS);
        finishHandler.removeMessages(MESSAGE_DECOMPRESS);
        mSplashDialog = null;
        mActivity = null;

        setInitXWalk();

        // Emits true only after the flag is saved, so subscribers can rely on isInitXWalk.
        mSubject.onNext(true);
        mSubject.onComplete();
        mSubject = null;
    }

    @Override
    public void onXWalkUpdateStarted() {
        Log.d(TAG, "onXWalkUpdateStarted");

        initSplash();
        startSplash();

        ((SplashDialog) mSplashDialog).showProgress(true);
        ((SplashDialog) mSplashDialog).setTotalByteText("");
    }

    @Override
    public void onXWalkUpdateProgress(int percentage) {
        Log.d(TAG, "XWalkUpdate progress: " + percentage);

        ((SplashDialog) mSplashDialog).setProgress(percentage);
        ((SplashDialog) mSplashDialog).setPercentText(mContext.getString(R.string.progress_percent, percentage));

        // Only a reading of 100 or more schedules message code 1, which is MESSAGE_PROGRESS, to
        // run five seconds later.
        if (percentage > 99) {
            Message msg = finishHandler.obtainMessage(1);
            finishHandler.sendMessageDelayed(msg, 5000);
        }
    }

    @Override
    public void onXWalkUpdateCancelled() {
        Log.d(TAG, "onXWalkUpdateCancelled");

        mSubject.onNext(false);
        mSubject.onComplete();
        mSubject = null;
    }

    @Override
    public void onXWalkUpdateFailed() {
        Log.d(TAG, "onXWalkUpdateFailed");

        mSubject.onNext(false);
        mSubject.onComplete();
        mSubject = null;
    }

    @Override
    public void onXWalkUpdateCompleted() {
        Log.d(TAG, "onXWalkUpdateCompleted");

        ((SplashDialog) mSplashDialog).setProgress(100);
        ((SplashDialog) mSplashDialog).setPercentText(mContext.getString(R.string.progress_percent, 100));

        // Reruns initialization on the downloaded runtime. Its completion or failure callback then
        // settles the subject.
        mXWalkInitializer.initAsync();
    }

    /**
     * Message codes handled by finishHandler.
     */
    private final int MESSAGE_PROGRESS = 1;
    private final int MESSAGE_DECOMPRESS = 2;
    /**
     * Built with the looper of the thread that constructs the engine. MESSAGE_PROGRESS sets the
     * display to 100 percent and schedules MESSAGE_DECOMPRESS three seconds later, replacing any
     * queued one. That message clears the percent and shows the decompress text. For example, a
     * reading of 100 shows the decompress text about eight seconds later.
     */
    final Handler finishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == MESSAGE_PROGRESS) {
                new Runnable() {
                    @Override
                    public void run() {
                        ((SplashDialog) mSplashDialog).setProgress(100);
                        ((SplashDialog) mSplashDialog).setPercentText(mContext.getString(R.string.progress_percent, 100));

                        finishHandler.removeMessages(MESSAGE_DECOMPRESS);
                        Message msg = finishHandler.obtainMessage(MESSAGE_DECOMPRESS);
                        finishHandler.sendMessageDelayed(msg, 3000);
                    }
                }.run();
            } else if (msg.what == MESSAGE_DECOMPRESS) {
                new Runnable() {
                    @Override
                    public void run() {
                        ((SplashDialog) mSplashDialog).setPercentText("");
                        ((SplashDialog) mSplashDialog).setTotalByteText(mContext.getString(R.string.progress_addition_file_decompress_text));
                    }
                }.run();
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
