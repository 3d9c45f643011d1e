/*
 * Registration screen: the submit button checks the connection and validates the form in
 * emptyJudge, then posts name, email and password to m_register.php. A reply containing either
 * error key is shown as a toast. Any other reply is parsed as a user, which fills the Variable
 * fields, replaces the stored HelpUserBean and returns to the settings screen. A progress dialog
 * covers the request and is dismissed in both callbacks.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText userNameEt;
	private EditText userEmailEt;
	private EditText passWordEt;
	private EditText passWordEt2;
	private TextView backBtn;
	private TextView titleTv;
	private Button submitBtn;
	private Context mContext;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mContext = this;
		// Adds itself to SettingActivity's login/registration screen list, as the phone login
		// screen does.
		SettingActivity.LOGIN_REG_CONTENT.add(this);
		initView();
	}

	// 初始化控件
	private void initView() {
		backBtn = (TextView) findViewById(R.id.header_first_left);
		backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
		titleTv = (TextView) findViewById(R.id.header_first_center);
		titleTv.setText(R.string.register);

		// 用户名
		userNameEt = (EditText) findViewById(R.id.user_name_et);
		userEmailEt = (EditText) findViewById(R.id.user_email_et);
		passWordEt = (EditText) findViewById(R.id.user_pwd_et);
		passWordEt2 = (EditText) findViewById(R.id.user_pwd_et2);

		// 注册按钮
		submitBtn = (Button) findViewById(R.id.submit);

		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_first_left:
			goBack();
			break;
		case R.id.submit:
			RegisterAction();
			break;
		default:
			break;
		}
	}

	// 注册方法
	private void RegisterAction() {
		if (!Util.isConnected(mContext)) {
			showToast(getString(R.string.no_connection));
		} else {
			String name = userNameEt.getText().toString();
			String email = userEmailEt.getText().toString();
			String pwd = passWordEt.getText().toString();
			String repwd = passWordEt2.getText().toString();
			// emptyJudge shows its own toast, so returning here needs no further message; the
			// email field is not checked.
			if (!emptyJudge(name, pwd, repwd)) {
				return;
			}
			mDialog = MMAlert.showProgressDlg(mContext, "", "正在注册...", false, true, null);
			mDialog.show();
			AjaxParams map = new AjaxParams();
			map.put("member_name", name);
			map.put("email", email);
			map.put("password", pwd);
			// The account type is always the fixed value "m2o" for this screen.
			map.put("type", "m2o");
			String url = Util.getUrl("m_register.php", null);
			fh.post(url, map, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					try {
						if(mDialog != null){
							mDialog.dismiss();
						}
						if(!Util.isEmpty(t)){
							// Unlike a plain user reply, the presence of either key name alone
							// marks the body as an error.
							if(t.contains("ErrorCode" ) || t.contains("ErrorText")){
								JSONObject obj = new JSONObject(t);
								String eCode = JsonUtil.parseJsonBykey(obj, "ErrorCode");
								String eText = JsonUtil.parseJsonBykey(obj, "ErrorText");
								
								// Prefers ErrorText, then ErrorCode, then the generic failure text
								// when both are empty.
								if(!Util.isEmpty(eText)){
									showToast(eText);
								}else if(!Util.isEmpty(eCode)){
									showToast(eCode);
								}else{
									showToast("注册失败");
								}
							}else{
								// An empty list makes get(0) throw, which the catch turns into the
								// registration-failed toast.
								HelpUserBean bean = JsonUtil.getUserBeanList(t).get(0);
								if(bean != null){
									Variable.SETTING_USER_ID = bean.getMemberId();
									Variable.SETTING_USER_NAME = bean.getMember_name();
									Variable.SETTING_USER_TOKEN = bean.getAccess_token();
									
									fdb.deleteByWhere(HelpUserBean.class, null);
									fdb.save(bean);
								}
								// Navigation happens even when the parsed bean is null; only the
								// saving step is skipped.
								SettingActivity.go2SettingActivity();
								overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
							}
						}
					} catch (Exception e) {
						showToast("注册失败");
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					showToast("注册失败");
					// Dismissal errors are swallowed so the failure toast is the only outcome.
					try {
						if(mDialog != null){
							mDialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	// 判断是否为空
	private boolean emptyJudge(String name, String pwd,
			String repwd) {
		// Checks run in a fixed order (empty name, empty passwords, name length, password length,
		// match), and the first one that fails ends validation with its own toast.
		if (TextUtils.isEmpty(name)) {
			showToast("姓名为空");
			return false;
		}
		if (TextUtils.isEmpty(pwd)
				|| TextUtils.isEmpty(repwd)) {
			showToast("密码为空");
			return false;
		}
		// 长度校验，中文字符计2位，长度4-14位
		int leng = 0;
		// Matches one character in the range U+4E00 to U+9FA5, which is counted as two length
		// units.
		String chinese = "[\u4E00-\u9FA5]";
		int l = name.length();
		for (int i = 0; i < l; i++) {
			String temp = name.substring(i, i + 1);
			if (temp.matches(chinese)) {
				leng += 2;
			} else {
				leng += 1;
			}
		}
		// With Chinese counted as 2 and others as 1, "张三" gives 4 and passes, "abc" gives 3 and
		// fails, and eight Chinese characters give 16 and fail.
		if (leng < 4 || leng > 14) {
			showToast("请输入2-7位的中文或4-14位的字符");
			return false;
		}
		// Uses the raw character count, 6 to 20 inclusive; on failure both password fields are
		// cleared and focus returns to the first.
		if (pwd.length() < 6 || pwd.length() > 20) {
			showToast("密码长度应在6到20位之间");
			passWordEt.setText("");
			passWordEt2.setText("");
			passWordEt.setFocusable(true);
			passWordEt.setFocusableInTouchMode(true);
			passWordEt.requestFocus();
			return false;
		}
		// Reached only when the password length is valid, so a mismatch is reported only for a
		// password of acceptable length.
		if (!pwd.equals(repwd)) {
			showToast("密码不一致");
			return false;
		}
		return true;
	}
	
}
