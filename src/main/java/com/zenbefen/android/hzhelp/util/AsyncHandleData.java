/*
 * Parses JSON strings into lists of Serializable on a background pool and hands each result to a
 * callback on the thread that created the instance. handleData and handleDataArr differ only in
 * the JsonUtil parser they call. Both post the list through _handler, which forwards it to the
 * listener set by setOnCompleteListener.
 */
package com.zenbefen.android.hzhelp.util;

import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHandleData {
  public AsyncHandleData() {

  }

  private static final int THREAD_NUM = 3;

  /**
   * Static, so all instances share these three threads; any parse jobs beyond three wait in the
   * queue.
   */
  private final static ExecutorService _executorService = Executors
      .newFixedThreadPool(THREAD_NUM);

  private CompleteCallback _callback;

  public interface CompleteCallback {
    public abstract void onComplete(
        final ArrayList<Serializable> dataList);
  }

  /**
   * Bound to the looper of the constructing thread, so an instance must be created on a thread
   * that has a looper. The callback read here is whichever one is set when the message arrives.
   */
  private Handler _handler = new Handler() {
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
      ArrayList<Serializable> data_list = (ArrayList<Serializable>) msg.obj;
      if (_callback != null) {
        _callback.onComplete(data_list);
      }

      super.handleMessage(msg);
    }
  };

  public void handleData(final String data) {
    _executorService.submit(new Runnable() {
      @SuppressWarnings("unchecked")
      @Override
      public void run() {
        ArrayList<Serializable> data_list;
        try {
          // 使用方法1
          data_list = JsonUtil.getDataJsonArrayList(data);

          _handler.sendMessage(_handler.obtainMessage(0, data_list));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void handleDataArr(final String data) {
    _executorService.submit(new Runnable() {
      @SuppressWarnings("unchecked")
      @Override
      public void run() {
        ArrayList<Serializable> data_list;
        try {
          // 使用方法2
          data_list = JsonUtil.getInnerDataJsonArrayList(data);

          _handler.sendMessage(_handler.obtainMessage(0, data_list));

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  public void setOnCompleteListener(CompleteCallback callback) {
    _callback = callback;
  }
}
