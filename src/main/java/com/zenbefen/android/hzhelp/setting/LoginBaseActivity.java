/*
 * Holds the third-party login flows: Sina Weibo through SSO, Tencent Weibo through AuthHelper with
 * its token kept in shared preferences, and phone login through CheckPhoneActivity. Each platform
 * flow fetches the profile with its token and hands nickname, avatar and platform id to
 * onLoginAction, which is empty here, so a subclass must override it for a login to happen.
 * onActivityResult forwards results to the Sina SSO handler, and onDestroy unregisters the Tencent
 * listener.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.bean.HelpUserBean;
import com.zenbefen.android.hzhelp.share.AccessTokenKeeper;
import com.zenbefen.android.hzhelp.share.Authorize;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.constant.Constants;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import net.tsz.afinal.http.AjaxCallBack;

public class LoginBaseActivity extends BaseActivity {
	/**
	 * Mark values compared against platform list entries; _SINA and _TENCENT are also sent as the
	 * login type.
	 */
	public final String _SHOUJI = "shouji";
	public final String _TENCENT = "tencent";
	public final String _SINA = "sina";
	public static final String _COMMOM = "commom";
	public static final String _OTHER = "other";
	public static String flag = "";

	protected RelativeLayout mTelLayout, mTencentLayout, mSinaLayout;
	protected Context mContext;
	private String platData = "";
	protected ProgressDialog mDialog;
	private boolean isLogin = false;
	// 新浪
	protected Weibo mWeibo;
	protected SsoHandler mSsoHandler;
	private Oauth2AccessToken accessToken;

	// 腾讯
	protected Tencent mTencent;
	/**
	 * True after the Weibo client was found missing, false after a successful authorization.
	 */
	private boolean isTencentNotInstalled = false;
	private UserAPI userAPI;
	private String tokenTencent;
	private String openId;

	protected void initView() {

	}

	protected void initPlat() {
		mWeibo = Weibo.getInstance(Constants.SINA_SUNSUMER_KEY,
				Constants.SINA_REDIRECT_URL);
	}

	protected void loginOfSina() {
		// Kept in a field because onActivityResult must pass the SSO result back to it.
		mSsoHandler = new SsoHandler(this, mWeibo);
		mSsoHandler.authorize(new AuthDialogListener());
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			showToast("取消授权");
		}

		@Override
		public void onComplete(Bundle values) {
			// The old kept token is cleared before the new token and uid are stored.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			accessToken = new Oauth2AccessToken(token, expires_in);
			AccessTokenKeeper.clear(mContext);
			AccessTokenKeeper.keepAccessToken(mContext, accessToken, uid);
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...", false,
					true, null);
			getUserInfoOfSina(token, uid);
		}

		@Override
		public void onError(WeiboDialogError arg0) {
			showToast("授权失败");
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			showToast("授权失败");
		}
	}

	protected void loginOfTencent() {
		String access_token = Util.getSharePersistent(mContext, "ACCESS_TOKEN");
		openId = Util.getSharePersistent(mContext, "OPEN_ID");
		String authorizeTimeStr = Util.getSharePersistent(mContext,
				"AUTHORIZETIME");
		String expiresTime = Util.getSharePersistent(mContext, "EXPIRES_IN");
		if (!TextUtils.isEmpty(access_token)) {
			AccountModel account = new AccountModel(access_token);
			WeiboAPI weiboApi = new WeiboAPI(account);
			// The stored token is reused only when isTencentNotInstalled is true, both times were
			// saved and the token has not expired; otherwise a new authorization starts.
			if (!isTencentNotInstalled || TextUtils.isEmpty(authorizeTimeStr)
					|| TextUtils.isEmpty(expiresTime)
					|| weiboApi.isAuthorizeExpired(mContext)) {
				auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY),
						Constants.TENCENT_APP_SECRET);
			} else {
				mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...",
						false, true, null);
				getUserInfoOfTencent(access_token, openId);

			}
		} else {
			auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY),
					Constants.TENCENT_APP_SECRET);
		}

	}

	/**
	 * The whole bean goes to CheckPhoneActivity as the "telBean" extra.
	 */
	protected void loginOfShouji(HelpUserBean bean) {// bean中存储着其他类型的赋值。
		Intent mIntent = new Intent(mContext, CheckPhoneActivity.class);
		mIntent.putExtra("telBean", bean);
		startActivity(mIntent);
	}

	protected void onLoginAction(String uname, String img_url, String pwd,
			String user_id, String type, String platType) {
	}

	private void getUserInfoOfSina(final String token, final String uid) {
		// The profile is loaded on a separate thread and onLoginAction is called from it; only the
		// failure path returns to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://api.weibo.com/2/users/show.json?" + "uid="
							+ uid + "&access_token=" + token;
					String data = com.zenbefen.android.hzhelp.util.Util.loadUrl(url);
					if (!TextUtils.isEmpty(data)) {
						HelpUserBean bean = JsonUtil.getSettingBean(data);
						onLoginAction(bean.getSina_name(),
								bean.getSina_avatar_url(), null, uid,
								_SINA, bean.getName());

					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							mDialog.cancel();
							showToast("登录失败");
						}
					});
				}
			}
		}).start();
	}

	// 腾讯
	private void auth(long appid, String app_secket) {
		// Callbacks are registered first; AuthHelper.auth below then starts the authorization that
		// reports to them.
		AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {

			// 如果手机安装了微博客户端则使用客户端授权,没有则进行网页授权
			@Override
			public void onWeiboVersionMisMatch() {
				Intent i = new Intent(mContext, Authorize.class);
				startActivity(i);
			}

			@Override
			public void onWeiBoNotInstalled() {
				isTencentNotInstalled = true;
				Intent i = new Intent(mContext, Authorize.class);
				// The Authorize screen opens with request code 0, and the flag lets a later
				// loginOfTencent reuse a stored token.
				startActivityForResult(i, 0);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// 授权成功
				isTencentNotInstalled = false;
				// The authorization time is stored in seconds; loginOfTencent reads these values
				// back to decide whether to re-authorize.
				Util.saveSharePersistent(mContext, "ACCESS_TOKEN",
						token.accessToken);
				tokenTencent = token.accessToken;
				Util.saveSharePersistent(mContext, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(mContext, "OPEN_ID", token.openID);
				Util.saveSharePersistent(mContext, "CLIENT_ID",
						Constants.TENCENT_SUNSUMER_KEY);
				Util.saveSharePersistent(mContext, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));
				Util.saveSharePersistent(mContext, "REFRESH_TOKEN",
						token.refreshToken);
				openId = token.openID;
				getUserInfoOfTencent(token.accessToken, token.openID);
			}

			@Override
			public void onAuthFail(int result, String err) {
				// 此处进行返回，或者取消的处理
				String access_token = Util.getSharePersistent(mContext,
						"ACCESS_TOKEN");
				openId = Util.getSharePersistent(mContext, "OPEN_ID");
				// Even after a failure, a token and open id saved earlier are used to log in, and
				// the failure toast still shows.
				if (!TextUtils.isEmpty(access_token)
						&& !TextUtils.isEmpty(openId)) {
					getUserInfoOfTencent(access_token, openId);
				}
				showToast("授权失败");
			}
		});
		AuthHelper.auth(mContext, "");
	}

	private void getUserInfoOfTencent(String token, String openid) {
		if (!TextUtils.isEmpty(token)) {
			// Reuses a dialog already shown by loginOfTencent rather than opening a second one.
			if (mDialog == null) {
				mDialog = MMAlert.showProgressDlg(mContext, null, "正在登录...",
						false, true, null);
			}
			String url = "https://open.t.qq.com/api/user/info?format=json"
					+ "&oauth_consumer_key="
					+ Constants.TENCENT_SUNSUMER_KEY
					+ "&access_token=" + token + "&openid=" + openid
					+ "&oauth_version=2.a&scope=all";
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					try {
						if (!TextUtils.isEmpty(t)) {
							HelpUserBean bean = JsonUtil.getSettingBean(t);
							// The avatar URL is the head value with "/100" appended; the
							// response's open id becomes the platform id.
							onLoginAction(bean.getTencent_nick(), bean.getTencent_head()+"/100", null,
									bean.getTencent_openid(), _TENCENT,
									bean.getName());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
				}
			});
		} else {
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AuthHelper.unregister(mContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only loginOfSina creates mSsoHandler, so before it results are not forwarded.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
