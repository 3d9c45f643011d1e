/*
 * Runs the password step of a phone-number login, using the phone number and a HelpUserBean passed
 * in the starting intent. The login button posts the number, the password and the bean's mark and
 * name to m_login.php. An error reply is shown as a toast and counted, and the forgot-password row
 * appears after the second failure. A successful reply supplies an access token, which getUserInfo
 * uses to fetch the member record from m_member.php; that record is saved to the Variable fields
 * and the local database before the app returns to the settings screen.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.hzhelp.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginByPhoneActivity extends BaseActivity{

	/**
	 * Phone number from the "tel" extra; it is sent as the member name, platform id and nick name,
	 * and passed on to the forgot-password screen.
	 */
	private String tel="";
	private EditText mPwdEt;
	private Button mLoginBtn;
	private LinearLayout mForgetLayout;
	/**
	 * Bean from the "telBean" extra; action sends nothing at all when it is null.
	 */
	private HelpUserBean bean;
	/**
	 * Counts only replies that carry an error; network failures do not add to it.
	 */
	private int errorNum = 0; // 记录登陆失败的次数
	private ProgressDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_tel);
		// Registers this screen in the lists kept by CheckPhoneActivity and SettingActivity,
		// alongside the other login and registration screens.
		CheckPhoneActivity.activityList.add(this);
		SettingActivity.LOGIN_REG_CONTENT.add(this);
		tel = getIntent().getStringExtra("tel");
		bean = (HelpUserBean) getIntent().getSerializableExtra("telBean");
		initView();
		setListener();
	}
	
	private void initHeadView(){
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.detail_header);
		headerLayout.setVisibility(View.VISIBLE);
		((TextView) headerLayout.findViewById(R.id.header_first_center)).setText("手机号登录");
		TextView backBtn = (TextView) headerLayout.findViewById(R.id.header_first_left);
		backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		headerLayout.findViewById(R.id.header_first_right).setVisibility(View.GONE);
	}

	private void initView() {
		initHeadView();
		mPwdEt = (EditText) findViewById(R.id.login_tel_pwd_et);
		mLoginBtn = (Button) findViewById(R.id.login_tel_login_btn);
		mForgetLayout = (LinearLayout) findViewById(R.id.login_tel_forgte_layout);
	}

	private void setListener() {
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pwd = mPwdEt.getText().toString().trim();
				if (!Util.isConnected(mContext)) {
					showToast(getResources().getString(R.string.no_connection));
				} else if (TextUtils.isEmpty(pwd)) {
					showToast("请输入密码");
				} else {
					// The dialog created here is closed in action's callbacks, so a later click
					// replaces the mDialog reference before the request is sent.
					mDialog = MMAlert.showProgressDlg(mContext, null,
							"正在登录...", false, true, null);
					try {
						action(pwd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		mForgetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ConfirmTelAcvity.class);
				intent.putExtra("tel", tel);
				// Sends a true "flag" extra with the phone number so ConfirmTelAcvity receives
				// both.
				intent.putExtra("flag", true);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Called only after a successful login; the token is placed in the m_member.php query string
	 * and is also stored with the fetched user.
	 */
	private void getUserInfo(final String access_token){
		String url = Util.getUrl("m_member.php?access_token="+access_token, null);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t,String url) {
				try {
					// If the list is empty, get(0) throws; the catch below then shows the
					// login-failed toast.
					HelpUserBean bean = JsonUtil.getUserBeanList(t).get(0);
					if(bean != null){
						Variable.SETTING_USER_ID = bean.getMemberId();
						Variable.SETTING_USER_NAME = bean.getMember_name();
						// The member reply's bean gets the login token set on it, so the saved
						// record and Variable.SETTING_USER_TOKEN hold the same value.
						bean.setAccess_token(access_token);
						Variable.SETTING_USER_TOKEN = access_token;
						// Deletes with no where condition before saving, so the saved user
						// replaces earlier stored users instead of adding to them.
						fdb.deleteByWhere(HelpUserBean.class, null);
						fdb.save(bean);
						SettingActivity.go2SettingActivity();
						overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("登录失败");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!Util.isConnected(mContext)) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}

	private void action(String pwd) throws Exception{
		if(bean != null){
			
			AjaxParams map = new AjaxParams();
			map.put("member_name", tel);
			map.put("type", bean.getMark());
			map.put("platform_id", tel);
			map.put("nick_name", tel);
			map.put("avatar_url", "");
			map.put("type_name", bean.getName());
			map.put("password", pwd);
			String url = Util.getUrl("m_login.php", null);
			fh.post(url, map, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					// Cancelling first closes the dialog on every reply, including an empty body,
					// which otherwise produces no toast or navigation.
					mDialog.cancel();
					if (!TextUtils.isEmpty(t)) {
						try {
							// The body counts as an error only when both key names appear in it;
							// otherwise it is parsed as a user list.
							if (t.contains("ErrorCode") && t.contains("ErrorText")) {
								JSONObject obj = new JSONObject(t);
								String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
								// An ErrorCode that is empty, the text "null", or starts with "0x"
								// gives way to ErrorText, so a reply with ErrorCode "0x1" shows
								// its ErrorText instead.
								if (TextUtils.isEmpty(error)|| "null".equals(error) || error.startsWith("0x")) {
									error = JsonUtil.parseJsonBykey(obj,
											"ErrorText");
								}
								errorNum++;
								// The first error sets errorNum to 1 and the link stays hidden;
								// the second sets it to 2 and reveals the forgot-password row.
								if(errorNum >= 2){
									mForgetLayout.setVisibility(View.VISIBLE);
								}
								showToast(error);
							}else{
								HelpUserBean bean = JsonUtil.getUserBeanList(t).get(0);
								getUserInfo(bean.getAccess_token());
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("登录失败");
						}
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					mDialog.cancel();
					if (!Util.isConnected(mContext)) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
				}
			});
		}
	}
	
	
}
