/*
 * Shows one stored personal message, looked up by the noticeId extra of the launching intent.
 * initData reads that id, fetches the MessageInfoBean through MessageOP, and renders its title,
 * publish time and body as HTML into the three text views that initView binds first.
 */
package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.database.MessageOP;
import com.jd.mrd.villagemgr.entity.MessageInfoBean;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

/**
 * The suppression covers the single-argument Html.fromHtml calls, which are deprecated on newer
 * Android versions.
 */
@SuppressWarnings("deprecation")
public class PersonalMessageInfoActivity extends BaseActivity {
	/** 标题 */
	private TextView mess_personal_noticeTitle_tv;
	/** 发布日期 */
	private TextView mess_personal_publishTime_tv;
	/** 公告内容 */
	private TextView mess_personal_noticeContent_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_personal_info_layout);
		initView();
		// initView must run before initData, since initData writes into the views it looks up.
		initData();
		MaReportCommonInfo reportCommonInfo = new MaReportCommonInfo();
		reportCommonInfo.curPage = "PersonalMessageInfoActivity";
		reportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), reportCommonInfo, null);
	}
	
	private void initView() {
		mess_personal_noticeTitle_tv = (TextView)findViewById(R.id.mess_personal_noticeTitle_tv);
		mess_personal_publishTime_tv= (TextView)findViewById(R.id.mess_personal_publishTime_tv);
		mess_personal_noticeContent_tv = (TextView)findViewById(R.id.mess_personal_noticeContent_tv);
		TitleView titleview = (TitleView)this.findViewById(R.id.message_personal_info_titleView);
		titleview.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// Precondition: the intent must carry extras with a "noticeId" string.
		String noticeId = b.getString("noticeId");
		MessageOP op = new MessageOP();
		MessageInfoBean mib = op.getPersonalMessageInfo(noticeId);
		// When no message matches the id, the views keep their layout text.
		if(null != mib){
			// A null field sets null, which clears the view; otherwise the text is parsed as HTML,
			// so tags are rendered rather than shown literally.
			mess_personal_noticeTitle_tv.setText(mib.getNoticeTitle() == null ? null : Html.fromHtml(mib.getNoticeTitle()));
			mess_personal_publishTime_tv.setText(mib.getPublishTime() == null ? null : Html.fromHtml(mib.getPublishTime()));
			mess_personal_noticeContent_tv.setText(mib.getTxtContent() == null ? null : Html.fromHtml(mib.getTxtContent()));
		}
	}
}
