/*
 * Runs the Tencent Weibo browser sign-in in a WebView: it loads the authorize page with the app
 * key and redirect address, watches every navigation, and when the redirect address comes back it
 * copies the token values from the URL fragment into the SDK's shared storage, returns RESULT_OK
 * and closes.
 */
package com.zenbefen.android.hzhelp.share;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.zenbefen.android.library.basehz.constant.Constants;

/**
 * 腾讯微博网页授权：未安装微博客户端时打开，授权完成后保存 token 等并关闭。
 */
public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A redirect URL is consumed by onRedirect and never loaded; any other URL gets
				// the default WebViewClient handling.
				return onRedirect(url) || super.shouldOverrideUrlLoading(view, url);
			}
		});
		// response_type=token asks for the token in the redirect URL itself, which onRedirect
		// reads; the redirect address is URL-encoded because it is a query value.
		webView.loadUrl("https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id="
				+ Constants.TENCENT_SUNSUMER_KEY + "&response_type=token&redirect_uri="
				+ Uri.encode(Constants.TENCENT_REDIRECT_URL));
	}

	/**
	 * 回调地址的 # 之后带有 access_token、expires_in、openid、refresh_token。
	 */
	private boolean onRedirect(String url) {
		// Anything not starting with the redirect address, or lacking a '#', is left to load
		// normally, since the token values sit only in the fragment.
		if (Constants.TENCENT_REDIRECT_URL == null || !url.startsWith(Constants.TENCENT_REDIRECT_URL)
				|| url.indexOf('#') < 0) {
			return false;
		}
		// Prefixing '?' turns the fragment into a query string so getQueryParameter can split it;
		// for example "#access_token=a&expires_in=60" gives access_token "a" and expires_in "60".
		// A missing key is stored as null.
		Uri values = Uri.parse("?" + url.substring(url.indexOf('#') + 1));
		Util.saveSharePersistent(this, "ACCESS_TOKEN", values.getQueryParameter("access_token"));
		Util.saveSharePersistent(this, "EXPIRES_IN", values.getQueryParameter("expires_in"));
		Util.saveSharePersistent(this, "OPEN_ID", values.getQueryParameter("openid"));
		Util.saveSharePersistent(this, "REFRESH_TOKEN", values.getQueryParameter("refresh_token"));
		Util.saveSharePersistent(this, "CLIENT_ID", Constants.TENCENT_SUNSUMER_KEY);
		// Seconds since the epoch: 1700000000123 ms divides to 1700000000, the fraction dropped.
		Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
		setResult(RESULT_OK);
		finish();
		return true;
	}
}
