/*
 * Runs the login screen: account and password login, plus a list of third-party login rows built
 * from a server response, with a copy saved in the local database used when the request fails.
 * onCreate wires the views, creates the Sina client through initPlat and, only when online, loads
 * that list. Password and platform logins both end in onLoginAction, which posts to the login
 * endpoint, stores the returned user in the shared Variable fields and the database, then leaves
 * the screen. The "flag" intent extra decides where back and a successful login lead.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.bean.DBListBean;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.util.Util;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginActivity extends LoginBaseActivity implements
		View.OnClickListener {
	
	private LinearLayout plat_3_layout;	
	private TextView backBtn ,titleTv ;
	private EditText userNameEt ,passWordEt ;
	private Button loginBtn ,registerBtn;
	
	/**
	 * Response text read from the database before the network request; used only if that request
	 * fails.
	 */
	private String platData;
	private ProgressDialog mDialog;
	
	/**
	 * When empty, back and a successful login both finish with the slide-out-top animation;
	 * otherwise back uses goBack and login goes through SettingActivity.go2SettingActivity.
	 */
	private String flag;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		this.mContext = this;
		
		SettingActivity.LOGIN_REG_CONTENT.add(this);
		initView();
		// Must run before a Sina row can be tapped, since loginOfSina builds its SsoHandler from
		// the Weibo instance created here.
		initPlat();
		flag = getIntent().getStringExtra("flag");
		// Offline, the third-party section is hidden and no list is loaded, so only password login
		// remains.
		if(Util.isConnected(mContext)){	//检测网络连接
			plat_3_layout.setVisibility(View.VISIBLE);
			getPlatFromDB();
		}else{	//无网络连接情况下
			plat_3_layout.setVisibility(View.GONE);
		}
		
	}

	
	@Override
	protected void initView() {
		backBtn = (TextView) findViewById(R.id.header_first_left);
		backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
		titleTv = (TextView) findViewById(R.id.header_first_center);
		titleTv.setText(R.string.login);
		
		userNameEt = (EditText) findViewById(R.id.user_name_et);
		passWordEt = (EditText) findViewById(R.id.user_pwd_et);
		loginBtn = (Button) findViewById(R.id.login_btn);
		registerBtn = (Button) findViewById(R.id.reg_btn);
		
		plat_3_layout = (LinearLayout) findViewById(R.id.sina_tencent_layout);
		
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_first_left:
			if(!TextUtils.isEmpty(flag)){
				goBack();
			}else{
				goBackB2T();
			}
			
			break;
		
		case R.id.login_btn:
			String usr = userNameEt.getText().toString();
			String pwd = passWordEt.getText().toString();
			if(!TextUtils.isEmpty(usr)&&!TextUtils.isEmpty(pwd)){
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage("正在登录...");
				mDialog.show();
				// Password login passes empty avatar, platform id and platform name; type "m2o"
				// makes onLoginAction send the password instead of platform fields.
				onLoginAction(usr, "", pwd, "", "m2o", "");
			}else{
				showToast(getString(R.string.login_name_pwd_isempty));
			}
			break;
			
		case R.id.reg_btn:
			Intent register = new Intent(this ,RegisterActivity.class);
			startActivity(register);
			break;
		default:
			break;
		}
	}
	
	//从数据库读取第三方登陆的类型	
	private void getPlatFromDB() {
		// Looks up a response saved earlier under this URL; a miss leaves platData null. The
		// network request below is made either way.
		String url = com.zenbefen.android.hzhelp.util.Util.getUrl("m_plant.php?", null);
		DBListBean listBean = (DBListBean) com.zenbefen.android.hzhelp.util.Util
				.find(fdb, DBListBean.class, url);
		if (listBean != null) {
			platData = listBean.getData();
		}
		getPlat();
	}

	//请求接口拿到第三方登陆的类型
	private void getPlat() {
		String url = com.zenbefen.android.hzhelp.util.Util.getUrl("m_plant.php", null);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				if (!TextUtils.isEmpty(t)) {
					// Saves the fresh response under the request URL so a later failed request can
					// fall back to it.
					com.zenbefen.android.hzhelp.util.Util.save(fdb,
							DBListBean.class, t, url);
					try {
						ArrayList<HelpUserBean> list = JsonUtil.getUserBeanList(t);
						getPlatHandler(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// With no saved copy the section stays empty.
				if (!TextUtils.isEmpty(platData)) {
					try {
						ArrayList<HelpUserBean> list = JsonUtil.getUserBeanList(platData);
						getPlatHandler(list);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		});

	}

	//初始化第三方登陆
	private void getPlatHandler(ArrayList<HelpUserBean> data_list){
		for(int i = 0;i<data_list.size();i++){
			View view  = LayoutInflater.from(this).inflate(R.layout.setting_login_3_item, null);
			ImageView mOtherImg = (ImageView) view.findViewById(R.id.other_plat_login_img);
			TextView mOtherTv = (TextView) view.findViewById(R.id.other_plat_login_text);
			LinearLayout mOtherLayout = (LinearLayout) view.findViewById(R.id.setting_other_plat_login);
			// Corners follow position: a single row is fully rounded; with four rows, indexes 0
			// and 1 get the top background, 2 the center and 3 the bottom.
			if(data_list.size()==1){
				mOtherLayout.setBackgroundResource(R.drawable.round_btn_select_bg);
			}else{
				if(i==0){
					mOtherLayout.setBackgroundResource(R.drawable.round_btn_top_select_bg);
				}else if(i==data_list.size()-1){
					mOtherLayout.setBackgroundResource(R.drawable.round_btn_bottom_select_bg);			
				}else{
					if(i==1){
						mOtherLayout.setBackgroundResource(R.drawable.round_btn_top_select_bg);						
					}else{
						mOtherLayout.setBackgroundResource(R.drawable.round_btn_center_select_bg);
					}			
				}
			}

			final HelpUserBean bean = data_list.get(i);
			if(bean!=null){			
				// A bean without a mark keeps the layout's default text and icon and gets no click
				// listener; an unknown mark sets the name but keeps the default icon.
				if(!TextUtils.isEmpty(bean.getMark())){
					mOtherTv.setText(bean.getName());
					if("shouji".equals(bean.getMark())){
						mOtherImg.setImageResource(R.drawable.logo_shouji);
					}else if("sina".equals(bean.getMark())){
						mOtherImg.setImageResource(R.drawable.logo_sinaweibo);
					}else if("tencent".equals(bean.getMark())){
						mOtherImg.setImageResource(R.drawable.logo_tencentweibo);						
					}
					
					mOtherLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loginByOtherPlat(bean.getMark() ,bean);
							
						}
					});
				}
				
			}
			// Rows marked "shouji" are built and given a listener but not added, so phone login is
			// not offered on this screen.
			if(!"shouji".equals(bean.getMark())){
				plat_3_layout.addView(view);
			}
			
		}
	
	}
	
	/**
	 * An empty or unknown mark does nothing.
	 */
	private void loginByOtherPlat(String mark ,HelpUserBean bean){	//bean中放着其他登陆时的信息
		if(!TextUtils.isEmpty(mark)){
			if("sina".equals(mark)){
				loginOfSina();
			}else if("tencent".equals(mark)){
				loginOfTencent();
			}else if("shouji".equals(mark)){
				loginOfShouji(bean);
			}else{
				return;
			}
			
		}
	}
	@Override
	protected void onLoginAction(String uname ,String img_url ,String pwd ,String user_id ,String type ,String platType ){
		AjaxParams map = new AjaxParams();
		map.put("member_name", uname);
		map.put("type", type);
		if(!TextUtils.isEmpty(type)&&"m2o".equals(type)){
			map.put("password", pwd);
		}else{	//微博登陆
			map.put("platform_id", user_id);
			map.put("nick_name", uname);
			map.put("avatar_url", img_url);
			map.put("type_name", platType);
		}
		String url = Util.getUrl("m_login.php?", null);
		fh.post(url, map, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// The dialog closes before the body is examined, so it also goes away for empty or
				// error responses.
				if(mDialog!=null){
					mDialog.cancel();
					mDialog.dismiss();
				}
				if(!TextUtils.isEmpty(t)){
					try {
						// A body containing both key names is an error; ErrorText is preferred
						// over ErrorCode, and if both are empty no toast appears.
						if(t.contains("ErrorCode")&&t.contains("ErrorText")){
							JSONObject obj = new JSONObject(t);
							String errorCode =JsonUtil.parseJsonBykey(obj, "ErrorCode");
							String errorText =JsonUtil.parseJsonBykey(obj, "ErrorText");
							if(!Util.isEmpty(errorText)){
								showToast(errorText);
							}else if(!Util.isEmpty(errorCode)){
								showToast(errorCode);
							}				
						}else{
								// The first parsed bean is the logged-in user; an empty list
								// throws, which the catch turns into the failure toast.
								ArrayList<HelpUserBean> result = JsonUtil.getUserBeanList(t);
								HelpUserBean bean = result.get(0);
								if(bean!=null){
									Variable.SETTING_USER_ID = bean.getMemberId();
									Variable.SETTING_USER_TOKEN = bean.getAccess_token();
									Variable.SETTING_USER_NAME = bean.getMember_name();
									// Rows are deleted with no condition before saving, so the
									// stored user is the one just returned.
									fdb.deleteByWhere(HelpUserBean.class, null);
									fdb.save(bean);
								}
								goBackByFlag();
						}
					
					} catch (Exception e) {
						e.printStackTrace();
						showToast("登录失败");
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				if(mDialog!=null){
					mDialog.cancel();
					mDialog.dismiss();
				}
				showToast("登录失败");
				
			}
		});
		
	}
	
	private void LoginAction(){			
		if(!Util.isConnected(mContext)){
			showToast(getString(R.string.no_connection));
		}else{
			String usr = userNameEt.getText().toString();
			String pwd = passWordEt.getText().toString();
			if(!TextUtils.isEmpty(usr)&&!TextUtils.isEmpty(pwd)){
				mDialog = new ProgressDialog(mContext);
				mDialog.setMessage("正在登录...");
				mDialog.show();
				AjaxParams params = new AjaxParams();
				params.put("member_name", usr);
				params.put("password", pwd);
				params.put("type", "uc");
				String url = Util.getUrl("m_login.php", null);
				fh.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {
							if(mDialog!=null){
								mDialog.cancel();
								mDialog.dismiss();
							}

							if(!Util.isEmpty(t)){
								if(t.contains("ErrorCode")||t.contains("ErrorText")){
									JSONObject obj = new JSONObject(t);
									String eCode =JsonUtil.parseJsonBykey(obj, "ErrorCode");
									String eText =JsonUtil.parseJsonBykey(obj, "ErrorText");
									if(!Util.isEmpty(eText)){
										showToast(eText);
									}else if(!Util.isEmpty(eCode)){
										showToast(eCode);
									}else{
										showToast("登陆失败");
									}
								}else{
									ArrayList<HelpUserBean> result = JsonUtil.getUserBeanList(t);
									HelpUserBean bean = result.get(0);
									if(bean!=null){
										Variable.SETTING_USER_ID = bean.getMemberId();
										Variable.SETTING_USER_TOKEN = bean.getAccess_token();
										Variable.SETTING_USER_NAME = bean.getMember_name();
										fdb.deleteByWhere(HelpUserBean.class, null);
										fdb.save(bean);
									}
									goBackByFlag();
								}

							}
						} catch (Exception e) {
							showToast("登陆失败");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if(mDialog!=null){
							mDialog.dismiss();
						}
						showToast("登录失败");
					}
				});

			}else{
				showToast(getString(R.string.login_name_pwd_isempty));
			}
		}
	}
	
	private void goBackByFlag() {
		if(!TextUtils.isEmpty(flag)){
			SettingActivity.go2SettingActivity();
		}else{
			goBackB2T();
		}		
	}

	
	public void goBackB2T() {		
		// overridePendingTransition must follow finish for the exit animation to apply.
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.slide_out_top);
	}
}
