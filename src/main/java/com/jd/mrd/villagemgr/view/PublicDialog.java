package com.jd.mrd.villagemgr.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.UpgradeBean;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;

/**
 * The app's common prompt: a content text with either two buttons (left/right) or one single
 * button. A click posts a message to the caller's handler and closes the dialog. The codes are
 * those of HandlerMsgId (left 10001, right 10002, single 10003) plus the tag, so a dialog built
 * with tag 10 answers 10012 on its right button. After setMustUpdate/setApkUrl (update mode) the
 * message carries an UpgradeBean in obj.
 */
public class PublicDialog extends Dialog implements View.OnClickListener {
	private Handler mHandler;
	private int tag;
	private TextView tvContent;
	private TextView tvBtnLeft, tvBtnRight, tvBtnSingle;
	private LinearLayout linearTwoBtn, linearSingleBtn;
	// 升级对话框
	private boolean isUpdateDialog = false;
	private boolean isMustUpdate = false;
	private String apkUrl;

	public PublicDialog(Context context, int theme, Handler handler) {
		this(context, theme, handler, 0);
	}

	public PublicDialog(Context context, int theme, Handler handler, int tag) {
		super(context, theme);
		this.mHandler = handler;
		this.tag = tag;
		// The view is set here, so the setters may be called before or after show().
		setContentView(R.layout.public_dialog_layout);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvBtnLeft = (TextView) findViewById(R.id.tv_btnLeft);
		tvBtnRight = (TextView) findViewById(R.id.tv_btnRight);
		tvBtnSingle = (TextView) findViewById(R.id.tv_btnSingle);
		linearTwoBtn = (LinearLayout) findViewById(R.id.linearTwoBtn);
		linearSingleBtn = (LinearLayout) findViewById(R.id.linearSingleBtn);
		tvBtnLeft.setOnClickListener(this);
		tvBtnRight.setOnClickListener(this);
		tvBtnSingle.setOnClickListener(this);
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	/**
	 * Shows the single button with this text and hides the two-button row.
	 */
	public void setSingleBtnText(String text) {
		tvBtnSingle.setText(text);
		linearSingleBtn.setVisibility(View.VISIBLE);
		linearTwoBtn.setVisibility(View.GONE);
	}

	/**
	 * Shows the two-button row with these texts and hides the single button.
	 */
	public void setTwoBntText(String left, String right) {
		tvBtnLeft.setText(left);
		tvBtnRight.setText(right);
		linearTwoBtn.setVisibility(View.VISIBLE);
		linearSingleBtn.setVisibility(View.GONE);
	}

	public void setMustUpdate(boolean isMustUpdate) {
		this.isUpdateDialog = true;
		this.isMustUpdate = isMustUpdate;
	}

	public void setApkUrl(String apkUrl) {
		this.isUpdateDialog = true;
		this.apkUrl = apkUrl;
	}

	@Override
	public void onClick(View v) {
		int what;
		if (v.getId() == R.id.tv_btnLeft) {
			what = HandlerMsgId.MSG_DIALOG_LEFT_BUTTON;
		} else if (v.getId() == R.id.tv_btnRight) {
			what = HandlerMsgId.MSG_DIALOG_RIGHT_BUTTON;
		} else {
			what = HandlerMsgId.MSG_DIALOG_SINGLE_BUTTON;
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what + tag);
			if (isUpdateDialog) {
				msg.obj = new UpgradeBean(isMustUpdate, apkUrl);
			}
			mHandler.sendMessage(msg);
		}
		dismiss();
	}
}
