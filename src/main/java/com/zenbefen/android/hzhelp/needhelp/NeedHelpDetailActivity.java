/*
 * Shows one help request, chosen by the "id" intent extra, as a header above a pull-to-refresh
 * list of comments. The header holds the author, text, pictures and media, the joint, attention
 * and comment counts, the assigned account's reply and a recommended answer. There are three data
 * sets: detail, joint avatars and comments. Each is first read from the local cache under its
 * request URL, then fetched from the network after a 200 ms delayed handler message, and each
 * successful response is written back to the cache. onResume starts the detail and comment loads,
 * and every header redraw chains the joint load. Joint and attention taps send requests through
 * action() and flip local flags, while toggleState decides whether later detail reloads may
 * overwrite those flags.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.common.SmartLinkClickSpan;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.setting.LoginActivity;
import com.zenbefen.android.hzhelp.share.SharePlatsActivity;
import com.zenbefen.android.hzhelp.util.AsyncHandleData;
import com.zenbefen.android.hzhelp.util.CheckUtil;
import com.zenbefen.android.hzhelp.util.InitUtil;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.hzhelp.util.RoundAngleImageViwe;
import com.zenbefen.android.library.basehz.bean.DBDetailBean;
import com.zenbefen.android.library.basehz.util.Util;
import com.zenbefen.android.widget.xlistview.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.bitmap.core.ImageFetcher;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * The XListView listener interface routes pull-down refresh to onRefresh and pull-up load-more on
 * the comment list to onLoadMore.
 */
public class NeedHelpDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Context mContext;
	/**
	 * Inflated once in onCreate and added to the list as its header; every header widget below is
	 * looked up from this view, not from the activity layout.
	 */
	private View headView;
	private RoundAngleImageViwe headImg;
	private TextView nameTv, contentTv, briefTv, jointCountTv, commentCountTv,
			attention_count, timeTv, backBtn, goldContentTv, goldNameTv,
			goldtimeTv, shareTv, recommendContentTv, recommendNameTv,
			recommendtimeTv, titleTv, helpNameTv, helpTv1, helpTv2;
	private RoundAngleImageViwe goldHeadImg, helpHeadImg, recommendHeadImg;
	private ImageView videoImg, voiceImg, goldImg, replyVideo, replyAudio;
	private Button jointBtn, commentBtn, attentionBtn;
	private LinearLayout picImgLayout, jointImgLayout, jointLayout,
			replyPicLayout, request_layout, no_data_layout, need_help_layout;
	private RelativeLayout goldLayout, recommendLayout;
	private XListView xListView;
	private BaseAdapter adapter;
	/**
	 * Parsed detail response; showHeadDataToView reads only element 0. It keeps the cached copy
	 * when a network fetch fails, so the header can still be drawn.
	 */
	private ArrayList<Serializable> headData = new ArrayList<Serializable>();
	/**
	 * Joint avatars, parsed from the cache first and replaced by the network response; redrawn
	 * from this list when the fetch fails.
	 */
	private ArrayList<Serializable> jointData = new ArrayList<Serializable>();
	/**
	 * The same list object the current comment adapter was built with, so loadMoreComment can
	 * append to it and notify the adapter.
	 */
	private ArrayList<Serializable> commentData = new ArrayList<Serializable>();
	/**
	 * dbSaveTime is the cached detail's save time, shown as the list's refresh time when the
	 * comment fetch fails; url is the detail URL last set by loadDataFromNet and read later by its
	 * delayed handler.
	 */
	private String video_url, audio_url, reply_video_url, is_reply,
			is_recommend, dbSaveTime = "", url;
	/**
	 * Replaced in onCreate by the "id" extra; getStringExtra returns null when the extra is
	 * absent.
	 */
	private String id = "1";
	/**
	 * Selects the header title in initView: values 0 to 4 pick fixed titles, and any other value
	 * falls to the default title.
	 */
	private int from;
	/**
	 * Shared label set by action() just before it sends a request; its callbacks read this field
	 * when the response arrives to build the success or failure toast.
	 */
	String fromName = "";
	/**
	 * Request type codes understood by action(), matching the list in its javadoc.
	 */
	private final int JOINT_CREATE = 0, JOINT_DELETE = 1,
			ATTENTION_CREATE = 2, ATTENTION_DELETE = 3, JOINT_CREATE_TEL = 4;
	/**
	 * Current joined and followed state as the buttons show it; a click sends delete when true and
	 * create when false.
	 */
	private boolean is_attention = false, is_joint = false;
	/**
	 * Starts at 1, and only the click handlers change it, to 2 or 3; nothing here sets it back to
	 * 1, so after the first tap server flags no longer drive the buttons for this activity's
	 * lifetime.
	 */
	private int toggleState = 1;
	/**
	 * title and name are copied from the detail; the share button does nothing while either is
	 * empty, so sharing works only once a detail has been shown.
	 */
	private String title = "";
	private String name = "";
	/**
	 * Row position in the caller's list, handed back with the comment count when the user leaves
	 * through the back button.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initView looks up widgets, and headView must be
		// inflated before initView adds it as the list header. No data is loaded here; onResume
		// starts that.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.need_help_detail);
		mContext = NeedHelpDetailActivity.this;

		headView = LayoutInflater.from(mContext).inflate(
				R.layout.need_help_detail_header, null);

		id = getIntent().getStringExtra("id");
		from = getIntent().getIntExtra("from", 0);
		position = getIntent().getIntExtra("position", 0);

		// initView must run first because setListener attaches handlers to the widgets it finds.
		initView();
		setListener();
	}

	/**
	 * Puts the screen into its loading state: the progress layout is visible, and the no-data view
	 * and the list are hidden. The list becomes visible only when the joint request succeeds.
	 */
	private void initView() {
		no_data_layout = (LinearLayout) findViewById(R.id.no_data_layout);
		request_layout = (LinearLayout) findViewById(R.id.request_load_layout);
		request_layout.setVisibility(View.VISIBLE);
		no_data_layout.setVisibility(View.GONE);

		xListView = (XListView) findViewById(R.id.listView);
		xListView.setVisibility(View.GONE);

		titleTv = (TextView) findViewById(R.id.header_first_center);

		// For example, from 3 gives the answers title, while from 7 falls to the default newhelp
		// string.
		switch (from) {
		case 0:
			titleTv.setText("我的求助");
			break;

		case 1:
			titleTv.setText("我的联名");
			break;
		case 2:
			titleTv.setText("我的关注");
			break;
		case 3:
			titleTv.setText("我的回答");
			break;
		case 4:
			titleTv.setText(getResources().getString(R.string.helping));
			break;
		default:
			titleTv.setText(getResources().getString(R.string.newhelp));
			break;
		}
		backBtn = (TextView) findViewById(R.id.header_first_left);
		backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
		shareTv = (TextView) findViewById(R.id.header_first_right);
		shareTv.setBackgroundResource(R.drawable.share_btn_bg_selector);
		shareTv.setVisibility(View.VISIBLE);

		// The header is attached here, before any adapter exists; adapters are only set later in
		// the comment callbacks.
		xListView.setXListViewListener(this);
		xListView.addHeaderView(headView);
		initHeadView();
	}

	/**
	 * Binds every header field; until this runs they are all null, so showHeadDataToView and
	 * setListener depend on it having run.
	 */
	private void initHeadView() {
		headImg = (RoundAngleImageViwe) headView
				.findViewById(R.id.need_detail_head_img);
		nameTv = (TextView) headView.findViewById(R.id.need_detail_name_tv);
		contentTv = (TextView) headView
				.findViewById(R.id.need_detail_content_tv);
		briefTv = (TextView) headView.findViewById(R.id.need_detail_brief_tv);
		picImgLayout = (LinearLayout) headView
				.findViewById(R.id.need_detail_pic_img_layout);
		timeTv = (TextView) headView
				.findViewById(R.id.need_detail_pic_time_tv);
		voiceImg = (ImageView) headView
				.findViewById(R.id.need_detail_voice_img);
		videoImg = (ImageView) headView
				.findViewById(R.id.need_detail_video_img);
		helpHeadImg = (RoundAngleImageViwe) headView
				.findViewById(R.id.need_detail_help_head_img);
		helpNameTv = (TextView) headView
				.findViewById(R.id.need_detail_help_name_tv);
		commentCountTv = (TextView) headView
				.findViewById(R.id.need_help_detail_comment_count_tv);
		jointCountTv = (TextView) headView
				.findViewById(R.id.need_help_detail_joint_count_tv);
		attention_count = (TextView) headView
				.findViewById(R.id.need_help_detail_attention_count_tv);
		goldImg = (ImageView) headView
				.findViewById(R.id.need_help_detail_gold_img);
		commentBtn = (Button) headView
				.findViewById(R.id.need_detail_comment_btn);
		jointBtn = (Button) headView.findViewById(R.id.need_detail_joint_btn);
		attentionBtn = (Button) headView
				.findViewById(R.id.need_detail_attention_btn);
		helpTv1 = (TextView) headView.findViewById(R.id.need_detail_help_tv1);
		helpTv2 = (TextView) headView.findViewById(R.id.need_detail_help_tv2);
		goldLayout = (RelativeLayout) headView
				.findViewById(R.id.need_detail_gold_layout);
		goldContentTv = (TextView) headView
				.findViewById(R.id.need_detail_gold_content_tv);
		goldHeadImg = (RoundAngleImageViwe) headView
				.findViewById(R.id.need_detail_gold_head_img);
		goldNameTv = (TextView) headView
				.findViewById(R.id.need_detail_gold_name_tv);
		goldtimeTv = (TextView) headView
				.findViewById(R.id.need_detail_gold_time_tv);
		replyAudio = (ImageView) headView
				.findViewById(R.id.need_detail_reply_audio_img);
		replyPicLayout = (LinearLayout) headView
				.findViewById(R.id.need_detail_reply_pic_img_layout);
		replyVideo = (ImageView) headView
				.findViewById(R.id.need_detail_reply_voice_img);
		recommendLayout = (RelativeLayout) headView
				.findViewById(R.id.need_detail_recommend_layout);
		recommendContentTv = (TextView) headView
				.findViewById(R.id.need_detail_recommend_content_tv);
		recommendHeadImg = (RoundAngleImageViwe) headView
				.findViewById(R.id.need_detail_recommend_head_img);
		recommendNameTv = (TextView) headView
				.findViewById(R.id.need_detail_recommend_name_tv);
		recommendtimeTv = (TextView) headView
				.findViewById(R.id.need_detail_recommend_time_tv);
		jointImgLayout = (LinearLayout) headView
				.findViewById(R.id.need_detail_joint_img_layout);
		jointLayout = (LinearLayout) headView
				.findViewById(R.id.need_detail_joint_layout);
		need_help_layout = (LinearLayout) headView
				.findViewById(R.id.need_help_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, for instance after returning from CommentActivity, so a newly
		// posted comment and the updated count appear. Each loader reads its cache and then
		// fetches from the network.
		loadDataFromDB();
		loadCommentDataFromDB();
	}

	/**
	 * An empty token counts as logged out: opens LoginActivity sliding in from the bottom and
	 * returns false so the caller skips its action. With a token it returns true and does nothing
	 * else.
	 */
	private boolean isLogin() {
		boolean result = true;
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			mContext.startActivity(new Intent(mContext, LoginActivity.class));
			((Activity) mContext).overridePendingTransition(
					R.anim.slide_in_bottom, R.anim.slide_null);
			result = false;
		}
		return result;
	}

	private void setListener() {
		// 无数据，或者网络加载数据时
		no_data_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry path: back to the loading state, then the detail and comments are fetched
				// again. Joint data follows once the detail is drawn.
				no_data_layout.setVisibility(View.GONE);
				request_layout.setVisibility(View.VISIBLE);
				xListView.setVisibility(View.GONE);

				loadDataFromNet();
				loadCommentDataFromNet();
			}
		});

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands back the header's current comment count text and the row position with
				// RESULT_CANCELED, so the caller receives them even though the result code says
				// canceled.
				Intent mintent = new Intent();
				mintent.putExtra("comment", commentCountTv.getText()
						.toString());
				mintent.putExtra("position", position);
				setResult(RESULT_CANCELED, mintent);
				goBack();

			}
		});

		shareTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Titles longer than 20 characters are cut. For example, a 25-character title
				// becomes its first 20 characters plus "...". The text is prefixed with the
				// author's name, wrapped in 【】, and the share link carries the request id.
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(name)) {
					Intent share = new Intent(NeedHelpDetailActivity.this,
							SharePlatsActivity.class);
					String t = title;
					if (title.length() > 20) {
						t = title.substring(0, 20) + "...";
					}
					String content = name + "求助： " + t;
					share.putExtra("content", "【" + content + "】");
					share.putExtra("content_url",
							"http://share.example/page/share.html?id=" + id);
					startActivityNoAnim(share);
				}
			}
		});

		commentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					Intent intent = new Intent(mContext, CommentActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});
		jointBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline taps only show a toast. When joined, the tap deletes the joint at once.
				// When not joined, the tap opens the phone dialog, and the joint is created only
				// from the dialog's confirm button.
				if (!Util.isConnected(mContext)) {
					showToast(R.string.no_connection);
				} else {
					if (isLogin()) {
						// toggleState is set to something other than 1 once the user toggles joint
						// or attention, so later detail reloads no longer overwrite the button text
						// and flags with the server's is_joint and is_attention values.
						toggleState = 3;
						if (is_joint) {
							action(JOINT_DELETE, "");
							is_joint = false;
							jointBtn.setText("我要联名");
						} else {
							if (alertDialog != null && alertDialog.isShowing()) {
								jointBtn.setClickable(false);
							} else {
								jointBtn.setClickable(true);
							}
							showDialog();
						}
						// Reloads the detail so the counts refresh; the button text and flag set
						// here survive that reload because of toggleState.
						loadDataFromNet();
					}
				}
			}
		});

		attentionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Util.isConnected(mContext)) {
					showToast(R.string.no_connection);
				} else {
					if (isLogin()) {
						// Same as the joint button: toggleState set to 2 keeps the locally toggled
						// attention state from being replaced by the next detail reload.
						toggleState = 2;
						// The flag and text flip before the server answers, and they are not
						// reverted if the request fails.
						if (is_attention) {
							action(ATTENTION_DELETE, "");
							is_attention = false;
							attentionBtn.setText("关注");
						} else {
							action(ATTENTION_CREATE, "");
							is_attention = true;
							attentionBtn.setText("取消关注");
						}
						loadDataFromNet();
					}
				}

			}
		});

		// Both media icons and the reply video open PlayVideoActivity with the URL under the key
		// "video_url". The URLs come from the last showHeadDataToView call and are null before it.
		videoImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PlayVideoActivity.class);
				intent.putExtra("video_url", video_url);
				startActivity(intent);
			}
		});

		voiceImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PlayVideoActivity.class);
				intent.putExtra("video_url", audio_url);
				startActivity(intent);
			}
		});
		replyVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PlayVideoActivity.class);
				intent.putExtra("video_url", reply_video_url);
				startActivity(intent);
			}
		});
	}

	/**
	 * Null or empty input gives false; otherwise the number is accepted when it passes either
	 * CheckUtil's phone check or its landline check.
	 */
	public static boolean isMobileNO(String mobiles) {
		boolean result = false;
		if (!TextUtils.isEmpty(mobiles)) {
			result = CheckUtil.checkPHONE(mobiles)
					|| CheckUtil.checkTEL(mobiles);
		}
		return result;
	}

	/**
	 * The phone dialog most recently created by showDialog; the joint button's handler checks
	 * whether it is still showing.
	 */
	private AlertDialog alertDialog;

	/**
	 * 显示输入电话的框
	 */
	private void showDialog() {
		// The join button stays disabled while the dialog is open; only the two dialog button
		// handlers enable it again.
		jointBtn.setClickable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.input_tel,
				null);
		final EditText et = (EditText) view.findViewById(R.id.input_tel_et);
		builder.setView(view)
				.setTitle("请输入电话号码")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tel = et.getText().toString();
						jointBtn.setClickable(true);
						// An invalid number shows a toast and sends nothing. A valid one sends the
						// joint request with the phone number, marks the request joined and
						// reloads the detail.
						if (isMobileNO(tel)) {
							action(JOINT_CREATE_TEL, tel);
							is_joint = true;
							jointBtn.setText("取消联名");
							loadDataFromNet();
							dialog.dismiss();
						} else {
							showToast("请输入正确的电话号码");
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						jointBtn.setClickable(true);
						dialog.dismiss();
					}
				});
		alertDialog = builder.create();
		// Touching outside must not close the dialog, because that path would skip the button
		// handlers that re-enable the join button.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * The phone number last entered in the dialog.
	 */
	private String tel;

	/**
	 * 联名，取消联名，关注，取消关注的请求接口
	 * 
	 * @param type
	 *            0:联名 1:取消联名 2：关注 3：取消关注 4：带电话联名
	 */
	private void action(int type, String tele) {
		// Offline, this returns after a toast and sends no request.
		if (!Util.isConnected(mContext)) {
			showToast(getResources().getString(R.string.no_connection));
			return;
		}

		String url = "";
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", id);
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		switch (type) {
		case JOINT_CREATE:
			url = Util.getUrl("seekhelp_joint_create.php?", map);
			fromName = "联名";
			break;
		case JOINT_DELETE:
			url = Util.getUrl("seekhelp_joint_delete.php?", map);
			fromName = "取消联名";
			break;
		case ATTENTION_CREATE:
			url = Util.getUrl("seekhelp_attention_create.php?", map);
			fromName = "关注";
			break;
		case ATTENTION_DELETE:
			url = Util.getUrl("seekhelp_attention_delete.php?", map);
			fromName = "取消关注";
			break;
		case JOINT_CREATE_TEL:
			// The phone number goes into the endpoint string passed to Util.getUrl together with
			// the cid and token map.
			url = Util.getUrl("seekhelp_joint_create.php?tel=" + tele, map);
			fromName = "联名";
		}

		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {

				try {
					// Only responses that mention ErrorCode or ErrorText are parsed. ErrorCode is
					// preferred, ErrorText is the fallback, and if both are empty a generic
					// failure toast is shown. Any other body counts as success. JSON errors are
					// swallowed with no toast.
					if (t.contains("ErrorCode") || t.contains("ErrorText")) {
						JSONObject obj = new JSONObject(t);
						String error = JsonUtil.parseJsonBykey(obj,
								"ErrorCode");
						if (TextUtils.isEmpty(error)) {
							error = JsonUtil.parseJsonBykey(obj, "ErrorText");
						}
						if (!TextUtils.isEmpty(error)) {
							showToast(error);
						} else {
							showToast(fromName + "失败");
						}

					} else {
						showToast(fromName + "成功");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showToast(fromName + "失败");

			}
		});

	}

	/**
	 * 联名，取消联名，关注，取消关注的请求接口
	 * 
	 * @param actionName
	 *            操作名称，用于提示
	 */
	private void onAction(String url, final String actionName) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", id);
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		fh.get(Util.getUrl(url, map), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {

				try {
					if (t.contains("ErrorCode") || t.contains("ErrorText")) {
						JSONObject obj = new JSONObject(t);
						String error = JsonUtil.parseJsonBykey(obj,
								"ErrorCode");
						if (TextUtils.isEmpty(error)) {
							error = JsonUtil.parseJsonBykey(obj, "ErrorText");
						}
						if (!TextUtils.isEmpty(error)) {
							showToast(error);
						} else {
							showToast(actionName + "失败");
						}

					} else {
						showToast(actionName + "成功");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				showToast(actionName + "失败");

			}
		});

	}

	private void loadDataFromNet() {

		// Stored in the field so the delayed handler and the cache save use this URL.
		url = detailUrl();

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				fh.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						try {
							// This catch also covers failures inside showHeadDataToView. For
							// example, an empty data list makes get(0) throw, or a non-numeric
							// create time makes parseLong throw, and either case shows the no-data
							// view.
							headData = JsonUtil.getDataJsonArrayList(t);
							Util.save(fdb, DBDetailBean.class, t,
									url);
							showHeadDataToView(headData);

						} catch (Exception e) {
							e.printStackTrace();
							request_layout.setVisibility(View.GONE);
							no_data_layout.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						request_layout.setVisibility(View.GONE);
						if (Util.isConnected(mContext)) {
							showToast(getResources().getString(
									R.string.load_fail));
						} else {
							showToast(getResources().getString(
									R.string.no_connection));
						}
						// Falls back to the cached copy loaded by loadDataFromDB, and that redraw
						// also chains the joint load.
						if (headData != null && headData.size() > 0) {
							no_data_layout.setVisibility(View.GONE);
							showHeadDataToView(headData);
						} else {

							no_data_layout.setVisibility(View.VISIBLE);
						}

					}
				});
			}
		};
		// The Handler is bound to the thread that calls this method; the request starts 200 ms
		// later.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * The detail's request URL, also its cache key, because Util.save stores the response under
	 * the exact request URL. Without a token it carries only the id.
	 */
	private String detailUrl() {
		// With a token, the token is part of the URL and so part of the cache key. A copy cached
		// while logged out is therefore not found after logging in, and the reverse also holds.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			return Util.getUrl("seekhelp_detail.php?id=" + id, null);
		} else {
			return Util.getUrl("seekhelp_detail.php?id=" + id
					+ "&access_token=" + Variable.SETTING_USER_TOKEN, null);
		}
	}

	// 查询数据库中的求助详情
	private void loadDataFromDB() {
		// The cached detail is only parsed here, not drawn. It is shown only if the network fetch
		// below fails.
		String url = detailUrl();
		DBDetailBean dbBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				url);
		if (dbBean != null) {
			try {
				headData = JsonUtil.getDataJsonArrayList(dbBean.getData());
				dbSaveTime = dbBean.getSave_time();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadDataFromNet();
	}

	private void showHeadDataToView(ArrayList<Serializable> data_list) {
		// Callers must pass a non-empty list; only the first item is shown.
		DataBean bean = (DataBean) data_list.get(0);
		if (TextUtils.isEmpty(bean.getMember_avatar())) {
			headImg.setImageResource(R.drawable.icon_default_avatar);
		} else {
			mImageFetcher
					.loadImage(
							Util.getImageUrlByWidthHeight(
									bean.getMember_avatar(), 60, 60), headImg);
		}
		// Counts that are empty or the literal text "null" are shown as "0". The same rule applies
		// to comments and attention below.
		if (TextUtils.isEmpty(bean.getJoint_num())
				|| "null".equals(bean.getJoint_num())) {
			jointCountTv.setText("0");
		} else {
			jointCountTv.setText(bean.getJoint_num());
		}
		if (TextUtils.isEmpty(bean.getComment_num())
				|| "null".equals(bean.getComment_num())) {
			commentCountTv.setText("0");
		} else {
			commentCountTv.setText(bean.getComment_num());
		}

		contentTv.setText(bean.getTitle());
		title = bean.getTitle();
		name = bean.getMember_name();

		if (TextUtils.isEmpty(bean.getContent())
				|| "null".equals(bean.getContent())) {
			briefTv.setVisibility(View.GONE);
		} else {
			briefTv.setVisibility(View.VISIBLE);
			briefTv.setText(bean.getContent());
		}
		if (TextUtils.isEmpty(bean.getAttention_num())
				|| "null".equals(bean.getAttention_num())) {
			attention_count.setText("0");
		} else {
			attention_count.setText(bean.getAttention_num());
		}
		nameTv.setText(bean.getMember_name());
		// create_time is in seconds and becomes milliseconds by appending "000" before parsing.
		// For example, "1400000000" becomes 1400000000000.
		timeTv.setText(com.zenbefen.android.hzhelp.util.Util
				.getRefrshTime(Long.parseLong(bean.getCreate_time() + "000")));
		// Only while toggleState is still 1 (no local toggle yet) are the joint and attention
		// buttons driven by the server flags; after a tap the local state set in the click
		// handlers wins.
		if (toggleState == 1) {
			if ("1".equals(bean.getIs_attention())) {
				attentionBtn.setText("取消关注");
				is_attention = true;
			} else {
				attentionBtn.setText("关注");
				is_attention = false;
			}

			if ("1".equals(bean.getIs_joint())) {
				jointBtn.setText("取消联名");
				is_joint = true;
			} else {
				jointBtn.setText("我要联名");
				is_joint = false;
			}
		}

		// Old thumbnails are removed first so repeated reloads do not pile up duplicates. Each
		// thumbnail is a square of Variable.WIDTH/5 loading an 80x80 image, and a tap opens the
		// full picture URL.
		if (bean.getPics() != null && bean.getPics().size() > 0) {
			picImgLayout.removeAllViews();
			picImgLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < bean.getPics().size(); i++) {
				ImageView image = new ImageView(mContext);
				image.setPadding(10, 0, 10, 0);
				image.setLayoutParams(new LinearLayout.LayoutParams(
						Variable.WIDTH / 5, Variable.WIDTH / 5));

				mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(bean
						.getPics().get(i), 80, 80), image);
				picImgLayout.addView(image);
				// This local url shadows the field and is captured separately for each thumbnail's
				// click handler.
				final String url = bean.getPics().get(i);
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ImageViewerActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				});
			}
		} else {
			picImgLayout.setVisibility(View.GONE);
		}
		// 判断视频、语音是否存在
		if (TextUtils.isEmpty(bean.getVideo())) {
			videoImg.setVisibility(View.GONE);
		} else {
			videoImg.setVisibility(View.VISIBLE);
			mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(
					bean.getVideo(), 100, 100), videoImg);
		}

		if (TextUtils.isEmpty(bean.getAudio_m3u8())) {
			voiceImg.setVisibility(View.GONE);

		} else {
			voiceImg.setVisibility(View.VISIBLE);
			voiceImg.setImageResource(R.drawable.record_view);
		}
		is_reply = bean.getIs_reply();
		is_recommend = bean.getIs_recommend();
		video_url = bean.getM3u8();
		audio_url = bean.getAudio_m3u8();
		reply_video_url = bean.getReply_m3u8();
		// If an account name is present, the helper section appears. When is_reply is "1", it
		// shows a red badge and the full reply block. When it is not, it shows a blue badge and
		// the reply block is hidden. With no account name, a gray badge is shown and both sections
		// are hidden.
		if (!TextUtils.isEmpty(bean.getAccount_name())
				&& !"null".equals(bean.getAccount_name())) {
			goldImg.setVisibility(View.VISIBLE);
			need_help_layout.setVisibility(View.VISIBLE);
			if ("1".equals(is_reply)) {
				goldImg.setImageResource(R.drawable.gold_red);
				helpTv1.setVisibility(View.GONE);
				helpTv2.setText("已回答");
				helpNameTv.setText(bean.getAccount_name());
				if (TextUtils.isEmpty(bean.getAccount_avatar())) {
					helpHeadImg.setImageResource(R.drawable.icon_default_avatar);
				} else {
					mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(
							bean.getAccount_avatar(), 60, 60), helpHeadImg);
				}
				goldLayout.setVisibility(View.VISIBLE);
				// The reply is HTML, so it goes through dealFromClick, which needs a non-null
				// string.
				dealFromClick(goldContentTv, bean.getReply());
				goldNameTv.setText(bean.getAccount_name());
				// reply_time is also in seconds and uses the same "000" conversion; a non-numeric
				// value throws.
				goldtimeTv.setText(Util.convertTime(Long.parseLong(bean
						.getReply_time()
						+ "000")));
				if (TextUtils.isEmpty(bean.getAccount_avatar())) {
					goldHeadImg.setImageResource(R.drawable.icon_default_avatar);
				} else {
					mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(
							bean.getAccount_avatar(), 30, 30), goldHeadImg);
				}

				if (bean.getReply_pics() != null
						&& bean.getReply_pics().size() > 0) {
					replyPicLayout.removeAllViews();
					replyPicLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < bean.getReply_pics().size(); i++) {
						ImageView image = new ImageView(mContext);
						image.setPadding(10, 0, 10, 0);
						image.setLayoutParams(new LinearLayout.LayoutParams(
								Variable.WIDTH / 5, Variable.WIDTH / 5));

						mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(
								bean.getReply_pics().get(i), 80, 80), image);
						replyPicLayout.addView(image);
						final String url = bean.getReply_pics().get(i);
						image.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										ImageViewerActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
							}
						});
					}
				} else {
					replyPicLayout.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(bean.getReply_video())) {
					replyVideo.setVisibility(View.VISIBLE);
					mImageFetcher
							.loadImage(
									Util.getImageUrlByWidthHeight(
											bean.getReply_video(), 100, 100),
									replyVideo);
				} else {
					replyVideo.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(bean.getReply_video_audio())) {
					replyAudio.setVisibility(View.VISIBLE);
					mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(
							bean.getReply_video_audio(), 100, 100), replyAudio);
				} else {
					replyAudio.setVisibility(View.GONE);
				}

			} else {
				goldImg.setImageResource(R.drawable.gold_blue);
				helpTv1.setVisibility(View.VISIBLE);
				helpTv2.setText("求助");
				helpNameTv.setText(bean.getAccount_name());
				if (TextUtils.isEmpty(bean.getAccount_avatar())) {
					helpHeadImg.setImageResource(R.drawable.icon_default_avatar);
				} else {
					mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(
							bean.getAccount_avatar(), 60, 60), helpHeadImg);
				}
				goldLayout.setVisibility(View.GONE);
			}
		} else {
			goldImg.setImageResource(R.drawable.gold_gray);
			need_help_layout.setVisibility(View.GONE);
			goldLayout.setVisibility(View.GONE);
		}

		// The recommended answer block appears only when is_recommend is "1"; its time uses the
		// same seconds-to-milliseconds conversion.
		if ("1".equals(is_recommend)) {
			recommendLayout.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(bean.getRecommend_avatar())) {
				recommendHeadImg
						.setImageResource(R.drawable.icon_default_avatar);
			} else {
				mImageFetcher
						.loadImage(
								Util.getImageUrlByWidthHeight(
										bean.getRecommend_avatar(), 60, 60),
								recommendHeadImg);
			}
			recommendContentTv.setText(bean.getRecommend_answer());
			recommendNameTv.setText(bean.getRecommend_user_name());
			recommendtimeTv.setText(Util.convertTime(Long.parseLong(bean
					.getRecommend_time() + "000")));
		} else {
			recommendLayout.setVisibility(View.GONE);
		}

		// Every header draw, whether it comes from the network or the cached fallback, refreshes
		// the joint avatars.
		loadJointDataFromDB();
	}

	// 数据库 查询联名数据

	private void loadJointDataFromDB() {

		// The key carries no token, so joint data is cached once per request id whatever the login
		// state.
		String url = Util.getUrl("seekhelp_joint.php?cid=" + id,
				null);
		DBDetailBean dbBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				url);
		if (dbBean != null) {
			try {
				jointData = JsonUtil.getDataJsonArrayList(dbBean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadJointDataFromNet();
	}

	private void loadJointDataFromNet() {
		final String url = Util.getUrl("seekhelp_joint.php?cid=" + id,
				null);

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				fh.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The first joint success is what reveals the list and hides the loading
						// and no-data views, even if parsing below then fails.
						request_layout.setVisibility(View.GONE);
						no_data_layout.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
						try {
							jointData = JsonUtil.getDataJsonArrayList(t);
							Util.save(fdb,
									DBDetailBean.class, t, url);
							// An empty result hides the whole joint row rather than showing an
							// empty strip.
							if (jointData != null && jointData.size() > 0) {
								jointLayout.setVisibility(View.VISIBLE);
								showData2Joint(jointData);
							} else {
								jointLayout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// On failure, the joint list parsed from the cache is drawn again.
						if (jointData != null && jointData.size() >= 0) {
							showData2Joint(jointData);
						}
					}
				});
			}
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}

	private void showData2Joint(ArrayList<Serializable> data_list) {
		// The row is rebuilt from scratch on each call, so the previous avatars are cleared first.
		if (jointImgLayout.getChildCount() > 0) {
			jointImgLayout.removeAllViews();
		}
		for (int i = 0; i < data_list.size(); i++) {
			DataBean bean = (DataBean) data_list.get(i);
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					mContext).inflate(R.layout.round_imageview, null);
			ImageView img = (ImageView) layout
					.findViewById(R.id.round_imageview);
			img.setPadding(10, 10, 10, 10);
			if (TextUtils.isEmpty(bean.getAvatar())) {
				img.setImageResource(R.drawable.icon_default_avatar);
			} else {
				// The requested avatar size is 25 scaled by Variable.DESITY and truncated to an
				// int. For example, 1.5 gives 37 and 2.0 gives 50.
				mImageFetcher
						.loadImage(Util.getImageUrlByWidthHeight(
								bean.getAvatar(),
								(int) (25 * Variable.DESITY),
								(int) (25 * Variable.DESITY)), img);
			}
			jointImgLayout.addView(layout);

		}

	}

	// 数据库查询观点数据
	private void loadCommentDataFromDB() {
		// Only comments with is_recommend=0 and status=1 are requested, and this URL is also the
		// cache key read back here.
		String url = Util.getUrl("seekhelp_comment.php?is_recommend=0&status=1&cid=" + id,
				null);
		DBDetailBean dbBean = (DBDetailBean) Util.find(fdb, DBDetailBean.class,
				url);
		if (dbBean != null) {
			try {
				// The cached comments are only used if the network fetch fails.
				commentData = JsonUtil.getDataJsonArrayList(dbBean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		loadCommentDataFromNet();
	}

	// 网络加载观点数据
	private void loadCommentDataFromNet() {
		final String url = Util
				.getUrl("seekhelp_comment.php?is_recommend=0&status=1&cid="
						+ id, null);

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				fh.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The refresh indicators stop 200 ms later, whether parsing succeeds or
						// not.
						delayStopRefreshAndLoadMore();

						try {
							commentData = JsonUtil.getDataJsonArrayList(t);
							// An empty or null result becomes an empty list, so the adapter never
							// holds null.
							if (commentData == null || commentData.size() <= 0) {
								commentData = new ArrayList<Serializable>();
							}
							xListView.setRefreshTime(System.currentTimeMillis()
									+ "");
							// A new adapter replaces the old one on every fetch, so a refresh
							// starts the list over from the first batch.
							adapter = new NeedHelpCommentAdapter(commentData,
									mContext);
							xListView.setAdapter(adapter);
							// A first batch of fewer than 10 comments is taken as the end, and
							// pull-up loading is turned off.
							if (commentData.size() < 10) {
								xListView.setPullLoadEnable(false);
							}

							Util.save(fdb,
									DBDetailBean.class, t, url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						delayStopRefreshAndLoadMore();
						if (commentData == null || commentData.size() <= 0) {
							commentData = new ArrayList<Serializable>();
						}
						adapter = new NeedHelpCommentAdapter(commentData,
								mContext);
						xListView.setAdapter(adapter);
						// The refresh time shown is the cached detail's save time, not the comment
						// cache's.
						if (!TextUtils.isEmpty(dbSaveTime)) {
							xListView.setRefreshTime(dbSaveTime);
						}
						if (commentData.size() < 10) {
							xListView.setPullLoadEnable(false);
						}
					}
				});
			}
		};
		handler.sendEmptyMessageDelayed(0, 200);

	}

	private void stopRefreshAndLoadMore() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	private void delayStopRefreshAndLoadMore() {
		// The 200 ms delay gives the XListView indicators time before they are stopped.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopRefreshAndLoadMore();
			}
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onRefresh() {
		// The detail is fetched from the network without rereading its cache, while the comments
		// go through cache then network again.
		loadDataFromNet();
		loadCommentDataFromDB();
	}

	@Override
	public void onLoadMore() {
		loadMoreComment();
	}

	private void loadMoreComment() {
		if (!Util.isConnected(mContext)) {
			delayStopRefreshAndLoadMore();
			showToast(getResources().getString(R.string.no_connection));
			return;
		}

		// The offset is the number of rows already shown. For example, with 10 comments loaded the
		// next request asks from offset 10. An adapter must already exist, and one is set by
		// either comment callback.
		String url = Util.getUrl("seekhelp_comment.php?is_recommend=0&status=1&cid=" + id
				+ "&offset=" + adapter.getCount(), null);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				delayStopRefreshAndLoadMore();
				AsyncHandleData handlerData = new AsyncHandleData();
				handlerData
						.setOnCompleteListener(new AsyncHandleData.CompleteCallback() {

							@Override
							public void onComplete(
									ArrayList<Serializable> data_list) {
								// Appending to commentData changes the adapter's own list, so
								// notifying is enough to show the new rows.
								commentData.addAll(data_list);
								adapter.notifyDataSetChanged();

								// A page of fewer than 10 comments ends pull-up loading.
								if (data_list.size() < 10) {
									xListView.setPullLoadEnable(false);
								}
							}
						});
				handlerData.handleData(t);

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				delayStopRefreshAndLoadMore();
				if (Util.isConnected(mContext)) {
					showToast(getResources().getString(R.string.load_fail));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}
			}
		});

	}

	/**
	 * Keeps the list by reference, so changes the activity makes to commentData show up after
	 * notifyDataSetChanged.
	 */
	class NeedHelpCommentAdapter extends BaseAdapter {

		private ArrayList<Serializable> list;
		private Context mContext;
		private ImageFetcher imageFetcher;

		public NeedHelpCommentAdapter(ArrayList<Serializable> list,
				Context mContext) {
			this.list = list;
			this.mContext = mContext;
			imageFetcher = mImageFetcher;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			DataBean bean = (DataBean) list.get(position);
			// The data id is parsed as a long, so a non-numeric id throws here.
			return Long.parseLong(bean.getDataId());
		}

		class ViewHolder {
			TextView nameTv, contentTv, timeTv;
			RoundAngleImageViwe headImg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is given; a recycled view reuses its
			// tagged holder instead of looking up the widgets again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.need_help_comment_item, null);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.need_comment_item_name_tv);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.need_comment_item_content_tv);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.need_comment_item_time_tv);
				holder.headImg = (RoundAngleImageViwe) convertView
						.findViewById(R.id.need_comment_item_head_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataBean bean = (DataBean) list.get(position);
			holder.nameTv.setText(bean.getMember_name());
			holder.contentTv.setText(bean.getContent());
			// create_time is seconds turned into milliseconds by appending "000", the same as in
			// the header.
			holder.timeTv.setText(InitUtil.getRefrshTime(Long.parseLong(bean
					.getCreate_time() + "000")));
			if (TextUtils.isEmpty(bean.getAvatar())) {
				holder.headImg.setImageResource(R.drawable.icon_default_avatar);
			} else {
				imageFetcher.loadImage(Util.getImageUrlByWidthHeight(
						bean.getAvatar(), 60, 60), holder.headImg);
			}

			return convertView;

		}
	}

	/**
	 * 设置正文字体大小
	 * 
	 * @param tv
	 */
	private void setContentTextSize(TextView tv) {
		// Levels 0, 1 and 2 set 13, 16 and 19 sp; any other level leaves the size unchanged.
		switch (Variable.CONTENT_TEXT_SIZE_LEVEL) {
		case 0:
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			break;

		case 1:
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;

		case 2:
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
			break;
		}
	}

	/**
	 * 富文本，把非 http 链接替换为自定义点击链接
	 * 
	 * @param textView
	 * @param strText
	 */
	private void dealFromClick(TextView textView, String strText) {
		// Each "<p>" gains eight non-breaking spaces to indent paragraphs. The HTML is then
		// rendered, and link clicks are enabled.
		textView.setText(Html.fromHtml(strText.replace("<p>",
				"<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The builder copies the text with its spans; spans are removed from and added to the
			// copy, while their positions are read from the unchanged original.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			for (URLSpan url : urls) {
				if (!url.getURL().startsWith("http://")) {
					style.removeSpan(url);
					SmartLinkClickSpan myURLSpan = new SmartLinkClickSpan(this,
							url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
			}
			textView.setText(style);
		}
	}

}
