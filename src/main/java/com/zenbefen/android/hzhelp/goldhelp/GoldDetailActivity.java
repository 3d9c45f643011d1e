/*
 * Shows one gold helper's detail page (name, brief and avatar) for the id passed as the "sort_id"
 * extra, and lets the user start a help request addressed to that helper. onCreate reads the id,
 * and initView binds the views and starts getDataFromDB. getDataFromDB draws any cached response
 * first and then refreshes from the network through getData. getData stores each successful
 * response in the local store, keyed by the request URL, so the next opening finds it as cache.
 * The help button leads to login when no user token is set, and otherwise to SendHelpActivity with
 * the account fields that only the network load fills in.
 */
package com.zenbefen.android.hzhelp.goldhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.needhelp.SendHelpActivity;
import com.zenbefen.android.hzhelp.setting.LoginActivity;
import com.zenbefen.android.hzhelp.util.AsyncHandleData;
import com.zenbefen.android.hzhelp.util.RoundAngleImageViwe;
import com.zenbefen.android.library.basehz.bean.DBDetailBean;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * <p>
 * <strong>title:</strong> 金牌帮办详情
 * </p>
 */
public class GoldDetailActivity extends BaseActivity {

	private Context mContext;

	private TextView nameTv;
	private TextView briefTv;
	private RoundAngleImageViwe headImg;
	private Button forHelpBtn;// 去求助
	/**
	 * Detail id from the "sort_id" extra; it is appended to the request URL, and that URL is also
	 * the cache key.
	 */
	private String id;

	private ScrollView content_layout;
	private LinearLayout request_layout;
	private LinearLayout no_content_layout;
	private TextView backTv;
	private TextView titleTv;

	/**
	 * Set only in getData's success callback, never from cached data, and passed on by the help
	 * button, so they stay null until a network load succeeds.
	 */
	private String account_id, account_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.gold_help_detail);
		// Created before initView, which starts the loads whose callbacks draw the avatar with
		// this fetcher.
		mImageFetcher = FinalBitmap.getImageFetcher(GoldDetailActivity.this,
				R.drawable.icon_default_avatar);
		id = getIntent().getStringExtra("sort_id");
		initView();
		setListener();
	}

	private void initView() {
		nameTv = (TextView) findViewById(R.id.gold_help_detail_name_tv);
		briefTv = (TextView) findViewById(R.id.gold_help_detail_brief_tv);
		headImg = (RoundAngleImageViwe) findViewById(R.id.gold_help_detail_head_img);
		forHelpBtn = (Button) findViewById(R.id.gold_help_detail_help_btn);
		content_layout = (ScrollView) findViewById(R.id.content_layout);
		request_layout = (LinearLayout) findViewById(R.id.request_load_layout);
		no_content_layout = (LinearLayout) findViewById(R.id.no_data_layout);
		backTv = (TextView) findViewById(R.id.header_first_left);
		titleTv = (TextView) findViewById(R.id.header_first_center);

		// ==title
		backTv.setBackgroundResource(R.drawable.back_btn_bg_selector);
		titleTv.setText("金牌帮办");
		getDataFromDB();
	}

	/**
	 * 先显示缓存数据，再从网络刷新
	 */
	private void getDataFromDB() {
		// getData builds the same URL string, so the cache lookup here and the save there use one
		// key.
		String url = Util.getUrl("seekhelp_account_detail.php?id="
				+ id, null);
		DBDetailBean dBDetailBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		// With no cached entry, the loading view is shown when online and the empty view when
		// offline; offline, no request is made at all.
		if (dBDetailBean == null) {
			if (Util.isConnected(GoldDetailActivity.this)) {

				request_layout.setVisibility(View.VISIBLE);
				content_layout.setVisibility(View.GONE);
				no_content_layout.setVisibility(View.GONE);
				getData();
			} else {
				request_layout.setVisibility(View.GONE);
				content_layout.setVisibility(View.GONE);
				no_content_layout.setVisibility(View.VISIBLE);
			}
		} else {
			// Cached JSON is parsed through AsyncHandleData and only its first item is shown. Its
			// avatar URL is used as stored, while getData requests a 60 by 60 image.
			AsyncHandleData handlerData = new AsyncHandleData();
			handlerData
					.setOnCompleteListener(new AsyncHandleData.CompleteCallback() {

						@Override
						public void onComplete(ArrayList<Serializable> data_list) {
							request_layout.setVisibility(View.GONE);
							content_layout.setVisibility(View.VISIBLE);
							no_content_layout.setVisibility(View.GONE);
							DataBean dataBean = (DataBean) data_list.get(0);
							nameTv.setText(dataBean.getName());
							briefTv.setText(dataBean.getBrief());
							mImageFetcher.loadImage(dataBean.getAvatar(),
									headImg);
							// The network refresh starts only after the cached entry is drawn, so
							// a fresh response overwrites the cached view.
							getData();
						}
					});
			handlerData.handleData(dBDetailBean.getData());
		}
	}

	private void getData() {
		String url = Util.getUrl("seekhelp_account_detail.php?id="
				+ id, null);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(final String content) {

				// The raw response is stored before it is parsed and replaces the cache entry
				// under this URL.
				Util.save(fdb, DBDetailBean.class, content, url);
				AsyncHandleData handerData = new AsyncHandleData();
				handerData
						.setOnCompleteListener(new AsyncHandleData.CompleteCallback() {

							@Override
							public void onComplete(ArrayList<Serializable> data_list) {
								request_layout.setVisibility(View.GONE);
								content_layout.setVisibility(View.VISIBLE);
								no_content_layout.setVisibility(View.GONE);
								// Only the first parsed item is used; ArrayList.get(0) throws on
								// an empty list.
								DataBean bean = (DataBean) data_list.get(0);
								nameTv.setText(bean.getName());
								briefTv.setText(bean.getBrief());
								account_id = bean.getAccount_id();
								account_name = bean.getName();
								mImageFetcher.loadImage(
										Util.getImageUrlByWidthHeight(
												bean.getAvatar(), 60, 60),
										headImg);
							}
						});
				handerData.handleData(content);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				request_layout.setVisibility(View.GONE);
				// A cached detail already shown stays.
				if (content_layout.getVisibility() != View.VISIBLE) {
					no_content_layout.setVisibility(View.VISIBLE);
				}
				// Connectivity is checked again after the failure, so the toast can tell a failed
				// request apart from a missing connection.
				if (Util.isConnected(mContext)) {
					showToast(getResources().getString(R.string.load_fail));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}

			}
		});
	}

	private void setListener() {
		forHelpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty SETTING_USER_TOKEN means not logged in: the login screen slides in from
				// the bottom and this page stays open underneath.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
					((Activity) mContext).overridePendingTransition(
							R.anim.slide_in_bottom, R.anim.slide_null);
				} else {
					// When logged in, the request screen opens with "from" set to "goldHelp", and
					// this page is finished so going back skips it.
					Intent intent = new Intent(mContext,
							SendHelpActivity.class);
					intent.putExtra("from", "goldHelp");
					intent.putExtra("account_id", account_id);
					intent.putExtra("account_name", account_name);
					startActivity(intent);
					finish();
				}
			}
		});
		backTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}
}
