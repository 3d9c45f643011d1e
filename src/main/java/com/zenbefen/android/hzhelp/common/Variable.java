/*
 * App-wide static mutable fields on top of the library Variable; the strings start null or empty,
 * and the available size defaults to 320 by 480 until reassigned.
 */
package com.zenbefen.android.hzhelp.common;

public class Variable extends com.zenbefen.android.library.basehz.common.Variable {

	public static String PLATFORM = null;
	public static String PLATFORM_ID = null;
	public static String MEMBER_NAME = null;

	public static String SETTING_USER_EMAIL = null;
	
	public static String MEMBER_ID = null;
	
	public static int availableWidth = 320;
	public static int availableHeight = 480;
	public static String mDeviceToken = "";
	public static String VERSION_NAME = "";
}
