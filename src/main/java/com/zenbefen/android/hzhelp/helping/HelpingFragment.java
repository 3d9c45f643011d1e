/*
 * Fills a pull-to-refresh list with help requests from one fixed endpoint. At creation it reads
 * the cached response stored under that request URL, then always fetches from the network. A
 * successful fetch saves the raw response, replaces the list and builds a fresh adapter. A failed
 * fetch shows the cached list if there is one, otherwise a tap-to-retry panel. Pull to refresh
 * repeats the fetch. Load more asks for the next page using the current row count as the offset.
 * fdb, fh, mImageFetcher and showToast are inherited from BaseFragment.
 */
package com.zenbefen.android.hzhelp.helping;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.needhelp.ListViewBaseAdapter;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.BaseFragment;
import com.zenbefen.android.library.basehz.bean.DBListBean;
import com.zenbefen.android.library.basehz.util.Util;
import com.zenbefen.android.widget.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class HelpingFragment extends BaseFragment implements XListView.IXListViewListener {
    private View view;
    private Context mContext;
    private XListView help_ListView;
    private LinearLayout no_data_layout;
    private LinearLayout request_Layout;
    /**
     * Starts empty and is replaced, not appended to, on each cache read or successful fetch.
     */
    private ArrayList<Serializable> list = new ArrayList<Serializable>();
    private ListViewBaseAdapter adapter;
    /**
     * Save time of the cached response, shown as the refresh time when only cached data can be
     * shown.
     */
    private String save_time = "";

    public HelpingFragment() {}

    public HelpingFragment(String module_id) {
        super(module_id);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        view = inflater.inflate(R.layout.helping, null);
        // The views must be bound first, because the data path below ends in a network call whose
        // callbacks touch them.
        initView();
        getDataFromDB();
        return view;
    }

    private void initView() {
        help_ListView = (XListView) view.findViewById(R.id.help_listView);
        help_ListView.setXListViewListener(this);
        no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
        request_Layout = (LinearLayout) view.findViewById(R.id.request_load_layout);
        // Tapping the empty-state panel hides it, shows the loading panel and retries the fetch.
        no_data_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                no_data_layout.setVisibility(View.GONE);
                request_Layout.setVisibility(View.VISIBLE);
                getDataFromNet();
            }
        });
    }

    private void getDataFromDB() {
        String url = Util.getUrl("seekhelp.php?is_push=1&status=1", null);
        // The cache is keyed by the same URL as the network request, so cache and response match
        // one to one.
        DBListBean dbBean = (DBListBean) Util.find(fdb, DBListBean.class, url);

        if (dbBean != null) {
            try {
                // Cached rows are only kept in memory here; they reach the screen only if the
                // following network fetch fails.
                list = JsonUtil.getDataJsonArrayList(dbBean.getData());
                save_time = dbBean.getSave_time();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getDataFromNet();

    }

    private void getDataFromNet() {
        String url = Util.getUrl("seekhelp.php?is_push=1&status=1", null);
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {

                // An empty response body counts as no data, not as an error.
                if (!TextUtils.isEmpty(t)) {
                    request_Layout.setVisibility(View.GONE);
                    no_data_layout.setVisibility(View.GONE);
                    try {
                        // The raw response is saved before parsing, so a body that later fails to
                        // parse is still cached.
                        Util.save(fdb, DBListBean.class, t, url);
                        list = JsonUtil.getDataJsonArrayList(t);
                        delayStopRefreshAndLoadMore();
                        help_ListView.setRefreshTime(System
                                .currentTimeMillis() + "");
                        // A new adapter on each refresh drops any rows added by load more and
                        // shows only the first page.
                        adapter = new HelpingAdapter(list,
                                mContext, mImageFetcher);
                        help_ListView.setAdapter(adapter);
                        // The page size is taken as 10; fewer means there is nothing more to load.
                        help_ListView.setPullLoadEnable(list.size() >= 10);

                    } catch (Exception e) {
                        e.printStackTrace();
                        stopRefreshAndLoadMore();
                        showToast(mContext.getResources().getString(R.string.load_fail));
                    }
                } else {
                    stopRefreshAndLoadMore();
                    no_data_layout.setVisibility(View.VISIBLE);
                    request_Layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                stopRefreshAndLoadMore();
                if (Util.isConnected(mContext)) {
                    showToast(mContext.getResources().getString(R.string.load_fail));
                } else {
                    showToast(mContext.getResources().getString(R.string.no_connection));
                }
                // Fallback to whatever is in memory, the cached rows or an earlier successful
                // load, with its saved time.
                if (list != null && list.size() > 0) {
                    no_data_layout.setVisibility(View.GONE);
                    request_Layout.setVisibility(View.GONE);
                    adapter = new HelpingAdapter(list, mContext, mImageFetcher);
                    help_ListView.setAdapter(adapter);
                    help_ListView.setRefreshTime(save_time);

                } else {
                    no_data_layout.setVisibility(View.VISIBLE);
                    request_Layout.setVisibility(View.GONE);
                }

            }


        });
    }

    private void getMoreDataFromNet() {
        if (!Util.isConnected(mContext)) {
            stopRefreshAndLoadMore();
            showToast(getResources().getString(R.string.no_connection));
        } else {
            // The offset is the number of rows shown so far, e.g. 20 loaded rows request
            // offset=20; this needs an adapter from an earlier load.
            final String url = Util.getUrl("seekhelp.php?is_push=1&status=1" + "&offset=" + adapter.getCount(), null);

            // The request starts from a message handled on the current thread's looper, so it runs
            // on a later turn of the message loop.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    fh.get(url, new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            try {
                                ArrayList<Serializable> moreList = JsonUtil.getDataJsonArrayList(t);
                                delayStopRefreshAndLoadMore();
                                adapter.addItems(moreList);
                                // A full page of 10 or more leaves load more on; a shorter page
                                // turns it off.
                                if (moreList != null && moreList.size() >= 10) {
                                    help_ListView.setPullLoadEnable(true);
                                } else {
                                    help_ListView.setPullLoadEnable(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            stopRefreshAndLoadMore();
                            if (Util.isConnected(mContext)) {
                                showToast(mContext.getResources().getString(R.string.load_fail));
                            } else {
                                showToast(mContext.getResources().getString(R.string.no_connection));
                            }

                        }
                    });
                }

            }.sendEmptyMessage(0);
        }
    }

    /**
     * Stops the refresh and load-more indicators after 200 ms instead of right away.
     */
    private void delayStopRefreshAndLoadMore() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                stopRefreshAndLoadMore();
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    private void stopRefreshAndLoadMore() {
        help_ListView.stopLoadMore();
        help_ListView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        getDataFromNet();
    }

    @Override
    public void onLoadMore() {
        // Called by XListView when the user scrolls past the last row with load more enabled.
        getMoreDataFromNet();

    }

}
