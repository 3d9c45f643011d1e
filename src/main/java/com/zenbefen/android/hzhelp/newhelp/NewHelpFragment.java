/*
 * Shows the latest open help requests in a pull-to-refresh list. On view creation it reads a
 * cached first page from the local database, then fetches the same URL from the network. A good
 * response is cached under that URL and replaces the list with a new adapter. On failure the
 * cached list is shown, or a tap-to-retry empty view if there is none. Pull-down reloads the first
 * page, pull-up appends the next page, and a result from the detail screen updates one row's
 * comment count by position.
 */
package com.zenbefen.android.hzhelp.newhelp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.needhelp.ListViewBaseAdapter;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.BaseFragment;
import com.zenbefen.android.library.basehz.bean.DBListBean;
import com.zenbefen.android.library.basehz.util.Util;
import com.zenbefen.android.widget.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class NewHelpFragment extends BaseFragment implements XListView.IXListViewListener {

	private View view;// fragment的布局文件

	private XListView new_ListView;// 最新求助列表
	private Context mContext;// 上下文环境
	/**
	 * The adapter is given this very list, so pages appended through addItems land here too, and
	 * onActivityResult positions index into it.
	 */
	private ArrayList<Serializable> list = new ArrayList<Serializable>();
	private ListViewBaseAdapter adapter;
	private LinearLayout no_data_layout;
	private LinearLayout request_Layout;
	/**
	 * Save time of the cached page; it becomes the refresh label when the network request fails,
	 * and stays empty when there is no cache.
	 */
	private String save_time = "";

	public NewHelpFragment() {
		super();
	}

	public NewHelpFragment(String module_id) {
		super(module_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		view = inflater.inflate(R.layout.new_help, null);

		// Views must be found before any load, because the network callbacks change their
		// visibility.
		initView();// 初始化View
		getDataFromDB();

		return view;
	}

	private void initView() {
		new_ListView = (XListView) view.findViewById(R.id.new_listView);
		new_ListView.setXListViewListener(NewHelpFragment.this);
		no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		request_Layout = (LinearLayout) view
				.findViewById(R.id.request_load_layout);
	}

	private void getDataFromDB() {
		String url = Util.getUrl("seekhelp.php?status=1&is_push=0", null);
		// The cache key is the same URL getDataFromNet saves under, so this reads back the last
		// successful first page.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);

		if (bean != null) {
			// The cached list is only held here; it is shown only if the network request below
			// fails. A parse error leaves the list empty.
			try {
				list = JsonUtil.getDataJsonArrayList(bean.getData());
				save_time = bean.getSave_time();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getDataFromNet();
	}

	/**
	 * 从网络获取第一页数据
	 */
	private void getDataFromNet() {
		final String url = Util.getUrl("seekhelp.php?status=1&is_push=0", null);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				if (!TextUtils.isEmpty(t)) {
					// The raw response is saved before it is parsed, so the cache is updated even
					// if parsing then fails.
					Util.save(fdb, DBListBean.class, t, url);
					try {
						request_Layout.setVisibility(View.GONE);
						no_data_layout.setVisibility(View.GONE);
						// The indicators stop 200 ms later instead of at once.
						delayStopRefreshAndLoadMore();
						new_ListView.setRefreshTime(System.currentTimeMillis()
								+ "");
						list = JsonUtil.getDataJsonArrayList(t);
						// Each first-page load builds a new adapter; 5 is passed on to the detail
						// screen as the from extra.
						adapter = new NewHelpAdapter(NewHelpFragment.this,
								list, mContext, mImageFetcher, 5);
						new_ListView.setAdapter(adapter);
						// A page under 10 items means there is no more to load; a full page may
						// have more.
						new_ListView.setPullLoadEnable(list.size() >= 10);
					} catch (Exception e) {
						e.printStackTrace();
						showToast(mContext.getResources().getString(R.string.load_fail));
					}
				} else {
					// An empty response counts as no data: show the empty view and let a tap
					// retry.
					stopRefreshAndLoadMore();
					no_data_layout.setVisibility(View.VISIBLE);
					request_Layout.setVisibility(View.GONE);
					no_data_layout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									no_data_layout.setVisibility(View.GONE);
									request_Layout.setVisibility(View.VISIBLE);
									getDataFromNet();
								}
							});
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				stopRefreshAndLoadMore();
				if (Util.isConnected(mContext)) {
					showToast(mContext.getResources()
							.getString(R.string.load_fail));
				} else {
					showToast(mContext.getResources().getString(
							R.string.no_connection));
				}
				// Fall back to whatever list is held: the cached page, or pages loaded earlier.
				if (null != list && list.size() > 0) {
					adapter = new NewHelpAdapter(NewHelpFragment.this, list,
							mContext, mImageFetcher, 5);
					new_ListView.setAdapter(adapter);
					new_ListView.setRefreshTime(save_time);
					no_data_layout.setVisibility(View.GONE);
					request_Layout.setVisibility(View.GONE);
				} else {
					no_data_layout.setVisibility(View.VISIBLE);
					request_Layout.setVisibility(View.GONE);
					no_data_layout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									no_data_layout.setVisibility(View.GONE);
									request_Layout.setVisibility(View.VISIBLE);
									getDataFromNet();
								}
							});
				}
			}
		});

	}

	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		if (!Util.isConnected(mContext)) {
			stopRefreshAndLoadMore();
			showToast(getResources().getString(R.string.no_connection));
			return;
		}
		// The offset is the number of items already shown, so each page follows the last; adapter
		// is null until a first page has been shown, so then the first page is loaded.
		if (adapter == null) {
			getDataFromNet();
			return;
		}
		final String url = Util.getUrl(
				"seekhelp.php?status=1&is_push=0&offset=" + adapter.getCount(),
				null);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				delayStopRefreshAndLoadMore();
				try {

					ArrayList<Serializable> moreList = JsonUtil.getDataJsonArrayList(t);
					adapter.addItems(moreList);
					// Fewer than 10 new items means the last page was reached, so pull-up loading
					// is turned off.
					if (moreList != null && moreList.size() >= 10) {
						new_ListView.setPullLoadEnable(true);
					} else {
						new_ListView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				stopRefreshAndLoadMore();
				if (Util.isConnected(mContext)) {
					showToast(mContext.getResources()
							.getString(R.string.load_fail));
				} else {
					showToast(mContext.getResources().getString(
							R.string.no_connection));
				}
			}
		});
	}

	/**
	 * The Handler posts to the looper of the thread that calls this, and after 200 ms it stops
	 * both indicators.
	 */
	private void delayStopRefreshAndLoadMore() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopRefreshAndLoadMore();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Both indicators are stopped, whichever one started the request.
	 */
	private void stopRefreshAndLoadMore() {
		new_ListView.stopLoadMore();
		new_ListView.stopRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. A missing position extra falls back to row 0, and the
		// comment text becomes that row's new comment count.
		if (data != null) {
			String comment = data.getStringExtra("comment");
			int position = data.getIntExtra("position", 0);
			DataBean bean = (DataBean) list.get(position);
			bean.setComment_num(comment);
			adapter.notifyDataSetChanged();
			System.out.println("requestCode:" + requestCode + "  data:"
					+ comment);
		}
	}

	/**
	 * Pull-down refresh always reloads the first page from offset zero.
	 */
	@Override
	public void onRefresh() {
		getDataFromNet();
	}

	/**
	 * Pull-up goes through loadMoreData, which first checks for a connection and an existing
	 * adapter.
	 */
	@Override
	public void onLoadMore() {
		loadMoreData();
	}

}
