/*
 * Shows a push message's title and body, and on confirm opens an app screen that carries the push
 * type and data along. The "pushData" extra is parsed as JSON holding "title" and "body", and if
 * either key is missing the activity finishes at once. The screen to open is the "startClass"
 * extra if given, else PackageHelper.getActiveClass for ".MainActivity", else MainActivity. While
 * resumed, a receiver for the package's ".notification" broadcast picks the screen the same way,
 * launches it and finishes; it is registered in onResume and unregistered in onPause. A new intent
 * reaching this activity while it is open is passed to PushHelper.notification, and the text
 * already shown stays.
 */
package com.alvaza.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvaza.ui.common.PackageHelper;
import com.alvaza.ui.common.PushHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageActivity extends Activity {

    TextView mEditTitle;
    TextView mEditMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message);
        setData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String pushType = intent.getStringExtra("pushType");
        String pushData = intent.getStringExtra("pushData");
        // The badge count is -1 when the intent carries no "badge" extra.
        int badgeCount = intent.getIntExtra("badge", -1);

        //noti
        PushHelper.notification(getApplicationContext(), pushType, pushData, badgeCount);
    }

    public void setData(final Intent intent){
        final String pushType = intent.getStringExtra("pushType");
        final String pushData = intent.getStringExtra("pushData");

        try {
            // getString throws JSONException when "title" or "body" is missing; the catch below
            // then finishes without showing anything.
            JSONObject jsonObject = new JSONObject(pushData);

            //타이틀 셋팅
            String title = jsonObject.getString("title");
            String msg = jsonObject.getString("body");

            mEditTitle = (TextView)findViewById(R.id.title);
            mEditTitle.setText(title);
            mEditMsg = (TextView)findViewById(R.id.message);
            mEditMsg.setText(msg);

            findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Class<?> startClass = null;
                    if( intent.hasExtra("startClass") )
                        startClass = (Class<?>)intent.getSerializableExtra("startClass");

                    if( startClass == null ) {
                        startClass = PackageHelper.getActiveClass(getApplicationContext(), ".MainActivity", 0);
                        if( startClass == null )
                            startClass = MainActivity.class;
                    }

                    Intent activity = new Intent(getApplicationContext(), startClass);
                    // NEW_TASK is needed because the intent is built on the application context,
                    // and CLEAR_TOP brings an existing instance of the target forward by closing
                    // the activities above it.
                    activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.putExtra("pushType", pushType);
                    activity.putExtra("pushData", pushData);

                    PushMessageActivity.this.startActivity(activity);

                    finish();
                }
            });

            findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The broadcast permission argument means only senders holding the package's C2D_MESSAGE
        // permission reach this receiver.
        registerReceiver(mPushReceiver, new IntentFilter(getPackageName() + ".notification"), getPackageName() + ".permission.C2D_MESSAGE", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPushReceiver != null) {
            unregisterReceiver(mPushReceiver);
        }
    }

    public BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent.getAction().equals(context.getPackageName() + ".notification") ){

                Class<?> startClass = null;
                // getIntent still returns the launching intent here, since onNewIntent never calls
                // setIntent.
                if( getIntent() != null && getIntent().hasExtra("startClass") )
                    startClass = (Class<?>)getIntent().getSerializableExtra("startClass");

                if( startClass == null ) {
                    startClass = PackageHelper.getActiveClass(getApplicationContext(), ".MainActivity", 0);
                    if( startClass == null )
                        startClass = MainActivity.class;
                }

                Intent activity = new Intent(getApplicationContext(), startClass);

                // Type and data come from the broadcast, not from the intent that opened this
                // screen.
                String pushType = intent.getStringExtra("pushType");
                String pushData = intent.getStringExtra("pushData");

                activity.putExtra("pushType", pushType);
                activity.putExtra("pushData", pushData);


                // Started from the activity itself, so unlike the confirm button no task flags are
                // added.
                startActivity(activity);
                finish();
            }
        }
    };

}
