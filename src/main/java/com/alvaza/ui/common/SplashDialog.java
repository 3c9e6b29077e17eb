/*
 * Builds a full-screen splash dialog whose look comes from stored white-label data: a background
 * image or colour, an image, text or hidden logo, and a looping frame animation, plus a progress
 * panel for download status. The constructor binds every view and then calls initWhiteLabel.
 * initWhiteLabel reads the settings through WhitelabelEngine and loads images with Glide, either
 * from files already saved under the app's files directory (when the configured value starts with
 * "http") or from drawable resources named by the value. Callers then start or stop the animation
 * and update the progress bar and its byte and percent texts.
 */
package com.alvaza.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ObjectKey;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.http.model.WhiteLabeling;
import com.alvaza.ui.R;
import com.alvaza.ui.WhiteLabel.WhitelabelEngine;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SplashDialog extends Dialog {
    public TextView mTv_login_textlogo;
    public ImageView mIv_login_logo;
    /**
     * Stays null when initWhiteLabel returns early because no white-label version is stored.
     */
    public WhitelabelEngine mWhiteLabelEngine;
    private FrameLayout mFl_splash_bg;
    private ImageView mSplash_image,mIv_splash_img_bg;
    private TextView mSplash_progress_byte, mSplash_progress_pecent, mSplash_progress_pecent_text;
    private ContentLoadingProgressBar mSplash_progress;
    private RelativeLayout mSplash_progress_layout;

    /**
     * Views must be bound before initWhiteLabel runs, since it writes to them directly.
     */
    public SplashDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.splash_layout);
        // Lets the layout extend under the status bar; with the transparent status bar colour
        // below, the splash covers the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);


        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0x00000000);
        }
        mFl_splash_bg = (FrameLayout)findViewById(R.id.fl_splash_bg);

        mIv_splash_img_bg = (ImageView)findViewById(R.id.iv_splash_img_bg);

        mSplash_image = (ImageView) findViewById(R.id.splash_image);

        mSplash_progress_layout = (RelativeLayout) findViewById(R.id.splash_progress_layout);
        mSplash_progress_byte = (TextView) findViewById(R.id.splash_progress_byte);
        mSplash_progress_pecent = (TextView) findViewById(R.id.splash_progress_pecent);
        mSplash_progress_pecent_text = (TextView) findViewById(R.id.splash_progress_pecent_text);
        mSplash_progress = (ContentLoadingProgressBar) findViewById(R.id.splash_progress);

        mTv_login_textlogo = (TextView)findViewById(R.id.tv_login_textlogo);
        mIv_login_logo  = (ImageView)findViewById(R.id.iv_login_logo);
        initWhiteLabel(context);
    }

    public void initWhiteLabel(Context ctx){
        // When this returns early, the inflated layout's default views stay as they are and no
        // animation drawable is set.
        if(SharedPreferenceHelper.getWhireLabel_Version(ctx)==null){//초기설치되고 레이블을 만들기전에 여기까지 들어오게된다.
            return;
        }


        mWhiteLabelEngine = new WhitelabelEngine(ctx,this);
        //스테이터스바 투명색
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0x00000000);
        }

        WhiteLabeling WhiteLabelData = mWhiteLabelEngine.getWhiteLabelData(ctx);


        if(!mWhiteLabelEngine.isNullString(WhiteLabelData.getValue().getLoading().getBackgroundImage())){//이미지
            // An http value means the launcher already downloaded the file to
            // files/image/backgroundImage.png; the network is not used here.
            if(WhiteLabelData.getValue().getLoading().getBackgroundImage()
                    .startsWith("http")) {
                // The version signature makes Glide treat the same file path as a new image
                // whenever the white-label version changes, so a replaced file is not served from
                // its cache.
                Glide.with(ctx).load(new File(ctx.getFilesDir() + "/image/backgroundImage.png"))
                        .signature(new ObjectKey(WhiteLabelData.getValue().getVersion()))
                        .into(mIv_splash_img_bg);
            }else{
                // Any value that does not start with "http" is taken as a drawable resource name
                // in this app's package.
                Glide.with(ctx).load(mWhiteLabelEngine.getResourceId(ctx,WhiteLabelData.getValue().getLoading().getBackgroundImage(),"drawable",ctx.getPackageName()))
                        .signature(new ObjectKey(WhiteLabelData.getValue().getVersion())).into(mIv_splash_img_bg);
            }
            mIv_splash_img_bg.setImageAlpha(255);
            mIv_splash_img_bg.setBackgroundColor(0x00000000);//투명색
        }else{//색
            // With image alpha 0 any image in this view is invisible and only the background
            // colour shows; Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for other text.
            mIv_splash_img_bg.setImageAlpha(0);
            mIv_splash_img_bg.setBackgroundColor(Color.parseColor(WhiteLabelData.getValue().getLoading().getBackgroundColor()));
        }

        // Type values other than image, text or none leave both logo views with the visibility the
        // layout gives them.
        if(WhiteLabelData.getValue().getLogo().getType().equals("image")) {//이미지
            mTv_login_textlogo.setVisibility(View.GONE);
            mIv_login_logo.setVisibility(View.VISIBLE);
            // An empty image URL keeps the image view visible but loads nothing into it.
            if(!mWhiteLabelEngine.isNullString(WhiteLabelData.getValue().getLogo().getWhiteLogoImageUrl())) {
                if(WhiteLabelData.getValue().getLogo().getWhiteLogoImageUrl()
                        .startsWith("http")) {
                    Glide.with(ctx).load(new File(ctx.getFilesDir() + "/image/whiteLogoImage.png"))
                            .signature(new ObjectKey(WhiteLabelData.getValue().getVersion()))
                            .into(mIv_login_logo);
                }else{
                    Glide.with(ctx).load(mWhiteLabelEngine.getResourceId(ctx,WhiteLabelData.getValue().getLogo().getWhiteLogoImageUrl(),"drawable",ctx.getPackageName()))
                            .signature(new ObjectKey(WhiteLabelData.getValue().getVersion()))
                            .into(mIv_login_logo);
                }
            }
        }else if(WhiteLabelData.getValue().getLogo().getType().equals("text")) {//텍스트
            mIv_login_logo.setVisibility(View.GONE);
            mTv_login_textlogo.setVisibility(View.VISIBLE);
            if(!mWhiteLabelEngine.isNullString(WhiteLabelData.getValue().getLogo().getText())) {
                mTv_login_textlogo.setText(WhiteLabelData.getValue().getLogo().getText());
                // Text logos are always drawn white, whatever colour the layout sets.
                mTv_login_textlogo.setTextColor(Color.WHITE);
            }
        }else if(WhiteLabelData.getValue().getLogo().getType().equals("none")) {//없음
            mIv_login_logo.setVisibility(View.GONE);
            mTv_login_textlogo.setVisibility(View.GONE);

        }

        mSplash_image.setVisibility(View.VISIBLE);
        // The http check on the first image decides the source for every frame: either all files
        // in the splash_image folder, or all listed names as drawable resources.
        if (WhiteLabelData.getValue().getLoading().getCount() > 0) {
            AnimationDrawable splashAnimation = new AnimationDrawable();

            if(WhiteLabelData.getValue().getLoading().getImages().get(0)
                    .startsWith("http")){
                File splash = new File(ctx.getFilesDir() + "/splash_image");//splash이미지 내부폴더경로

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Frames come from every file in the folder, ordered by file name with shorter
                // names first, so numbered frames play in sequence.
                if (splash.exists()) {

                    // listFiles returns null when the path is not a readable directory, which the
                    // next check handles.
                    File[] splash_lsit = splash.listFiles(); //splash 파일 리스트


                    if (splash_lsit != null && splash_lsit.length > 0) {
                        // Example: frame2.png (10 characters) sorts before frame10.png (11); names
                        // of equal length fall back to plain string order, so frame3.png comes
                        // before frame7.png.
                        Arrays.sort(splash_lsit, new Comparator<File>() {
                            @Override
                            public int compare(File a, File b) {
                                String na = a.getName();
                                String nb = b.getName();
                                if (na.length() != nb.length()) {
                                    return na.length() - nb.length();
                                }
                                return na.compareTo(nb);
                            }
                        });
                        for (int i = 0; i < splash_lsit.length; i++) {

                            // Subdirectories are skipped, and decodeFile returns null for files it
                            // cannot decode, so those add no frame.
                            if (splash_lsit[i].exists() && splash_lsit[i].isFile()) {
                                Bitmap tBitmap = BitmapFactory.decodeFile(splash_lsit[i].getAbsolutePath(), options);

                                if (tBitmap != null) {
                                    BitmapDrawable t_bd = new BitmapDrawable(getContext().getResources(), tBitmap);
                                    // Each frame shows for 100 ms, so 12 frames make a 1.2 second
                                    // loop.
                                    splashAnimation.addFrame(t_bd, 100);
                                }
                            }
                        }
                    }
                }
            }else {//이미지가 기본 안드로이드인경우
                for (int j = 0; j < WhiteLabelData.getValue().getLoading().getImages().size(); j++) {
                    // getCount only gates this block; the loop runs over the images list itself.
                    int res_id = mWhiteLabelEngine.getResourceId(ctx,WhiteLabelData.getValue().getLoading().getImages().get(j),"drawable",ctx.getPackageName());
                    Drawable t_bd = ctx.getResources().getDrawable(res_id);
                    splashAnimation.addFrame(t_bd,100);
                }
            }
            // Loops until stopSplashAnimation is called; nothing starts it here.
            splashAnimation.setOneShot(false);
            mSplash_image.setImageDrawable(splashAnimation);


        }


    }

    /**
     * Requires the image view to hold an AnimationDrawable, as initWhiteLabel sets when a
     * white-label version exists and the loading count is above zero.
     */
    public void playSplashAnimation(){
        ((AnimationDrawable)mSplash_image.getDrawable()).start();
    }

    /**
     * Same precondition as playSplashAnimation.
     */
    public void stopSplashAnimation(){
        ((AnimationDrawable)mSplash_image.getDrawable()).stop();
    }

    /**
     * GONE also removes the panel from the layout, not only hides it.
     */
    public void showProgress(boolean isShow){
        mSplash_progress_layout.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    /**
     * Updates the bar and both texts together; mSplash_progress_pecent_text is not changed here.
     */
    public void setProgress(int progress, String txtTotalByte, String txtPercent){

        mSplash_progress.setProgress(progress);
        mSplash_progress_byte.setText(txtTotalByte);
        mSplash_progress_pecent.setText(txtPercent);

    }

    /**
     * Changes the bar only; use the text setters when the byte or percent label should change too.
     */
    public void setProgress(int progress){

        mSplash_progress.setProgress(progress);

    }

    public void setTotalByteText(String txtTotalByte){
        mSplash_progress_byte.setText(txtTotalByte);
    }

    public void setPercentText(String txtPercent){
        mSplash_progress_pecent.setText(txtPercent);
    }
}
