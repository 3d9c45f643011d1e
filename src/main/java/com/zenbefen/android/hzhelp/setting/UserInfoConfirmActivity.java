/*
 * Registers a new account after a third-party sign-in. The user confirms a nickname, and the app
 * then stores the returned user both in memory and in the local database. onCreate reads the
 * avatar URL and nickname passed in by the caller, then initView shows them and setListener wires
 * the back and confirm buttons. onConfirmAction first checks the network and that the nickname is
 * not empty. It then shows a progress dialog and sends one GET request carrying the platform
 * identity held in Variable. The callback either reports the server's error or saves the user and
 * returns to the settings screen.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class UserInfoConfirmActivity extends BaseActivity {

	private Button mConfirmInfoBtn;
	private TextView mHeaderDetailNameTv, backBtn;
	private EditText mNickNameTv;
	private ImageView mUserPhoto;

	private Context mContext;

	private ProgressDialog mDialog;

	private String head_url, nick_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_confirm);
		mContext = this;
		SettingActivity.LOGIN_REG_CONTENT.add(this);

		// If the extra is missing, head_url stays null; it is used as is for both the image load
		// and the avatar_url parameter.
		head_url = getIntent().getStringExtra("head_pic");
		nick_name = getIntent().getStringExtra("nick_name");
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mNickNameTv = (EditText) findViewById(R.id.nick_name_confirm_tv);
		mUserPhoto = (ImageView) findViewById(R.id.head_pic_confirm);
		mNickNameTv.setText(nick_name);

		backBtn = (TextView) findViewById(R.id.header_first_left);
		backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);

		mConfirmInfoBtn = (Button) findViewById(R.id.confirm_info_btn);
		mHeaderDetailNameTv = (TextView) findViewById(R.id.header_first_center);
		mHeaderDetailNameTv.setText("用户资料确认");
		mImageFetcher.loadImage(head_url, mUserPhoto);

		setListener();
	}

	/**
	 * 各种监听器
	 */
	private void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

		mConfirmInfoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirmAction();
			}
		});
	}

	/**
	 * 确认事件
	 * */
	private void onConfirmAction() {
		// Checking the network first means no progress dialog is created when the device is
		// offline.
		if (!Util.isConnected(this)) {
			showToast(getString(R.string.no_connection));
			return;
		}

		String str_nick_name = mNickNameTv.getText().toString();
		// Only a zero-length name is rejected, so a name made only of spaces is still sent.
		if (TextUtils.isEmpty(str_nick_name)) {
			showToast("用户名不能为空");
			return;
		}

		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("正在注册...");
		mDialog.show();

		Map<String, String> param = new HashMap<String, String>();
		try {
			// Only the two member names go through enCodeUtf8; if that throws
			// UnsupportedEncodingException, the request is never sent.
			param.put("plat_member_name", Util.enCodeUtf8(Variable.MEMBER_NAME));
			param.put("platform", Variable.PLATFORM);
			param.put("platform_id", Variable.PLATFORM_ID);
			param.put("avatar_url", head_url);
			param.put("member_name", Util.enCodeUtf8(str_nick_name));

			String url = Util.getUrl("register.php?", param);
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String s) {
					// The dialog is dismissed before parsing, so it closes whether parsing
					// succeeds, reports an error or throws.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					try {
						if (!Util.isEmpty(s)) {
							// A reply is treated as an error whenever either key appears anywhere
							// in its text. ErrorText is shown in preference to ErrorCode: for
							// example, a reply with ErrorCode 5 and an empty ErrorText shows "5".
							if (s.contains("ErrorCode") || s.contains("ErrorText")) {
								JSONObject obj = new JSONObject(s);
								String code = JsonUtil.parseJsonBykey(obj, "ErrorCode");
								String text = JsonUtil.parseJsonBykey(obj, "ErrorText");
								if (!Util.isEmpty(text)) {
									showToast(text);
								} else if (!Util.isEmpty(code)) {
									showToast(code);
								} else {
									showToast("注册失败");
								}
							} else {
								List<HelpUserBean> list = JsonUtil.getUserBeanList(s);
								// Assumes the success reply holds at least one user; an empty list
								// throws here and the catch below reports the failure.
								HelpUserBean bean = list.get(0);
								if (bean != null) {
									Variable.SETTING_USER_ID = bean.getMemberId();
									Variable.SETTING_USER_NAME = bean.getMember_name();
									Variable.SETTING_USER_TOKEN = bean.getAccess_token();
									// The delete with a null condition runs before the save, so
									// the table is meant to end up holding only the newly
									// registered user.
									fdb.deleteByWhere(HelpUserBean.class, null);
									fdb.save(bean);

								}
								// The app returns to settings even when the first list entry is
								// null; in that case nothing has been stored.
								SettingActivity.go2SettingActivity();
								UserInfoConfirmActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("注册失败");
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// The failure toast is shown before the dismiss, and the dismiss sits in its
					// own try so that an error there is swallowed.
					showToast("注册失败");
					try {
						if (mDialog != null) {
							mDialog.dismiss();
						}
					} catch (Exception e) {

					}
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
}
