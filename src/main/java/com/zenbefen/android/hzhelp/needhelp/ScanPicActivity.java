/*
 * Shows one image full screen: onCreate reads the "url" extra from the launching intent and has
 * the inherited image fetcher load it into the layout's image view, with a dark texture drawable
 * as the placeholder.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.os.Bundle;
import android.widget.ImageView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;

import net.tsz.afinal.FinalBitmap;

public class ScanPicActivity extends BaseActivity {
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_pic);
		img = (ImageView) findViewById(R.id.img);
		String data = getIntent().getStringExtra("url");

		mImageFetcher = FinalBitmap.getImageFetcher(this,
				R.drawable.black_texture_bg);

		mImageFetcher.loadImage(data, img);
	}
}
