/*
 * Starts the app by securing runtime permissions, fetching a white-label configuration from the
 * server, saving it, and storing its images in internal storage before opening the main screen.
 * onCreate sets the server address, then either continues directly (below Android M) or goes
 * through checkPermission and onRequestPermissionsResult; debug builds first show a settings
 * dialog, and its OK button reaches onWhiteLabeling through onClick. onWhiteLabeling turns the
 * JSON response into a WhiteLabel and fills the shared mDownloadList. It then either skips
 * downloading, when the stored version matches and every file exists, or runs DownloadImageTask,
 * which calls goKempAppService when it finishes. Network errors and most server errors also lead
 * to goKempAppService; authority and update errors show a dialog whose OK button finishes the
 * activity.
 */
package com.alvaza.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.URLUtil;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.WhiteLabel.WhiteLabel;
import com.alvaza.core.common.KempLog;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.ui.common.ConfirmDialog;
import com.alvaza.ui.common.PackageHelper;
import com.alvaza.ui.common.SettingDialog;
import com.alvaza.ui.common.StaticCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the dialogs it shows, so every ConfirmDialog button press
 * comes back through onClick.
 */
public class InitWhiteLabelActivity extends Activity implements StaticCode, View.OnClickListener {
    public static String TAG = "InitWhiteLabelActivity";

    /**
     * Holds whichever dialog was shown last, either the settings dialog or a server error dialog;
     * it is reassigned each time instead of being reused.
     */
    protected ConfirmDialog mConfirmDialog;
    /**
     * Each entry is a pair {file base name, image URL}. The name sets the saved file name and,
     * through the "splash_image" prefix, the folder it goes to. The list is filled while parsing,
     * may be replaced by checkFileResource with only the missing files, and is read by
     * DownloadImageTask on a background thread.
     */
    protected ArrayList<String[]> mDownloadList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so the server address is set before any of the branches below can reach the
        // white-label request.
        AppConfig.getInstance(getApplicationContext()).initServerURL(PackageHelper.getServerAddress());

        // Below API 23 permissions are granted at install time, so the flow continues at once;
        // debug builds show developer settings first, and release builds go straight to
        // white-labeling.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            if (BuildConfig.DEBUG) {
                startDevSetting();
            } else {
                onWhiteLabeling();
            }
        } else {
            checkPermission();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkPermission() {

        // If even one of the six permissions is missing, the whole set is requested; otherwise the
        // same debug/release branch as in onCreate runs.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // User's already denied permission this time/session
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                // The rationale checks only log the first permission the user has denied before;
                // they do not change what happens next.
                KempLog.d(TAG, "READ_PHONE_STATE");
            } else if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                KempLog.d(TAG, "READ_EXTERNAL_STORAGE");
            }else if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                KempLog.d(TAG, "WRITE_EXTERNAL_STORAGE");
            }else if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                KempLog.d(TAG, "READ_CONTACTS");
            }else if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                KempLog.d(TAG, "WRITE_CONTACTS");
            }else if(shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                KempLog.d(TAG, "ACCESS_COARSE_LOCATION");
            }
            // All six permissions are requested together even if only one is missing. The request
            // code REQUESTID_PERMISSION must match the one checked in onRequestPermissionsResult.
            requestPermissions(new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.ACCESS_COARSE_LOCATION },
                    REQUESTID_PERMISSION);
        } else {
            if (BuildConfig.DEBUG) {
                startDevSetting();
            } else {
                onWhiteLabeling();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are passed to the superclass and otherwise ignored.
        if(requestCode == REQUESTID_PERMISSION){
            // The length check requires a result for each of the six permissions, in the order
            // they were requested; an interrupted request delivers empty arrays and counts as a
            // denial.
            if (grantResults.length > 5 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[4] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[5] == PackageManager.PERMISSION_GRANTED) {
                if (BuildConfig.DEBUG) {
                    startDevSetting();
                } else {
                    onWhiteLabeling();
                }
            } else
            { try {
                KempLog.d(TAG, "RequestID_Permission Permission Denied.");
                // Any denial, even of a single permission, leads to the dialog that sends the user
                // to app settings or closes the activity.
                permissionDialog(InitWhiteLabelActivity.this);
            }catch(Exception e){
                e.printStackTrace();
            }
            }
        }
    }

    public void onWhiteLabeling() {
        try {
            // The callback decides the next screen: a successful response leads to downloads or
            // straight to the main screen, and failures mostly go straight to the main screen.
            HttpHelper.runWhiteLabeling(this.getApplicationContext(), new IJsonProcessor() {
                @Override
                public void httpResponse(JSONObject pJsonObject) {
                    KempLog.e(TAG, "WhiteLabeling httpResponse : " + pJsonObject.toString());
                    // Starts from WhiteLabel's default field values; any key that is absent or
                    // null in the JSON keeps its default.
                    WhiteLabel tWhiteLabeling = new WhiteLabel();

                    try {
                        // If "result" is missing, getString throws and the catch skips all
                        // parsing, but the version check and the download step below still run
                        // with the default WhiteLabel.
                        String result = pJsonObject.getString("result");

                        // Any result other than "OK" (compared case-insensitively) also leaves the
                        // WhiteLabel unpopulated, and the flow still continues below.
                        if (result.equalsIgnoreCase("OK")) {
                            // 데이타 처리

                            if (pJsonObject.isNull("value") == false) {
                                JSONObject jobjValue = pJsonObject.getJSONObject("value");
                                if (jobjValue.isNull("version") == false)
                                    tWhiteLabeling.version = jobjValue.getString("version");

                                if (jobjValue.isNull("showSetting") == false)
                                    tWhiteLabeling.showSetting = Boolean.parseBoolean(jobjValue.getString("showSetting"));

                                if (jobjValue.isNull("useDeviceLog") == false)
                                    tWhiteLabeling.useDeviceLog = Boolean.parseBoolean(jobjValue.getString("useDeviceLog"));

                                if (jobjValue.isNull("color") == false) {
                                    String tMainColor = jobjValue.getString("color");
                                    // The pattern allows hex digits only, with no "#" and no
                                    // length limit, and it also matches an empty string, so
                                    // emptiness is checked on its own in the condition below.
                                    boolean tPatternCheck = Pattern.matches("^[a-fA-F0-9]*$", tMainColor);

                                    // Example: "1A2B3C" becomes "#1A2B3C", while "#1A2B3C" fails
                                    // the pattern because of the "#" and falls back to the primary
                                    // color.
                                    if (tMainColor != null && tMainColor.isEmpty() == false && tMainColor.trim().length() > 0 && tPatternCheck) {
                                        tWhiteLabeling.themeColor = "#" + tMainColor;
                                    } else {
                                        // The mask drops the alpha byte, and %06x zero-pads to six
                                        // lowercase digits; for example 0xFF3F51B5 becomes
                                        // "#3f51b5".
                                        tWhiteLabeling.themeColor = String.format("#%06x", getResources().getColor(R.color.colorPrimary) & 0xffffff);
                                    }
                                }

                                if(jobjValue.isNull("logo") == false){
                                    JSONObject logoObj = jobjValue.getJSONObject("logo");
                                    if(logoObj.isNull("type") == false)
                                        tWhiteLabeling.logo_type = logoObj.getString("type");
                                    if(logoObj.isNull("whiteLogoImageUrl") == false)
                                        tWhiteLabeling.logo_whiteLogoImageUrl = logoObj.getString("whiteLogoImageUrl");
                                    if(logoObj.isNull("colorLogoImageUrl") == false)
                                        tWhiteLabeling.logo_colorLogoImageUrl = logoObj.getString("colorLogoImageUrl");
                                    if(logoObj.isNull("text") == false)
                                        tWhiteLabeling.logo_text = logoObj.getString("text");

                                    // Both logo URLs are queued whatever the logo type and even
                                    // when null; DownloadImageTask skips null or invalid URLs.
                                    mDownloadList.add(new String[]{"whiteLogoImage", tWhiteLabeling.logo_whiteLogoImageUrl});
                                    mDownloadList.add(new String[]{"colorLogoImage", tWhiteLabeling.logo_colorLogoImageUrl});
                                }

                                if(jobjValue.isNull("menu") == false){
                                    // The variable name logoObj is reused here for the menu
                                    // object; it holds the "menu" section.
                                    JSONObject logoObj = jobjValue.getJSONObject("menu");
                                    if(logoObj.isNull("showMenuButton") == false)
                                        tWhiteLabeling.showMenuButton = Boolean.parseBoolean(logoObj.getString("showMenuButton"));
                                    if(logoObj.isNull("home") == false)
                                        tWhiteLabeling.showMenuButton_home = Boolean.parseBoolean(logoObj.getString("home"));
                                    if(logoObj.isNull("back") == false)
                                        tWhiteLabeling.showMenuButton_back = Boolean.parseBoolean(logoObj.getString("back"));
                                    if(logoObj.isNull("setting") == false)
                                        tWhiteLabeling.showMenuButton_setting = Boolean.parseBoolean(logoObj.getString("setting"));
                                    if(logoObj.isNull("mam") == false)
                                        tWhiteLabeling.showMenuButton_mam = Boolean.parseBoolean(logoObj.getString("mam"));
                                    if(logoObj.isNull("myInfo") == false)
                                        tWhiteLabeling.showMenuButton_myInfo = Boolean.parseBoolean(logoObj.getString("myInfo"));
                                }

                                if(jobjValue.isNull("loading") == false){
                                    JSONObject logoObj = jobjValue.getJSONObject("loading");
                                    // Starts empty so that a missing key goes through the same
                                    // check as an invalid one.
                                    String tLoadBackgroundColor = "";
                                    if(logoObj.isNull("backgroundColor") == false)
                                        tLoadBackgroundColor = logoObj.getString("backgroundColor");

                                    boolean tPatternCheck = Pattern.matches("^[a-fA-F0-9]*$", tLoadBackgroundColor);
                                    if (tLoadBackgroundColor != null && tLoadBackgroundColor.isEmpty() == false && tLoadBackgroundColor.trim().length() > 0 && tPatternCheck) {
                                        tWhiteLabeling.load_backgroundColor = "#" + tLoadBackgroundColor;
                                    } else {
                                        // An invalid or missing loading color is stored as an
                                        // empty string, not as a fallback color as in the theme
                                        // color above.
                                        tWhiteLabeling.load_backgroundColor = "";
                                    }

                                    if(logoObj.isNull("backgroundImage") == false)
                                        tWhiteLabeling.load_backgroundImage = logoObj.getString("backgroundImage");
                                    // Queued even when no background image was given, in which
                                    // case the URL is null and the download loop skips it.
                                    mDownloadList.add(new String[]{"backgroundImage", tWhiteLabeling.load_backgroundImage});

                                    if(logoObj.isNull("count") == false)
                                        tWhiteLabeling.load_frame_count = logoObj.getInt("count");
                                    ArrayList<String> load_frame_list = new ArrayList<>();

                                    JSONArray arryImages = null;
                                    if(logoObj.isNull("images") == false)
                                        arryImages = logoObj.getJSONArray("images");

                                    if(arryImages != null) {
                                        for (int i = 0; i < arryImages.length(); i++ ) {
                                            load_frame_list.add(arryImages.getString(i));
                                            // Frames are named by array index (splash_image_0,
                                            // splash_image_1, ...), so their order on disk follows
                                            // the order the server sent.
                                            mDownloadList.add(new String[]{"splash_image_" + i, arryImages.getString(i)});
                                        }
                                    }
                                    tWhiteLabeling.load_frame_list = load_frame_list;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reads the version saved by an earlier run, and only after parsing has
                    // finished, whether it succeeded or not.
                    String tVersion = SharedPreferenceHelper.getWhireLabel_Version(InitWhiteLabelActivity.this);
                    // The stored version must equal the server version and every expected file
                    // must already exist before startup skips downloading. If a file is missing,
                    // checkFileResource has already narrowed mDownloadList to just those files.
                    // On a first start no version is stored yet.
                    if(tVersion != null && tVersion.equals(tWhiteLabeling.version)){
                        if(checkFileResource(tWhiteLabeling)){
                            goKempAppService();
                            return;
                        }
                    } else {
                        // A new or first-seen version wipes the whole files directory, including
                        // the directory itself, so images from an old configuration do not remain;
                        // DownloadImageTask recreates the folders it needs.
                        removeDir(getFilesDir().getPath());
                    }
                    // Saved before any download starts, so the new configuration is kept even if
                    // some images fail. The same point is reached when the version matches but
                    // files are missing, and mDownloadList then holds only those files.
                    SharedPreferenceHelper.setWhireLabeling(getApplicationContext(), tWhiteLabeling);

                    DownloadImageTask _DownloadImageTask = new DownloadImageTask();
                    // Runs on the thread-pool executor instead of AsyncTask's default serial
                    // executor, so other queued tasks do not hold it up.
                    _DownloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void responseError(ErrorResult pErrorResult) {
                    KempLog.d(TAG, "WhiteLabeling responseError : " + pErrorResult.toString());

                    // Only the authority and update errors stop startup; each shows a dialog
                    // without a cancel button, and its OK button finishes the activity in onClick.
                    switch (pErrorResult.resultCode) {
                        case RESULT_NO_AUTHORITY_ERROR:
                            mConfirmDialog = new ConfirmDialog(InitWhiteLabelActivity.this, CONFIRM_EXIT, getString(R.string.login_auth), InitWhiteLabelActivity.this).setCancelButtonVisibility(View.GONE);
                            mConfirmDialog.show();
                            break;

                        case RESULT_REQUEST_UPDATE:
                            mConfirmDialog = new ConfirmDialog(InitWhiteLabelActivity.this, CONFIRM_WRONG_VERSION, getString(R.string.popup_msg_version_mismatch), InitWhiteLabelActivity.this).setCancelButtonVisibility(View.GONE);
                            mConfirmDialog.show();
                            break;

                        default:
                            // Any other server error continues to the main screen with whatever
                            // configuration was stored before.
                            goKempAppService();
                            break;
                    }
                }

                @Override
                public void httpError(ErrorResult pErrorResult) {
                    KempLog.d(TAG, "WhiteLabeling httpError : " + pErrorResult.toString());

                    // A network failure does not block startup either.
                    goKempAppService();
                }
            });
        } catch (Exception e) {
            // An exception thrown while setting up the request also falls through to the main
            // screen.
            e.printStackTrace();
            goKempAppService();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if(id ==  R.id.confirm_ok){
            // The clicked button's tag is expected to hold the ConfirmDialog it belongs to; the
            // dialog's confirm ID tells which prompt was answered.
            ConfirmDialog confirmDialog = (ConfirmDialog)v.getTag();
            // Confirm IDs identify which dialog was answered. CONFIRM_SETTINGS is the developer settings
            // dialog, and OK on it starts white-labeling with the chosen settings.
            switch (confirmDialog.getConfirmID()) {
                case CONFIRM_ROOTING:
                case CONFIRM_WRONG_VERSION:
                case CONFIRM_EXIT:
                case APP_EXIT:
                case CONFIRM_PROVISINING_ERROR:
                case CONFIRM_NETWORK_ERROR:
                case CONFIRM_DOWNLOAD_APP_ERROR:
                    // Each of these terminal prompts closes the activity when the user presses OK.
                    finish();
                    break;

                case CONFIRM_SETTINGS:
                    onWhiteLabeling();
                    break;

                case CONFIRM_HOMEURL_ERROR:
                    finish();
                    break;
            }
        } else if(id ==  R.id.confirm_cancel){
            ConfirmDialog confirmDialog = (ConfirmDialog)v.getTag();
            switch (confirmDialog.getConfirmID()) {
                case CONFIRM_SETTINGS:
                    // Cancelling the settings dialog closes the activity only if no home URL has
                    // been set; otherwise nothing more happens here.
                    if (AppData.getInstance().getHomeURL() == null) {
                        finish();
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Returns true only when every expected file is present. Otherwise it replaces mDownloadList
     * with just the missing entries and returns false, which is a side effect onWhiteLabeling
     * relies on.
     */
    private boolean checkFileResource(WhiteLabel tWhiteLabeling){
        ArrayList<String[]> tDownloadList = new ArrayList<>();
        File white_logo_image_fie;
        File color_logo_image_fie;
        File splash_backgroundImage;
        // Logo files are checked only when the logo type is "image"; for any other type, missing
        // logo files do not cause a download.
        if(tWhiteLabeling.logo_type.equals("image")) {
            white_logo_image_fie = new File(getFilesDir()+"/image/whiteLogoImage.png");
            color_logo_image_fie = new File(getFilesDir()+"/image/colorLogoImage.png");
            // A file counts as missing only when a non-empty URL was configured for it, so an
            // absent URL never triggers a download.
            if (tWhiteLabeling.logo_whiteLogoImageUrl != null && tWhiteLabeling.logo_whiteLogoImageUrl.isEmpty() == false && white_logo_image_fie.exists() == false) {
                tDownloadList.add(new String[]{"whiteLogoImage", tWhiteLabeling.logo_whiteLogoImageUrl});
            }
            if (tWhiteLabeling.logo_colorLogoImageUrl != null && tWhiteLabeling.logo_colorLogoImageUrl.isEmpty() == false && color_logo_image_fie.exists() == false) {
                tDownloadList.add(new String[]{"colorLogoImage", tWhiteLabeling.logo_colorLogoImageUrl});
            }
        }
        splash_backgroundImage = new File(getFilesDir()+"/image/backgroundImage.png");
        if(tWhiteLabeling.load_backgroundImage != null && tWhiteLabeling.load_backgroundImage.isEmpty() == false && splash_backgroundImage.exists() == false){
            tDownloadList.add(new String[]{"backgroundImage", tWhiteLabeling.load_backgroundImage});
        }

        // Re-download all splash frames when the folder is missing or its file count differs
        File splash_progressImage = new File(getFilesDir()+"/splash_image");
        // Example: three frames are configured but the folder holds two files, so the folder is
        // deleted and all three frames are queued again, not only the missing one.
        if(tWhiteLabeling.load_frame_list.size() > 0 && (splash_progressImage.exists() == false
                || splash_progressImage.listFiles().length != tWhiteLabeling.load_frame_list.size())) {
            removeDir(splash_progressImage.getPath());
            for(int i = 0; i < tWhiteLabeling.load_frame_list.size(); i++) {
                tDownloadList.add(new String[]{"splash_image_" + i, tWhiteLabeling.load_frame_list.get(i)});
            }
        }

        if(tDownloadList.size() > 0){
            // The full list built while parsing is dropped, so only missing files are fetched.
            mDownloadList = tDownloadList;
            return false;
        } else {
            return true;
        }
    }

    protected void goKempAppService() {
        // Looks up an active ".MainActivity" class through PackageHelper and falls back to
        // IntroActivity when none is returned.
        Class clazz = PackageHelper.getActiveClass(this.getApplicationContext(), ".MainActivity", 0);
        if(clazz == null){
            clazz = IntroActivity.class;
        }
        Intent intent = new Intent(this.getApplicationContext(), clazz);
        startActivity(intent);

        // Finishing removes this activity from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    /**
     * Deletes depth-first, files before their folder, because File.delete does not remove a
     * directory that still has children.
     */
    private static void removeDir(String mRootPath) {
        File file = new File(mRootPath);
        File[] childFileList = file.listFiles();
        // listFiles returns null for a path that is missing or is not a directory; in that case
        // nothing is deleted, not even a plain file at that path.
        if(childFileList == null) {
            return;
        }

        for(File childFile : childFileList) {
            if(childFile.isDirectory()) {
                removeDir(childFile.getAbsolutePath());
            }
            else {
                childFile.delete();
            }
        }

        // The root itself is deleted last, after its contents are gone.
        file.delete();
    }

    public void permissionDialog(Activity context){
        AlertDialog.Builder builder = new AlertDialog.Builder(InitWhiteLabelActivity.this);
        builder.setMessage(R.string.text_for_permission)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Opens this app's own details page in system settings so the user can
                            // grant the permissions by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            // The activity finishes either way, so after granting permissions in
                            // settings the user has to start the app again.
                            finish();
                        }catch(Exception e){
                            e.printStackTrace();
                            // If the app details page cannot be opened, the general list of
                            // applications is used instead.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                            finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling closes the activity, because startup cannot continue without
                        // the permissions.
                        finish();
                    }
                }).create().show();
    }

    private void temp_TestCode() {
        // An embedded sample response whose fields sit at the top level rather than under "value",
        // parsed with fewer checks than onWhiteLabeling.
        String jsonString = "{\"result\":0,\"message\":null,\"resultCode\":0,\"version\":\"1.0\",\"color\":\"79E5CB\",\"logo\":{\"type\":\"text\",\"whiteLogoImageUrl\":\"http:\\/\\/192.168.1.32:8080\\/portal\\/mobile\\/file?name=app_icon(9).png\",\"colorLogoImageUrl\":\"http:\\/\\/192.168.1.32:8080\\/portal\\/mobile\\/file?name=appicon(2)(3).png\",\"text\":\"SAMPLECO\"},\"menu\":{\"showMenuButton\":\"true\",\"home\":\"true\",\"back\":\"true\",\"setting\":\"true\",\"mam\":\"true\",\"myInfo\":\"true\"},\"loading\":{\"count\":2,\"backgroundImage\":\"http:\\/\\/192.168.1.32:8080\\/portal\\/mobile\\/file?name=clienticon(2).png\",\"backgroundColor\":\"73A5AE\",\"images\":[\"http:\\/\\/192.168.1.32:8080\\/portal\\/mobile\\/file?name=clienticon(2).png\",\"http:\\/\\/192.168.1.32:8080\\/portal\\/mobile\\/file?name=html(3).png\"]}}";

        WhiteLabel tWhiteLabeling = new WhiteLabel();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if(jsonObject.isNull("version") == false)
                tWhiteLabeling.version = jsonObject.getString("version");

            String tVersion = SharedPreferenceHelper.getWhireLabel_Version(InitWhiteLabelActivity.this);
            // Here a matching version returns before any other field is read and without checking
            // the files on disk.
            if(tVersion != null && tVersion.equals(tWhiteLabeling.version)){
                goKempAppService();
                return;
            }

            if(jsonObject.isNull("color") == false) {
                String color = jsonObject.getString("color");
                // The color gets a "#" prefix without the hex check used in onWhiteLabeling.
                tWhiteLabeling.themeColor = "#" + color;
            }

            if(jsonObject.isNull("logo") == false) {
                JSONObject logoObj = jsonObject.getJSONObject("logo");
                // These getString calls throw when a key is missing, which abandons the rest of
                // the parsing; the download task below still runs.
                tWhiteLabeling.logo_type = logoObj.getString("type");
                tWhiteLabeling.logo_whiteLogoImageUrl = logoObj.getString("whiteLogoImageUrl");
                tWhiteLabeling.logo_colorLogoImageUrl = logoObj.getString("colorLogoImageUrl");
                tWhiteLabeling.logo_text = logoObj.getString("text");

                mDownloadList.add(new String[]{"whiteLogoImage", tWhiteLabeling.logo_whiteLogoImageUrl});
                mDownloadList.add(new String[]{"colorLogoImage", tWhiteLabeling.logo_colorLogoImageUrl});
            }

            if(jsonObject.isNull("menu") == false) {
                JSONObject logoObj = jsonObject.getJSONObject("menu");
                if(logoObj.isNull("showMenuButton") == false)
                    tWhiteLabeling.showMenuButton =  Boolean.parseBoolean(logoObj.getString("showMenuButton"));

                if(logoObj.isNull("home") == false)
                    tWhiteLabeling.showMenuButton_home = Boolean.parseBoolean(logoObj.getString("home"));

                if(logoObj.isNull("back") == false)
                    tWhiteLabeling.showMenuButton_back = Boolean.parseBoolean(logoObj.getString("back"));

                if(logoObj.isNull("setting") == false)
                    tWhiteLabeling.showMenuButton_setting = Boolean.parseBoolean(logoObj.getString("setting"));

                if(logoObj.isNull("mam") == false)
                    tWhiteLabeling.showMenuButton_mam = Boolean.parseBoolean(logoObj.getString("mam"));

                if(logoObj.isNull("myInfo") == false)
                    tWhiteLabeling.showMenuButton_myInfo = Boolean.parseBoolean(logoObj.getString("myInfo"));
            }

            if(jsonObject.isNull("loading") == false) {
                JSONObject logoObj = jsonObject.getJSONObject("loading");
                // The count is read but its value is discarded.
                logoObj.getInt("count");
                tWhiteLabeling.load_backgroundImage = logoObj.getString("backgroundImage");
                tWhiteLabeling.load_backgroundColor = logoObj.getString("backgroundColor");

                JSONArray arryImages = logoObj.getJSONArray("images");
                mDownloadList.add(new String[]{"backgroundImage", tWhiteLabeling.load_backgroundImage});
                for(int i = 0; i < arryImages.length(); i++ ) {
                    mDownloadList.add(new String[]{"splash_image_"+i, arryImages.getString(i)});
                }
            }

            SharedPreferenceHelper.setWhireLabeling(getApplicationContext(), tWhiteLabeling);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs the download even when parsing failed, using whatever mDownloadList holds at that
        // point.
        DownloadImageTask _DownloadImageTask =  new DownloadImageTask();
        _DownloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void startDevSetting() {
        // Registers this activity as the listener, so OK on the settings dialog reaches onClick
        // with CONFIRM_SETTINGS and starts white-labeling.
        mConfirmDialog = new SettingDialog(this, CONFIRM_SETTINGS, this);
        mConfirmDialog.show();
        // Covers dismissal by back or an outside touch: the activity closes only when no home URL
        // is set, matching the cancel button in onClick.
        mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(AppData.getInstance().getHomeURL()==null){
                    finish();
                }
            }
        });
    }

    /**
     * Downloads each queued image, saves it as a PNG in internal storage, and then moves on to the
     * main screen whatever the outcome.
     */
    private class DownloadImageTask extends AsyncTask<Void, Void, Void> {

        public DownloadImageTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reads the activity's mDownloadList field directly, so the list must not change after
            // the task has started.
            for (int i = 0; i < mDownloadList.size(); i++) {
                String[] saveImageInfo = mDownloadList.get(i);
                String urldisplay = saveImageInfo[1];
                // Null, empty and malformed URLs are skipped silently; the null logo and
                // background entries queued during parsing end here.
                if(urldisplay == null || urldisplay.isEmpty() || URLUtil.isValidUrl(urldisplay) == false ){
                    continue;
                }

                Bitmap tImage = null;
                // The extension test is a plain substring match anywhere in the URL, so a query
                // such as "file?name=a.png" qualifies; a URL without one of these substrings is
                // never downloaded.
                if(urldisplay.contains(".jpeg") || urldisplay.contains(".png") || urldisplay.contains(".jpg") || urldisplay.contains(".gif")) {
                    InputStream in = null;
                    try {
                        in = new URL(urldisplay).openStream();
                        // decodeStream returns null for data it cannot decode, and that entry is
                        // skipped below.
                        tImage = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        KempLog.e("Error", e.getMessage());
                        continue;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    continue;
                }
                if (tImage == null) {
                    continue;
                }

                String folder = "/image";
                // Splash frames go to /splash_image and every other name goes to /image, which are
                // the folders checkFileResource inspects.
                if(saveImageInfo[0].contains("splash_image"))
                    folder = "/splash_image";

                File dir = new File(getFilesDir()+folder);
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    // Every image is saved as "<name>.png" whatever its source format; for example
                    // "whiteLogoImage" becomes /image/whiteLogoImage.png, the path
                    // checkFileResource looks for.
                    File saveImage = new File(getFilesDir()+folder+"/"+saveImageInfo[0]+".png");
                    saveImage.createNewFile();
                    FileOutputStream out = new FileOutputStream(saveImage);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    tImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    if(tImage != null) {
                        tImage.recycle();
                    }
                } catch (FileNotFoundException e) {
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread after every entry has been tried, and continues no matter
            // how many downloads succeeded.
            goKempAppService();
        }
    }
}
