/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

import android.webkit.CookieManager;

/**
 * Hands cookies on to the platform's cookie store.
 */
public class XWalkCookieManager {

    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
