package com.zenbefen.android.hzhelp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	/**
	 * Custom permission names exposed as constants so code can refer to them without repeating the
	 * string literal.
	 */
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
