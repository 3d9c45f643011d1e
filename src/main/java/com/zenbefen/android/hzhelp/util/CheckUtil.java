/*
 * Phone-number checks: mobile numbers defer to CheckPhoneActivity.isMobileNO, landlines use one
 * regex.
 */
package com.zenbefen.android.hzhelp.util;

import com.zenbefen.android.hzhelp.setting.CheckPhoneActivity;

public class CheckUtil {

	/**
	 * 手机号码
	 */
	public static boolean checkPHONE(String s) {
		return CheckPhoneActivity.isMobileNO(s);
	}

	/**
	 * 固定电话：可带 3-4 位区号（以 0 开头，可接 "-"），号码 7-8 位。
	 */
	public static boolean checkTEL(String s) {
		// "010-12345678" and "12345678" pass; "0101234567" also passes as area code 010 plus seven
		// digits. A null s throws.
		return s.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
	}
}
