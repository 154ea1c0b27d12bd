package com.jd.mrd.villagemgr.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mrd.villagemgr.JDSendApp;
import com.jd.mrd.villagemgr.R;
import com.jd.mrd.villagemgr.utils.CommonUtil;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Hosts the company and personal message lists in a ViewPager, with a two-tab row above it and a
 * triangle indicator that slides by half the screen width.
 */
public class MessageFragment extends BaseFragment {

	private ArrayList<Fragment>				fragments			= new ArrayList<Fragment>();
	private FragmentPagerAdapter mPagerAdapter;
	private ViewPager						message_list_vp;
	private MessageCompanyListFragment		messageCompanyListFragment;
	private MessagePersonalListFragment		messagePersonalListFragment;
	private View view;

	private RadioGroup						message_check_rgp;
	private View							message_triangle;
	private Animation						animation;
	private float							triangle_distance;
	private int								currIndex			= 0;
	private RelativeLayout[]				relaTop;
	private RadioButton[]					arrRadio;
	/**
	 * Index 0 is the text color of the selected tab and index 1 the color of the other tab.
	 */
	private int[]							arrColor			= { 0xffe84c3d, 0xff818181 };

	private TextView						company_msg_sum;
	private TextView						personal_msg_sum;

	/**
	 * Keeps the tab colors, the checked radio button and the triangle position matched to the page
	 * shown.
	 */
	public class MessagePageChageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int pos) {
			MaReportCommonInfo reportCommonInfo = new MaReportCommonInfo();
			reportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
			currIndex = pos;
			arrRadio[pos].setTextColor(arrColor[0]);
			// Index of the other tab, which only works for exactly two pages: pos 0 gives 1, pos 1
			// gives 0.
			int otherIdx = (pos+1)%2;
			arrRadio[otherIdx].setTextColor(arrColor[1]);
			switch (pos) {
			case 0:
				reportCommonInfo.curPage = "xiaoxi1";
				reportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
				JDMaUtils.sendPagePv(getActivity(), JDSendApp.getInstance().getMaInitCommonInfo(), reportCommonInfo, null);

				// Slides the triangle from the right half back to the left edge.
				animation = new TranslateAnimation(triangle_distance, 0, 0, 0);
				message_check_rgp.check(R.id.message_company_rbtn);
				break;
			case 1:
				reportCommonInfo.curPage = "xiaoxi2";
				reportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
				JDMaUtils.sendPagePv(getActivity(), JDSendApp.getInstance().getMaInitCommonInfo(), reportCommonInfo, null);

				animation = new TranslateAnimation(0, triangle_distance, 0, 0);
				message_check_rgp.check(R.id.message_personal_rbtn);
				break;
			default:
				break;
			}
			
			// fillAfter keeps the triangle at its end position once the 100 ms animation is over.
			// Without it, the triangle would snap back to its layout position.
			animation.setFillAfter(true);
			animation.setDuration(100);
			message_triangle.startAnimation(animation);
		}
	}
	
	//接收 企业消息 个人消息 条数的消息
    private BroadcastReceiver msgSumReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// A missing extra reads as 0, which hides that badge.
        	int company_sum = intent.getIntExtra("company_msg_sum", 0);
        	int personal_sum = intent.getIntExtra("personal_msg_sum", 0);
        	
        	company_msg_sum.setText(company_sum + "");
        	// A badge is shown only for a nonzero count. Its text is set first, so it is current
        	// when the badge appears.
        	if(company_sum != 0){
        		company_msg_sum.setVisibility(View.VISIBLE);
        	} else {
        		company_msg_sum.setVisibility(View.GONE);
        	}
        	

        	personal_msg_sum.setText(personal_sum + "");
        	if(personal_sum != 0){
        		personal_msg_sum.setVisibility(View.VISIBLE);
        	} else {
        		personal_msg_sum.setVisibility(View.GONE);
        	}
        }
    };
    
    /**
     * Registered on the host activity from initView. onDestroy unregisters it from the same
     * activity.
     */
    private void registerMsgSumReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jd.mrd.village.message.company_personal.sum");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(msgSumReceive, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(msgSumReceive, filter);
        }
    }
    
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example when initView never ran. That exception is ignored here.
     */
    private final void unRegisterReceiver() {
        if(msgSumReceive != null){
            try {
            	getActivity().unregisterReceiver(msgSumReceive);
            }catch (Exception e){}
        }
    }
    
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
        try {
			// Clears Fragment's private child manager after detach, so the next
			// getChildFragmentManager() call builds a new one. If the field is absent, the app
			// throws a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");        
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
        	throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
        	throw new RuntimeException(e);
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.message_layout, container, false);
		MaReportCommonInfo reportCommonInfo = new MaReportCommonInfo();
		reportCommonInfo.curPage = "xiaoxi1";
		reportCommonInfo.pin = JDSendApp.getInstance().getUserInfo().getUserCode();
		reportCommonInfo.bussinessType = JDMaUtils.LogType.LOGPV;
		JDMaUtils.sendPagePv(getmActivity(), JDSendApp.getInstance().getMaInitCommonInfo(), reportCommonInfo, null);
		
		return view;
	}

	@Override
	public void initView() {
		// Views are found through the activity, not this fragment's view. These ids must therefore
		// be unique across the whole activity.
		message_triangle = getActivity().findViewById(R.id.message_triangle);
		message_check_rgp = (RadioGroup) getActivity().findViewById(R.id.message_check_rgp);
		message_list_vp = (ViewPager) getActivity().findViewById(R.id.message_list_vp);
		company_msg_sum = (TextView)getActivity().findViewById(R.id.company_msg_sum);
		personal_msg_sum = (TextView)getActivity().findViewById(R.id.personal_msg_sum);
		
		RelativeLayout relaLeft = (RelativeLayout) getActivity().findViewById(R.id.relaLeft);
		RelativeLayout relaRight = (RelativeLayout) getActivity().findViewById(R.id.relaRight);
		relaTop = new RelativeLayout[] { relaLeft, relaRight };
		
		RadioButton radioCompany = (RadioButton) getActivity().findViewById(R.id.message_company_rbtn);
		RadioButton radioPersonal = (RadioButton) getActivity().findViewById(R.id.message_personal_rbtn);
		arrRadio = new RadioButton[] { radioCompany, radioPersonal };
		
		registerMsgSumReceiver();
	}

	@Override
	public void initData() {
		// One tab is half the screen, e.g. 1080 px wide gives a 540 px slide.
		triangle_distance = CommonUtil.getScreenWidth(getActivity()) / 2;
		
		messageCompanyListFragment = new MessageCompanyListFragment();
		messagePersonalListFragment = new MessagePersonalListFragment();
		// Cleared so that repeated initData calls keep exactly two pages, which onPageSelected and
		// setListener assume.
		fragments.clear();
		fragments.add(messageCompanyListFragment);
		fragments.add(messagePersonalListFragment);

		// Page fragments belong to this fragment's child manager, which onDetach resets.
		mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return fragments.get(pos);
			}

		};
		
		if(mPagerAdapter!=null && message_list_vp!=null ){
			message_list_vp.setAdapter(mPagerAdapter);
		}
	}

	@Override
	public void setListener() {
		// Index i of relaTop and arrRadio must equal the page index.
		if(message_list_vp!=null ){
			message_list_vp.setOnPageChangeListener(new MessagePageChageListener());

		for (int i = 0; i < relaTop.length; i++) {
			// A final copy of i so each listener keeps its own index.
			final int itemIdx = i;
			relaTop[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// setCurrentItem fires onPageSelected when the page changes, and that updates
					// the tab visuals.
					currIndex = itemIdx;
					message_list_vp.setCurrentItem(currIndex);
				}
			});
			arrRadio[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					currIndex = itemIdx;
					message_list_vp.setCurrentItem(currIndex);
				}
			});
		}
	}

}
}
