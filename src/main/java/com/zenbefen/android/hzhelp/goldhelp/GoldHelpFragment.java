/*
 * Lists the gold helpers in a pull-to-refresh XListView from the "seekhelp_account.php" endpoint,
 * with a locally cached copy as fallback. getDataFromDB reads the cached list and its save time
 * without showing them, then calls getDataFromNet for the first page. On success the response is
 * cached and a new adapter is set; on failure whatever list holds is shown. Loading more requests
 * an offset equal to the rows shown and appends the result to the same list, and tapping the empty
 * view retries the network load directly.
 */
package com.zenbefen.android.hzhelp.goldhelp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.BaseFragment;
import com.zenbefen.android.library.basehz.bean.DBListBean;
import com.zenbefen.android.library.basehz.util.Util;
import com.zenbefen.android.widget.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * <p><strong>title:</strong> 金牌帮办</p>
 */

public class GoldHelpFragment extends BaseFragment implements XListView.IXListViewListener {
	private View view;
	private Context mContext;

	private BaseAdapter adapter;
	
	private ArrayList<Serializable> list = new ArrayList<Serializable>();
	/**
	 * Holds the cache entry's getSave_time value, which is shown as the refresh time only when the
	 * network load fails and the held list is displayed.
	 */
	private String dbSaveTime = "";
	
	private XListView listView;
    private LinearLayout request_layout;
    private LinearLayout no_data_layout;

	public GoldHelpFragment() {
		super();
	}

	public GoldHelpFragment(String module_id) {
		super(module_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mContext = getActivity();
		view = inflater.inflate(R.layout.gold_help, null);
		initView();
		mImageFetcher = FinalBitmap.getImageFetcher(
				getActivity(), R.drawable.icon_default_avatar);
		getDataFromDB();
		return view;
	}
	
	private void initView(){
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setXListViewListener(this);
		request_layout = (LinearLayout) view.findViewById(R.id.request_load_layout);
        no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
        no_data_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				no_data_layout.setVisibility(View.GONE);
                request_layout.setVisibility(View.VISIBLE);
                getDataFromNet();
			}
		});
	}

	/**
	 * 读取缓存列表，然后从网络刷新
	 */
	private void getDataFromDB() {
		String url = Util.getUrl("seekhelp_account.php", null);
		DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (dbListBean != null) {
			try {
				// A parse error in the cached data is only printed and leaves list unchanged; the
				// network load still runs.
				list = JsonUtil.getDataJsonArrayList(dbListBean.getData());
				dbSaveTime = dbListBean.getSave_time();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getDataFromNet();
	}

	private void getDataFromNet() {
		final String url = Util.getUrl("seekhelp_account.php",
				null);
		// The request is posted as a message to a Handler made on the calling thread, so fh.get
		// runs on a later turn of that thread's message loop.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				fh.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String content) {
						// An empty body counts as no data: list is left alone, refreshing stops at
						// once and the empty view is shown.
						if (!TextUtils.isEmpty(content)) {
							 request_layout.setVisibility(View.GONE);
		                        no_data_layout.setVisibility(View.GONE);
							delayStopRefreshAndLoadMore();
							// The response is cached before parsing, so a body that fails to parse
							// is still stored.
							Util.save(fdb, DBListBean.class, content, url);
							try {
								list = JsonUtil.getDataJsonArrayList(content);
								// The refresh time is the current epoch milliseconds as a string;
								// the failure path uses dbSaveTime instead.
								listView.setRefreshTime(System
										.currentTimeMillis() + "");
								adapter = new GoldHelpAdapter(list,
										mContext,mImageFetcher);
				                listView.setAdapter(adapter);
				                // A first page of fewer than 10 items means there is nothing more,
				                // so load-more is turned off; a full page turns it on.
				                listView.setPullLoadEnable(list.size() >= 10);
							} catch (Exception e) {
								e.printStackTrace();
								showToast(mContext.getResources().getString(R.string.load_fail));
							}
						}else {
			                 stopRefreshAndLoadMore();
			                 no_data_layout.setVisibility(View.VISIBLE);
			                 request_layout.setVisibility(View.GONE);
			             }
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						stopRefreshAndLoadMore();
						if (Util.isConnected(mContext)) {
							showToast(mContext.getResources().getString(
									R.string.load_fail));
						} else {
							showToast(mContext.getResources().getString(
									R.string.no_connection));
						}

						// On failure, list holds the cached copy or an earlier load and is shown
						// with the cache save time; with nothing in it, the empty view appears.
						if (list != null&&list.size()>0) {
                            no_data_layout.setVisibility(View.GONE);
                            request_layout.setVisibility(View.GONE);
							adapter = new GoldHelpAdapter(list,
									mContext,mImageFetcher);
	                        listView.setAdapter(adapter);
	                        listView.setRefreshTime(dbSaveTime);
	                    } else {
	                        no_data_layout.setVisibility(View.VISIBLE);
	                        request_layout.setVisibility(View.GONE);
	                    }
					}
				});
			};
		}.sendEmptyMessage(0);
	}

	/**
	 * Success and load-more paths stop through this 200 ms delay, while the failure and empty-body
	 * paths of getDataFromNet stop at once.
	 */
	private void delayStopRefreshAndLoadMore() {
        // 延迟0.2秒停止刷新和加载更多
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                stopRefreshAndLoadMore();
            };
        }.sendEmptyMessageDelayed(0, 200);
    }

    private void stopRefreshAndLoadMore() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }
    
	@Override
	public void onRefresh() {
		// A refresh goes back through the cache read, so when a cache entry exists, list is reset
		// to it before the new first page arrives.
		getDataFromDB();
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}
	
	private void loadMore() {
        if (!Util.isConnected(mContext)) {
            delayStopRefreshAndLoadMore();
            showToast(mContext.getResources().getString(R.string.no_connection));
            return;
        }
        // The offset is the number of rows shown: with 10 items loaded, the request asks for
        // offset=10. This needs an adapter already set by an earlier load.
        final String url = Util.getUrl("seekhelp_account.php?offset=" + adapter.getCount(), null);
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String content) {
                delayStopRefreshAndLoadMore();
                try {
                    ArrayList<Serializable> moreList = JsonUtil.getDataJsonArrayList(content);
                    // New items are appended to list and shown through notifyDataSetChanged,
                    // because the adapter holds this same list. Load-more stays on only for a full
                    // page of 10 or more; for example, 7 items turn it off.
                    list.addAll(moreList);
                    adapter.notifyDataSetChanged();
                    if (moreList.size() >= 10) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    // A parse failure here is only printed, with no toast, and the load-more
                    // setting stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                delayStopRefreshAndLoadMore();
                if (Util.isConnected(mContext)) {
                    showToast(mContext.getResources().getString(R.string.load_fail));
                } else {
                    showToast(mContext.getResources().getString(R.string.no_connection));
                }
            }
        });
    }
}
