/*
 * Shows a platform login page in a WebView and reacts to the URLs it finishes loading. A finished
 * URL containing "para=1" fetches the platform user into Variable fields. Two seconds later, the
 * handler either closes this screen (when flag is 1) or checks whether that platform account is
 * already bound to a member. A URL containing "para=0" opens registration and closes this screen.
 * An unbound account goes to UserInfoConfirmActivity with the nick name and avatar. A bound one is
 * saved and leads back to settings.
 */
package com.zenbefen.android.hzhelp.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class ShareBindingPlatActivity extends BaseActivity{
	private WebView mWebView;
	private String plat_url;
	private TextView mBackBtn,titleTv;
	private ProgressBar mProgressBar;
	/**
	 * Stays 0 until a "para=1" page finishes. It is returned as the "result" extra when leaving.
	 */
	private int para = 0;
	private String access_token;
    private Context mContext;
    private String head_pic;
    /**
     * Read from the intent. A value of 1 makes the delayed message close the screen instead of
     * checking the binding.
     */
    private int flag = 0;
    
	/**
	 * Receives the message sent 2000 ms after getPlatUser succeeds.
	 */
	Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		if(flag == 1) {
        		// A synthesized back key goes through onKeyDown, which sets the result and
        		// finishes.
        		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        		super.handleMessage(msg);
    		}else {
    			// Relies on Variable.PLATFORM and Variable.PLATFORM_ID, which getPlatUser has just
    			// set.
    			checkMemberBound();
    		}
    	};
    };
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_binding_plat);
		mContext = this;
		SettingActivity.LOGIN_REG_CONTENT.add(this);
		plat_url = getIntent().getStringExtra("plat_url");
		access_token = getIntent().getStringExtra("token");
		flag = getIntent().getIntExtra("flag", 0);
		initView();
		// The page is loaded only after initView has installed MyWebViewClient, so the first page
		// also goes through its URL checks.
		mWebView.loadUrl(plat_url);
	}
	
	protected void initView(){
		mWebView = (WebView) findViewById(R.id.share_binding_plat_interface);
		mBackBtn = (TextView) findViewById(R.id.header_first_left);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
		titleTv = (TextView) findViewById(R.id.header_first_center);
		titleTv.setText("登录");
		mProgressBar = (ProgressBar) findViewById(R.id.share_binding_plat_progressbar);
		// Starts the page at 37 percent scale with a wide viewport.
		mWebView.setInitialScale(37);
		mWebView.getSettings().setUseWideViewPort(true);
		// 0X000000 has an alpha of zero, which makes the background transparent.
		mWebView.setBackgroundColor(0X000000);    // 设置背景色 
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true); 
		// 与js交互；4.2 以下任何页面都能经由它反射调用 Java，只在 4.2 起注册
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		}
		mWebView.setWebViewClient(new MyWebViewClient());
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
	}
   
    final class InJavaScriptLocalObj {  
        public void showSource(String html) {  
        }  
    }
    
    /**
     * On back key-down, puts para into the launching intent as "result", sets RESULT_CANCELED and
     * finishes through goBack. It returns false in both branches.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = getIntent();
            intent.putExtra("result", para);
            setResult(RESULT_CANCELED, intent);
            goBack();
            return false;
        }
        return false;
    }
	
	/**
	 * 获取第三方用户信息
	 */
	private void getPlatUser(String platform, String token){
		// The URL carries the token and the current Variable.PLATFORM. The first list element is
		// cast to DataBean, and its values overwrite the platform fields.
		String url = Util.getUrl("get_plat_user.php?access_plat_token="+token+"&id="+Variable.PLATFORM, null);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					ArrayList<java.io.Serializable> list = JsonUtil.getDataJsonArrayList(t);
					DataBean bean = (DataBean) list.get(0);
					Variable.MEMBER_NAME = bean.getName();
					head_pic = bean.getAvatar_3();
					Variable.PLATFORM_ID = bean.getDataId();
					Variable.PLATFORM = bean.getPlatform();
					handler.sendEmptyMessageDelayed(0, 2000);
				} catch (Exception e) {
					// Any parse or cast failure shows the validation-failed message, and no
					// message is sent to the handler, so the flow stops there.
					showToast(getString(R.string.validation_failed));
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	
	/**
	 * 检查用户是否绑定
	 */
	private void checkMemberBound(){
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("platform", Variable.PLATFORM);
		hashMap.put("platform_id", Variable.PLATFORM_ID);
		// Util.getUrl receives the platform and platform_id as a map of parameters.
		String url = Util.getUrl("check_member_bound.php?", hashMap);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// A reply of exactly "[[]]" means no member is bound. The confirm screen is then
				// opened and this activity stays open.
				if("[[]]".equals(t)){
					Intent intent = new Intent(mContext, UserInfoConfirmActivity.class);
					intent.putExtra("nick_name", Variable.MEMBER_NAME);
					intent.putExtra("head_pic", head_pic);
					mContext.startActivity(intent);
				}else{
					try {
						ArrayList<HelpUserBean> list = JsonUtil.getUserBeanList(t);
						HelpUserBean bean = list.get(0);
						if(bean != null ) {
							Variable.SETTING_USER_ID = bean.getMemberId();
							Variable.SETTING_USER_NAME = bean.getMember_name();
							Variable.SETTING_USER_TOKEN = bean.getAccess_token();
							fdb.deleteByWhere(HelpUserBean.class, null);
							fdb.save(bean);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("登录失败");
						// On failure, this return skips the navigation to settings.
						return;
					}
					// Also reached when the first bean is null, in which case nothing has been
					// saved.
					SettingActivity.go2SettingActivity();
					overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	
	final class MyWebViewClient extends WebViewClient {   
        @Override  
        public void onPageFinished(WebView view, String url) {  
        	mProgressBar.setVisibility(View.GONE);
        	// "para=1" is tested first, so a URL containing both markers takes this branch.
        	if(url.contains("para=1")) {
        		getPlatUser(Variable.PLATFORM, access_token);
        		para = 1;
        	}else if(url.contains("para=0")) {
        		startActivity(new Intent(mContext, RegisterActivity.class));
        		((ShareBindingPlatActivity)mContext).finish();
        	}
            super.onPageFinished(view, url);  
        }  
        
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
        	mProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);  
        }  
        
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Every link is loaded inside this WebView. Returning true stops any other handling,
            // so each new URL also reaches the checks in onPageFinished.
            view.loadUrl(url);    
            return true;  
        }        
    }
	
	/**
	 * Finishes this screen with a slide-out-to-the-top animation.
	 */
	@Override
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.slide_out_top);
	}
}
