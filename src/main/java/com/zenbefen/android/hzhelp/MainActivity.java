/*
 * Main tabbed screen. onCreate binds the header and tab views, wires the radio group to
 * onRadioCheckChanged, fills MainViewPager with four fragments, then requests ad data and an
 * update check. Each tab logs an analytics event and selects a pager page by index. The header's
 * setting and edit buttons are shown only on the last tab. The back key uses a shared counter: one
 * press warns, and a second press within about 2.2 seconds ends the process.
 */
package com.zenbefen.android.hzhelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.goldhelp.GoldHelpFragment;
import com.zenbefen.android.hzhelp.helping.HelpingFragment;
import com.zenbefen.android.hzhelp.needhelp.NeedHelpFragment;
import com.zenbefen.android.hzhelp.needhelp.SendHelpActivity;
import com.zenbefen.android.hzhelp.newhelp.NewHelpFragment;
import com.zenbefen.android.hzhelp.setting.LoginActivity;
import com.zenbefen.android.hzhelp.setting.SettingActivity;
import com.zenbefen.android.library.basehz.BaseFragment;
import com.zenbefen.android.library.basehz.MainApplication;
import com.zenbefen.android.library.basehz.util.AdUtil;
import com.zenbefen.android.library.basehz.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

public class MainActivity extends BaseActivity {
	
	/**
	 * Analytics event IDs passed to MobclickAgent.onEvent when a tab or the setting button is
	 * tapped.
	 */
	public static final String UMENG_HELPING = "helping";
	public static final String UMENG_NEWHELP = "newhelp";
	public static final String UMENG_GOLDHELP = "goldhelp";
	public static final String UMENG_NEEDHELP = "needhelp";
	public static final String UMENG_SEETING = "setting";
	
	private boolean mIsNeedNewsLead = true;
	private TextView mLeftTv;
	private TextView mRightTv;
	private TextView mCenterTv;

	private MainViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private FrameLayout mContentLayout;

	/**
	 * Counts back presses since the last reset; it is volatile because the Timer thread resets it
	 * while the UI thread increments it in onKeyDown.
	 */
	private volatile int keyBackClickCount = 0;
	private LayoutInflater mInflater;

	private List<BaseFragment> fragmentsList = null;
	private Map<String, BaseFragment> mModuleMap = new HashMap<String, BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Views must be found before setListeners and the visibility calls use them, and
        // mViewPager must exist before initViewPagerData sets its adapter.
        initHeaderView();
        initViews();
        setListeners();
        mLeftTv.setVisibility(View.GONE);
        mRightTv.setVisibility(View.GONE);
        initViewPagerData();
        
        getAdData();
        // Lets the update check run on any network, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

	}
	
	private void initViewPagerData() {
		// List order fixes the page indices used by onRadioCheckChanged; each fragment receives
		// its own index as a string.
		fragmentsList = new ArrayList<BaseFragment>();
		BaseFragment fragmentOne = new HelpingFragment("0");
		BaseFragment fragmentTwo = new NewHelpFragment("1");
		BaseFragment fragmentThree = new GoldHelpFragment("2");
		BaseFragment fragmentFour = new NeedHelpFragment("3");
		fragmentsList.add(fragmentOne);
		fragmentsList.add(fragmentTwo);
		fragmentsList.add(fragmentThree);
		fragmentsList.add(fragmentFour);
		mViewPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mViewPager.setCurrentItem(0);
		// With a null listener, page changes in the pager are not reported back to this activity.
		mViewPager.setOnPageChangeListener(null);
	}

	private void getAdData() {
		Map<String, String> map = new HashMap<String, String>();
		// Query parameters are the version code and name, the debug flag, and the stored AD_IMG
		// value, or an empty string if none is stored.
		map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
		map.put("version", Util.getVersionName(mContext));
		map.put("debug", Util.getDebug());
		map.put("adimg", mSharedPreferenceService.get("AD_IMG", ""));
		String appUrl = Util.getUrl("app.php", map);
		System.out.println("-appurl : "+appUrl);
		fh.get(appUrl, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Only a non-empty body that does not contain "ErrorCode" is handed to
				// AdUtil.parseAd.
				if (!TextUtils.isEmpty(t) && !t.contains("ErrorCode")) {
					AdUtil.parseAd(t);
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any pending first back press, so returning to this screen again needs two presses
		// to exit.
		keyBackClickCount = 0;
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause(); 
		MobclickAgent.onPause(mContext);
	}

	private void setListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onRadioCheckChanged(checkedId);
			}
	 	});
		
	}
	
	/**
	 * Builds a fragment by reflection through its single-String constructor with moduleId; on any
	 * exception it prints the stack trace and returns null.
	 */
	private BaseFragment getFragment(String fragmentName, String moduleId) {
		Object obj = null;
		try {
			Class<?> classType = Class.forName(fragmentName);
			obj = classType.getConstructor(String.class).newInstance(
					moduleId);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return (BaseFragment) obj;
	}

	public void go2Fragment(BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.content, fragment).commit();
	}

	protected void onRadioCheckChanged(int checkedId) {
		switch (checkedId) {
		case R.id.helping_btn:
			MobclickAgent.onEvent(mContext, UMENG_HELPING);
			mLeftTv.setVisibility(View.GONE);
			mRightTv.setVisibility(View.GONE);
			mViewPager.setCurrentItem(0,false);
			break;
			
		case R.id.newhelp_btn:
			MobclickAgent.onEvent(mContext, UMENG_NEWHELP);
			mLeftTv.setVisibility(View.GONE);
			mRightTv.setVisibility(View.GONE);
			mViewPager.setCurrentItem(1,false);
			break;
			
		case R.id.goldhelp_btn:
			MobclickAgent.onEvent(mContext, UMENG_GOLDHELP);
			mLeftTv.setVisibility(View.GONE);
			mRightTv.setVisibility(View.GONE);
			mViewPager.setCurrentItem(2,false);
			break;
			
		// This is the only tab that shows the header buttons: left opens settings and right opens
		// compose or login. Their backgrounds and listeners are reassigned on each selection.
		case R.id.needhelp_btn:
			MobclickAgent.onEvent(mContext, UMENG_NEEDHELP);
			mLeftTv.setBackgroundResource(R.drawable.setting_btn_bg_selector);
			mRightTv.setBackgroundResource(R.drawable.edit_content_btn_bg_selector);
			mLeftTv.setVisibility(View.VISIBLE);
			mRightTv.setVisibility(View.VISIBLE);
			mLeftTv.setOnClickListener(settingListener);
			mRightTv.setOnClickListener(editListener);
			mViewPager.setCurrentItem(3,false);
			break;

		default:
			break;
		}
	}
	
	  private View.OnClickListener settingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, UMENG_SEETING);
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
		}
	 };
	 
	 private View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no user token set, the login screen opens instead, sliding in from the bottom.
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
				((Activity) mContext).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_null);
			} else {
				// This call goes through the BaseActivity override, so the compose screen slides
				// in from the right.
				startActivity(new Intent(MainActivity.this, SendHelpActivity.class));
			}
		}
	 };

		private void initViews() {
			mViewPager = (MainViewPager) findViewById(R.id.viewpager);
			mRadioGroup = (RadioGroup) findViewById(R.id.raido_group);
			mContentLayout = (FrameLayout) findViewById(R.id.content);
			mViewPager.setParentLayout(mContentLayout);
		}

		private void initHeaderView() {
			mLeftTv = (TextView) findViewById(R.id.header_first_left);
			mCenterTv = (TextView) findViewById(R.id.header_first_center);
			mRightTv = (TextView) findViewById(R.id.header_first_right);
			mCenterTv.setBackgroundResource(R.drawable.hangzhou_2x);
		}
		 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Because of the post-increment, the switch sees the count before this press: 0
				// warns and 1 exits.
				switch (keyBackClickCount++) {
				case 0:
					showToast(R.string.press_again_exit);
					// A new Timer resets the counter after 2222 ms, so a press after that delay
					// counts as a first press again; cancelling inside run ends the timer's
					// thread.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							keyBackClickCount = 0;
							timer.cancel(); // ends the timer's thread
						}
					}, 2222);
					break;
				case 1:
					// Exit sequence: flush analytics, tell the application to exit, finish this
					// activity, then kill the process.
					MobclickAgent.onKillProcess(this);
					MainApplication ap = ((MainApplication) getApplication());
					ap.exitApp(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				default:
					break;
				}
					
				// Back is always consumed here, so the default back handling never runs on this
				// screen.
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		
		@Override
		public void left2Right() {
			
		}

		@Override
		public void right2Left() {

		}
		
public enum TabState {
	 
	HELPING, NEWHELP, GOLDHELP, NEEDHELP,  SETTING;
 
	/**
	 * Returns the constant with the given ordinal: 3 gives NEEDHELP and 4 gives SETTING, while 5
	 * or -1 throws IllegalArgumentException.
	 */
	public static TabState fromInt(int value) {
		TabState state = null;
		if (HELPING.ordinal() == value) {
			state = HELPING;
		} else if (NEWHELP.ordinal() == value) {
			state = NEWHELP;
		} else if (GOLDHELP.ordinal() == value) {
			state = GOLDHELP;
		} else if (NEEDHELP.ordinal() == value) {
			state = NEEDHELP;
		} else if (SETTING.ordinal() == value) {
			state = SETTING;
		} else {
			throw new IllegalArgumentException("Invalid value:" + value);
		}
		return state;
	}
}

		
}
