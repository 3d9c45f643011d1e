/*
 * Lets the user set a new password and, depending on the boolean "flag" extra, either resets the
 * password for the phone number and verification code passed in and then logs in, or registers a
 * new account with them. The button handler checks the input and shows the progress dialog stored
 * in mDialog before either path starts. The server callbacks close that dialog. The reset path
 * chains three requests: onResetAction, then onLoginAction, then getUserInfo. The register path
 * gets the user straight from its one response. Both paths end by putting the user into Variable
 * fields and the database, then returning to the settings screen.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.ProgressDialog;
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

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SettingPasswordActivity extends BaseActivity{
	private EditText mPwdEt,mRePwdEt;
	private Button mLoginBtn;
	private ProgressDialog mDialog;
	private TextView mText;
	/**
	 * tel and code come from the intent and are sent as the member name and verification code in
	 * every request. getStringExtra returns null when an extra is missing, so these "" defaults
	 * are replaced in that case.
	 */
	private String tel = "";
	private String code = "";
	/**
	 * True selects the reset-then-login path and hides mText. False, the default, selects
	 * registration.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Registers this screen in the static lists held by CheckPhoneActivity and
		// SettingActivity, whose static methods are called by goBack and the success paths.
		CheckPhoneActivity.activityList.add(this);
		SettingActivity.LOGIN_REG_CONTENT.add(this);
		setContentView(R.layout.user_update_pwd);
		tel = getIntent().getStringExtra("tel");
		code = getIntent().getStringExtra("code");
		flag = getIntent().getBooleanExtra("flag", false);
		initView();
	}
	
	/**
	 * Sets the header title to "设置密码", wires the left header button to goBack and hides the right
	 * header button.
	 */
	private void initHeadView(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.detail_header);
		layout.setVisibility(View.VISIBLE);
		TextView headerTv = (TextView) layout.findViewById(R.id.header_first_center);
		headerTv.setText("设置密码");
		TextView tv_backBtn = (TextView) layout.findViewById(R.id.header_first_left);
		tv_backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
		tv_backBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				goBack();
			}
		});
		layout.findViewById(R.id.header_first_right).setVisibility(View.GONE);
	}
	
	private void initView(){
		initHeadView();
		mPwdEt = (EditText) findViewById(R.id.set_pwd_et);
		mRePwdEt = (EditText) findViewById(R.id.set_pwd_again_et);
		mLoginBtn = (Button) findViewById(R.id.set_pwd_login_btn);
		mText = (TextView) findViewById(R.id.set_pwd_text);
		// The hint text is hidden in reset mode and shown in register mode.
		if(flag){
			mText.setVisibility(View.GONE);
		}else{
			mText.setVisibility(View.VISIBLE);
		}
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both inputs are trimmed, so an entry of only spaces counts as empty, and " abc"
				// matches "abc".
				String pwd = mPwdEt.getText().toString().trim();
				String repwd = mRePwdEt.getText().toString().trim();
				// The checks run in order: connectivity, then empty fields, then mismatch. Only a
				// mismatch clears both fields.
				if(!Util.isConnected(mContext)) {
					showToast(getResources().getString(R.string.no_connection));
					return ;
				}
				if(TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repwd)) {
					showToast("密码输入不能为空");
					return;
				}
				if(!pwd.equals(repwd)) {
					showToast("两次密码没输入不一致，请重新输入");
					mPwdEt.setText("");
					mRePwdEt.setText("");
					return ;
				}
				// The dialog is kept in mDialog so the asynchronous callbacks of whichever request
				// finishes the flow can cancel it.
				mDialog = MMAlert.showProgressDlg(mContext, null, "正在登陆...", false, true, null);
				if(flag){
					onResetAction(pwd);
				}else{
					onRegistAction(pwd);
				}
			}
		});
	}
	
	/**
	 * 重置密码
	 * @param pwd
	 */
	private void onResetAction(final String pwd){
		// Posts the phone number, code and new password. A non-empty reply that does not contain
		// both "ErrorCode" and "ErrorText" counts as success and starts a login with the same
		// password.
		String url = Util.getUrl("m_reset_password.php", null);
		AjaxParams params = new AjaxParams();
		params.put("member_name", tel);
		params.put("verifycode", code);
		params.put("password", pwd);
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				if(TextUtils.isEmpty(t)) {
					mDialog.cancel();
				}else {
					try {
						// Errors are detected by a substring test on the raw reply before any JSON
						// parsing is done.
						if (t.contains("ErrorCode") && t.contains("ErrorText")) {
							mDialog.cancel();
							JSONObject jsonObject = new JSONObject(t);
							String errCode = JsonUtil.parseJsonBykey(jsonObject, "ErrorCode");
							// ErrorCode is shown unless it is empty, the text "null" or starts
							// with "0x". In those cases ErrorText is shown instead. For example,
							// ErrorCode "0x1F" leads to the ErrorText message being shown.
							if(TextUtils.isEmpty(errCode) || "null".equals(errCode) || errCode.startsWith("0x")){
								errCode = JsonUtil.parseJsonBykey(jsonObject, "ErrorText");
							}
							showToast(errCode);
						}else {
							// The dialog stays open here, and onLoginAction's callbacks cancel it.
							onLoginAction(pwd);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				mDialog.cancel();
				// Connectivity is checked again at failure time to choose between the
				// no-connection message and the generic connection-error message.
				if(!Util.isConnected(mContext)){
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}
	
	/**
	 * 获取用户信息
	 * @param access_token
	 */
	private void getUserInfo(final String access_token){
		// The access token goes into the query string. The first bean of the parsed list is taken
		// as the user.
		String url = Util.getUrl("m_member.php?access_token=" + access_token, null);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					ArrayList<HelpUserBean> list = JsonUtil.getUserBeanList(t);
					HelpUserBean bean = list.get(0);
					if(bean != null ) {
						Variable.SETTING_USER_ID = bean.getMemberId();
						Variable.SETTING_USER_NAME = bean.getMember_name();
						// The token from the login reply is copied into the bean before saving, so
						// the stored row and Variable.SETTING_USER_TOKEN hold the same token.
						bean.setAccess_token(access_token);
						Variable.SETTING_USER_TOKEN = access_token;
						// Every stored HelpUserBean row is deleted before this one is saved, which
						// leaves this user as the only saved row.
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
				if(!Util.isConnected(mContext)){
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}
	
	
	/**
	 * Logs in as a phone account ("shouji"), using the phone number as member name, platform id
	 * and nick name. On success it passes the first returned bean's access token to getUserInfo.
	 */
	private void onLoginAction(final String pwd){
		AjaxParams params = new AjaxParams();
		params.put("member_name", tel);
		params.put("password", pwd);
		params.put("type", "shouji");
		params.put("type_name", "手机");
		params.put("mobile_verifycode", code);
		params.put("avatar_url", "");
		params.put("platform_id", tel);
		params.put("nick_name", tel);
		String url = Util.getUrl("m_login.php", null);
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// The dialog is cancelled first, so every server reply closes it, including an
				// empty one.
				mDialog.cancel();
				if(TextUtils.isEmpty(t)){
					return;
				}
				try {
					if(t.contains("ErrorCode") && t.contains("ErrorText")) {
						JSONObject jsonObject = new JSONObject(t);
						String errCode = JsonUtil.parseJsonBykey(jsonObject, "ErrorCode");
						if(TextUtils.isEmpty(errCode) || "null".equals(errCode) || errCode.startsWith("0x")){
							errCode = JsonUtil.parseJsonBykey(jsonObject, "ErrorText");
						}
						showToast(errCode);
					}else {
						ArrayList<HelpUserBean> list = JsonUtil.getUserBeanList(t);
						HelpUserBean bean = list.get(0);
						getUserInfo(bean.getAccess_token());
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("登录失败");
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				mDialog.cancel();
				if(!Util.isConnected(mContext)){
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}
	
	
	/**
	 * Registers with the same phone fields plus an empty avatar and signature. On success it
	 * stores the returned user directly, with no second request.
	 */
	private void onRegistAction(final String pwd){
		AjaxParams params = new AjaxParams();
		params.put("member_name", tel);
		params.put("password", pwd);
		params.put("type", "shouji");
		params.put("type_name", "手机");
		params.put("mobile_verifycode", code);
		params.put("avatar", "");
		params.put("signature", "");
		String url = Util.getUrl("m_register.php", null);
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				mDialog.cancel();
				if(TextUtils.isEmpty(t)){
					return;
				}
				try {
					if(t.contains("ErrorCode") && t.contains("ErrorText")) {
						JSONObject jsonObject = new JSONObject(t);
						String errCode = JsonUtil.parseJsonBykey(jsonObject, "ErrorCode");
						if(TextUtils.isEmpty(errCode) || "null".equals(errCode) || errCode.startsWith("0x")){
							errCode = JsonUtil.parseJsonBykey(jsonObject, "ErrorText");
						}
						showToast(errCode);
					}else {
						ArrayList<HelpUserBean> list = JsonUtil.getUserBeanList(t);
						HelpUserBean bean = list.get(0);
						Variable.SETTING_USER_ID = bean.getMemberId();
						Variable.SETTING_USER_NAME = bean.getMember_name();
						// Unlike the reset path, the token here comes from the register reply
						// itself.
						Variable.SETTING_USER_TOKEN = bean.getAccess_token();
						fdb.deleteByWhere(HelpUserBean.class, null);
						fdb.save(bean);
						SettingActivity.go2SettingActivity();
						overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("注册失败");
				}	
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				mDialog.cancel();
				if(!Util.isConnected(mContext)){
					showToast(getResources().getString(R.string.no_connection));
				}else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}
	
	/**
	 * Returns to the phone-check screen with a slide-from-left animation. The header back button
	 * calls this.
	 */
	@Override
	public void goBack() {
		CheckPhoneActivity.goBack2CheckPhone();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
