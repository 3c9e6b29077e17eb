/*
 * Shows and hides a splash dialog in response to bridge calls from JavaScript, and does all dialog
 * work on the UI thread through the activity. A show that actually displays the dialog emits 1 on
 * mPublish, and a hide that actually dismisses it emits 0. The constructor's own subscriber turns
 * those values into playing or stopping the dialog's animation, and callers get the same subject
 * back to observe. Auto-hide runs through hideHandler: showSplash queues a delayed message whose
 * arrival calls hideSplash, which then dismisses one second later. The first show creates the
 * dialog, and onDestroy releases it and completes the subject.
 */
package com.alvaza.ui.bridges.splash;

import android.os.Handler;
import android.os.Message;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.ui.R;
import com.alvaza.ui.common.SplashDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashBridge extends Bridge {

    private static final int DEFAULT_FADE_DURATION = 500;
    /**
     * Default auto-hide delay in milliseconds. With the extra one-second delay in hideSplash, a
     * default show closes the dialog about 31000 ms after it opens.
     */
    private static final int DEFAULT_SPLASHSCREEN_DURATION = 30000;

    private SplashDialog mSplashDialog;
    /**
     * Emits Integer 1 when the dialog is shown and 0 when it is dismissed; the show and hide
     * methods and getObservable all return this same subject.
     */
    private Subject mPublish;

    /**
     * The only message code used on hideHandler, so removeMessages(MESSAGE_WHAT) cancels a pending
     * auto-hide.
     */
    private final int MESSAGE_WHAT = 1;
    /**
     * Receives the delayed auto-hide message queued by showSplash and calls hideSplash; messages
     * with any other code are ignored.
     */
    final Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message inputMessage) {

            if (inputMessage.what == MESSAGE_WHAT) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        hideSplash();
                    }
                };
                task.run();
            }
            return false;
        }
    });

    public SplashBridge() {
        mPublish = PublishSubject.create();
        mPublish.subscribeOn(Schedulers.io());
        mPublish.observeOn(AndroidSchedulers.mainThread(), false, 100);
        mPublish.subscribe(new Consumer() {
            @Override
            public void accept(Object message) {
                // The cast assumes the Integer values this class emits; any value other than 1, in
                // practice 0 from hideSplash, stops the animation.
                if ((int)message == 1) {
                    if(mSplashDialog != null) {
                        mSplashDialog.playSplashAnimation();
                    }
                } else {
                    if(mSplashDialog != null) {
                        mSplashDialog.stopSplashAnimation();
                    }
                }
            }
        });
    }

    public Observable getObservable() {
        return mPublish;
    }

    @Override
    public boolean isFixedBridge() {
        return true;
    }

    @Override
    public boolean jsToNative (String functionName, JSONObject param, BridgeCallback callback) {
        // Handles only calls addressed to this bridge's function name, and reports them as handled
        // even when the parameters can't be read. A type of 0 hides; any other value shows with
        // the default 30000 ms auto-hide. A missing or non-integer type is logged and nothing
        // changes.
        if (getFunctionName().equals(functionName)) {
            try {
                int type = param.getInt("type");

                if(type == 0) {
                    hideSplash();
                } else {
                    showSplash();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean jsToNative(JSONObject param) {
        try {
            // Stays true when the key is absent or JSON null. So {"type":1} shows with auto-hide,
            // while {"type":1,"hideAfterDelay":false} keeps the splash up until an explicit hide.
            boolean hideAfterDelay = true;
            int type = param.getInt("type");
            if(!param.isNull("hideAfterDelay"))
                hideAfterDelay = param.getBoolean("hideAfterDelay");

            if(type == 0) {
                hideSplash();
            } else {
                showSplash(hideAfterDelay);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports the call as handled in every case, including when type is missing.
        return true;
    }

    public Subject showSplash() {
        return showSplash(true, DEFAULT_SPLASHSCREEN_DURATION);
    }

    public Subject showSplash(boolean hideAfterDelay) {
        return showSplash(hideAfterDelay, DEFAULT_SPLASHSCREEN_DURATION);
    }

    public Subject showSplash(boolean hideAfterDelay, int hideDelay) {
        // Dialog work is posted to the UI thread, so when called from another thread the subject
        // is returned before the dialog appears.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call creates a non-cancelable dialog; later calls reuse it and re-run
                // initWhiteLabel on it instead.
                if (mSplashDialog == null) {
                    mSplashDialog = new SplashDialog(getActivity(), R.style.AppTheme_Splash);
                    mSplashDialog.setCancelable(false);
                } else
                    mSplashDialog.initWhiteLabel(getActivity());
                // Only a change from hidden to shown emits 1, so a repeated show does not replay
                // the animation.
                if (mSplashDialog != null && !mSplashDialog.isShowing()) {
                    mSplashDialog.show();
                    mPublish.onNext(1);
                }
                // Removing the pending message first restarts the timer. With the default delay, a
                // show at 0 ms and another at 10000 ms queue the hide for 40000 ms, not 30000.
                // Passing false cancels any pending auto-hide.
                if(hideAfterDelay) {
                    hideHandler.removeMessages(MESSAGE_WHAT);
                    final Message msg = hideHandler.obtainMessage(MESSAGE_WHAT);
                    hideHandler.sendMessageDelayed(msg, hideDelay);
                } else {
                    hideHandler.removeMessages(MESSAGE_WHAT);
                }
            }
        });
        return  mPublish;
    }

    public void changeSplash() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-applies initWhiteLabel and restarts the animation without changing
                // visibility; it does nothing until a showSplash has created the dialog.
                if (mSplashDialog != null) {
                    mSplashDialog.initWhiteLabel(getActivity());
                    mSplashDialog.playSplashAnimation();
                }
            }
        });
    }

    public Subject hideSplash() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null) {
                    // This Handler binds to the UI thread's looper because it is created inside
                    // the runOnUiThread runnable.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // Checked again after the one-second delay, because onDestroy or an
                            // earlier hide may have dismissed or cleared the dialog meanwhile; 0
                            // is emitted only when this call did the dismissing.
                            if (mSplashDialog != null && mSplashDialog.isShowing()) {
                                mSplashDialog.dismiss();
                                mPublish.onNext(0);
                            }
                        }
                    }, 1000L);

                }
            }
        });
        return mPublish;
    }

    public void showProgress(boolean isShow) {
        // Requires the dialog to exist, which means a showSplash runnable must already have run.
        mSplashDialog.showProgress(isShow);
    }

    public void setProgress(int progress, String txtTotalByte, String txtPercent) {
        mSplashDialog.setProgress(progress, txtTotalByte, txtPercent);
    }

    @Override
    public void onDestroy() {
        if(mSplashDialog != null) {
            mSplashDialog.dismiss();
        }
        if(mPublish != null) {
            // Completing the subject ends its subscribers, and values emitted after this are
            // dropped.
            mPublish.onComplete();
        }

        // With the dialog cleared, pending delayed hides and later changeSplash calls do nothing,
        // and the next showSplash builds a new dialog.
        mSplashDialog = null;

        if(mPublish != null) {
            mPublish.unsubscribeOn(AndroidSchedulers.mainThread());
        }
    }
}
