/*
 * Shows a dialog whose message depends on the stage set before it is shown; in the FINGERPRINT
 * stage onResume starts one scan with the given crypto object. Every outcome, whether a scanner
 * callback, the cancel button or a dismissal, goes through report. report lets only the first one
 * through, stops the scan, calls the matching static method of FingerprintSigninBridge and closes
 * the dialog.
 */
package com.alvaza.ui.bridges.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;

import com.alvaza.ui.R;

/**
 * Asks for a fingerprint and reports the outcome to FingerprintSigninBridge: success, failure,
 * or cancel when the user closes the dialog. In the NEW_FINGERPRINT_ENROLLED stage the key can no
 * longer be used, so nothing is scanned and the dialog only says so.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED
    }

    private Activity mActivity;
    private FingerprintManager.CryptoObject mCryptoObject;
    private Stage mStage = Stage.FINGERPRINT;
    private CancellationSignal mCancellationSignal;
    /**
     * Several paths can fire for one dialog, for example the cancel button and then onCancel, or
     * an error caused by report's own cancel; this flag keeps all but the first from reaching the
     * bridge.
     */
    private boolean mReported = false;

    /**
     * The platform needs a public no-argument constructor to re-create a fragment; a re-created
     * one has no crypto object and is in the default FINGERPRINT stage.
     */
    public FingerprintAuthenticationDialogFragment() {
    }

    public FingerprintAuthenticationDialogFragment(Activity activity) {
        mActivity = activity;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fingerprint_title)
                .setMessage(mStage == Stage.FINGERPRINT ? R.string.fingerprint_description : R.string.fingerprint_new_enrolled)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(1);
                    }
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps a second onResume, for example after a pause, from starting another
        // scan while the first one is live.
        if (mStage == Stage.FINGERPRINT && mCancellationSignal == null) {
            mCancellationSignal = new CancellationSignal();
            FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            fingerprintManager.authenticate(mCryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    report(0);
                }

                @Override
                public void onAuthenticationFailed() {
                    // One finger that is not recognised already ends the dialog as a failure; the
                    // user gets no second try in the same dialog.
                    report(2);
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // The cancel call in report also produces an error callback, but by then
                    // mReported is set, so it is dropped.
                    report(2);
                }
            }, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Closing the dialog with back or a touch outside counts as a cancel, code 1.
        report(1);
    }

    /**
     * Reports once (0 success, 1 cancel, 2 failure), stops listening and closes the dialog.
     */
    private void report(int resultCode) {
        if (mReported) return;
        mReported = true;
        if (mCancellationSignal != null) {
            // Cancelling here stops the sensor, so no scan outlives the dialog.
            mCancellationSignal.cancel();
        }
        if (resultCode == 0) {
            FingerprintSigninBridge.callbackSuccess();
        } else if (resultCode == 1) {
            FingerprintSigninBridge.callbackCancel();
        } else {
            FingerprintSigninBridge.callbackFail();
        }
        if (getDialog() != null && getDialog().isShowing()) {
            // The scanner callbacks can come after the activity has saved its state, when a plain
            // dismiss would throw, so state loss is allowed here.
            dismissAllowingStateLoss();
        }
    }
}
