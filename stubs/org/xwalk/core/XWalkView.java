/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Renders nothing and runs no script: it keeps the pages loaded in its navigation history and
 * tells its UI client when a page starts and stops loading.
 */
public class XWalkView extends FrameLayout {
    private final XWalkSettings mSettings = new XWalkSettings();
    private final XWalkNavigationHistory mHistory = new XWalkNavigationHistory();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private XWalkUIClient mUIClient;

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public void loadUrl(final String url) {
        if (url.startsWith("javascript:")) {
            return;
        }
        mHistory.add(url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUIClient != null) {
                    mUIClient.onPageLoadStarted(XWalkView.this, url);
                    mUIClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
                }
            }
        });
    }

    public String getUrl() {
        XWalkNavigationItem item = mHistory.getItemAt(mHistory.getCurrentIndex());
        return item != null ? item.getUrl() : null;
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    public void addJavascriptInterface(Object object, String name) {
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void setResourceClient(XWalkResourceClient client) {
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
