/*
 * Downloads an image URL on a five-thread pool into a cache file under Util.getPath, named by
 * Util.md5 of the URL, and reports progress through an optional callback. When the download ends
 * it decodes the cached file and posts the bitmap to the ImageView through a Handler. A non-empty
 * cache file skips the network and reports 100 at once. Any exception deletes the cache file and
 * calls onFailure. Set the callback before loadImageView, because each worker reads the field as
 * it runs.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.zenbefen.android.hzhelp.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载，显示进度
 * 
 */
public class AsyncImageLoader {

	public String path = null;

	/**
	 * Shared by all loads from this instance, so at most five downloads run at once and the rest
	 * wait in the queue.
	 */
	private ExecutorService _service = Executors.newFixedThreadPool(5);
	/* 与主线程通信 */
	private Handler handler = new Handler();

	public loadPercentCallBack mPercentCallBack;

	public void setmPercentCallBack(loadPercentCallBack mPercentCallBack) {

		this.mPercentCallBack = mPercentCallBack;

	}

	public AsyncImageLoader(Context context) {
		path = Util.getPath(context);
	}

	/* 下载图片，显示进度 */
	public void loadImageView(final String imgUrl, final ImageView imageView) {
		_service.submit(new Runnable() {
			@SuppressWarnings("resource")
			@Override
			public void run() {

				HttpURLConnection conn = null;

				FileOutputStream fos = null;
				File file = null;

				try {

					File f = new File(path);
					if (!f.exists()) {
						f.mkdirs();
					}

					// The name depends only on the URL, so the same URL always maps to the same
					// file and a later load reuses it.
					file = new File(path, Util.md5(imgUrl));

					// 文件已存在则直接显示图片
					if (!file.exists()) {
						// An empty file is created here, so the length test below decides whether
						// the cache is usable, not the file's existence.
						file.createNewFile();
					}

					if (file.exists() && file.length() > 0) {

						if (null != mPercentCallBack) {
							mPercentCallBack.setPercent(100);
						}
						setBitmapToImageView(imageView, imgUrl);

						return;
					}

					// Opening the stream empties the file; if any later step throws, the catch
					// deletes it.
					fos = new FileOutputStream(file);
					URL url = new URL(imgUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(60000);// 设置连接服务器超时时间
					conn.setRequestMethod("GET");
					// With any status other than 200 the task writes nothing and calls neither
					// callback.
					int code = conn.getResponseCode();

					if (code == HttpURLConnection.HTTP_OK) {

						InputStream inputStream = conn.getInputStream();

						// 获取图片大小
						float total = conn.getContentLength();

						byte[] bts = new byte[2048];

						int length = 0;

						float curLength = 0;// 当前下载大小

						int barNum = 0;

						while ((length = inputStream.read(bts)) != -1) {

							fos.write(bts, 0, length);

							curLength += length;
							// If the server sends no Content-Length, total is -1: no percent until
							// the end, where 100 is reported below.
							barNum = total > 0 ? (int) (100 * curLength / total) : 0;
							// Called on the worker thread after every chunk. Example: with a total
							// of 8192, two 2048-byte reads give 4096 and a barNum of 50, and the
							// last read gives 100.
							if (null != mPercentCallBack) {
								mPercentCallBack.setPercent(barNum);
							}
						}
						if (total <= 0 && null != mPercentCallBack) {
							mPercentCallBack.setPercent(100);
						}

						setBitmapToImageView(imageView, imgUrl);

					}

				} catch (Exception e) {
					e.printStackTrace();

					if (null != file) {
						file.delete();// 加载失败删除本地已下载目录
					}
					if (null != mPercentCallBack) {
						mPercentCallBack.onFailure();
					}

				}finally {

					if (null != conn) {
						conn.disconnect();
					}
					if (null != fos) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});

	}

	// /// 显示图片
	private void setBitmapToImageView(final ImageView imageView, String imgUrl) {
		// Decoding runs on the worker thread, and only setImageBitmap is posted to the handler's
		// thread.
		final Bitmap bitmap = BitmapFactory.decodeFile(path + Util.md5(imgUrl));
		handler.post(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Both methods are called on pool threads, so implementations must move UI work to the main
	 * thread.
	 */
	public interface loadPercentCallBack {
		public void setPercent(int num);

		public void onFailure();
	}

}
