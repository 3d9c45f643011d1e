/*
 * App-level helpers layered on the library's Util: some methods forward to InitUtil or
 * SendHelpActivity, and the rest build a cache path, an MD5 hex string and a blocking GET.
 */
package com.zenbefen.android.hzhelp.util;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zenbefen.android.hzhelp.needhelp.SendHelpActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 应用层工具，通用方法继承自基础库的 Util。
 */
public class Util extends com.zenbefen.android.library.basehz.util.Util {

	public static String getRefrshTime(long currentTime) {
		return InitUtil.getRefrshTime(currentTime);
	}

	/**
	 * 图片缓存目录，以 "/" 结尾。
	 */
	public static String getPath(Context c) {
		// For example a cache dir "/data/x/cache" becomes "/data/x/cache/", so a file name can be
		// appended directly.
		return StorageUtils.getCacheDirectory(c).getAbsolutePath() + "/";
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// BigInteger(1, ...) reads the digest as positive, and %032x pads to 32 hex digits, so
			// a digest whose first byte is 0x0f keeps its leading zero.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable the result is the decimal hashCode, which is shorter
			// and not hex; a null s throws out of getBytes, and that NullPointerException lands
			// here as well.
			return String.valueOf(s.hashCode());
		}
	}

	public static boolean hasStorage() {
		return SendHelpActivity.hasStorage();
	}

	/**
	 * 同步 GET，返回响应内容。
	 */
	public static String loadUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop; the body is collected whole
			// in memory before decoding.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// disconnect runs in finally, so the connection is released on success and when an
			// IOException escapes.
			conn.disconnect();
		}
	}
}
