/*
 * Shows a modal confirm popup with a title, a message and OK/Cancel buttons, built from the
 * popup_confirm layout. Each constructor calls init, which inflates the layout and wires both
 * buttons to one click handler. The setters then change those views in place and return the
 * dialog, so calls can be chained. The caller's listener runs for either button and receives the
 * clicked button, which is tagged with the dialog so its confirm ID can tell popups apart; the
 * dialog closes afterwards.
 */
package com.alvaza.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alvaza.ui.R;
import com.alvaza.ui.WhiteLabel.WhitelabelEngine;

/**
 * Confirm Popup
 */
public class ConfirmDialog extends Dialog
{
	/**
	 * Null until onCreate runs, which happens when the dialog is first shown, so only code that
	 * runs after show, such as click handlers, may use it.
	 */
	protected WhitelabelEngine mWhitelabelEngine;
	private Button mBtnOK;
	private Button mBtnCancel;
	private View mBtnCancelLine;
	private TextView mMessageView;
	private TextView mTitleView;
	private View.OnClickListener mOKListener;
	private Context mContext;
	private String mMessage;
	private int mConfirmID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mWhitelabelEngine = new WhitelabelEngine(getContext(), this);
	}

	public ConfirmDialog(Context context, int confirmID)
	{
		super(context, R.style.SettingDialog);
		// init runs inside the constructor, so a subclass that overrides init has its override
		// called here, before the subclass constructor body runs.
		init(context, confirmID, null);
	}

	public ConfirmDialog(Context context, int confirmID, String message)
	{
		super(context, R.style.SettingDialog);
		init(context, confirmID, message);
	}

	public ConfirmDialog(Context context, int confirmID, String message, View.OnClickListener listener)
	{
		super(context, R.style.SettingDialog);
		// Stored before init wires the views; the shared click handler reads this field only when
		// a button is clicked.
		mOKListener = listener;
		init(context, confirmID, message);
	}

	public void init(Context context, int confirmID, String msg)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_confirm);
		setCanceledOnTouchOutside(false);

		mContext = context;
		mMessage = msg;
		mConfirmID = confirmID;
		initView();
	}

	private void initView()
	{
		mBtnOK = findViewById(R.id.confirm_ok);
		mBtnCancel =findViewById(R.id.confirm_cancel);
		mBtnCancelLine =findViewById(R.id.confirm_line);
		mMessageView = findViewById(R.id.message);
		mTitleView = findViewById(R.id.title);
		View.OnClickListener cl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mOKListener != null)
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
		mMessageView.setText(mMessage);
	}

	public ConfirmDialog setMessage(String msg)
	{
		mMessage = msg;
		mMessageView.setText(mMessage);
		return this;
	}

	public ConfirmDialog setButtonText(String yes, String no)
	{

		if (yes != null)
		{
			mBtnOK.setText(yes);
		}

		if (no != null)
		{
			mBtnCancel.setText(no);
		}

		return this;

	}

	public ConfirmDialog setCancelButtonVisibility(int visibility)
	{

		mBtnCancel.setVisibility(visibility);
		mBtnCancelLine.setVisibility(visibility);
		// Also stops Back from closing the dialog, whatever visibility is passed; with the cancel
		// button hidden, only OK can close it.
		setCancelable(false);
		return this;

	}

	public ConfirmDialog setTitle(String title)
	{
		mTitleView.setText(title);
		return this;
	}

	public int getConfirmID()
	{
		return mConfirmID;
	}

	@Override
	public void setCancelable(boolean cancelable)
	{
		super.setCancelable(cancelable);
	}
}
