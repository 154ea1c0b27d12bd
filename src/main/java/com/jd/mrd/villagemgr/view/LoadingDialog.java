package com.jd.mrd.villagemgr.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jd.mrd.villagemgr.R;

import java.util.HashMap;

/**
 * The loading prompt shown while a request runs. There is at most one per Context: show() on a
 * Context that already has one only changes its text, and dismiss() on a Context without one does
 * nothing.
 */
public class LoadingDialog extends Dialog {
	private static HashMap<Context, LoadingDialog> dialogs = new HashMap<Context, LoadingDialog>();
	private TextView loadingTxt;

	private LoadingDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.loading);
		setCanceledOnTouchOutside(false);
		loadingTxt = (TextView) findViewById(R.id.loading_txt);
	}

	public static void show(Context context) {
		show(context, null);
	}

	/**
	 * @param text the prompt; null shows the default "加载中..." text
	 */
	public static void show(Context context, String text) {
		LoadingDialog dialog = dialogs.get(context);
		if (dialog == null) {
			dialog = new LoadingDialog(context);
			dialogs.put(context, dialog);
		}
		if (text == null) {
			dialog.loadingTxt.setText(R.string.loading_txt);
		} else {
			dialog.loadingTxt.setText(text);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void dismiss(Context context) {
		LoadingDialog dialog = dialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
