/*
 * Stores and restores a Weibo OAuth2 token in a private SharedPreferences file: keepAccessToken
 * writes token, expiry and uid, clear wipes the whole file, and readAccessToken builds a fresh
 * token object from what is stored.
 */
package com.zenbefen.android.hzhelp.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存新浪微博的 token。
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// The two-argument form stores a null uid.
		keepAccessToken(context, token, null);
	}

	public static void keepAccessToken(Context context, Oauth2AccessToken token, String uid) {
		// commit writes synchronously and blocks until the file is saved; calling with a null
		// token throws before anything is written.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("token", token.getToken()).putLong("expiresTime", token.getExpiresTime())
				.putString("uid", uid).commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * With nothing stored this yields an empty token string and expiry 0; the saved uid is not
	 * read back into the token.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
