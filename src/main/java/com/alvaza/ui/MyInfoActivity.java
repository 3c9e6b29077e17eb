/*
 * Shows the user's name, group and email taken from intent extras, and lets the user change their
 * password or sign out. The screen switches between the info panel and a password-change panel.
 * The back key and hideChangePassword both lead back to the info panel. A password change goes
 * through HttpHelper.runChangePassword, and mProcessChange stays set until a callback arrives,
 * which keeps the change panel open in the meantime. Dialogs created with this activity as
 * listener send their OK button to onClick, and the dialog's confirm ID there decides between
 * closing the change panel and finishing with StaticCode.RESULT_LOGOUT. When a white-label version
 * is stored, the two password buttons are outlined and lettered in the white-label colour.
 */
package com.alvaza.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.core.http.HttpHelper;
import com.alvaza.core.http.error.ErrorCode;
import com.alvaza.core.http.error.ErrorResult;
import com.alvaza.core.http.model.WhiteLabeling;
import com.alvaza.core.http.processor.IJsonProcessor;
import com.alvaza.ui.WhiteLabel.WhitelabelEngine;
import com.alvaza.ui.common.ConfirmDialog;
import com.alvaza.ui.common.StaticCode;

import org.json.JSONObject;

public class MyInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys of the launching intent's extras; the first three are only displayed, while the user ID
     * is kept in mUserID for the password change request.
     */
    public static final String Extra_UserName = "un";
    public static final String Extra_GroupName = "gn";
    public static final String Extra_Email = "mail";
    public static final String Extra_UserID = "uid";

    public RelativeLayout mRl_myInfo;
    public View mChangePassLayout;
    public EditText mCurrentPassword;
    public EditText mNewPassword;
    public EditText mRePassword;

    //외관 변경
    public WhitelabelEngine mWhiteLabelEngine;

    /**
     * onClick compares a dialog's confirm ID with these to tell which dialog's OK was pressed; the
     * mismatch and error dialogs also use ConfirmID_PasswordChanged.
     */
    public final int ConfirmID_PasswordChanged = 0;
    public final int ConfirmID_LogOut = 1;

    public String mUserID;
    /**
     * True from sending a password change until one of its three callbacks runs; while it is true,
     * hideChangePassword leaves the change panel visible.
     */
    public boolean mProcessChange = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        mUserID = getIntent().getStringExtra(Extra_UserID);

        // initView fills the view fields that onBackPressed and every click handler use, so it
        // must run here before any of them can fire.
        initView();
        initWhiteLabel();

    }

    @Override
    public void onBackPressed() {
        // Back first closes the password panel through the same path as its cancel action, so only
        // a second back press leaves the activity.
        if (mChangePassLayout.getVisibility() == View.VISIBLE) {
            hideChangePassword(null);
        } else {
            super.onBackPressed();
        }
    }

    //외관 변경
    protected void initWhiteLabel() {
        // With no stored white-label version the buttons keep their layout styling and
        // mWhiteLabelEngine stays null.
        if ((SharedPreferenceHelper.getWhireLabel_Version(MyInfoActivity.this) == null)) {
            return;
        }

        mWhiteLabelEngine = new WhitelabelEngine(MyInfoActivity.this);
        WhiteLabeling WhiteData = mWhiteLabelEngine.getWhiteLabelData(MyInfoActivity.this);

        // Converts 1 dp to pixels for the stroke width; at a display density of 2.0 this yields 2
        // px.
        int line_px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                getResources().getDisplayMetrics()
        );


        /*비밀번호 변경 화면 표시 버튼*/
        //기본 상태 배경
        GradientDrawable gdBtnShowChangePassword = new GradientDrawable();
        gdBtnShowChangePassword.setColor(getResources().getColor(R.color.my_info_color_gray));
        // A 100 px radius rounds both ends fully on any button shorter than 200 px, giving a pill
        // shape.
        gdBtnShowChangePassword.setCornerRadius(100);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // white-label colour must be in a form it accepts, such as #RRGGBB.
        gdBtnShowChangePassword.setStroke(line_px, Color.parseColor(WhiteData.getValue().getColor()));

        //눌린 상태 배경 (조금 어둡게)
        GradientDrawable gdBtnShowChangePassword_sel = new GradientDrawable();
        // Masking with 0xffffff drops the alpha byte so the format always gives a six-digit
        // #rrggbb string; for example 0xFFEEEEEE becomes "#eeeeee".
        String temp_scp_sel = String.format("#%06x", getResources().getColor(R.color.my_info_color_gray) & 0xffffff);

        // The returned int is used directly as the fill colour of the pressed-state drawable.
        int sel_scp_color = mWhiteLabelEngine.colorLuminance(temp_scp_sel, -0.03f);

        gdBtnShowChangePassword_sel.setColor(sel_scp_color);
        gdBtnShowChangePassword_sel.setCornerRadius(100);
        gdBtnShowChangePassword_sel.setStroke(line_px, Color.parseColor(WhiteData.getValue().getColor()));


        // A StateListDrawable picks the first state set that matches, in the order added, so the
        // empty catch-all set must be added last or it would hide the pressed shade.
        StateListDrawable states_showChangePassword = new StateListDrawable();
        states_showChangePassword.addState(new int[]{android.R.attr.state_pressed}, gdBtnShowChangePassword_sel);
        states_showChangePassword.addState(new int[]{android.R.attr.state_focused}, gdBtnShowChangePassword);
        states_showChangePassword.addState(new int[]{}, gdBtnShowChangePassword);


        ((Button) findViewById(R.id.btnShowChangePassword)).setTextColor(Color.parseColor(WhiteData.getValue().getColor()));
        ((Button) findViewById(R.id.btnShowChangePassword)).setBackground(states_showChangePassword);

        /*비밀번호 변경 버튼*/
        //기본 상태 배경
        GradientDrawable gdBtnChangePassword = new GradientDrawable();
        // Built the same way as the show-change button above, for the submit button inside the
        // change panel.
        gdBtnChangePassword.setColor(getResources().getColor(R.color.my_info_color_gray));
        gdBtnChangePassword.setCornerRadius(100);
        gdBtnChangePassword.setStroke(line_px, Color.parseColor(WhiteData.getValue().getColor()));

        //눌린 상태 배경 (조금 어둡게)
        GradientDrawable gdBtnChangePassword_sel = new GradientDrawable();
        String temp_cp_sel = String.format("#%06x", getResources().getColor(R.color.my_info_color_gray) & 0xffffff);

        int sel_cp_color = mWhiteLabelEngine.colorLuminance(temp_cp_sel, -0.03f);

        gdBtnChangePassword_sel.setColor(sel_cp_color);
        gdBtnChangePassword_sel.setCornerRadius(100);
        gdBtnChangePassword_sel.setStroke(line_px, Color.parseColor(WhiteData.getValue().getColor()));


        StateListDrawable states_changePassword = new StateListDrawable();
        states_changePassword.addState(new int[]{android.R.attr.state_pressed}, gdBtnChangePassword_sel);
        states_changePassword.addState(new int[]{android.R.attr.state_focused}, gdBtnChangePassword);
        states_changePassword.addState(new int[]{}, gdBtnChangePassword);



        ((Button) findViewById(R.id.btnChangePassword)).setBackground(states_changePassword);
        ((Button) findViewById(R.id.btnChangePassword)).setTextColor(Color.parseColor(WhiteData.getValue().getColor()));

    }

    public void initView() {

        TextView view;
        // The user name goes into two views, name and name2.
        view = findViewById(R.id.name);
        view.setText(getIntent().getStringExtra(Extra_UserName));

        view = findViewById(R.id.group);
        view.setText(getIntent().getStringExtra(Extra_GroupName));

        view = findViewById(R.id.email);
        view.setText(getIntent().getStringExtra(Extra_Email));

        view = findViewById(R.id.name2);
        view.setText(getIntent().getStringExtra(Extra_UserName));

        mRl_myInfo = findViewById(R.id.rl_myInfo);
        mChangePassLayout = findViewById(R.id.changePassLayout);
        mCurrentPassword = findViewById(R.id.curPass);
        mNewPassword = findViewById(R.id.newPass);
        mRePassword = findViewById(R.id.rePass);

    }

    public void onExitClicked(View v) {
        //키보드 닫기
        InputMethodManager keyboard = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // Any view in the window gives the token needed to hide the keyboard; mRePassword is used
        // here and in hideChangePassword.
        keyboard.hideSoftInputFromWindow(mRePassword.getWindowToken(), 0);
        finish();
    }

    public void showChangePassword(View v) {
        // Clears all three fields so text from an earlier attempt is gone each time the panel
        // opens.
        mCurrentPassword.setText("");
        mNewPassword.setText("");
        mRePassword.setText("");
        mRl_myInfo.setVisibility(View.GONE);
        mChangePassLayout.setVisibility(View.VISIBLE);
        // Returning true consumes every touch on the panel, so touches do not reach the info views
        // behind it. Each touch also sets the window's soft input mode to always hidden. The
        // listener is replaced each time the panel is shown.
        mChangePassLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // in order to avoid to pass touch event over to next screen.
                MyInfoActivity.this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
                return true;
            }
        });

    }

    public void signOut(View v) {
        // Passing this activity as listener sends the dialog's OK to onClick with
        // ConfirmID_LogOut.
        new ConfirmDialog(MyInfoActivity.this, ConfirmID_LogOut, getString(R.string.popup_msg_logout), MyInfoActivity.this).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_ok) {
            // The cast assumes the OK button's tag holds the ConfirmDialog that showed it.
            ConfirmDialog TagData = (ConfirmDialog)v.getTag();
            if( TagData.getConfirmID() == ConfirmID_PasswordChanged ){
                TagData.dismiss();
                hideChangePassword(null);
            }
            else if( TagData.getConfirmID() == ConfirmID_LogOut ){
                // The logout result code goes to whichever activity started this one for a result,
                // and then this one finishes.
                setResult(StaticCode.RESULT_LOGOUT);
                finish();
            }
        }
    }

    public void hideChangePassword(View v) {

        //키보드 닫기
        InputMethodManager keyboard = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden even when a pending request blocks the panel switch below.
        keyboard.hideSoftInputFromWindow(mRePassword.getWindowToken(), 0);

        if( mProcessChange == true )
            return;
        mChangePassLayout.setVisibility(View.GONE);
        mRl_myInfo.setVisibility(View.VISIBLE);
    }

    public void changePassword(View v) {

        // Empty fields are checked in the order current, new, repeat; the first empty one takes
        // focus with the keyboard forced up, and no request is sent.
        if( mCurrentPassword.getText().length() == 0 ){
            mCurrentPassword.requestFocus();
            //키보드 올리기
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            return;
        }
        if( mNewPassword.getText().length() == 0 ){
            mNewPassword.requestFocus();
            //키보드 올리기
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            return;
        }
        if( mRePassword.getText().length() == 0 ){
            mRePassword.requestFocus();
            //키보드 올리기
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            return;
        }

        if( mNewPassword.getText().toString().equals(mRePassword.getText().toString()) == false ){
            // This dialog is created without this activity as listener, and no request is sent, so
            // the typed values stay in the change panel.
            new ConfirmDialog(MyInfoActivity.this, ConfirmID_PasswordChanged, getString(R.string.popup_fields_different))
                    .setCancelButtonVisibility(View.GONE).show();
            return;
        }

        // The repeat field's text is sent as the new password; after the check above it equals the
        // new-password field.
        processChangePassword(mCurrentPassword.getText().toString(), mRePassword.getText().toString());
    }

    public void processChangePassword(String password, String newPassword){

        // Set before the request so that neither hideChangePassword nor the back key can close the
        // panel until a callback clears it.
        mProcessChange = true;

        HttpHelper.runChangePassword(getApplicationContext(), this.mUserID, password, newPassword, new IJsonProcessor() {
            @Override
            public void httpResponse(JSONObject object) {
                mProcessChange = false;
                // With this activity as listener, OK on the success dialog reaches onClick's
                // ConfirmID_PasswordChanged branch, which dismisses it and returns to the info
                // panel.
                new ConfirmDialog(MyInfoActivity.this, ConfirmID_PasswordChanged,
                        getString(R.string.popup_password_changed), MyInfoActivity.this)
                        .setCancelButtonVisibility(View.GONE).show();
            }

            @Override
            public void responseError(ErrorResult errorResult) {
                mProcessChange = false;
                // A wrong current password reported by the server gets its own message; any other
                // error code gets the general server error message.
                if( errorResult.resultCode == ErrorCode.RESULT_PASSWORD_NOT_MATCH_ERROR ){
                    new ConfirmDialog(MyInfoActivity.this, ConfirmID_PasswordChanged, getString(R.string.popup_password_mismatch))
                            .setCancelButtonVisibility(View.GONE).show();
                }
                else {
                    new ConfirmDialog(MyInfoActivity.this, ConfirmID_PasswordChanged,getString(R.string.popup_msg_server_error))
                            .setCancelButtonVisibility(View.GONE).show();
                }
            }

            @Override
            public void httpError(ErrorResult errorResult) {
                mProcessChange = false;
                // Unlike the other result dialogs, this one keeps its cancel button visible.
                new ConfirmDialog(MyInfoActivity.this, ConfirmID_PasswordChanged,getString(R.string.popup_msg_server_error)).show();
            }
        });


    }

}
