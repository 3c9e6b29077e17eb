/*
 * Runs the login screen. Startup reads the saved remember-ID switch and user ID from shared
 * preferences and applies any stored white-label logo and color. Sign-in checks that both fields
 * are filled and then calls HttpHelper.runLogin with a callback object. On success that callback
 * saves the preference keys, sets RESULT_OK and finishes; on failure it opens a ConfirmDialog
 * whose confirm ID decides what the OK button does in onClick. The visibility of the progress view
 * acts as the "request running" flag: startSignInProgress sets it, stopSignInProgress clears it,
 * and onSignIn reads it to drop repeated taps.
 */
package com.alvaza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.alvaza.core.AppData;
import com.alvaza.core.common.KempLog;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.model.WhiteLabeling;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.ui.WhiteLabel.WhitelabelEngine;
import com.alvaza.ui.common.ConfirmDialog;
import com.alvaza.ui.common.SettingDialog;
import com.alvaza.ui.common.StaticCode;

import java.io.File;

import org.json.JSONObject;

/**
 * The activity passes itself as the click listener to each ConfirmDialog it creates, so the dialog
 * buttons come back to onClick here; the CONFIRM_ and RESULT_ codes are used unqualified.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,

        StaticCode{

    static final String TAG = LoginActivity.class.getSimpleName();

    public AppCompatEditText mEditID;
    public AppCompatEditText mEditPassword;
    /**
     * The visibility of this view is the in-progress flag shared by onSignIn, startSignInProgress
     * and stopSignInProgress.
     */
    public View mProgress;

    public Button mSiginBtn;
    public SwitchCompat mCheckbox;
    /**
     * Holds only the latest dialog; each error callback and each onSettings call replaces it.
     */
    public ConfirmDialog        mConfirmDialog;

    public TextView         mTv_login_textlogo;
    public ImageView        mIv_login_logo;
    /**
     * Created only when a white-label version is stored, and null otherwise.
     */
    public WhitelabelEngine mWhiteLabelEngine;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView's findViewById calls, and initWhiteLabel
        // needs the logo views that initView looks up.
        setContentView(R.layout.activity_login);
        initView();
        initWhiteLabel();

    }

    public void initView()
    {
        mEditID                     = (AppCompatEditText) findViewById( R.id.edit_id );
        mEditPassword               = (AppCompatEditText) findViewById( R.id.edit_password );
        mEditID.setOnEditorActionListener(new TextView.OnEditorActionListener() {  //팬텀ID 입력칸에서 Enter 입력시 패스워드 칸으로 이동
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mEditPassword.requestFocus();

                // Returning true consumes the action for every actionId, so any editor action
                // moves focus, not only Enter.
                return true;
            }
        });
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() { //패스워드 입력칸에서 Enter 입력시 로그인 명령 전송
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // onSignIn never reads its argument, so passing null here is the same as tapping
                // the button.
                onSignIn(null);
                return true;
            }
        });

        mTv_login_textlogo          = (TextView) findViewById( R.id.tv_login_textlogo );
        mIv_login_logo              = (ImageView)findViewById( R.id.iv_login_logo );

        mProgress                   = findViewById(R.id.progress);


        mSiginBtn                   = (Button) findViewById(R.id.signin);
        // The sign-in button gets its own listener because the activity's onClick handles only the
        // dialog buttons.
        mSiginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignIn(view);
            }
        });


        mCheckbox                   = (SwitchCompat) findViewById(R.id.checkbox_id);
        // The listener only logs; the switch state matters only when a login succeeds and is
        // saved.
        mCheckbox.setOnCheckedChangeListener(this);
        // "PRA" stores the switch state from the last successful login, and false is the default
        // before any login.
        boolean isCheckBoxSet = SharedPreferenceHelper.getSharedPreferenceBoolean(getApplicationContext(), "PRA", false);
        mCheckbox.setChecked(isCheckBoxSet);

        mEditID.requestFocus();
        final String tSaveUserID = SharedPreferenceHelper.getSharedPreferenceString(getApplicationContext(), "PI", "");
        // With "PRA" true and "PI" set to "user01", the ID field shows user01 and focus ends on
        // the password field, so the user only has to type the password.
        if( isCheckBoxSet ) {
            mEditID.setText(tSaveUserID);
            mEditID.requestFocus();
            mEditPassword.requestFocus();
        } else {
            mEditID.requestFocus();
        }
    }


    //현재 회사 버전, 회사 로고 및 컬러 화면에 반영
    protected void initWhiteLabel()
    {
        final WhiteLabeling mWhiteLabelItem;
        String mWhireLabelVersion;

        // A null version means no white-label data has been stored, so the logo from the layout
        // stays as it is.
        mWhireLabelVersion = SharedPreferenceHelper.getWhireLabel_Version(this);
        if(mWhireLabelVersion == null)
            return;

        mWhiteLabelEngine = new WhitelabelEngine(this);
        // The logo type picks the branch: "image", "text" or "none"; any other value leaves both
        // logo views as the layout set them.
        mWhiteLabelItem   = mWhiteLabelEngine.getWhiteLabelData(this);

        //로고 이미지 셋팅
        if(mWhiteLabelItem.getValue().getLogo().getType().equals("image"))
        {
            mIv_login_logo.setVisibility(View.VISIBLE);
            mTv_login_textlogo.setVisibility(View.GONE);

            // An empty URL returns with the image view visible but nothing loaded into it.
            if(mWhiteLabelEngine.isNullString(mWhiteLabelItem.getValue().getLogo().getColorLogoImageUrl()))
                return;

            // For an "http" value the local file getFilesDir()/image/colorLogoImage.png, which the
            // launcher downloaded, is loaded, not the URL.
            if(mWhiteLabelItem.getValue().getLogo().getColorLogoImageUrl().startsWith("http"))
            {
                // Glide caches by the file path, so the white-label version passed as the
                // signature makes a new version's file load again instead of the cached image.
                Glide.with(this).load(new File(getFilesDir() + "/image/colorLogoImage.png"))
                        .signature(new ObjectKey(mWhiteLabelItem.getValue().getVersion())).into(mIv_login_logo);
            }
            else
            {
                // A value not starting with "http" is taken as a drawable resource name and looked
                // up in this app's package.
                Glide.with(this).load(Integer.valueOf(WhitelabelEngine.getResourceId( this,  mWhiteLabelItem.getValue().getLogo().getColorLogoImageUrl(), "drawable", getPackageName())))
                        .signature(new ObjectKey(mWhiteLabelItem.getValue().getVersion())).into(mIv_login_logo);
            }
        }
        else if(mWhiteLabelItem.getValue().getLogo().getType().equals("text"))
        {
            mIv_login_logo.setVisibility(View.GONE);
            mTv_login_textlogo.setVisibility(View.VISIBLE);

            if(mWhiteLabelEngine.isNullString(mWhiteLabelItem.getValue().getLogo().getText()))
                return;

            mTv_login_textlogo.setText(mWhiteLabelItem.getValue().getLogo().getText());
            // The color applies only to the text logo, and Color.parseColor accepts forms like
            // "#RRGGBB" or a color name and throws IllegalArgumentException on anything else.
            if(!mWhiteLabelEngine.isNullString(mWhiteLabelItem.getValue().getColor()))
                mTv_login_textlogo.setTextColor(Color.parseColor(mWhiteLabelItem.getValue().getColor()));
        }
        else if(mWhiteLabelItem.getValue().getLogo().getType().equals("none"))
        {
            // "none" hides both logo views, leaving no branding on the screen.
            mIv_login_logo.setVisibility(View.GONE);
            mTv_login_textlogo.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Handles only the OK and cancel buttons of dialogs and expects each button's tag to hold
        // the ConfirmDialog it belongs to.
        int id = view.getId();
        if( id == R.id.confirm_ok ) {
            final ConfirmDialog tmpDlg = (ConfirmDialog) view.getTag();
            switch( tmpDlg.getConfirmID() ) {
                case CONFIRM_WRONG_VERSION:
                {
                    tmpDlg.dismiss();

                    // CONFIRM_WRONG_VERSION and CONFIRM_UPDATE_TYPE behave the same on OK: open the download URL in another
                    // app, then finish.
                    String url = AppData.getInstance().getDownLoadUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    finish();
                }
                    break;
                // These IDs finish without calling dismiss first.
                case CONFIRM_EXIT:
                case APP_EXIT:
                case CONFIRM_PROVISINING_ERROR:
                    finish();
                    break;
                case CONFIRM_UPDATE_TYPE:
                {
                    tmpDlg.dismiss();
                    String url = AppData.getInstance().getDownLoadUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    finish();
                }
                    break;
                case CONFIRM_SETTINGS:
                    finish();
                    break;
            }
        }else if( id == R.id.confirm_cancel ) {
            final ConfirmDialog tmpDlg = (ConfirmDialog) view.getTag();
            // Only CONFIRM_UPDATE_TYPE finishes on cancel; every other dialog is just dismissed.
            switch( tmpDlg.getConfirmID() ) {
                case CONFIRM_UPDATE_TYPE:
                    tmpDlg.dismiss();
                    finish();
                    break;
                default:
                    tmpDlg.dismiss();
                    break;
            }

        }
    }


    /**
     * Finishes without calling setResult, so the starting activity receives the default
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The visibility check makes a repeated call do nothing, and disabling the inputs keeps the ID
     * from changing while the callbacks may still read it.
     */
    public void startSignInProgress(){
        if(mProgress.getVisibility() == View.GONE) {
            mProgress.setVisibility(View.VISIBLE);
            mEditID.setEnabled(false);
            mEditPassword.setEnabled(false);
            mSiginBtn.setEnabled(false);
        }
    }

    /**
     * Mirrors startSignInProgress. Each callback calls it before showing a dialog or finishing, so
     * the form is usable again after an error.
     */
    public void stopSignInProgress(){
        if (mProgress.getVisibility() == View.VISIBLE) {
            mProgress.setVisibility(View.GONE);
            mEditID.setEnabled(true);
            mEditPassword.setEnabled(true);
            mSiginBtn.setEnabled(true);
        }
    }


    public void onSettings(View view)
    {
        // CONFIRM_SETTINGS makes OK in the settings dialog finish this activity.
        mConfirmDialog = new SettingDialog(this, CONFIRM_SETTINGS, this);
        mConfirmDialog.show();
    }

    public void onSignIn(View v) {
        //로그인 진행 중에는 중복 요청 무시
        if(mProgress.getVisibility()== View.VISIBLE) {
            return;
        }

        // The ID is checked before the password, so focus and the forced keyboard go to the first
        // empty field and no request is sent.
        if( mEditID.getText() == null || mEditID.getText().length() == 0 ) {
            mEditID.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            return;
        }

        if( mEditPassword.getText() == null || mEditPassword.getText().length() == 0 ) {
            mEditPassword.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            return;
        }

        // This runs before runLogin, so a second tap that arrives before any callback finds the
        // progress view visible and is ignored.
        startSignInProgress();

        // The ID and password are read as strings now; the callbacks read mEditID again later,
        // which holds the same text because the field stays disabled.
        HttpHelper.runLogin( getApplicationContext(), mEditID.getText().toString(), mEditPassword.getText().toString(), new IJsonProcessor() {
            @Override
            public void httpResponse(JSONObject jsonObject) {
                KempLog.d(TAG, "Login httpResponse : "+jsonObject.toString());
                // "PRA" and "PRIH" are written on every success, but "PI" only when the switch is
                // on. Turning the switch off keeps the old "PI", and the false "PRA" stops
                // initView from filling it in.
                SharedPreferenceHelper.setSharedPreferenceBoolean(getApplicationContext(), "PRA", mCheckbox.isChecked());
                SharedPreferenceHelper.setSharedPreferenceString(getApplicationContext(), "PRIH", mEditID.getText().toString());

                if( mCheckbox.isChecked() ) {
                    SharedPreferenceHelper.setSharedPreferenceString(getApplicationContext(), "PI", mEditID.getText().toString());
                }
                stopSignInProgress();

                // RESULT_OK is the only way this activity reports a successful login to the
                // activity that started it.
                setResult( Activity.RESULT_OK );
                finish();
            }

            @Override
            public void responseError(ErrorResult errorResult) {
                // The server answered with an error code, and each code picks a message and a
                // confirm ID; the cancel button is hidden in every case.
                KempLog.d(TAG, "Provisioning responseError : "+errorResult.toString());
                stopSignInProgress();

                // The dialog ID chosen here decides what OK does in onClick. CONFIRM_WRONG_VERSION opens the
                // download URL and finishes, CONFIRM_EXIT finishes, and 0 has no OK case there.
                switch( errorResult.resultCode ) {
                    case RESULT_NO_AUTHORITY_ERROR :
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, CONFIRM_EXIT, getString( R.string.login_auth ), LoginActivity.this).setCancelButtonVisibility( View.GONE );
                        mConfirmDialog.show();
                        break;
                    case RESULT_ACCOUNT_BLOCKED_ERROR :
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, 0, getString( R.string.login_blocked ), LoginActivity.this).setCancelButtonVisibility( View.GONE );
                        mConfirmDialog.show();
                        break;
                    case RESULT_LOGIN_ID_PASSWORD_ERROR :
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, 0, getString( R.string.login_fail ), LoginActivity.this).setCancelButtonVisibility( View.GONE );
                        mConfirmDialog.show();
                        break;
                    case RESULT_REQUEST_UPDATE :
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, CONFIRM_WRONG_VERSION, getString( R.string.popup_msg_version_mismatch ), LoginActivity.this).setCancelButtonVisibility( View.GONE );
                        mConfirmDialog.show();
                        break;
                    default :
                        mConfirmDialog = new ConfirmDialog(LoginActivity.this, CONFIRM_EXIT, getString( R.string.popup_text_network_error ), LoginActivity.this).setCancelButtonVisibility( View.GONE );
                        mConfirmDialog.show();
                        break;
                }
            }

            @Override
            public void httpError(ErrorResult errorResult) {
                // Transport-level failure with no usable response, so one generic network error
                // dialog with an error title is shown.
                KempLog.d(TAG, "Provisioning httpError : "+errorResult.toString());
                stopSignInProgress();
                // Uses CONFIRM_NETWORK_ERROR, which has no OK case in onClick; cancel only dismisses it.
                mConfirmDialog = new ConfirmDialog(LoginActivity.this, CONFIRM_NETWORK_ERROR, getString( R.string.popup_text_network_error ), LoginActivity.this).setCancelButtonVisibility( View.GONE )
                        .setTitle(getString( R.string.popup_title_error ));
                mConfirmDialog.show();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only logs the change; nothing is stored until a login succeeds.
        KempLog.i(TAG, "onCheckedChanged() -> compoundButton : "+compoundButton+", isChecked : "+isChecked );
    }
}
