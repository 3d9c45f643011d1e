/*
 * Full-screen web page screen: it takes the address from the "url" extra, falling back to "id",
 * shows the "title" extra in the header until the page reports its own title, and wires the left
 * header button to goBack from BaseActivity.
 */
package com.zenbefen.android.hzhelp.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;

/**
 * 显示网页：地址来自 extra "url"，或 SmartLinkClickSpan 传入的 "id"。
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		String url = getIntent().getStringExtra("url");
		// isEmpty covers both a missing and an empty "url" extra before the "id" fallback is used.
		if (TextUtils.isEmpty(url)) {
			url = getIntent().getStringExtra("id");
		}
		TextView leftTv = (TextView) findViewById(R.id.header_first_left);
		leftTv.setBackgroundResource(R.drawable.back_btn_bg_selector);
		leftTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		final TextView centerTv = (TextView) findViewById(R.id.header_first_center);
		// A null "title" extra leaves the header blank until onReceivedTitle replaces it.
		centerTv.setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, links open inside this WebView rather than in an outside
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Runs whenever a page reports its title, so the header follows each navigation.
				centerTv.setText(title);
			}
		});
		webView.loadUrl(url);
	}
}
