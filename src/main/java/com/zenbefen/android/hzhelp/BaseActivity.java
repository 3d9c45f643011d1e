/*
 * Base activity that plays a slide-in-from-right and fade-out transition after every started
 * activity, with or without a result. goBack finishes with fade-in and slide-out-right, and
 * startActivityNoAnim adds no transition.
 */
package com.zenbefen.android.hzhelp;

import android.content.Intent;

public class BaseActivity extends com.zenbefen.android.library.basehz.BaseActivity {
	@Override
	public void startActivity(Intent it) {
		super.startActivity(it);
		overridePendingTransition(R.anim.slide_in_right, R.anim.anim_fade_out);
	}

	@Override
	public void startActivityForResult2(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.anim_fade_out);
	}

	@Override
	public void startActivityNoAnim(Intent it) {
		super.startActivityNoAnim(it); 
	}

	@Override
	public void goBack() {
		this.finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}
}
