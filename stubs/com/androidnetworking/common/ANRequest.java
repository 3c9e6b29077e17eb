/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: only
 * what this project calls. A GET for a bitmap and a file download, each run on its own thread.
 */
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a bitmap GET or a file download on a new thread via AndroidNetworking.execute and posts the
 * listener's result or ANError to the main thread.
 */
public class ANRequest {
    private final String mUrl;
    private String mDirPath;
    private String mFileName;
    private Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
    private DownloadProgressListener mProgressListener;

    private ANRequest(String url) {
        mUrl = url;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        mProgressListener = listener;
        return this;
    }

    public void getAsBitmap(final BitmapRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = AndroidNetworking.execute(null, new Request.Builder().url(mUrl).build())) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = mBitmapConfig;
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream(), null, options);
                    AndroidNetworking.onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(bitmap);
                        }
                    });
                } catch (final ANError e) {
                    AndroidNetworking.onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public void startDownload(final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = AndroidNetworking.execute(null, new Request.Builder().url(mUrl).build())) {
                    long total = response.body().contentLength();
                    new File(mDirPath).mkdirs();
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(new File(mDirPath, mFileName))) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Progress comes on the download thread here; the library posts it to
                            // the main thread.
                            if (mProgressListener != null) mProgressListener.onProgress(done, total);
                        }
                    }
                    AndroidNetworking.onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final Exception e) {
                    final ANError error = e instanceof ANError ? (ANError) e : new ANError(e.toString(), 0, e);
                    AndroidNetworking.onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        }).start();
    }

    public static class GetRequestBuilder {
        private final ANRequest mRequest;

        public GetRequestBuilder(String url) {
            mRequest = new ANRequest(url);
        }

        /**
         * The tag is ignored, so cancelling by tag, as the library allows, has no effect here.
         */
        public GetRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Priority is ignored; the library uses it to order queued requests, while this stub
         * starts each request at once.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public GetRequestBuilder setBitmapConfig(Bitmap.Config config) {
            mRequest.mBitmapConfig = config;
            return this;
        }

        public ANRequest build() {
            return mRequest;
        }
    }

    public static class DownloadBuilder {
        private final ANRequest mRequest;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            mRequest = new ANRequest(url);
            mRequest.mDirPath = dirPath;
            mRequest.mFileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return mRequest;
        }
    }
}
