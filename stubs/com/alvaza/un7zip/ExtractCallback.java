/*
 * Stand-in for a native 7-zip library (com.alvaza.un7zip), which is not in this project: only
 * what OnAppClicked calls.
 */
package com.alvaza.un7zip;

public interface ExtractCallback {
    void onProgress(String name, long size);

    void onError(int errorCode, String message);
}
