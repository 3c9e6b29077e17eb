/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

public class XWalkNavigationItem {
    private final String mUrl;

    XWalkNavigationItem(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
