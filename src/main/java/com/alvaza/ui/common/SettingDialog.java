/*
 * Reuses ConfirmDialog's shell to edit the server URL, the development URL and the switch that
 * turns it on, all read from and written back to AppConfig. The parent constructor calls the
 * overridden init, so the settings layout is inflated and filled before this class's constructor
 * stores the listener. On OK or Cancel, a change check decides whether the listener runs and
 * whether the modified-setting flag is raised. Back notifies the listener without that check.
 */
package com.alvaza.ui.common;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.ui.R;

/**
 * Settings Popup
 */
public class SettingDialog extends ConfirmDialog
{
	/**
	 * These shadow the parent's fields of the same names; the parent's copies stay unset, because
	 * its init never runs for this class.
	 */
	private Button mBtnOK;
	private Button mBtnCancel;
	private EditText mEditEngine;
	private EditText mEditHome;
	private SwitchCompat mHomeCheckBox;
	private View.OnClickListener mOKListener;
	private Context mContext;
	private int mConfirmID;


	public SettingDialog(Context context, int confirmID, View.OnClickListener listener)
	{
		super(context, confirmID);
		// Assigned after init has already run; the click handler reads it only at click time, so
		// the late assignment still reaches it.
		mOKListener = listener;
	}

	@Override
	public void init(Context context, int confirmID, String msg)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_engine_portal_settings);
		setCanceledOnTouchOutside(false);

		mContext = context;
		mConfirmID = confirmID;
		initView();
	}

	private void initView()
	{
		mBtnOK = findViewById(R.id.confirm_ok);
		mBtnCancel =findViewById(R.id.confirm_cancel);
		mEditEngine =findViewById(R.id.setting_input);
		mEditEngine.setText(AppConfig.getInstance(mContext).getServerURL());
		mEditHome = findViewById(R.id.setting_input_common);
		mEditHome.setText(AppConfig.getInstance(mContext).getDevURL());
		mHomeCheckBox = findViewById(R.id.setting_check_use_home);
		mHomeCheckBox.setChecked(AppConfig.getInstance(mContext).getDevURL_Set());

		View.OnClickListener cl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isModify = false;
				if(v.getId() == R.id.confirm_ok)
				{
					String engine = mEditEngine.getText().toString();
					String dev = mEditHome.getText().toString();

					// A URL is saved only when it starts with http and differs from the stored
					// value; any other text is dropped without notice.
					if(engine.startsWith("http") && !AppConfig.getInstance(mContext).getServerURL().equals(engine))
					{
						AppConfig.getInstance(mContext).setServerURL(engine);
						isModify = true;
					}

					if(AppConfig.getInstance(mContext).getDevURL_Set() != mHomeCheckBox.isChecked()) {
						AppConfig.getInstance(mContext).setDevURL_Set(mHomeCheckBox.isChecked());
						isModify = true;
					}


					if(dev.startsWith("http") && !AppConfig.getInstance(mContext).getDevURL().equals(dev))
					{
						AppConfig.getInstance(mContext).setDevURL(dev);
						isModify = true;
					}
					else
					{
						// Dev field rejected or unchanged: with the switch on and the field empty,
						// the stored URL is cleared and the switch is stored off, undoing any
						// switch change saved just above. For example, stored off, switched on and
						// left empty ends stored off but still calls the listener. A non-empty
						// field counts as a change.
						if(mHomeCheckBox.isChecked())
						{
							if(dev.length() == 0)
							{
								AppConfig.getInstance(mContext).setDevURL("");
								AppConfig.getInstance(mContext).setDevURL_Set(false);
							}else{
								isModify = true;
							}
						}
					}
					// A missing home URL forces the change path, so the listener runs even when
					// nothing was edited.
					if(AppData.getInstance().getHomeURL() == null){
						isModify = true;
					}

				}
				else
				{
					// Cancel always counts as a change.
					isModify = true;
				}

				// mWhitelabelEngine comes from the parent's onCreate, which has run by the time a
				// button can be clicked.
				if(mWhitelabelEngine.getWhiteLabelData(mContext).getValue().getShowSetting() && isModify == true){
					AppConfig.setIsModifySetting(true);
				}

				if(mOKListener != null && isModify == true)
				{
					mOKListener.onClick(v);
				}
				dismiss();
			}
		};
		mBtnOK.setOnClickListener(cl);
		mBtnCancel.setOnClickListener(cl);
		mBtnOK.setTag(this);
		mBtnCancel.setTag(this);
	}

	public boolean useHomeURL(){
		if(mHomeCheckBox != null){
			// Live switch state, which may differ from the saved value after Cancel.
			return mHomeCheckBox.isChecked();
		}

		return false;
	}

	@Override
	public int getConfirmID()
	{
		// Returns this class's own confirm ID, since only this class's init stores it.
		return mConfirmID;
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Notifies the listener with the cancel button as the view.
		if (mOKListener != null) {
			mOKListener.onClick(mBtnCancel);
		}
	}
}
