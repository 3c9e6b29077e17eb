/*
 * Wraps a view that is shown and hidden by adding it to and removing it from a parent ViewGroup,
 * and carries an integer ID the caller can set.
 */
package com.alvaza.core.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Popup {

    /**
     * Starts true, so the popup counts as already attached; showPopup does nothing until hidePopup
     * has removed the view.
     */
    private boolean mIsShow = true;
    private ViewGroup mParentView;
    private View mPopupView;
    private int mPopupID;

    public Popup(Context context, ViewGroup parentView, View view) {
        mParentView = parentView;
        mPopupView = view;
        // consume touches so they don't reach views behind the popup
        mPopupView.setOnTouchListener( new View.OnTouchListener() {
            @Override public boolean onTouch( View v, MotionEvent event ) { return true; }
        } );
    }

	public void setPopupID(int id) {
        mPopupID = id;
    }
    public int getPopupID() {
        return mPopupID;
    }

    public void showPopup() {
        if(mIsShow) return;
        // The view is added after the parent's existing children, so it draws above them.
        mParentView.addView(mPopupView);
        mIsShow = true;
    }
    public void hidePopup() {
        if(!mIsShow) return;
        mParentView.removeView(mPopupView);
        mIsShow = false;
    }
    public boolean isShow() {
        return mIsShow;
    }

    public View getView() {
        return mPopupView;
    }
}
