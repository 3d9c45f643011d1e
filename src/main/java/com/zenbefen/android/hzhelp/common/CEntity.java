/*
 * Nests two callback interfaces, one taking a long count and one signalling completion.
 */
package com.zenbefen.android.hzhelp.common;

/**
 * 上传请求体的回调。
 */
public class CEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	public interface CompleteListener {
		void complete();
	}
}
