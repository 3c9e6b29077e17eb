/*
 * Holds the activity to close and ends it when run; setResult comes before finish so that code
 * reaches the activity's caller.
 */
package com.alvaza.ui.bridges.scanQRCode;

import android.app.Activity;

/**
 * Finishes the given activity with result code 0x100.
 */
public final class FinishListener implements Runnable {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void run() {
        activityToFinish.setResult(0x100);
        activityToFinish.finish();
    }

}
