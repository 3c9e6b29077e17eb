/*
 * Abstracts the webview calls the hybrid code needs: back navigation, user agent, URL loading,
 * task posting, script interfaces and the raw view.
 */
package com.alvaza.core.hybrid;

public interface WebviewAdapter {
    boolean canGoBack();
    void goBack();
    void setUserAgentString(String useragent);
    void loadUrl(String url);
    void post(Runnable runnable);
    void addJavascriptInterface(Object object, String name);
    Object getWebview();
}
