/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no runtime to download: an update starts and completes at once, on the main thread.
 */
public class XWalkUpdater {
    public interface XWalkBackgroundUpdateListener {
        void onXWalkUpdateStarted();

        void onXWalkUpdateProgress(int percentage);

        void onXWalkUpdateCancelled();

        void onXWalkUpdateFailed();

        void onXWalkUpdateCompleted();
    }

    private final XWalkBackgroundUpdateListener mListener;

    public XWalkUpdater(XWalkBackgroundUpdateListener listener, Context context) {
        mListener = listener;
    }

    public boolean updateXWalkRuntime() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onXWalkUpdateStarted();
                mListener.onXWalkUpdateProgress(100);
                mListener.onXWalkUpdateCompleted();
            }
        });
        return true;
    }
}
