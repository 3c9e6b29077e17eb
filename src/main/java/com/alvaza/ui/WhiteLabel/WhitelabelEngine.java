/*
 * Applies a stored white-label color theme to the views of an activity or dialog, and downloads
 * that label's images. Each constructor loads the saved WhiteLabeling into mWhiteLabel. When it
 * has a version, the constructor walks the content view through setWhiteLabel and findChildView,
 * which recurse into every ViewGroup but recolor only views whose ids containRegistResID accepts.
 * splashDownload turns the label into {directory, name, URL} triples and starts one download per
 * triple. The instance counters downloadCount and downloadFailed detect the last callback of a
 * batch, and a batch with no failures then deletes image folders of other versions before the
 * caller's Runnable runs.
 */
package com.alvaza.ui.WhiteLabel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.google.gson.Gson;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.http.model.WhiteLabeling;
import com.alvaza.ui.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * colorLuminance is static and has no instance state; the other members read mWhiteLabel or
 * tViewGroup, which the constructors fill.
 */
public class WhitelabelEngine {
    public final static String LOGO_TYPE_NONE = "none";
    public final static String LOGO_TYPE_IMAGE = "image";
    public final static String LOGO_TYPE_TEXT = "text";

    /**
     * Factors on the colorLuminance scale, where a negative value darkens each channel. With -0.2
     * a channel of 0x80 (128) becomes round(102.4) = 102, which is 0x66.
     */
    public final static double HIGHLIGHT_DARK =  -0.2;
    public final static double HIGHLIGHT_LIGHT_DARK = -0.03;

    /**
     * IS_USE : Whitelabel 사용 여부 플래그
     * REG_COMPONENT_SET 플래그가 true 일때 containRegistResID함수를 이용하여 해당 ID를 검색
     * REG_COMPONENT_SET 플래그가 false 일때 IS_USE 플래그의 반대값을 사용
     */
    public static boolean IS_USE = true;
    /**
     * Both flags are mutable statics, so a change affects every engine in the process.
     */
    public static boolean REG_COMPONENT_SET = true;

    /**
     * Refreshed from SharedPreferenceHelper by the constructors, setWhiteLabelData and
     * getWhiteLabelData. findChildView reads its color string.
     */
    protected WhiteLabeling mWhiteLabel = null;
    /**
     * The android.R.id.content root of the activity or dialog. It is captured once, so views added
     * after construction are not themed unless setWhiteLabel is called again.
     */
    ViewGroup tViewGroup ;

    public WhitelabelEngine(Activity act) {
        tViewGroup = act.findViewById(android.R.id.content);
        mWhiteLabel = SharedPreferenceHelper.getWhireLabeling(act);
        // setStatusBarColor exists from API 21. It only has an effect when the window draws system
        // bar backgrounds and the translucent status flag is off, which is why both flags are
        // changed first. Color.parseColor throws IllegalArgumentException on a malformed color
        // string.
        if (Build.VERSION.SDK_INT >= 21){
            if(mWhiteLabel.getValue().getColor() != null) {
                Window window = act.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor(mWhiteLabel.getValue().getColor()));
            }
        }

        // Views are themed only when the stored label has a version. setWhiteLabel then checks the
        // separately stored version as a second gate.
        if(mWhiteLabel.getValue().getVersion() != null){
            setWhiteLabel(act);
        }
    }

    /**
     * A dialog's window has no status bar of its own, so only the view tree is themed. The
     * dialog's content has to exist when this runs, because findViewById is resolved immediately.
     */
    public WhitelabelEngine(Context ctx, Dialog dialog) {
        tViewGroup = dialog.findViewById(android.R.id.content);
        mWhiteLabel = SharedPreferenceHelper.getWhireLabeling(ctx);
        if(mWhiteLabel.getValue().getVersion() != null){
            setWhiteLabel(ctx);
        }
    }

    /**
     * WhiteLabeling 데이터 설정
     * @param Whitelabel : WhiteLabeling Model
     */
    public void setWhiteLabelData(Context ctx, WhiteLabeling Whitelabel){
        // Writes the label and then reads it back, so mWhiteLabel holds the stored form rather
        // than the object that was passed in.
        SharedPreferenceHelper.setWhireLabeling(ctx,Whitelabel);
        mWhiteLabel = SharedPreferenceHelper.getWhireLabeling(ctx);
    }

    /**
     * WhiteLabeling 데이터 조회
     */
    public WhiteLabeling getWhiteLabelData(Context ctx){
        mWhiteLabel = SharedPreferenceHelper.getWhireLabeling(ctx);
        return mWhiteLabel;
    }


    /**
     * Returns without touching any view when no version is stored. With a single child, that child
     * is itself matched against the registered ids. With several children, each one is cast to
     * ViewGroup and only its descendants are matched, so each direct child must be a ViewGroup.
     */
    public void setWhiteLabel(Context ctx) {

        if(SharedPreferenceHelper.getWhireLabel_Version(ctx) == null){
            return;
        }

        if(tViewGroup.getChildCount() == 1){
            findChildView(tViewGroup);
        }else {
            for (int index = 0; index < tViewGroup.getChildCount(); index++) {
                View nextChild = tViewGroup.getChildAt(index);
                findChildView((ViewGroup) nextChild);
            }
        }

    }

    /**
     * Both theme colors are recomputed on every recursive call. For "#3366CC", theme_sel works out
     * channel by channel as 51→41, 102→82 and 204→163, which gives #2952a3.
     */
    private void findChildView(ViewGroup tVG){
        int theme_nor = Color.parseColor(mWhiteLabel.getValue().getColor());
        int theme_sel = colorLuminance(mWhiteLabel.getValue().getColor(),-0.2F);
        for(int i =0  ; i< tVG.getChildCount() ; i++){
            View nextChild = tVG.getChildAt(i);

            // Only registered ids are recolored. The recursion further down runs for every
            // ViewGroup, so registered views nested inside unregistered containers are still
            // reached.
            if (containRegistResID(nextChild.getId())) {

                if (nextChild instanceof TextInputLayout) {
                    // 1) 입력창 아래 밑줄
                    EditText tEditText = ((TextInputLayout) nextChild).getEditText();
                    // The underline is tinted with DrawableCompat and also given a SRC_ATOP color
                    // filter after mutate(). Mutating first stops the filter from leaking into
                    // other views that share the same drawable state.
                    Drawable under_background = tEditText.getBackground();
                    DrawableCompat.setTint(under_background, theme_nor);
                    ((TextInputLayout) nextChild).getEditText().setBackground(under_background);
                    ((TextInputLayout) nextChild).getEditText().getBackground().mutate()
                            .setColorFilter(theme_nor, PorterDuff.Mode.SRC_ATOP);

                    //  2) 텍스트 커서
                    try {
                        // Reads TextView's private resource ids for the cursor and the left, right
                        // and single selection handles. It then replaces the Editor's
                        // mCursorDrawable with an array of four drawables loaded from those ids.
                        // If any field is absent on the running platform, the editor is null or a
                        // type does not match, the Throwable is swallowed and the default cursor
                        // stays.
                        Field fCursorDrawableRes =
                                TextView.class.getDeclaredField("mCursorDrawableRes");
                        fCursorDrawableRes.setAccessible(true);
                        int mCursorDrawableRes =
                                fCursorDrawableRes.getInt(tEditText);

                        Field fCursorDrawableLeftRes =
                                TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                        fCursorDrawableLeftRes.setAccessible(true);
                        int mCursorDrawableLeftRes = fCursorDrawableLeftRes.getInt(tEditText);

                        Field fCursorDrawableRightRes =
                                TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                        fCursorDrawableRightRes.setAccessible(true);
                        int mCursorDrawableRightRes = fCursorDrawableRightRes.getInt(tEditText);

                        Field fCursorDrawableOneRes =
                                TextView.class.getDeclaredField("mTextSelectHandleRes");
                        fCursorDrawableOneRes.setAccessible(true);
                        int mCursorDrawableOneRes = fCursorDrawableOneRes.getInt(tEditText);


                        Field fEditor = TextView.class.getDeclaredField("mEditor");
                        fEditor.setAccessible(true);
                        Object editor = fEditor.get(tEditText);

                        Class<?> clazz = editor.getClass();
                        Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
                        fCursorDrawable.setAccessible(true);

                        Drawable[] drawables = new Drawable[4];
                        Resources res = tEditText.getContext().getResources();

                        drawables[0] = res.getDrawable(mCursorDrawableRes);

                        drawables[1] = res.getDrawable(mCursorDrawableLeftRes);

                        drawables[2] = res.getDrawable(mCursorDrawableRightRes);

                        drawables[3] = res.getDrawable(mCursorDrawableOneRes);

                        // SRC_IN keeps each drawable's alpha shape and replaces its color with
                        // theme_nor.
                        drawables[0].setColorFilter(theme_nor, PorterDuff.Mode.SRC_IN);
                        drawables[1].setColorFilter(theme_nor, PorterDuff.Mode.SRC_IN);
                        drawables[2].setColorFilter(theme_nor, PorterDuff.Mode.SRC_IN);
                        drawables[3].setColorFilter(theme_nor, PorterDuff.Mode.SRC_IN);

                        fCursorDrawable.set(editor, drawables);
                    } catch (Throwable ignored) {
                    }

                    // 3) 힌트 글씨체 색상
                    try {
                        // Swaps the private focused hint color for a one-entry ColorStateList; the
                        // empty state set matches every state. It then invokes the private
                        // updateLabelState(true) so the floating label redraws at once. Any
                        // failure is only printed.
                        Field field = ((TextInputLayout) nextChild).getClass().getDeclaredField("mFocusedTextColor");
                        field.setAccessible(true);
                        int[][] states = new int[][]{
                                new int[]{}
                        };
                        int[] colors = new int[]{
                                theme_nor
                        };
                        ColorStateList myList = new ColorStateList(states, colors);
                        field.set(((TextInputLayout) nextChild), myList);

                        Method method = ((TextInputLayout) nextChild).getClass().getDeclaredMethod("updateLabelState", boolean.class);
                        method.setAccessible(true);
                        method.invoke(((TextInputLayout) nextChild), true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    //  4) 텍스트 EidtView 선택시 밑줄 색상
                    Drawable background = tEditText.getBackground().mutate();
                    // In a ColorStateList the first matching row wins, so the empty set must come
                    // last as the fallback. Focused, active, selected or pressed gives theme_sel;
                    // anything else gives theme_nor.
                    int[][] bg_state = new int[][]{
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_active},
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    };
                    int[] edtBgColors = new int[]{
                            theme_sel,
                            theme_sel,
                            theme_sel,
                            theme_sel,
                            theme_nor
                    };
                    DrawableCompat.setTintList(DrawableCompat.wrap(background), new ColorStateList(bg_state, edtBgColors));

                }
                // A plain if rather than else-if. A TextInputLayout is not a SwitchCompat,
                // EditText or Button, so the remaining checks simply fail for it.
                if (nextChild instanceof SwitchCompat) {
                    // Row order pairs with the color arrays. Unchecked gives a white thumb and a
                    // light gray track; checked gives theme_nor on the thumb and the darker
                    // theme_sel on the track.
                    int[][] states = new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked}  // checked
                    };

                    int[] thumbColors = new int[]{
                            Color.WHITE,
                            theme_nor
                    };
                    int[] trackColors = new int[]{
                            Color.LTGRAY,
                            theme_sel
                    };

                    DrawableCompat.setTintList(DrawableCompat.wrap(((SwitchCompat) nextChild).getThumbDrawable()), new ColorStateList(states, thumbColors));
                    DrawableCompat.setTintList(DrawableCompat.wrap(((SwitchCompat) nextChild).getTrackDrawable()), new ColorStateList(states, trackColors));
                } else if (nextChild instanceof AppCompatEditText) {
                    // 1) 입력창 아래 밑줄
                    Drawable background = ((AppCompatEditText) nextChild).getBackground().mutate();
                    // The first row matches any unfocused state, so an unfocused field gets
                    // theme_nor and a focused one matches the second row and gets theme_sel.
                    int[][] bg_state = new int[][]{
                            new int[]{-android.R.attr.state_focused},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed}
                    };
                    int[] edtBgColors = new int[]{
                            theme_nor,
                            theme_sel,
                            theme_sel,
                            theme_sel
                    };


                    DrawableCompat.setTintList(DrawableCompat.wrap(background), new ColorStateList(bg_state, edtBgColors));


                    // Sets the same state-based tint as the background.
                    Drawable originalDrawable = ((AppCompatEditText) nextChild).getBackground();
                    // The background is mutated and wrapped again, and the wrapper is installed as
                    // the background. After this the view holds the DrawableCompat wrapper
                    // carrying the state tint.
                    originalDrawable.mutate();
                    Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
                    DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(bg_state, edtBgColors));
                    ((AppCompatEditText) nextChild).setBackground(wrappedDrawable);
                    // Applies the same reflective cursor and handle tint as the TextInputLayout
                    // branch, with failures ignored in the same way.
                    try {
                        Field fCursorDrawableRes =
                                TextView.class.getDeclaredField("mCursorDrawableRes");
                        fCursorDrawableRes.setAccessible(true);
                        int mCursorDrawableRes =
                                fCursorDrawableRes.getInt((AppCompatEditText) nextChild);

                        Field fCursorDrawableLeftRes =
                                TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                        fCursorDrawableLeftRes.setAccessible(true);
                        int mCursorDrawableLeftRes = fCursorDrawableLeftRes.getInt((AppCompatEditText) nextChild);

                        Field fCursorDrawableRightRes =
                                TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                        fCursorDrawableRightRes.setAccessible(true);
                        int mCursorDrawableRightRes = fCursorDrawableRightRes.getInt((AppCompatEditText) nextChild);

                        Field fCursorDrawableOneRes =
                                TextView.class.getDeclaredField("mTextSelectHandleRes");
                        fCursorDrawableOneRes.setAccessible(true);
                        int mCursorDrawableOneRes = fCursorDrawableOneRes.getInt((AppCompatEditText) nextChild);


                        Field fEditor = TextView.class.getDeclaredField("mEditor");
                        fEditor.setAccessible(true);
                        Object editor = fEditor.get((AppCompatEditText) nextChild);

                        Class<?> clazz = editor.getClass();
                        Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
                        fCursorDrawable.setAccessible(true);

                        Drawable[] drawables = new Drawable[4];
                        Resources res = ((AppCompatEditText) nextChild).getContext().getResources();

                        drawables[0] = res.getDrawable(mCursorDrawableRes);

                        drawables[1] = res.getDrawable(mCursorDrawableLeftRes);

                        drawables[2] = res.getDrawable(mCursorDrawableRightRes);

                        drawables[3] = res.getDrawable(mCursorDrawableOneRes);

                        drawables[0].setColorFilter(theme_nor, PorterDuff.Mode.SRC_IN);
                        drawables[1].setColorFilter(theme_nor, PorterDuff.Mode.SRC_IN);
                        drawables[2].setColorFilter(theme_nor, PorterDuff.Mode.SRC_IN);
                        drawables[3].setColorFilter(theme_nor, PorterDuff.Mode.SRC_IN);

                        fCursorDrawable.set(editor, drawables);
                    } catch (Throwable ignored) {
                    }
                } else if (nextChild instanceof Button && !(nextChild instanceof CompoundButton)) {
                    Button btn = ((Button) nextChild);

                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                            new ColorDrawable(theme_sel));
                    stateDrawable.addState(new int[]{android.R.attr.state_focused},
                            new ColorDrawable(theme_nor));
                    stateDrawable.addState(new int[]{},
                            new ColorDrawable(theme_nor));
                    btn.setBackground(stateDrawable);
                }
            }

            // Descends into every non-empty ViewGroup, whether or not its id is registered.
            if (nextChild instanceof ViewGroup) {
                if(((ViewGroup) nextChild).getChildCount() > 0) {
                    findChildView((ViewGroup) nextChild);
                }
            }
        }
    }

    /**
     * With REG_COMPONENT_SET on, the result is the id lookup. With it off, the result is simply
     * !IS_USE, whatever the id.
     */
    public boolean checkWhiteLabelSet(int _id){
        if(REG_COMPONENT_SET){
            return containRegistResID(_id);
        }else{
            return IS_USE?false:true;
        }
    }


    /**
     * Linear scan of a fixed list of resource ids that is rebuilt on every call. It stops at the
     * first match and returns false when nothing matches.
     */
    public boolean containRegistResID(int _id){
        boolean ret = false;
        int[] _wb_component_resId = new int[]{
                R.id.ll_background,
                R.id.fl_splash_bg
                , R.id.edit_id
                , R.id.edit_password
                , R.id.checkbox_id
                , R.id.signin
                , R.id.btn_signin
                , R.id.btnShowChangePassword
                , R.id.btnChangePassword
                , R.id.confirm_ok
                , R.id.setting_check_use_home
        };

        if(_wb_component_resId.length >0) {
            for (int i = 0; i < _wb_component_resId.length; i++) {
                if (_id == _wb_component_resId[i]) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }


    public void splashDownload(Context ctx, WhiteLabeling WhiteLabel, Runnable run) {
        ArrayList<String[]> downArray = new ArrayList<>();

        // Files go under the app's files directory as Image/<version>/, and splash images go one
        // level deeper in splash/.
        String path = ctx.getFilesDir() + "/Image/" + WhiteLabel.getValue().getVersion() + "/";

        // Loading images are named splash_image_0, splash_image_1, and so on, in list order. Each
        // element is cast to String as the URL.
        for (int i = 0; i < WhiteLabel.getValue().getLoading().getImages().size(); i++) {
            String[] temp = {new File(path + "splash/").getPath(), "splash_image_" + i, (String) WhiteLabel.getValue().getLoading().getImages().get(i)};
            downArray.add(temp);
        }

        // Logos and the background image are added only when their URL is not blank. For example,
        // two loading images plus a white logo give three entries and a totalCount of 3.
        if (!isNullString(WhiteLabel.getValue().getLogo().getWhiteLogoImageUrl())) {
            downArray.add(new String[]{new File(path).toString(), "WhiteLogo", WhiteLabel.getValue().getLogo().getWhiteLogoImageUrl()});
        }
        if (!isNullString(WhiteLabel.getValue().getLogo().getColorLogoImageUrl())) {
            downArray.add(new String[]{new File(path).toString(), "ColorLogo", WhiteLabel.getValue().getLogo().getColorLogoImageUrl()});
        }

        if (!isNullString(WhiteLabel.getValue().getLoading().getBackgroundImage())) {
            downArray.add(new String[]{new File(path).toString(), "BackgroundImage", WhiteLabel.getValue().getLoading().getBackgroundImage()});
        }

        // Each entry is {directory, file name, URL}. totalCount is the full list size, so run
        // fires once, after the last file finishes. With an empty list run never fires.
        for (int j = 0; j < downArray.size(); j++) {
            // Every call gets the same version, so the cleanup run by whichever download finishes
            // last keeps this version's folder.
            download(ctx, downArray.get(j)[0], downArray.get(j)[1], downArray.get(j)[2], downArray.size(), WhiteLabel.getValue().getVersion(), run);
        }

    }

    /**
     * Per-instance counters shared by every download of a batch. Two batches running at once on
     * the same engine would count into the same fields.
     */
    int downloadCount = 0;
    boolean downloadFailed = false;
    /**
     * Saves fileUrl as dirPath/fileName at medium priority. The progress listener does nothing.
     */
    public void download(Context ctx, String dirPath, String fileName, String fileUrl, int totalCount, String version, Runnable run) {
        AndroidNetworking.download(fileUrl, dirPath, fileName)
                .setTag("Download WhilteLel Image")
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
                        // Completions and errors both advance the counter, so run fires once every
                        // file in the batch has finished. The counter is reset before run, so the
                        // same engine can start another batch.
                        if (totalCount == ++downloadCount) {
                            // Old folders are removed only when no download in the batch failed,
                            // so a partial batch leaves the images of earlier versions in place.
                            if (!downloadFailed) {
                                // Clears Image/ except for the folder named after this version.
                                removeDir(new File(ctx.getFilesDir() + "/Image/").getPath(), version);
                            }
                            downloadCount = 0;
                            downloadFailed = false;
                            run.run();
                        }
                    }


                    @Override
                    public void onError(ANError error) {
                        // The failure flag is set before the count check. This path never cleans
                        // up; when it is the last callback, it just resets the counters and runs
                        // the Runnable.
                        downloadFailed = true;
                        if (totalCount == ++downloadCount) {
                            downloadCount = 0;
                            downloadFailed = false;
                            run.run();
                        }
                    }
                });
    }

    /**
     * Recursively deletes files, descends into subdirectories not named version, and then tries to
     * delete the directory itself. With Image/ holding 1/, 2/ and 3/ and version "3", folders 1
     * and 2 are removed. Image/ itself stays, because File.delete fails on a directory that still
     * holds 3/. The name check applies at every depth.
     */
    private void removeDir(String mRootPath, String version) {
        File file = new File(mRootPath);
        // listFiles returns null when the path is missing or is not a directory, and then nothing
        // is deleted.
        File[] childFileList = file.listFiles();

        if (childFileList != null) {
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    if (!childFile.getName().equals(version)) {
                        removeDir(childFile.getAbsolutePath(), version); //하위 디렉토리
                    }
                } else {
                    childFile.delete();
                }
            }
            file.delete();
        }
    }

    public boolean isNullString(String str) {
        // True for null, for "" and for whitespace-only input such as "  ".
        return str == null || str.isEmpty() || str.trim().length() <= 0;
    }

    /**
     * Parses the bundled asset whitelabel.json with Gson and returns null when the asset cannot be
     * opened or read. Gson's parse exceptions are unchecked and are not caught here, so they reach
     * the caller.
     */
    public WhiteLabeling getJsonFile(Context ctx) {
        Gson gson = new Gson();
        InputStream source;
        Reader reader = null;

        WhiteLabeling whitelabel = null;
        try {
            source = ctx.getAssets().open("whitelabel.json");
            reader = new InputStreamReader(source);
            whitelabel = gson.fromJson(reader, WhiteLabeling.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream beneath it.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return whitelabel;
    }



    /**
     * 기준이 되는 hex Color String과 light value를 받아서
     * 변환된 색상 값을 리턴함
     */
    public static int colorLuminance(final String hex, final float lum) {

        String rgb = "#";
        // Removes every '#', not only a leading one.
        String colorCode = hex.replaceAll("#","").trim();
        if (colorCode.length() == 8) {
            rgb += colorCode.substring(0, 2);
            colorCode = colorCode.substring(2);
        }
        for (int i = 0; i < 3; i++) {
            // 16진수 2자리씩 끊어서 숫자로 변환한다. 즉 #을 제외한 색상값을 2자리씩 끊어서 넣으면 된다.
            int c = Integer.parseInt(colorCode.substring(i*2, i*2+2), 16);
            // 파라메터로 받은 비율만큼 가감한다. 0 미만이거나 16진수 FF 즉 10진수 255를 넘을수 없다.
            c = Math.round(Math.min(Math.max(0,c + (c * lum)), 255));

            // 10진수 값을 다시 16진수로 변환한다.
            rgb += String.format("%02x", c);
        }
        // The rebuilt string is "#" plus six or eight lowercase hex digits, which Color.parseColor
        // accepts.
        return Color.parseColor(rgb);
    }

	/**
	 * Resolves a resource id by name, type and package. getIdentifier returns 0 when nothing
	 * matches; -1 is returned only when the lookup throws.
	 */
	public static int getResourceId(Context ctx, String pVariableName, String pResourcename, String pPackageName)
	{
		try {
			return ctx.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

}
