/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
