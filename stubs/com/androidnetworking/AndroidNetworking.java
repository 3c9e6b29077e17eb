/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: only
 * what this project calls. Requests really go out through OkHttp 3; listeners are called on the
 * main thread, as the library does.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AndroidNetworking {
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * Runs the request on the given client, or the shared one; the open response for a
     * successful status, else an ANError with the status (0 when no response came).
     */
    public static Response execute(OkHttpClient client, Request request) throws ANError {
        Response response;
        try {
            response = (client != null ? client : DEFAULT_CLIENT).newCall(request).execute();
        } catch (IOException e) {
            throw new ANError(e.toString(), 0, e);
        }
        if (!response.isSuccessful()) {
            response.close();
            throw new ANError("HTTP " + response.code(), response.code(), null);
        }
        return response;
    }

    public static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
