/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

public class XWalkSettings {
    public enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    private int mCacheMode;
    private LayoutAlgorithm mLayoutAlgorithm = LayoutAlgorithm.NORMAL;
    private int mTextZoom = 100;
    private String mUserAgent = "Crosswalk";

    public void setCacheMode(int mode) {
        mCacheMode = mode;
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        mLayoutAlgorithm = algorithm;
    }

    public void setTextZoom(int textZoom) {
        mTextZoom = textZoom;
    }

    public String getUserAgentString() {
        return mUserAgent;
    }

    public void setUserAgentString(String userAgent) {
        mUserAgent = userAgent;
    }
}
