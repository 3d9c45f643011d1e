/*
 * Shows four tabbed lists of help posts (own requests, co-signed, followed, own answers), one
 * ViewPager page per tab, kept in step with a RadioGroup of tab buttons. The tab index 0–3 is the
 * key in every per-page map of list, loading, failure and empty-text views, and requestId holds
 * the tab now shown. Selecting a tab calls loadDataFromDB, which renders any cached response for
 * that tab's URL and then always calls loadDataFromNet. A successful fetch is cached under its URL
 * and rendered by setListViewAdapter. url_idMap maps each request URL back to its tab so that
 * callbacks update the right page, and loadMore appends further rows using the adapter's row count
 * as the offset.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.newhelp.NewHelpAdapter;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.BaseFragment;
import com.zenbefen.android.library.basehz.bean.DBListBean;
import com.zenbefen.android.library.basehz.util.Util;
import com.zenbefen.android.widget.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 我要求助,联名,我的关注 module
 */
public class NeedHelpFragment extends BaseFragment implements XListView.IXListViewListener {
	private LinearLayout no_data_layout;// 无数据显示
	private LayoutInflater inflater;
	private View view;
	private ViewPager viewPager;// 容器
	private XListView mListView;
	/**
	 * The position of each name is its tab id, the key used in every map below and the id given to
	 * its RadioButton.
	 */
	private String[] names = { "我的求助", "我的联名", "我的关注", "我的回答" };
	private RadioGroup radioGroup;
	private ArrayList<View> views = new ArrayList<View>();
	private LinearLayout requestLayout;
	/**
	 * Tab now shown, set by a radio check or a page change; it chooses the URL in loadDataFromDB
	 * and loadMore, and the adapter that onActivityResult updates.
	 */
	private int requestId = 0;

	/**
	 * Holds an adapter for a tab only after that tab has rendered a non-empty list; loadMore reads
	 * its row count as the offset.
	 */
	private Map<Integer, ListViewBaseAdapter> adaptersMap = new HashMap<Integer, ListViewBaseAdapter>();
	private Map<Integer, XListView> mListViews = new HashMap<Integer, XListView>();

	private Map<Integer, LinearLayout> mRequestLayouts = new HashMap<Integer, LinearLayout>();
	private Map<Integer, LinearLayout> mFailLayouts = new HashMap<Integer, LinearLayout>();
	/**
	 * Lets asynchronous callbacks and setListViewAdapter recover, from a request URL alone, the
	 * tab whose views they must update.
	 */
	private Map<String, Integer> url_idMap = new HashMap<String, Integer>();
	// 无数据
	private Map<Integer, TextView> mTextViews = new HashMap<Integer, TextView>();
	/**
	 * Records whether the cache had data for each tab at its last loadDataFromDB; a failed fetch
	 * shows the failure layout only when this is false, so cached rows stay visible.
	 */
	private Map<Integer, Boolean> hasDBData_map = new HashMap<Integer, Boolean>();

	/**
	 * 为1时，onResume切回第一页
	 * */
	public static int isFromSend = 0;

	public NeedHelpFragment() {
	}

	public NeedHelpFragment(String module_id) {
		super(module_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		this.inflater = inflater;
		view = inflater.inflate(R.layout.need_help, null);
		// New collections on each view creation, so a re-created view does not append four more
		// pages to views or reuse URL entries from the old view.
		url_idMap = new HashMap<String, Integer>();
		hasDBData_map = new HashMap<Integer, Boolean>();
		views = new ArrayList<View>();
		initView();
		initRadioGroup();
		setListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFromSend == 1) {
			// The page listener reloads only on a change of page, so page 0 already current is
			// loaded here.
			if (viewPager.getCurrentItem() == 0) {
				loadDataFromNet(0);
			}
			// Changing to page 0 from another page fires onPageSelected, which reloads that tab
			// itself.
			viewPager.setCurrentItem(0);
		}
		isFromSend = 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result data nothing changes; otherwise the returned comment count is written
		// into the row at the returned position (default 0) of the current tab's adapter.
		if (data != null) {
			int position = data.getIntExtra("position", 0);
			String commentNum = data.getStringExtra("comment");
			adaptersMap.get(requestId).changeData(position, commentNum);
		}
	}

	private void initView() {
		radioGroup = (RadioGroup) view.findViewById(R.id.raido_group);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		requestLayout = (LinearLayout) view.findViewById(R.id.request_load_layout);

	}

	/**
	 * Builds one page from need_help_list and one radio button per name, recording each page's
	 * sub-views under its index. Only page 0 gets this fragment as its list listener here; other
	 * pages get one when onPageSelected runs. It ends by loading tab 0 from the cache, then from
	 * the network.
	 */
	private void initRadioGroup() {
		mListViews = new HashMap<Integer, XListView>();
		mRequestLayouts = new HashMap<Integer, LinearLayout>();
		mFailLayouts = new HashMap<Integer, LinearLayout>();
		mTextViews = new HashMap<Integer, TextView>();
		// Drops buttons from an earlier build, so ids 0–3 each appear once.
		if (radioGroup.getChildCount() > 0) {
			radioGroup.removeAllViews();
		}

		for (int i = 0; i < names.length; i++) {

			View view = inflater.inflate(R.layout.need_help_list, null);
			XListView xListView = (XListView) view.findViewById(R.id.xlistview);
			LinearLayout requestLayout = (LinearLayout) view.findViewById(R.id.request_load_layout);
			LinearLayout noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
			TextView textView = (TextView) view.findViewById(R.id.textview);
			// The empty-text view stays hidden until setListViewAdapter finds no rows.
			textView.setVisibility(View.GONE);
			if (i == 0) {
				mListView = xListView;
				mListView.setXListViewListener(this);
			}
			mListViews.put(i, xListView);
			mRequestLayouts.put(i, requestLayout);
			mFailLayouts.put(i, noDataLayout);
			mTextViews.put(i, textView);
			views.add(view);
			RadioButton radioButton = createRadioButton(names[i], i);
			radioGroup.addView(radioButton);
		}
		viewPager.setAdapter(new HZHelpPagerAdapter());
		requestId = 0;
		loadDataFromDB();
	}

	/**
	 * 从网络获取数据
	 * 
	 * @param id
	 */
	private void loadDataFromNet(final int id) {
		String url = "";
		switch (id) {
		case 0:
			// Without both a token and a user id, tab 0 sends the literal access_token=null;
			// onSuccess matches exactly that URL and shows the empty prompt instead of reading the
			// response.
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) && !TextUtils.isEmpty(Variable.SETTING_USER_ID)) {
				url = Util.getUrl("seekhelp.php?member_id=" + Variable.SETTING_USER_ID + "&access_token=" + Variable.SETTING_USER_TOKEN, null);
			} else {
				url = Util.getUrl("seekhelp.php?member_id=" + Variable.SETTING_USER_ID + "&access_token=null", null);
			}
			break;
		case 1:
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				url = Util.getUrl("seekhelp.php?joint=1&access_token=" + Variable.SETTING_USER_TOKEN, null);
			} else {
				url = Util.getUrl("seekhelp.php?joint=1", null);
			}
			break;
		case 2:
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				url = Util.getUrl("seekhelp.php?attention=1&access_token=" + Variable.SETTING_USER_TOKEN, null);
			} else {
				url = Util.getUrl("seekhelp.php?attention=1", null);
			}
			break;
		case 3:
			url = Util.getUrl("seekhelp_selfcomment.php?access_token=" + Variable.SETTING_USER_TOKEN, null);
			break;
		}
		url_idMap.put(url, id);
		final LinearLayout requestLayout = mRequestLayouts.get(id);
		final LinearLayout noDataLayout = mFailLayouts.get(id);
		final XListView listview = mListViews.get(id);
		final TextView textView = mTextViews.get(id);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result, String url) {
				delayStopRefreshAndLoadMore(listview);
				String loggedOutUrl = Util.getUrl("seekhelp.php?member_id=" + Variable.SETTING_USER_ID + "&access_token=null", null);
				// For the logged-out tab 0 URL the response is neither parsed nor cached; only the
				// prompt to ask for help is shown.
				if (url_idMap.get(url) == 0 && url.equals(loggedOutUrl)) {
					setListViewAdapter(url, "", System.currentTimeMillis() + "");
				} else {
					try {
						// A body that mentions ErrorCode or ErrorText is read as an error object:
						// ErrorCode first, falling back to ErrorText when it is empty or the
						// string "null". An error containing NO_ACCESS_TOKEN shows the empty
						// prompt, any other error is shown as a toast, and neither is cached.
						if (result.contains("ErrorCode") || result.contains("ErrorText")) {
							JSONObject obj = new JSONObject(result);
							String error = obj.optString("ErrorCode");
							if (TextUtils.isEmpty(error) || error.equals("null")) {
								error = obj.optString("ErrorText");
							}
							if (!TextUtils.isEmpty(error) && error.contains("NO_ACCESS_TOKEN")) {
								setListViewAdapter(url, "", System.currentTimeMillis() + "");
								return;
							} else {
								showToast(error);
								return;
							}
						}
					} catch (Exception e) {
					}
					// The request URL is the cache key, the same key loadDataFromDB looks up, and
					// the refresh time shown is the time of this response.
					Util.save(fdb, DBListBean.class, result, url);
					setListViewAdapter(url, result, System.currentTimeMillis() + "");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, final String url) {

				delayStopRefreshAndLoadMore(listview);
				// The toast tells a server failure apart from having no connection.
				if (Util.isConnected(mContext)) {
					showToast(mContext.getResources().getString(R.string.load_fail));
				} else {
					showToast(mContext.getResources().getString(R.string.no_connection));
				}
				// Reads the flag of the tab this request was sent for, even if the user switched
				// tabs meanwhile.
				if (!hasDBData_map.get(id)) {
					textView.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
					requestLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
					// Retrying on tap shows the loading layout and reloads the tab found from the
					// failed URL.
					noDataLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							textView.setVisibility(View.GONE);
							listview.setVisibility(View.GONE);
							requestLayout.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							loadDataFromNet(url_idMap.get(url));

						}
					});
				}
			}

		});
	}

	/**
	 * 先从数据库加载数据
	 */
	private void loadDataFromDB() {
		String url = "";
		switch (requestId) {
		case 0:
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) && !TextUtils.isEmpty(Variable.SETTING_USER_ID)) {
				url = Util.getUrl("seekhelp.php?member_id=" + Variable.SETTING_USER_ID + "&access_token=" + Variable.SETTING_USER_TOKEN, null);
			}
			break;
		case 1:
			url = Util.getUrl("seekhelp.php?joint=1&access_token=" + Variable.SETTING_USER_TOKEN, null);
			break;
		case 2:
			url = Util.getUrl("seekhelp.php?attention=1&access_token=" + Variable.SETTING_USER_TOKEN, null);
			break;
		case 3:
			url = Util.getUrl("seekhelp_selfcomment.php?access_token=" + Variable.SETTING_USER_TOKEN, null);
			break;
		}
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		url_idMap.put(url, requestId);
		if (bean != null) {
			setListViewAdapter(url, bean.getData(), bean.getSave_time());
			hasDBData_map.put(requestId, true);
		} else {
			hasDBData_map.put(requestId, false);
		}
		loadDataFromNet(requestId);
	}

	/**
	 * The URL must already be in url_idMap. Each call builds a new adapter, so a refresh drops
	 * rows that loadMore had appended. Tab 0 uses NeedHelpAdapter and the other tabs use
	 * NewHelpAdapter.
	 */
	private void setListViewAdapter(String url, String data, String time) {
		int id = url_idMap.get(url);
		LinearLayout requestLayout = mRequestLayouts.get(id);
		LinearLayout noDataLayout = mFailLayouts.get(id);
		requestLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		XListView listview = mListViews.get(id);
		TextView textView = mTextViews.get(id);
		// Empty data and a parsed list with no rows both show the tab's empty text: 0 prompts to
		// ask for help, 1 says no co-signs, 2 says no follows, and any other tab says no content.
		if (TextUtils.isEmpty(data)) {
			textView.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			if (id == 0) {
				textView.setText("快去求助吧");
			} else if (id == 1) {
				textView.setText("尚无联名");
			} else if (id == 2) {
				textView.setText("尚无关注");
			} else {
				textView.setText("尚无内容");
			}

		} else {
			try {

				// If parsing throws, the stack trace is logged and the tab keeps its previous list
				// or text, with only the loading and failure layouts hidden.
				ArrayList<Serializable> data_list = JsonUtil.getDataJsonArrayList(data);
				if (data_list != null && data_list.size() > 0) {
					textView.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					listview.setRefreshTime(time);
					delayStopRefreshAndLoadMore(listview);
					ListViewBaseAdapter adapter;
					if (id == 0) {
						adapter = new NeedHelpAdapter(data_list, mContext, id);
					} else {
						adapter = new NewHelpAdapter(this, data_list, mContext, mImageFetcher, id);
					}
					adaptersMap.put(id, adapter);
					listview.setAdapter(adapter);

					// Fewer than 10 rows means there is no further page, so pull-to-load is turned
					// off; a full page turns it back on.
					listview.setPullLoadEnable(data_list.size() >= 10);
				} else {
					textView.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					if (id == 0) {
						textView.setText("快去求助吧");
					} else if (id == 1) {
						textView.setText("尚无联名");
					} else if (id == 2) {
						textView.setText("尚无关注");
					} else {
						textView.setText("尚无内容");
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The button id equals the tab index, so onCheckedChanged's checkId can be used directly as
	 * the page index.
	 */
	private RadioButton createRadioButton(String text, int i) {
		RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.radio_group, null);
		if (i == 0) {
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}
		radioButton.setText(text);
		radioButton.setId(i);
		// Each button takes a quarter of the screen width and the full height. This fits exactly
		// the four names.
		radioButton.setLayoutParams(new LinearLayout.LayoutParams(Variable.WIDTH / 4, LinearLayout.LayoutParams.MATCH_PARENT));
		return radioButton;
	}

	private void setListener() {
		// A radio check and a page selection each set requestId, load that tab, and move the other
		// widget to match.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				requestId = checkId;
				loadDataFromDB();
				viewPager.setCurrentItem(requestId);
			}
		});

		no_data_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_layout.setVisibility(View.GONE);
				requestLayout.setVisibility(View.VISIBLE);
				loadDataFromNet(requestId);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				requestId = page;
				mListView = mListViews.get(page);
				// Each selection replaces the list listener with one that reads requestId when it
				// fires; its refresh always goes to the network, unlike this fragment's own
				// onRefresh, which falls back to the cache when offline.
				mListView.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						loadDataFromNet(requestId);
					}

					@Override
					public void onLoadMore() {
						loadMore();
					}
				});
				loadDataFromDB();
				((RadioButton) radioGroup.getChildAt(page)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	private void stopRefreshAndLoadMore(XListView listview) {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	/**
	 * The stop runs 200 ms later through a Handler made on the calling thread, rather than at
	 * once.
	 */
	private void delayStopRefreshAndLoadMore(final XListView listview) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopRefreshAndLoadMore(listview);
			};
		}.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Asks for the next page with an offset equal to the rows already shown, for example offset=10
	 * after one full page. The current tab must already have an adapter. Appended rows are not
	 * written to the cache.
	 */
	private void loadMore() {
		String url = "";
		switch (requestId) {
		case 0:
			url = Util.getUrl("seekhelp.php?access_token=" + Variable.SETTING_USER_TOKEN + "&member_id=" + Variable.SETTING_USER_ID + "&offset="
					+ adaptersMap.get(requestId).getCount(), null);
			break;

		case 1:
			url = Util.getUrl("seekhelp.php?joint=1&access_token=" + Variable.SETTING_USER_TOKEN + "&offset="
					+ adaptersMap.get(requestId).getCount(), null);
			break;
		case 2:
			url = Util.getUrl("seekhelp.php?attention=1&access_token=" + Variable.SETTING_USER_TOKEN + "&offset="
					+ adaptersMap.get(requestId).getCount(), null);
			break;
		case 3:
			url = Util.getUrl("seekhelp_selfcomment.php?access_token=" + Variable.SETTING_USER_TOKEN + "&offset="
					+ adaptersMap.get(requestId).getCount(), null);
			break;
		}
		url_idMap.put(url, requestId);
		final XListView listview = mListViews.get(requestId);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result, String url) {
				delayStopRefreshAndLoadMore(listview);

				// A body that can't be parsed appends nothing and turns pull-to-load off.
				ArrayList<Serializable> data_list = new ArrayList<Serializable>();
				try {
					data_list = JsonUtil.getDataJsonArrayList(result);
				} catch (Exception e) {
				}
				// The adapter is found through the response URL's tab, so rows go to the tab the
				// request was made for.
				ListViewBaseAdapter adapter = adaptersMap.get(url_idMap.get(url));
				if (data_list != null) {
					adapter.addItems(data_list);
				}
				// Only a full page of 10 or more rows keeps pull-to-load on; for example, 7 new
				// rows turn it off.
				if (data_list != null && data_list.size() >= 10) {
					listview.setPullLoadEnable(true);
				} else {
					listview.setPullLoadEnable(false);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				delayStopRefreshAndLoadMore(listview);
				if (Util.isConnected(mContext)) {
					showToast(mContext.getResources().getString(R.string.load_fail));
				} else {
					showToast(mContext.getResources().getString(R.string.no_connection));
				}
			}

		});
	}

	@Override
	public void onRefresh() {
		if (Util.isConnected(mContext)) {
			loadDataFromNet(requestId);
		} else {
			loadDataFromDB();
		}
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	/**
	 * Pages are the views built once in initRadioGroup. A page is added only when it has no
	 * parent, so it is never attached twice, and a destroyed page stays in views for reuse.
	 */
	class HZHelpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			if (v.getParent() == null)
				container.addView(v, 0);
			return v;
		}

	}
}
