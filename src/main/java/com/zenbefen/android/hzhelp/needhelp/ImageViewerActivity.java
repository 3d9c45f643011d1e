/*
 * Full-screen viewer for the image URL passed in the "url" extra. An AsyncImageLoader downloads
 * the image into the shared cache, and its progress callback sends percentages as Messages to a
 * main-thread Handler that drives the ProgressView. At 100 the progress view is hidden and the
 * image scales in from its centre. Tapping the image finishes the activity. If the screen closes
 * before 100 is reached, the cached file for that URL is deleted so a partial download is not
 * reused.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.util.Util;
import com.zenbefen.android.library.basehz.component.CustomToast;
import com.zenbefen.android.library.basehz.component.ProgressView;
import com.zenbefen.android.widget.pic.imagezoom.ImageViewTouch;

import java.io.File;

/**
 * 需要加载的图片全部为网络原图
 * 
 */
public class ImageViewerActivity extends Activity {
	private ImageViewTouch mImage;
	private ProgressView mProgressView ;
	private View image_viewer_layout ;
	private Context mContext ;
	private Animation animation ;
	private String imgUrl = "";
	
	/**
	 * Set only by the handler at 100; finish reads it to decide whether to keep the cached file.
	 */
	private boolean isLoadSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgUrl = getIntent().getStringExtra("url");
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		image_viewer_layout = LayoutInflater.from(this).inflate(R.layout.image_viewer_layout, null);
		setContentView(image_viewer_layout);
		
		mContext = this ;
		
		mProgressView = (ProgressView)findViewById(R.id.progressView) ;
		
		mImage = (ImageViewTouch) findViewById(R.id.image_viewer_img);
		
		
		// Grows from zero to full size about the view's centre over 200 ms and keeps the last
		// frame.
		animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200l);
		animation.setFillAfter(true);
		

		AsyncImageLoader imageLoader = new AsyncImageLoader(this);
		imageLoader.setmPercentCallBack(new AsyncImageLoader.loadPercentCallBack() {

			@Override
			public void setPercent(int num) {
				// Runs on a loader thread; the percent travels in arg1 so the handler does the
				// view work on the main thread.
				Message mMessage = new Message();
				mMessage.arg1 = num;
				handler.sendMessage(mMessage);

			}

			@Override
			public void onFailure() {

				// Called on the loader's worker thread, so the toast and finish go to the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						CustomToast.makeText(ImageViewerActivity.this, "图片加载失败", 2000).show();
						ImageViewerActivity.this.finish();
					}
				});

			}
		});
		imageLoader.loadImageView(imgUrl, mImage);
		
		image_viewer_layout.setOnClickListener(listener) ;
		mImage.setOnClickListener(listener) ;
		
	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int num = msg.arg1;
			mProgressView.setProgress(num);
			// Reached after the last chunk of a download of known size, after the explicit 100 for
			// one of unknown size, or at once when the cache file is non-empty.
			if (num >= 100) {
				mProgressView.setVisibility(View.GONE);

				mImage.startAnimation(animation);
				mImage.setVisibility(View.VISIBLE);
				
				isLoadSuccess = true;

			}
		}
	};

	@Override
	public void finish() {
		// Also runs from the failure callback and the default back action, so a failed or
		// abandoned load removes its file.
		if(!isLoadSuccess) {
			deleteFailureFile();
		}
		super.finish();
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}
	
	private void deleteFailureFile() {
		// Uses the same directory and md5 name as the loader's cache file for this URL.
		File failureFile = new File(Util.getPath(mContext), Util.md5(imgUrl));
		if(failureFile.exists()) {
			failureFile.delete();
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id  = v.getId() ;
			switch (id) {
			// Taps on the surrounding layout share this listener but fall through to default and
			// do nothing.
			case R.id.image_viewer_img:
				finish() ;	
				break;

			default:
				break;
			}
		}
	} ;
	
	
}
