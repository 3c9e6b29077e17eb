/*
 * Opens a web page in a separate AppActivity at the page's request, and can also download a zip or
 * 7z site bundle, unpack it, and open its local copy. jsToNative turns the "url" parameter into an
 * absolute address, keeps it in mUrl and starts AppActivity for a result. Each download callback
 * checks the downloaded file with Utils.getFileSize. It then either unpacks the file or falls back
 * to opening mUrl. Zip unpacking runs on a computation thread and 7z unpacking on an io thread.
 * Both hand their result back on the main thread. The 7z path fills mPathName with entry names
 * that loadLocalUrl then reads and clears.
 */
package com.alvaza.ui.bridges.onAppClicked;

import android.content.Intent;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.alvaza.core.AppConfig;
import com.alvaza.core.common.KempLog;
import com.alvaza.core.common.Utils;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;
import com.alvaza.ui.AppActivity;
import com.alvaza.ui.common.DownloadHelper;
import com.alvaza.ui.common.StaticCode;
import com.alvaza.un7zip.ExtractCallback;
import com.alvaza.un7zip.Z7Extractor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTML Bridge
 */

public class OnAppClicked extends Bridge {
    private final String TAG = OnAppClicked.class.getSimpleName();

    /**
     * Raw list of entry names reported while a 7z archive is unpacked on the io thread.
     * loadLocalUrl reads it on the main thread to find the page to open, then empties it.
     */
    private ArrayList mPathName = new ArrayList();
    /**
     * Last address resolved by jsToNative. The download callbacks open it instead when the
     * downloaded file fails the size check.
     */
    private String mUrl;

    @Override
    public boolean jsToNative(String functionName, JSONObject param, BridgeCallback callback) {
        // Only the call whose name matches this bridge is handled; any other call returns false so
        // the caller can try other bridges.
        if (getFunctionName().equals(functionName)) {
            try {
                String url = param.getString("url");
                if (!url.startsWith("http")) {
                    url = AppConfig.getInstance(getActivity().getApplicationContext()).getServerURL() + url;
                }
                final String cUrl = url;
                mUrl = url;
                final Intent intent = new Intent(getActivity().getApplicationContext(), AppActivity.class);
                intent.putExtra("hu", cUrl);
                // Extra key "hu" carries the address to AppActivity. The result comes back under
                // StaticCode.REQUESTID_APP.
                getActivity().startActivityForResult(intent, StaticCode.REQUESTID_APP);
            } catch (JSONException je) {
                // A missing or non-string "url" only prints the trace, and the method still
                // returns true because the name matched.
                je.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * 앱 실행
     */
    private void onRunToApp(String url) {
        // Same launch as in jsToNative, used once a download or unpack has produced the address to
        // show.
        Intent intent = new Intent(getActivity().getApplicationContext(), AppActivity.class);
        intent.putExtra("hu", url);
        getActivity().startActivityForResult(intent, StaticCode.REQUESTID_APP);
    }

    /**
     * zip 파일 다운로드
     */
    public void downloadZipFile(final String fileUrl, final String dirPath, final String fileName) {

        KempLog.i(TAG, "fileUrl : " + fileUrl);
        KempLog.i(TAG, "dirPath : " + dirPath);
        KempLog.i(TAG, "fileName : " + fileName);

        // The library writes the file to dirPath/fileName and calls back when the transfer ends.
        // Progress is ignored, and a failed download is only logged, so nothing is opened.
        AndroidNetworking.download(fileUrl, dirPath, fileName)
                .setTag("downloadZipFile")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        KempLog.e(TAG, "downloadZipFile onDownloadComplete");

                        // The archive path is rebuilt from DownloadHelper.getFileName(), not from
                        // the fileName argument.
                        final String inputPath = dirPath + "/" + DownloadHelper.getFileName();
                        String outputPath = String.valueOf(getActivity().getApplicationContext().getExternalFilesDir("/Sites/"));

                        KempLog.e(TAG, "inputPath : " + inputPath);
                        KempLog.e(TAG, "mOutputPath : " + outputPath);

                        if (Utils.getFileSize(inputPath)) {
                            KempLog.d(TAG, "getFileSize : true");
                            // Unpacks into the app's external "Sites" folder. If the check fails,
                            // the remote address is opened directly instead.
                            doExtractZipFile(inputPath, outputPath);
                        } else {
                            KempLog.d(TAG, "getFileSize : false");
                            onRunToApp(mUrl);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        KempLog.e(TAG, "downloadZipFile onError");
                    }
                });
    }

    /**
     * 7z 파일 다운로드
     */
    public void download7zFile(String fileUrl, final String dirPath, String fileName) {
        AndroidNetworking.download(fileUrl, dirPath, fileName)
                .setTag("download7zFile")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                }).startDownload(new DownloadListener() {

            @Override
            public void onDownloadComplete() {
                KempLog.e(TAG, "download7zFile onDownloadComplete");

                // Same flow as the zip download, but hands off to the 7z extractor.
                final String inputPath = dirPath + "/" + DownloadHelper.getFileName();
                String outputPath = String.valueOf(getActivity().getApplicationContext().getExternalFilesDir("/Sites/"));

                KempLog.e(TAG, "inputPath : " + inputPath);
                KempLog.e(TAG, "outputPath : " + outputPath);

                if (Utils.getFileSize(inputPath)) {
                    doExtract7zFile(inputPath, outputPath);
                } else {
                    onRunToApp(mUrl);
                }
            }

            @Override
            public void onError(ANError error) {
                KempLog.e(TAG, "download7zFile onError");
            }
        });
    }

    /**
     * zip 파일 압축해제(Simple)
     */
    private void doExtractZipFile(final String inputFilePath, final String outputPath) {
        // Unpacking runs off the main thread. The Single emits either the local base URL or the
        // ZipException.
        Single.create(new SingleOnSubscribe<String>() {
            String url = null;

            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    ZipFile zipFile = new ZipFile(inputFilePath);
                    // Every entry is checked before extractAll, so an archive with any entry
                    // pointing outside the output folder is rejected before any of it is written.
                    checkZipEntries(zipFile, outputPath);
                    zipFile.extractAll(outputPath);
                    url = "file:///" + outputPath + "/";
                } catch (ZipException e) {
                    KempLog.e(TAG, e.toString());
                    emitter.onError(e);
                    return;
                }
                emitter.onSuccess(url);
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) {
                        // The archive is deleted only after a successful unpack; on error it stays
                        // on disk and nothing is opened.
                        Utils.onRemoveFile(inputFilePath);
                        onRunToApp(url);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        KempLog.e(TAG, "doExtractZipFile onError : " + throwable);
                    }
                });
    }

    /**
     * zip 엔트리가 출력 폴더 안에 위치하는지 확인
     */
    private static void checkZipEntries(ZipFile zipFile, String outputPath) throws ZipException {
        // Each entry name is resolved against the canonical output folder. The archive is refused
        // unless the result is the folder itself or lies under it. With base "/d/Sites", an entry
        // "../x" resolves to "/d/x" and throws. Adding the separator also stops a sibling such as
        // "/d/SitesOld" from passing the prefix test. A null header list is accepted as nothing to
        // check, and IOException from canonicalisation is rethrown as ZipException.
        try {
            String base = new File(outputPath).getCanonicalPath();
            List headers = zipFile.getFileHeaders();
            if (headers == null) {
                return;
            }
            for (Object header : headers) {
                String name = ((FileHeader) header).getFileName();
                String target = new File(base, name).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new ZipException("invalid zip entry: " + name);
                }
            }
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }

    /**
     * 7z 파일 압축해제(Simple)
     */
    private void doExtract7zFile(final String inputFilePath, final String outputPath) {
        Flowable.create(new FlowableOnSubscribe<DownloadHelper>() {
            @Override
            public void subscribe(FlowableEmitter<DownloadHelper> e) throws Exception {

                // extractFile blocks until it finishes, so the "Complete" message below is emitted
                // only after every progress and error callback.
                Z7Extractor.extractFile(inputFilePath, outputPath, new ExtractCallback() {

                    @Override
                    public void onProgress(String name, long size) {
                        // Type 1 is a progress message. Each reported entry name is also recorded
                        // for loadLocalUrl.
                        e.onNext(new DownloadHelper(1, "name:" + name + " size: " + size));
                        mPathName.add(name);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Type 2 carries an extractor error but does not stop the stream, so type
                        // 3 still follows.
                        e.onNext(new DownloadHelper(2, message));
                    }
                });

                e.onNext(new DownloadHelper(3, "Complete"));
                e.onComplete();

            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownloadHelper>() {
                    @Override
                    public void accept(DownloadHelper download7zMsgInfo) throws Exception {
                        switch (download7zMsgInfo.type) {
                            case 1:
                                KempLog.d(TAG, download7zMsgInfo.msg);
                                break;

                            case 2:
                                KempLog.d(TAG, download7zMsgInfo.msg);
                                break;

                            case 3:
                                KempLog.d(TAG, download7zMsgInfo.msg);
                                // On completion the archive is deleted and the unpacked site is
                                // opened from the output folder.
                                Utils.onRemoveFile(inputFilePath);
                                loadLocalUrl(outputPath);
                                break;
                        }
                    }
                });
    }

    /**
     * Local Url Load
     */
    public void loadLocalUrl(String filePath) {
        String path = null;

        //index 면 그냥 로딩
        //index 아니면 리스트에서 index 찾아서 로딩
        if (!filePath.contains("index")) {
            // If the folder path has no "index", the recorded entry names are searched. The last
            // one containing "index.html" wins. With entries ["css/a.css", "site/index.html"] and
            // filePath "/d/Sites", path becomes "/d/Sites/site/index.html".
            for (int i = 0; i < mPathName.size(); i++) {
                if (mPathName.get(i).toString().contains("index.html")) {
                    path = filePath + "/" + mPathName.get(i).toString();
                }
            }
        } else {
            path = filePath;
        }

        path = "file://" + path;
        onRunToApp(path);

        // Cleared after each load so names from this archive don't carry over to the next one.
        mPathName.clear();
    }
}
