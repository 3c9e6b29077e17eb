/*
 * Downloads an HWP document named by the page and hands it to an installed viewer app. jsToNative
 * URL-encodes the file name, stores the result in mUrl and starts a background task. That task
 * streams the file into external storage and then starts the viewer from the same thread. If no
 * app can open it, a store page is opened on the UI thread instead. hwpDownfile carries the saved
 * file from the download step to the viewer step.
 */
package com.alvaza.ui.bridges.openHwp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.chromium.base.ThreadUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTML Bridge
 */
public class OpenHwpBridge extends Bridge {

    private String TAG = OpenHwpBridge.class.getSimpleName();

    private File hwpDownfile;
    private String mUrl;

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) throws JSONException {
        if (getFunctionName().equals(functionName) && param.has("url")) {

            String url = param.getString("url");
            try {
                int pos = url.lastIndexOf("=");
                String ext = url.substring(pos + 1, url.length() - 4);
                Log.d(TAG, "ext : " + ext);

                String strEncoding = URLEncoder.encode(ext, "UTF-8");
                Log.d(TAG, "strEncoding : " + strEncoding);

                String tempUrl = url.substring(0, pos + 1);
                Log.d(TAG, "tempUrl : " + tempUrl);

                mUrl = tempUrl + strEncoding + ".hwp";
                Log.d(TAG, "mUrl : " + mUrl);

                onOpenHwp();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
        return false;
    }

    private void onOpenHwp() {
        OpenHwpBridge.DownTask downTask = new OpenHwpBridge.DownTask();
        downTask.execute(null, null, null);
    }

    private class DownTask extends AsyncTask<Void, Void, Void> {

        /**
         * Copies mUrl when the task is created, so a later call that changes mUrl does not change
         * this download.
         */
        private final String mTaskUrl = mUrl;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                fileDownLoad(mTaskUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void fileDownLoad(String downUrl) {
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            //현재시간을 yyyyMMdd_HHmmss형식으로 표현하기 위해 생성
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = sdf.format(new Date());

            URL url = new URL(downUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            File SDCardRoot = Environment.getExternalStorageDirectory();

            // A timestamped name such as "tempFile_20240101_120000.hwp" keeps each download from
            // overwriting the previous one in the external storage root.
            hwpDownfile = new File(SDCardRoot, "tempFile_" + currentDateandTime + ".hwp");
            fileOutput = new FileOutputStream(hwpDownfile);

            inputStream = urlConnection.getInputStream();
            urlConnection.getContentLength();      //파일의 총 사이즈
            int downloadedSize = 0;

            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // Copies in 1 KB chunks until read reports end of stream.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
            }

            // Closed before checkHwpApp so the viewer sees the complete file. The second close in
            // finally is then a no-op on the stream.
            fileOutput.close();
            checkHwpApp();

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileOutput != null) fileOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) urlConnection.disconnect();
        }

    }

    private void checkHwpApp() {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (hwpDownfile.getName().endsWith(".hwp")) {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(
                        getActivity().getApplicationContext(),
                        getActivity().getPackageName() + ".provider",
                        hwpDownfile);
                intent.setDataAndType(contentUri, "application/hwp");

            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(Uri.fromFile(hwpDownfile), "application/hwp");
            }
        }

        try {
            getActivity().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 한글Viewer가 없을 때 market://이동
                    final Intent storeintent = new Intent(Intent.ACTION_VIEW);
                    storeintent.setData(Uri.parse("market://details?id=com.tf.thinkdroid.viewer"));
                    getActivity().startActivity(storeintent);
                }
            });
            e.printStackTrace();
        }
    }
}
