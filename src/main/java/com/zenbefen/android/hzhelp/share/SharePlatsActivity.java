/*
 * Shows a full-width share sheet with four targets in a grid: Sina Weibo, Tencent Weibo, a WeChat
 * chat and WeChat Moments. A tap sends a message code to the Handler, which dispatches to the
 * matching routine. Each Weibo path opens ShareToActivity with composed text. It does this at once
 * when a stored token is still usable, and otherwise only after an SDK authorization completes.
 * The two WeChat paths send a webpage message directly through the WeChat SDK. The screen closes
 * on cancel, on back, on a touch outside the panel, and after each share or successful
 * authorization. Every activity launch goes through a 300 ms throttle in startActivity.
 */
package com.zenbefen.android.hzhelp.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.library.basehz.MainApplication;
import com.zenbefen.android.library.basehz.component.CustomToast;
import com.zenbefen.android.library.basehz.constant.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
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

import java.io.ByteArrayOutputStream;

import net.tsz.afinal.FinalHttp;

public class SharePlatsActivity extends Activity {
	private String module = "";
	private String content = "";
	private String content_url = "";
	/**
	 * Used as the share link when content_url is empty, and appended to every share text except
	 * the Tencent one.
	 */
	private static final String download_url = "http://www.share-download.example/app.html";

	/**
	 * These codes link grid positions to Handler cases: position 0 maps to SINA_AUTH, 1 to
	 * TENCENT_AUTH, 2 to SEND_REQUEST and 3 to SEND_REQUEST_MOMENTS.
	 */
	private static final int SEND_REQUEST = 1;
	private static final int SEND_REQUEST_MOMENTS = 2;
	private static final int SINA_AUTH = 3;
	private static final int TENCENT_AUTH = 4;

	private LinearLayout mPopLayout;
	private TextView mCloseBtn;
	private GridView mGirdView;
	private IWXAPI wxApi;

	public static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";

	/**
	 * names and imgs are parallel arrays indexed by grid position. getCount uses names.length, so
	 * imgs must be at least as long, or getView throws.
	 */
	private String[] names = new String[] { "新浪微博", "腾讯微博", "微信", "朋友圈" };
	private int[] imgs = new int[] { R.drawable.share_icon_sina, R.drawable.share_icon_tencent, R.drawable.share_icon_wechat, R.drawable.share_icon_wechatmoments };

	/**
	 * Created during construction on the main thread, so every share and auth routine runs on that
	 * thread's looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_REQUEST:
				sendRequst(content, content_url);
				break;
			case SEND_REQUEST_MOMENTS:
				sendRequestToWXMoments(content, content_url);
				break;
			case SINA_AUTH:// 新浪微博
				sina_auth();
				break;
			case TENCENT_AUTH:// 腾讯微博

				tencent_auth();
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Time in milliseconds of the last launch let through by startActivity. Starting at 0 lets the
	 * first launch pass.
	 */
	long last_time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_plats);
		// The extras are read after the listeners are set. That order is harmless, because no tap
		// can be handled before onCreate returns.
		mWeibo = Weibo.getInstance(Constants.SINA_SUNSUMER_KEY, Constants.SINA_REDIRECT_URL);
		wxApi = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID);
		setLayoutparams();
		getView();
		setListener();
		fh = new FinalHttp();
		content = getIntent().getStringExtra("content");
		module = getIntent().getStringExtra("module");
		content_url = getIntent().getStringExtra("content_url");

		if (TextUtils.isEmpty(module)) {
			module = "common";
		}
		// Normalising content_url to an empty string keeps "null" out of the composed share text
		// and triggers the download_url fallback in the WeChat paths.
		if (TextUtils.isEmpty(content_url)) {
			content_url = "";
		}
	}

	protected void getView() {
		mPopLayout = (LinearLayout) findViewById(R.id.pop_layout);
		mCloseBtn = (TextView) findViewById(R.id.cancel_btn);
		mGirdView = (GridView) findViewById(R.id.grid);
		setAdapter();
	}

	protected void setListener() {
		// This listener does nothing, but it consumes taps on the panel so they never reach
		// onTouchEvent, which closes the screen.
		mPopLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

				switch (position) {

				case 0:
					handler.sendEmptyMessage(SINA_AUTH);
					break;

				case 1:
					handler.sendEmptyMessage(TENCENT_AUTH);
					break;

				case 2:

					handler.sendEmptyMessage(SEND_REQUEST);
					break;

				case 3:

					handler.sendEmptyMessage(SEND_REQUEST_MOMENTS);
					break;

				}
			}
		});

	}

	protected void setAdapter() {
		mGirdView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused when offered; only the image and label are rebound for each
				// position.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.pop_window_item, null);
				}
				ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
				TextView name = (TextView) convertView.findViewById(R.id.item_name);
				img.setImageResource(imgs[position]);
				name.setText(names[position]);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// The click listener works only from the position, so no real id or item is
				// needed.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return names.length;
			}
		});

	}

	// ###########################share
	// API###############################################//
	protected Oauth2AccessToken accessToken;
	protected Weibo mWeibo;
	SsoHandler mSsoHandler;

	private void sina_auth() {

		// A valid stored token skips authorization. Otherwise the SSO flow starts, and its result
		// arrives through onActivityResult and then AuthDialogListener.
		accessToken = AccessTokenKeeper.readAccessToken(MainApplication.getInstance());
		if (accessToken.isSessionValid()) {
			// finish only marks the activity to close, so the startActivity call that follows
			// still runs.
			finish();
			Intent intent = new Intent(this, ShareToActivity.class);
			intent.putExtra("plat", "新浪微博");
			intent.putExtra("content", content + "  " + content_url + "   分享自@示例传媒示例应用  客户端 " + download_url);
			startActivity(intent);
		} else {
			mSsoHandler = new SsoHandler(SharePlatsActivity.this, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener());
		}
	}

	/**
	 * 腾讯微博授权
	 */
	private void tencent_auth() {
		// Reads the token that onAuthPassed saves under the same key. Authorization runs again
		// when that token is empty or when the SDK reports it expired.
		String accessToken_tencent = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(MainApplication.getInstance(), "ACCESS_TOKEN");
		if (!TextUtils.isEmpty(accessToken_tencent)) {
			finish();
			AccountModel account = new AccountModel(accessToken_tencent);
			WeiboAPI weiboAPI = new WeiboAPI(account);
			if (!weiboAPI.isAuthorizeExpired(MainApplication.getInstance())) {
				Intent intent = new Intent(SharePlatsActivity.this, ShareToActivity.class);
				intent.putExtra("plat", "腾讯微博");
				intent.putExtra("content", content + "  " + content_url + "   分享自@示例应用" + "  客户端  ");
				startActivity(intent);
			} else {
				// Long.parseLong throws NumberFormatException if the key constant is not purely
				// numeric.
				auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY), Constants.TENCENT_APP_SECRET);
			}
		} else {
			auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY), Constants.TENCENT_APP_SECRET);
		}
	}

	/**
	 * 自定义toast消息
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		// showToast uses the library's custom short toast, while the two toastMessage methods use
		// the platform's long Toast.
		CustomToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void toastMessage(int resource) {
		Toast.makeText(this, getResources().getString(resource), Toast.LENGTH_LONG).show();
	}

	public void toastMessage(String resource) {
		Toast.makeText(this, resource, Toast.LENGTH_LONG).show();
	}

	@Override
	public void startActivity(Intent intent) {
		// This throttles every launch, including those from the auth callbacks. For example, with
		// last_time at 1000, a call at 1250 gives a gap of 250, which is under 300, so it is
		// dropped; a call at 1300 passes and becomes the new last_time.
		long time = System.currentTimeMillis();
		if (time - last_time < 300) {
			return;
		}
		last_time = time;
		super.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is set only on the Sina path that needs authorization. Forwarding the result
		// here is what lets that flow finish.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			toastMessage(R.string.validation_cancel);
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// The token is built from the two strings in the bundle and saved, so the next
			// sina_auth call finds a valid session and skips authorization.
			accessToken = new Oauth2AccessToken(token, expires_in);
			AccessTokenKeeper.keepAccessToken(MainApplication.getInstance(), accessToken);
			toastMessage(R.string.validation_success);
			Intent intent = new Intent(SharePlatsActivity.this, ShareToActivity.class);
			intent.putExtra("plat", "新浪微博");
			intent.putExtra("content", content + "   " + content_url + "   " + "分享自@示例传媒示例应用" + "  客户端  "
					+ download_url);
			startActivity(intent);
			finish();
		}

		@Override
		public void onError(WeiboDialogError e) {
			toastMessage(R.string.validation_failed);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			toastMessage(R.string.validation_failed);
		}
	}

	/**
	 * Sends to a WeChat chat. When the client is missing, only a toast is shown and the sheet
	 * stays open; otherwise the sheet closes even if building or sending the message threw.
	 */
	private void sendRequst(String content, String url) {
		if (!wxApi.isWXAppInstalled()) {
			showToast("请先安装微信客户端");
		} else {
			try {
				WXWebpageObject webpage = new WXWebpageObject();
				// The caller passes content_url, which onCreate has already normalised, so an
				// empty value falls back to download_url.
				webpage.webpageUrl = TextUtils.isEmpty(url) ? download_url : url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// For a chat, the composed text goes in the description and the app name becomes
				// the title.
				msg.description = content + "  " + content_url + "   分享自@示例应用  客户端   " + download_url;
				msg.title = getResources().getString(R.string.appname);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(req);

			} catch (Exception e) {
				e.printStackTrace();
				Log.d("hz24", "e = " + e.toString());
			}
			finish();
		}
	}

	private void sendRequestToWXMoments(String content, String url) {
		if (!wxApi.isWXAppInstalled()) {
			showToast("请先安装微信客户端");
		} else {
			try {

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = TextUtils.isEmpty(url) ? download_url : url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// For Moments, the composed text is used as the title and no description is set.
				msg.title = content + "  " + content_url + "   分享自@示例应用  客户端   " + download_url;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);

			} catch (Exception e) {
				e.printStackTrace();
				Log.d("wuxi", "e = " + e.toString());
			}
			finish();
		}

	}

	private String buildTransaction(String type) {
		// Gives each request a transaction string based on the clock; for example, type "webpage"
		// at 123 ms gives "webpage123".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Compressing before the optional recycle matters, because the pixels are read during
		// compress. PNG is lossless, so the quality value of 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public FinalHttp fh;

	/**
	 * The listener is registered with AuthHelper before auth starts, and onDestroy unregisters it.
	 * When the Tencent Weibo app is missing or its version does not match, the listener opens the
	 * Authorize screen instead.
	 */
	private void auth(long sunsumer, final String app_secket) {

		OnAuthListener listener = new OnAuthListener() {

			@Override
			public void onWeiboVersionMisMatch() {
				startActivity(new Intent(SharePlatsActivity.this, Authorize.class));
			}

			// 微博不存在 去微博授权
			@Override
			public void onWeiBoNotInstalled() {
				startActivity(new Intent(SharePlatsActivity.this, Authorize.class));
			}

			// 授权通过
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// These keys are written to the SDK's shared storage; ACCESS_TOKEN is the one
				// tencent_auth reads on the next share.
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(MainApplication.getInstance(), "ACCESS_TOKEN", token.accessToken);

				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(MainApplication.getInstance(), "EXPIRES_IN", String.valueOf(token.expiresIn));
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(MainApplication.getInstance(), "OPEN_ID", token.openID);
				// Converts milliseconds to whole seconds: for example, 1234567 ms becomes 1234.
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(MainApplication.getInstance(), "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(MainApplication.getInstance(), "REFRESH_TOKEN", token.refreshToken);

				com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(MainApplication.getInstance(), "CLIENT_ID", Constants.TENCENT_SUNSUMER_KEY);

				Intent intent = new Intent(SharePlatsActivity.this, ShareToActivity.class);
				intent.putExtra("plat", "腾讯微博");
				intent.putExtra("content", content + "   " + content_url + "   分享自@示例应用" + "  客户端   ");
				startActivity(intent);
				SharePlatsActivity.this.finish();

			}

			// 授权失败
			@Override
			public void onAuthFail(int result, String err) {
				toastMessage(R.string.validation_failed);
				Log.d("hz24", "result = " + result);
				Log.d("hz24", "err = " + err);
			}

		};
		AuthHelper.register(this, sunsumer, app_secket, listener);
		AuthHelper.auth(this, "");
	}

	/**
	 * 设置宽度
	 */
	private void setLayoutparams() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Setting the window width to the display width makes the sheet span the whole screen.
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is never called and every key returns false. Only a back-key press does anything,
		// and that is to close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This receives only touches that no view consumed, which means those outside the panel,
		// so a tap there closes the sheet.
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AuthHelper.unregister(this);
	}

}
