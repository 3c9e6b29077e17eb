package com.alvaza.ui.common;

import android.app.Activity;

/**
 * Back-key exit handling for the activity it is made for.
 */
public class BackPressCloseHandler {
    private Activity mActivity;

    public BackPressCloseHandler(Activity activity) {
        mActivity = activity;
    }
}
