/*
 * Base for the engines ClientFactory returns. Every method has an empty or default body, so a
 * subclass overrides only what it supports, and callers get 0, null or false from the rest.
 * onBackPressed returning false means the engine did not consume the back press.
 */
package com.alvaza.ui.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvaza.core.hybrid.BridgeManager;
import com.alvaza.core.hybrid.kemp.KempActivity;
import com.alvaza.ui.bridges.splash.ISplash;

import io.reactivex.subjects.Subject;

public abstract class ClientEngine {
    public Context mContext;
    public void initView(Activity activity){}
    public int getContentView(){ return 0; }
    public BridgeManager initBridgeManager(KempActivity activity){return null;}
    public void loadUrl(String url){}
    public void loadEmptyPage(){}
    public Subject isSync(Activity activity){ return null; }
    public void clearHistory(){}
    public void clearCache(){}
    public void post(Runnable runnable){}
    public void initWebView(Activity activity, ISplash iSplash){}
    public Object getWebView(){return null;}
    public String getWebViewUrl(){ return null;}
    public boolean onBackPressed(){ return false; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {};
    public void httpRequestComplete() {};

    public void onCreate(){}
    public void onResume(){}
    public void onPause(){}
    public void onDestroy(){}
}
