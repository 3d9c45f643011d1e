/*
 * Uses the library's recommended-apps screen, but leaves it with the app's fade-in/slide-out-right
 * animation.
 */
package com.zenbefen.android.hzhelp.setting;

import com.zenbefen.android.hzhelp.R;

public class RecommendAppsActivity extends
		com.zenbefen.android.widget.umeng.recmd.RecommendAppsActivity {
	
	@Override
	public void goBack() {
		finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.slide_out_right);
	}

}
