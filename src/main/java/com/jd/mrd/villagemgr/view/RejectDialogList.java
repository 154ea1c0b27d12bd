/*
 * Shows the reason text of each RejMessage in a ListView. Tapping a row reports that entry's code
 * to the handler and closes the dialog. Rows map one to one onto mRejMessages because the adapter
 * is built from that same list, in the same order.
 */
package com.jd.mrd.villagemgr.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.entity.RejMessage;
import com.jd.mrd.villagemgr.utils.HandlerMsgId;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the reject reasons. Tapping one posts MSG_DIALOG_SINGLE_LIST (10007) to the handler with
 * the reason's code in arg1, then closes the dialog.
 */
public class RejectDialogList extends Dialog {
	private Handler mHandler;
	private List<RejMessage> mRejMessages;

	public RejectDialogList(Context context, int theme, Handler handler, List<RejMessage> rejMessages) {
		super(context, theme);
		this.mHandler = handler;
		this.mRejMessages = rejMessages;
		setContentView(R.layout.reject_dialog_layoutlist);
		// One reason string per RejMessage in list order, so row position i maps back to
		// mRejMessages.get(i). An empty list gives a dialog with no rows.
		ArrayList<String> reasons = new ArrayList<String>();
		for (RejMessage rejMessage : rejMessages) {
			reasons.add(rejMessage.getReason());
		}
		ListView rejectList = (ListView) findViewById(R.id.rejectList);
		rejectList.setAdapter(new ArrayAdapter<String>(context, R.layout.rej_dialoag_textview, reasons));
		rejectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code travels in arg1 and arg2 is left at 0. sendToTarget delivers the
				// message through mHandler.
				mHandler.obtainMessage(HandlerMsgId.MSG_DIALOG_SINGLE_LIST, mRejMessages.get(position).getCode(), 0)
						.sendToTarget();
				dismiss();
			}
		});
	}
}
