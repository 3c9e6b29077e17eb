/*
 * Implements the ClientEngine contract on top of an android.webkit.WebView. The expected order
 * starts with onCreate, which creates the CookieSyncManager that onResume and onPause use. Next
 * comes initView, which builds the WebView and places it in the activity's root layout.
 * initBridgeManager, initWebView and loadUrl follow, and all of them use that WebView. onDestroy
 * destroys the WebView and sets it to null. initWebView ties page loads to the splash, sends tel:,
 * sms: and docviewer: links to other apps and hands downloads to DownloadManager. It also starts
 * the file chooser, whose callback stays in mUploadMessage until onActivityResult delivers the
 * chosen files.
 */
package com.alvaza.ui.client;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.hybrid.BridgeManager;
import com.alvaza.core.hybrid.kemp.KempActivity;
import com.alvaza.ui.BuildConfig;
import com.alvaza.ui.R;
import com.alvaza.ui.bridges.splash.ISplash;
import com.alvaza.ui.common.StaticCode;

public class WebviewEngine extends ClientEngine {

    public static String TAG = WebviewEngine.class.getSimpleName();
    /**
     * Used as a marker page: onPageFinished clears history when it loads, and onBackPressed never
     * navigates back onto it.
     */
    public static String EMPTY_PAGE = "about:blank";

    /**
     * Set by initView from the activity's root_layout view.
     */
    public ViewGroup mRootLayout;
    public WebView mWebView;
    /**
     * Callback from onShowFileChooser; onActivityResult passes the picked URIs to it.
     */
    public ValueCallback<Uri[]> mUploadMessage;
    public ValueCallback<Uri> mUploadMsg;
    public Context mContext;

    public WebviewEngine(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate() {
        // Must run before onResume or onPause, because CookieSyncManager.getInstance throws
        // IllegalStateException until an instance has been created.
        CookieSyncManager.createInstance(mContext);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_app;
    }

    @Override
    public void initView(Activity activity) {
        mRootLayout = (ViewGroup) activity.findViewById(R.id.root_layout);

        // The WebView is built from the engine's context, not from the activity passed in.
        mWebView = new WebView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Inserted at index 0 with match-parent size, so any other children of root_layout draw on
        // top of it.
        mRootLayout.addView(mWebView, 0, params);
    }

    @Override
    public BridgeManager initBridgeManager(KempActivity activity) {
        // Needs initView to have run first, or the activity receives a null WebView.
        return activity.init(mWebView);
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void loadEmptyPage() {
        mWebView.loadUrl(EMPTY_PAGE);
    }

    @Override
    public void clearHistory() {
        mWebView.clearHistory();
    }

    @Override
    public void clearCache() {
        // Passing true also deletes the cache files on disk, not only the in-memory cache.
        mWebView.clearCache(true);
    }

    @Override
    public void post(Runnable runnable) {
        mWebView.post(runnable);
    }

    @Override
    public void initWebView(final Activity activity, ISplash iSplash) {
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(true);
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setAppCacheEnabled(true);
        // The application cache is placed in a kemp folder at the root of external storage.
        setting.setAppCachePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemp/appCache.cache");
        setting.setAllowFileAccess(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached responses.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Fixes text at 100% so the page layout ignores the system font-size setting.
        setting.setTextZoom(100);

        // Stops pages loaded from file URLs from reading other file URLs or content from any other
        // origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setting.setAllowUniversalAccessFromFileURLs(false);
            setting.setAllowFileAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the WebView's contents is on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            // Third-party cookies are accepted for this WebView; this per-WebView setter exists
            // only from API 21.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Loading the blank page wipes back history, so earlier pages can't be reached
                // with back. Any other page that finishes loading ends the splash.
                if (url.equals(EMPTY_PAGE)) {
                    mWebView.clearHistory();
                } else {
                    iSplash.stopSplashImage();
                }

                // Writes the current cookies to persistent storage after every page load.
                android.webkit.CookieManager.getInstance().flush();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KempLog.e(TAG, description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KempLog.d(TAG, "WebView.loadUrl: " + url);
                // tel: and sms: links open in another app. FLAG_ACTIVITY_NEW_TASK lets them start
                // from a non-activity context. Returning true keeps the WebView from loading them
                // itself, and a missing handler app is only logged.
                if (url.startsWith("tel:")) {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(callIntent);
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
                } else if (url.startsWith("docviewer:")) {
                    Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        mContext.startActivity(httpIntent);
                    } catch (ActivityNotFoundException e) {
                        KempLog.e(TAG, "No activity for url: " + url);
                    }
                    return true;
                } else {
                    // Every other URL returns false, so the WebView loads it itself.
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate fails validation
                if (handler != null) {
                    handler.cancel();
                }
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // The WebView's cookies for this URL are copied into the request, so the
                    // download carries the same session.
                    String cookie = CookieManager.getInstance().getCookie(url);

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file");
                    // The name comes from stripping that exact prefix and all quotes. For example,
                    // attachment; filename="report.pdf" becomes report.pdf, while a header like
                    // inline is used whole as the name.
                    String fileName = contentDisposition.replace("attachment; filename=", "");
                    fileName = fileName.replaceAll("\"", "");
                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    request.addRequestHeader("Cookie", cookie);
                    DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);

                } catch (Exception e) {
                    KempLog.e(TAG, "Download failed: " + e);
                    // Only when storage write permission is missing, a toast is shown and the
                    // permission is requested with request code 110. Both branches of the
                    // rationale check do the same thing.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(mContext, mContext.getString(R.string.text_for_permission), Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.text_for_permission), Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        }
                    }
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored before the chooser opens so onActivityResult can hand the
                // picked files back to the page.
                mUploadMessage = filePathCallback;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = fileChooserParams.createIntent();
                    intent.setType("*/*");
                    try {
                        activity.startActivityForResult(intent, StaticCode.REQUESTID_FILE);
                    } catch (ActivityNotFoundException ex) {
                        // If no app can pick files, the callback is dropped and false tells the
                        // WebView that no chooser was shown.
                        mUploadMessage = null;
                        return false;
                    }
                }
                return true;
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
        boolean isEmptyPage = false;
        // Looks at the entry just before the current one. With history [about:blank, A] at index
        // 1, the previous entry is about:blank, so back is not consumed and the activity handles
        // it.
        WebBackForwardList wbfl = mWebView.copyBackForwardList();
        if (wbfl.getSize() > 1 && wbfl.getCurrentIndex() > 0) {
            String url = wbfl.getItemAtIndex(wbfl.getCurrentIndex() - 1).getUrl();
            if (url != null)
                isEmptyPage = url.equals(EMPTY_PAGE);
        }
        // A single-entry history skips the check above, and canGoBack is then false, so the press
        // is left to the activity.
        if (mWebView.canGoBack() && !isEmptyPage) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        // Cookie syncing runs only between onResume and onPause.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onDestroy() {
        // After these calls the field is null, so no engine method that touches mWebView may run
        // after onDestroy.
        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    public void onPause() {
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here.
        if(requestCode == StaticCode.REQUESTID_FILE) {
            // The single-Uri callback in mUploadMsg is used when no array callback is pending or
            // the device is below API 21.
            if (mUploadMessage == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mUploadMsg.onReceiveValue(data.getData());
                mUploadMsg = null;
            } else {
                // parseResult turns resultCode and the returned intent into the Uri array the page
                // receives, or null when the pick was cancelled.
                mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
        }
    }
}
