/*
 * Shows a splash screen whose background can be recoloured from a stored white-label theme colour,
 * then opens the main screen after one second and closes itself. onCreate creates the handler in
 * init before posting the delayed runnable, and onDestroy and onBackPressed cancel that runnable
 * so leaving early doesn't launch the next screen.
 */
package com.alvaza.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.alvaza.core.WhiteLabel.WhiteLabel;
import com.alvaza.core.WhiteLabel.WhiteLabelBaseActivity;
import com.alvaza.core.common.SharedPreferenceHelper;
import com.alvaza.ui.WhiteLabel.WhiteLabelResID;
import com.alvaza.ui.common.PackageHelper;

public class IntroActivity extends WhiteLabelBaseActivity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro, WhiteLabelResID._wb_component_resId);

        init();
        setWhiteLabelManually();

        // init must run before this line, because the handler is only created there.
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is cleared below, so a repeated teardown skips the cancel.
        if (null != handler) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This stops the pending runnable from opening the main screen after the user backs out.
        handler.removeCallbacks(runnable);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 실행할 메인 화면 클래스를 찾고, 없으면 기본 MainActivity 사용
            Class<?> cls = PackageHelper.getActiveClass(getApplicationContext(), ".MainActivity", 0);
            // Falls back to the bundled main screen when the lookup finds no class.
            if (cls == null) cls = MainActivity.class;

            // 다른화면으로 넘어가야함
            Intent intent = new Intent(IntroActivity.this, cls);
            startActivity(intent);
            // Finishing here keeps this screen off the back stack.
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    /**
     * UI 셋팅
     */
    @Override
    protected void setWhiteLabelManually() {
        super.setWhiteLabelManually();

        if (WhiteLabel.NOT_WORK) return;

        String _whireLabel_ThemeColor = SharedPreferenceHelper.getWhireLabel_ThemeColor(this);
        if (null == _whireLabel_ThemeColor || _whireLabel_ThemeColor.isEmpty()) return; //주요 리소스가 없으면 진행하지 않음

        // With REG_COMPONENT_SET, only ids listed in _wb_component_resId pass; ll_background is
        // listed, so it qualifies.
        if(WhiteLabelResID.checkWhiteLabelSet(R.id.ll_background)) {
            ((LinearLayout) findViewById(R.id.ll_background)).setBackgroundColor(Color.parseColor(mWhiteLabelValue.themeColor));
        }
    }

    public void init() {
        // Created on the main thread, so the posted runnable runs on the UI thread.
        handler = new Handler();

    }
}
