/*
 * Plays the video given by the "video_url" intent extra full screen in landscape, and closes the
 * screen when playback completes or fails. Once the video is prepared, a TimerTask polls the
 * playback position; when it passes 0, the timer is cancelled and HIDE_PROGRESS goes to the
 * handler, which hides the loading layout on the main thread. Touching the video shows the title
 * bar, which the handler hides 2 s later, and lifting a finger while the bar is shown pushes the
 * hide back to 5 s.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoActivity extends BaseActivity{
	private VideoView videoView;
	private ImageView  backBtn;
	private TextView tv_title;
	private RelativeLayout request_layout;
	private LinearLayout control_layout;
	private String url;
	/**
	 * The what codes the handler switches on.
	 */
	private final int HIDE_CONTROL = 2999;
	private final int SHOW_CONTROL = 2998;
	private final int HIDE_PROGRESS = 2997;
	private Timer timer;
	/**
	 * True while the title bar is shown; set by a touch on the video and cleared by HIDE_CONTROL.
	 */
	private boolean isShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_local);
		initView();
		url = getIntent().getStringExtra("video_url");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setListener();
		timer = new Timer();
		MediaController mediacontrol=new MediaController(this);
		videoView.setMediaController(mediacontrol);
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.start();
	}
	private void initView() {
		videoView = (VideoView) findViewById(R.id.video);
		backBtn = (ImageView) findViewById(R.id.video_top_back);
		tv_title = (TextView) findViewById(R.id.video_top_title);
		request_layout = (RelativeLayout) findViewById(R.id.video_progress_layout);
		control_layout = (LinearLayout) findViewById(R.id.video_title_top_layout);
	}
	private void setListener() {
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a touch while the bar is hidden shows it and schedules its hiding.
				// Returning false leaves the touch to the VideoView's own handling.
				if (!isShow) {
					control_layout.setVisibility(View.VISIBLE);
					isShow = true;
					handler.sendEmptyMessageDelayed(HIDE_CONTROL, 2000);

				}
				return false;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();

			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Polls every 500 ms after the first 500 ms, until playback has advanced. The
				// video prepares again on return from the background; the poll is started once.
				if (timer != null && task != null) {
					timer.schedule(task, 500, 500);
					task = null;
				}
				
			}

		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}
	/**
	 * Created on the main thread with the activity, so messages sent from the timer thread change
	 * views on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CONTROL:
				control_layout.setVisibility(View.GONE);
				isShow = false;
				break;
			case HIDE_PROGRESS:
				request_layout.setVisibility(View.GONE);
				
				if (videoView != null) {
					videoView.start();
				}
				break;
			default:
				break;
			}
		};
	};
	// 播放开始后停止轮询并隐藏加载进度
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// onDestroy may null the view while this runs on the timer thread.
			VideoView view = videoView;
			int position = view == null ? 0 : view.getCurrentPosition();
			if (position > 0) {
				
				// Cancelling the timer stops the polling, so HIDE_PROGRESS is sent once.
				timer.cancel();
				handler.sendEmptyMessage(HIDE_PROGRESS);
			
			}
		}
	};
	@Override
	protected void onResume() {
		// Landscape is requested only when it is not already the requested orientation.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}
	;
	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.setMediaController(null);
			// Setting the field to null makes a running poll read position 0 instead of touching a
			// released view.
			videoView = null;
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	};
	@Override
	protected void onStop() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		
		super.onStop();
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		   // Returning true marks every touch reaching the activity as handled.
		   switch (event.getAction()) {
		    case MotionEvent.ACTION_UP:
		    	 if (isShow) {
						handler.removeMessages(HIDE_CONTROL);
						handler.sendEmptyMessageDelayed(HIDE_CONTROL, 5000);

					}
		     break;
		   }
		   return true;
		  }
}
