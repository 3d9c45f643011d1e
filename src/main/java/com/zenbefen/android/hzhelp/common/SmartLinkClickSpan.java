/*
 * Clickable text span drawn in the app's title blue; when tapped, it cleans up its stored URL and
 * opens http links in WebViewActivity.
 */
package com.zenbefen.android.hzhelp.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.webview.WebViewActivity;

import java.net.URLDecoder;

public class SmartLinkClickSpan extends ClickableSpan {
	private String text = "";
	private Context mContext;

	public SmartLinkClickSpan(Context context, String url) {
		mContext = context;
		text = url;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mContext.getResources().getColor(R.color.app_title_blue));
	}

	@Override
	public void onClick(View widget) {
		goURL(text);
	}

	private void goURL(String url) {
		try {
			url = URLDecoder.decode(url);
			url = url.replaceAll("\"", "");
			if(url.startsWith("file:///android_asset/")){
				if(url.indexOf("http://")>=0)
					url = url.substring(url.indexOf("http://"));
				else
					url = url.replaceAll("file:///android_asset/", "");
			}
			if (url.startsWith("http://")) {// 跳转到WebView页面显示网页
				Intent intent = new Intent();
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("id", url);
				intent.putExtra("title", "title");
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
