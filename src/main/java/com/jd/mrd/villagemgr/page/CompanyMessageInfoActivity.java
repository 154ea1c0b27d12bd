package com.jd.mrd.villagemgr.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.database.MessageOP;
import com.jd.mrd.villagemgr.entity.MessageInfoBean;
import com.jd.mrd.villagemgr.view.TitleView;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.LinkedList;

public class CompanyMessageInfoActivity extends BaseActivity {
	
	private TextView mess_noticeTitle_tv;
	private TextView mess_publishTime_tv;
	private TextView mess_noticeContent_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info_layout);

		MaReportCommonInfo commonInfo = new MaReportCommonInfo();
		commonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		commonInfo.curPage = "xiaoxi3";
		commonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(this, JDSendApp.getInstance().getMaInitCommonInfo(), commonInfo,null);
		
		initView();
		initData();
	}

	private void initView(){
		//通告标题
		mess_noticeTitle_tv = (TextView)findViewById(R.id.mess_noticeTitle_tv);
		//发布时间
		mess_publishTime_tv = (TextView)findViewById(R.id.mess_publishTime_tv);
		//正文
		mess_noticeContent_tv = (TextView)findViewById(R.id.mess_noticeContent_tv);
		
		TitleView titleview = (TitleView)findViewById(R.id.message_info_titleView);
		titleview.getBackImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	private void initData(){
		// The notice is read from local storage, not from the network. If no notice matches, the
		// three views keep their layout text.
		String noticeId = getIntent().getExtras().getString("noticeId");
		MessageInfoBean mess = new MessageOP().getCompanyMessageInfo(noticeId);
		if(mess!=null){
			mess_noticeTitle_tv.setText(mess.getNoticeTitle()==null?null:Html.fromHtml(mess.getNoticeTitle()));
			mess_publishTime_tv.setText(mess.getPublishTime()==null?null:Html.fromHtml(mess.getPublishTime()));
			mess_noticeContent_tv.setText(mess.getTxtContent()==null?null:Html.fromHtml(mess.getTxtContent()));
	    	if(mess_noticeContent_tv.getText()!=null)
	    	{
	    		SetLinkClickIntercept(mess_noticeContent_tv);
	    	}
		}
	}
	/**
	 * Replaces the link's URLSpan over the range [start, end) by a click handler that opens
	 * WebViewActivity with the link's URL and a fixed title.
	 */
	private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
			final int start, final int end, final int flags,final URLSpan uri) {
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(CompanyMessageInfoActivity.this, WebViewActivity.class);
				intent.putExtra("paramurl", uri.getURL());
				intent.putExtra("paramtitle", "消息详情");
				startActivity(intent);
			}
		};
		// The original URLSpan is removed so the new span is the only clickable span over that
		// range and receives the tap.
		clickableHtmlBuilder.removeSpan(uri);
		clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
	}
	
	private void SetLinkClickIntercept(TextView tv){
		// The movement method is set before reading the text. With a movement method set, TextView
		// stores its text as a Spannable, so the instanceof check below can succeed and the links
		// receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
        if (text instanceof Spannable) {
        	//Android a标签替换
    		int end = text.length();
    		Spannable sp = (Spannable)tv.getText();
    		URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);          
    		if(urls.length==0){  
    			return;  
    		 }
              // The copy holds the same span objects at the same offsets. So start and end read
              // from sp are valid in the copy, and removeSpan in setLinkClickable finds the
              // original span there.
              SpannableStringBuilder spannable = new SpannableStringBuilder(text);   
               //收集http链接
               LinkedList<String> myurls =new LinkedList<String>();
               for(URLSpan uri:urls){
            	   String uriString=uri.getURL();
            	   if(uriString.indexOf("http://")==0){
            		   myurls.add(uriString);
            	   }
               }
             //循环遍历并重新设置点击事件         
               for(URLSpan uri:urls){
            	   if(uri.getURL().indexOf("http://")==0){
            		   int start = sp.getSpanStart(uri);
                       int end1 = sp.getSpanEnd(uri);
                      this.setLinkClickable(spannable, start, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE,uri);
            	   }     
               }
              // The modified copy replaces the shown text. Without this step the new click
              // handlers would never be displayed.
              tv.setText(spannable);
        }
	}
}
