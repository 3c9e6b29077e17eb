/*
 * Base activity that links a WebView to a BridgeManager and forwards Android callbacks to it. A
 * subclass calls one of the init overloads, with either a raw WebView or a ready WebviewAdapter,
 * and keeps the returned manager. Until then, the guarded lifecycle hooks run only the framework
 * behaviour. Back presses go first to a back-pressed listener bridge, then to the WebView's
 * history, then to the default handling.
 */
package com.alvaza.core.hybrid.kemp;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvaza.core.common.KempLog;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeManager;
import com.alvaza.core.hybrid.WebviewAdapter;

import org.json.JSONException;

public class KempActivity extends AppCompatActivity{
  public static String TAG = "KempActivity";
  /**
   * Set by either init overload, and used by onBackPressed to walk back through the page history.
   */
  WebviewAdapter _webView;

  /**
   * Null until an init call succeeds, and most hooks check it before forwarding.
   */
  BridgeManager mBridgeManager;

  /**
   * Wraps the WebView in an anonymous adapter that passes each call straight to it, then builds
   * the manager on that adapter. If construction throws, the error is logged and null is returned,
   * leaving mBridgeManager as it was.
   */
  public BridgeManager init(final WebView webView) {
        try {
            _webView = new WebviewAdapter() {

              @Override
              public void loadUrl(String url) {
                webView.loadUrl(url);
              }

              @Override
              public void post(Runnable runnable) {
                webView.post(runnable);
              }

              @Override
              public void setUserAgentString(String userAgentString) {
                WebSettings webSettings = webView.getSettings();
                // The given string is placed in front of the existing agent, so a prefix "App/1 "
                // yields "App/1 " followed by the WebView's default agent string.
                webSettings.setUserAgentString(userAgentString+webSettings.getUserAgentString());
              }

              @Override
              public Object getWebview() {
                return webView;
              }

              @Override
              public void addJavascriptInterface(Object object, String name) {
                webView.addJavascriptInterface(object,name);
              }

              @Override
              public boolean canGoBack() {
                return webView.canGoBack();
              }

              @Override
              public void goBack() {
                webView.goBack();
              }
            };

            mBridgeManager = new BridgeManager(_webView,this);
            return mBridgeManager;
        } catch (Exception e) {
            KempLog.e(TAG,e.toString());
            return null;
        }
    }

    /**
     * Works like the WebView overload but uses the supplied adapter as is, for hosts that provide
     * their own adapter.
     */
    public BridgeManager init(WebviewAdapter webView) {
        try {
            _webView = webView;
            mBridgeManager = new BridgeManager(webView,this);
            return mBridgeManager;
        } catch (Exception e) {
            KempLog.e(TAG,e.toString());
            return null;
        }
    }

  @Override
  protected void onPause() {
    super.onPause();
    if(mBridgeManager!=null){
      mBridgeManager.onPause();
    }
  }



  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if(mBridgeManager!=null){
      mBridgeManager.onNewIntent(intent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if(mBridgeManager!=null){
      // The decor view is asked for focus only once a manager exists, just before the manager
      // resumes.
      getWindow().getDecorView().requestFocus();
      mBridgeManager.onResume();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if(mBridgeManager!=null){
      mBridgeManager.onStop();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if(mBridgeManager!=null){
      mBridgeManager.onStart();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if(mBridgeManager!=null){
      mBridgeManager.onDestroy();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if(mBridgeManager!=null){
      mBridgeManager.onActivityResult(requestCode,resultCode,data);
    }
  }
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if(mBridgeManager!=null){
      mBridgeManager.onConfigurationChanged(newConfig);
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String permissions[],
                                         int[] grantResults)
  {
    try {
      // Unlike the other hooks, this call forwards without a null check, and a JSONException from
      // the manager is printed rather than propagated.
      mBridgeManager.onRequestPermissionResult(requestCode, permissions, grantResults);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void onBackPressed(){
    // A true result means the bridge took the press, so neither WebView history nor the default
    // back action runs.
    if(!useBackBridge()){
      if (_webView != null && _webView.canGoBack()) {
        _webView.goBack();
      } else {
        // Reached when the page has no history left, and hands over to the framework default,
        // which finishes the activity.
        super.onBackPressed();
      }
    }
  }

    /**
     * Returns true only when that bridge exists and jsToNative(null) completes; returns false
     * when init was never called or failed.
     */
    public boolean useBackBridge() {
        // Any exception from the bridge is caught and leaves ret false, so onBackPressed falls
        // back to the WebView history or the default action.
        boolean ret = false;
        if (mBridgeManager == null) {
            return false;
        }
        Bridge bridge = mBridgeManager.getFixedBridge(KempBridgeList.KEMP_LIST.LISTENER_BACK_PRESSED);
        if (bridge != null) {
            try{
                // The bridge is called with a null parameter because a back press carries no data.
                bridge.jsToNative(null);
                ret = true;
            } catch (JSONException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return ret;
    }
}
