/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in runtime is always present: initAsync reports start and completion on the main
 * thread, after the caller has returned.
 */
public class XWalkInitializer {
    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener mListener;

    public XWalkInitializer(XWalkInitListener listener, Context context) {
        mListener = listener;
    }

    public boolean initAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onXWalkInitStarted();
                mListener.onXWalkInitCompleted();
            }
        });
        return true;
    }
}
