/*
 * Lets a user write and post a help request made of up to 100 characters of text, at most three
 * photos, at most one video, an optional phone number, a help type and a target account. onCreate
 * reads the intent extras, binds the views, loads the account and type lists through fh and
 * AsyncHandleData, and wires the listeners. Each picked or captured photo is downscaled, rotated
 * to match its EXIF orientation and saved as a JPEG copy by MySavePic; the copy's path is tracked
 * both in pathList, keyed by thumbnail view id, and in pathOfPhoto. Sending starts CThread, which
 * posts a multipart form. CountingOutputStream reports bytes written to handler, which updates the
 * progress bar and clears isUploading on success or failure.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.common.CEntity;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.util.AsyncHandleData;
import com.zenbefen.android.hzhelp.util.CheckUtil;
import com.zenbefen.android.library.basehz.bean.DBDetailBean;
import com.zenbefen.android.library.basehz.component.CustomToast;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Screen for composing a help request; fh, fdb and showToast are used without being declared here,
 * so they come from BaseActivity.
 */
public class SendHelpActivity extends BaseActivity{
	private Context mContext;
	private TextView titleTv;
	private TextView backBtn;
	private TextView sendBtn;
	/*输入发送的内容*/
	private EditText helpEt;
	private LinearLayout uploadImg;
	private LinearLayout uploadVideo;
	private EditText telTv;
	private TextView chooseClassTv;
	private TextView chooseObjTv;
	private LinearLayout chooseClassLayout;
	private LinearLayout chooseObjLayout;
	private ImageView photoImg;
	private ImageView audioImg;
	private ImageView videoImg;
	private PopupWindow mPopWindow;
	private Dialog dialog; 
	/**
	 * Parallel lists for the top-level help types: the name at index i belongs to the id at the
	 * same index, and showNewDialog relies on this when it maps a picked position back to an id.
	 */
	private ArrayList<String> onelist_class;
	private ArrayList<String> onelist_ids_class;
	/**
	 * Replaced with fresh lists in each sub-list response, then stored in wheel_map_class under
	 * the parent's index.
	 */
	private ArrayList<String> twolist_class;
	private ArrayList<String> twolist_ids_class;
	/**
	 * Parallel name and id lists of selectable accounts; they stay null when the screen was opened
	 * with a fixed account from "from".
	 */
	private ArrayList<String> onelist_obj;
	private ArrayList<String> onelist_ids_obj;
	/**
	 * Paths of the saved JPEG copies to upload; the uploadImg listener keeps this at no more than
	 * three entries.
	 */
	private ArrayList<String> pathOfPhoto;
	/**
	 * Filesystem path of the chosen video; null or empty means no video, and confirmDelete resets
	 * it to an empty string.
	 */
	private String pathOfVideo;
	
	/**
	 * Starts as the intent extra and is overwritten when an account is picked; CThread sends "0"
	 * when it is empty.
	 */
	private String account_id;
	/**
	 * Set only by picking a help type; CThread sends "0" when none was picked.
	 */
	private String sort_id;
	private ProgressBar progressBar;
	private TextView progressText;
	private LinearLayout progress_layout;
	private TextView contentNumTv;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; each
	 * must stay distinct.
	 */
	private final int IMAGE_CAPTURE_CODE = 1;
	private final int IMAGE_CODE = 2;
	private final int VIDEO_CAPTURE_CODE = 3;
	private final int VIDEO_CODE = 4;
	
	/**
	 * Maps a thumbnail view id from imageIds to the saved photo shown in that view, so a delete
	 * can find which path to drop.
	 */
	private Map<Integer, String> pathList;
	/**
	 * The three photo slots, in the order MySavePic fills them.
	 */
	private int[] imageIds = new int[]{R.id.send_help_photo_img_1,R.id.send_help_photo_img_2,R.id.send_help_photo_img_3};
	private Cursor cursor;
	private LinearLayout add_photo_layout;
	/**
	 * False when the account is fixed by the caller, or when there is no cached list and no
	 * connection; the account chooser only opens while it is true.
	 */
	private boolean showObj = true;
	private boolean showClass = true;
	private String from = "";
	private String account_name = "";
	private int progressNum = 0;
	/**
	 * Blocks a second send while a CThread is running; handler clears it on message 0 or 1.
	 */
	private boolean isUploading = false;
	/**
	 * Stays true until helpEt first loses focus; after that, focus changes rather than taps
	 * control whether the counter is shown.
	 */
	private boolean isFirst = true;
	private boolean editNumValidate = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Both photo collections must exist before any activity result can arrive, because
		// MySavePic writes to them.
		pathList = new HashMap<Integer,String>();
		pathOfPhoto = new ArrayList<String>();
		account_id = getIntent().getStringExtra("account_id");
		from = getIntent().getStringExtra("from");//非空表示由选择帮办页面传递来，若为空，则不是由选择帮办页面传递来
		account_name = getIntent().getStringExtra("account_name");//若from不为空，则才有此account_name
		setContentView(R.layout.send_help);
		initView();
		// With a caller-supplied account, the account label is filled in and cannot be changed,
		// and the account list is never loaded.
		if (!TextUtils.isEmpty(from)) {
			showObj = false;
			chooseObjTv.setText(account_name);
			chooseObjLayout.setClickable(false);
		}else{
			initOneListOfObj();
		}
		// The help-type list is fetched in both cases.
		initOneListOfClass();
		setListener();
	}

	private void initView() {
		// Must run first: it sets fileDir, which MySavePic uses for every saved copy.
		changeFile();
		// Used to name saved copies with second precision.
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		backBtn = (TextView) findViewById(R.id.header_first_left);
		sendBtn = (TextView) findViewById(R.id.header_first_right);
		titleTv = (TextView) findViewById(R.id.header_first_center);
		titleTv.setText("发布求助");
		backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector);
		// Send starts disabled and greyed out; afterTextChanged enables it once there is text.
		sendBtn.setBackgroundResource(R.drawable.send_normal_gray);
		sendBtn.setClickable(false);
		helpEt = (EditText) findViewById(R.id.send_help_content_et);
		chooseClassTv = (TextView) findViewById(R.id.send_help_choose_class_tv);
		chooseObjTv = (TextView) findViewById(R.id.send_help_choose_obj_tv);
		chooseObjLayout = (LinearLayout) findViewById(R.id.send_help_choose_obj_layout);
		chooseClassLayout = (LinearLayout) findViewById(R.id.send_help_choose_class_layout);
		telTv = (EditText) findViewById(R.id.send_help_tel_tv);
		uploadImg = (LinearLayout) findViewById(R.id.send_help_upload_img_btn);
		uploadVideo = (LinearLayout) findViewById(R.id.send_help_upload_video_btn);
		photoImg = (ImageView) findViewById(R.id.send_help_photo_img_1);
		videoImg = (ImageView) findViewById(R.id.send_help_video_img);
		audioImg = (ImageView) findViewById(R.id.send_help_audio_img);
		add_photo_layout = (LinearLayout) findViewById(R.id.send_help_add_photo_layout);
		progressBar = (ProgressBar) findViewById(R.id.send_upload_bar);
		progressText = (TextView) findViewById(R.id.send_progress_txt);
		progress_layout = (LinearLayout) findViewById(R.id.send_progress_layout);
		contentNumTv = (TextView) findViewById(R.id.send_help_conent_num_tv);
	}
	/**
	 * Hides the keyboard for the window that holds v before a dialog or picker opens.
	 */
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) mContext .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	public void goBack() {
		String content = helpEt.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示").setMessage("编辑内容尚未发送，确定离开该页面？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					overridePendingTransition(R.anim.anim_fade_in,R.anim.slide_out_right);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} else {
			finish();
			overridePendingTransition(R.anim.anim_fade_in,R.anim.slide_out_right);
		}
	}
	private void setListener() {
		helpEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the remaining-character counter on the first tap, before any typing has
				// triggered afterTextChanged.
				if (isFirst) {
					contentNumTv.setVisibility(View.VISIBLE);
					StringBuilder sb = new StringBuilder();
					// Counts untrimmed characters against the limit of 100: with 30 characters it
					// shows 70 remaining; with 105 it shows 5 over, in red.
					int num = 100 - helpEt.getText().toString().length();
					if (num >= 0) {
						sb.append("<font color='#BDBDBD'>还可输入</font>")
						.append("<font color='#A5CEE1'>").append(num).append("</font>").append("<font color='#BDBDBD'>个字</font>");
						editNumValidate = true;
					} else {
						sb.append("<font color='#BDBDBD'>已超出</font>")
						.append("<font color='#ff0000'>").append(Math.abs(num)).append("</font>").append("<font color='#BDBDBD'>个字</font>");
						editNumValidate = false;
					}
					contentNumTv.setText(Html.fromHtml(sb.toString()));
				}
			}
		});
		helpEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v , boolean hasFocus) {
				// Losing focus hides the counter and ends first-tap mode; regaining focus later
				// shows the counter again.
				if (!hasFocus) {
					isFirst = false;
					contentNumTv.setVisibility(View.GONE);
				}else{
					if (hasFocus && !isFirst) {
						contentNumTv.setVisibility(View.VISIBLE);
					}
					
				}
			}
		});
		helpEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The send button follows the trimmed text, so input that is only spaces keeps it
				// disabled.
				String content = helpEt.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					sendBtn.setBackgroundResource(R.drawable.send_help_btn_selector);
					sendBtn.setClickable(true);
				} else {
					sendBtn.setBackgroundResource(R.drawable.send_normal_gray);
					sendBtn.setClickable(false);
				}
				StringBuilder sb = new StringBuilder();
				// Uses the raw length, spaces included: 120 characters gives -20, which is shown
				// as 20 over.
				int number = 100 - s.length();
				if (number >= 0) {
					sb.append("<font color='#BDBDBD'>还可输入</font>")
					.append("<font color='#A5CEE1'>").append(number).append("</font>").append("<font color='#BDBDBD'>个字</font>");
					editNumValidate = true;
				} else {
					sb.append("<font color='#BDBDBD'>已超出</font>")
					.append("<font color='#ff0000'>").append(Math.abs(number)).append("</font>").append("<font color='#BDBDBD'>个字</font>");
					editNumValidate = false;
				}
				contentNumTv.setText(Html.fromHtml(sb.toString()));
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: connection, a running upload, empty text, trimmed
				// length over 100, then the phone number. The first check that fails shows a toast
				// and stops the send.
				if (!Util.isConnected(mContext)) {
					showToast(getResources().getString(R.string.no_connection));
				}else{
					if (isUploading) {
						showToast("正在上传，请稍候....");
						return;
					}
					String content = helpEt.getText().toString().trim();
					if (TextUtils.isEmpty(helpEt.getText().toString().trim())) {
						showToast("请输入求助内容");
					} else if (content.length() > 100) {
						showToast("求助内容超过字数限制！");
					}else {
						String tel = telTv.getText().toString();
						// The phone number is optional; it is validated only when something was
						// entered.
						if (!TextUtils.isEmpty(tel) && !isMobileNO(tel)) {
							showToast("输入电话号码不合法");
						}else {
							// The button is disabled and the flag is set before anything else can
							// happen: handler runs on the main thread, so a result from the thread
							// cannot clear isUploading before this click handler returns.
							sendBtn.setBackgroundResource(R.drawable.send_normal_gray);
							sendBtn.setClickable(false);
							new CThread().start();
							isUploading = true;
						}
					}
				}
			}
		});
		uploadImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(helpEt);
				// Allows a fourth photo only after one of the three has been deleted.
				if (pathOfPhoto != null && pathOfPhoto.size() < 3) {
					onUploadPhotoAction();
				} else {
					showToast("最多上传三张图片");
				}
			}
		});
		uploadVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(helpEt);
				// Only one video at a time; deleting the thumbnail empties pathOfVideo and allows
				// a new one.
				if (TextUtils.isEmpty(pathOfVideo)) {
					onUploadVideoAction();
				} else {
					showToast("只能上传一段视频");
				}
			}
		});
		chooseClassLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(helpEt);
				if (!Util.isConnected(mContext)) {
					showToast(getResources().getString(R.string.no_connection));
				}else{
					// The chooser opens only after the type list has loaded; dialogType must be
					// set before showNewDialog, because both the list it builds and its item
					// listener read it.
					if (onelist_class != null && onelist_class.size() > 0) {
						if (showClass) {
							dialogType = 1;
							showNewDialog();						}
					} else {
						showToast("当前网络不稳定,暂未加载到'求助类型'");
					}
				}
			}
		});
		chooseObjLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput(helpEt);
				if (!Util.isConnected(mContext)) {
					showToast(getResources().getString(R.string.no_connection));
				}else{
					// The same pattern for accounts; showObj is false when the account was fixed
					// by the caller.
					if (onelist_obj != null && onelist_obj.size() > 0) {
						if (showObj) {
								dialogType = 2;
								showNewDialog();
						}
					} else {
						showToast("当前网络不稳定,暂未加载到'选择帮办'");
					}
				}
			}
		});
		// Tapping any thumbnail, whether photo, video or audio, asks for confirmation before
		// removing it.
		photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(v.getId());
			}
		});
		findViewById(R.id.send_help_photo_img_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(v.getId());
			}
		});
		findViewById(R.id.send_help_photo_img_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(v.getId());
			}
		});
		videoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(v.getId());
			}
		});
		audioImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(v.getId());
			}
		});
	}
	
	/**
	 * Hides the tapped view and clears its bitmap. For the video it also empties pathOfVideo. For
	 * a photo it uses pathList to find the saved path, removes that path from pathOfPhoto and then
	 * drops the mapping, which frees the slot for the next MySavePic. The upload buttons return to
	 * their empty-state backgrounds when nothing of that kind remains.
	 */
	private void confirmDelete(final int viewId){
		new AlertDialog.Builder(mContext).setTitle("确认删除？")
		.setPositiveButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				findViewById(viewId).setVisibility(View.GONE);
				if (viewId == R.id.send_help_video_img) {
					pathOfVideo = "";
					uploadVideo.setBackgroundResource(R.drawable.right);
					((ImageView)findViewById(viewId)).setImageBitmap(null);
					dialog.dismiss();
				} else {
					((ImageView)findViewById(viewId)).setImageBitmap(null);
					pathOfPhoto.remove(pathList.get(viewId));
					pathList.remove(viewId);
					// Reverts the photo button's background only after the last photo is gone.
					if (pathList == null || pathList.size() <= 0) {
						uploadImg.setBackgroundResource(R.drawable.left);
					}
					dialog.dismiss();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * Fetches the top-level help types, saves the raw response in fdb keyed by the URL, fills the
	 * parallel name and id lists, and then starts the sub-list requests. On failure the lists stay
	 * null, and the type chooser shows its not-loaded toast.
	 */
	private void initOneListOfClass() {
		String url = Util.getUrl("seekhelp_sort.php?", null);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(final String t) {
				AsyncHandleData handlerData = new AsyncHandleData();
				handlerData.setOnCompleteListener(new AsyncHandleData.CompleteCallback() {

					@Override
					public void onComplete(final ArrayList<Serializable> data_list) {
						Util.save(fdb, DBDetailBean.class, t, url);
						onelist_class = new ArrayList<String>();
						onelist_ids_class = new ArrayList<String>();
						for (int i=0; i<data_list.size(); i++) {
							String id = ((DataBean)data_list.get(i)).getDataId();
							String name = ((DataBean)data_list.get(i)).getName();
							onelist_class.add(name);
							onelist_ids_class.add(id);
						}
						initMapOfClass();
					}
				});
				handlerData.handleData(t);
			};
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	/**
	 * 初始化关注的公众号列表，即一级列表
	 */
	private void initOneListOfObj() {
		onelist_obj = new ArrayList<String>();
		onelist_ids_obj = new ArrayList<String>();
		// Cache-then-network: a cached response is shown at once; when online, a fresh response
		// replaces both lists.
		final String url = Util.getUrl("seekhelp_account.php?count=100", null);
		DBDetailBean bean = (DBDetailBean)Util.find(fdb, DBDetailBean.class, url);
		// No cache and no connection: the account chooser is disabled and no request is made.
		if (bean == null) {
			if (!Util.isConnected(mContext)) {
				showObj = false;
				return;
			}
		}else{
			showObj = true;
			String t = bean.getData();
			// Parses the cached text into the lists created just above.
			showData2ListObj(t);
			if (!Util.isConnected(mContext)) {
				return;
			}
		}
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(final String t) {
				AsyncHandleData handlerData = new AsyncHandleData();
				handlerData.setOnCompleteListener(new AsyncHandleData.CompleteCallback() {
					@Override
					public void onComplete(final ArrayList<Serializable> data_list) {
						// Fresh lists, so entries already parsed from the cache are not
						// duplicated.
						onelist_obj = new ArrayList<String>();
						onelist_ids_obj = new ArrayList<String>();
						Util.save(fdb, DBDetailBean.class, t, url);
						for (int i=0; i<data_list.size(); i++) {
							onelist_obj.add(((DataBean)data_list.get(i)).getName());
							onelist_ids_obj.add(((DataBean)data_list.get(i)).getDataId());
						}
					}
				});
				handlerData.handleData(t);
			};
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	/**
	 * Appends parsed cached entries to onelist_obj and onelist_ids_obj, which must already exist;
	 * initOneListOfObj creates them first.
	 */
	private void showData2ListObj(final String t){
		AsyncHandleData handlerData = new AsyncHandleData();
		handlerData.setOnCompleteListener(new AsyncHandleData.CompleteCallback() {
			@Override
			public void onComplete(final ArrayList<Serializable> data_list) {
				for (int i=0; i<data_list.size(); i++) {
					onelist_obj.add(((DataBean)data_list.get(i)).getSort_name());
					onelist_ids_obj.add(((DataBean)data_list.get(i)).getSort_id());
				}
			}
		});
		handlerData.handleData(t);
	}
	/**
	 * Sub-lists of help types keyed by the parent's position in onelist_ids_class;
	 * wheel_map_ids_class holds the matching ids under the same key.
	 */
	private Map<Integer,ArrayList<String>> wheel_map_class;
	private Map<Integer,ArrayList<String>> wheel_map_ids_class;
	/**
	 * Sends one request per top-level type id. Responses may arrive in any order, so idIndexMap is
	 * used to find which parent position each response belongs to.
	 */
	private void initMapOfClass() {
		wheel_map_class = new HashMap<Integer,ArrayList<String>>();
		wheel_map_ids_class = new HashMap<Integer,ArrayList<String>>();
		idIndexMap = new HashMap<String,Integer>();
		for (int i=0; i< onelist_ids_class.size(); i++) {
			final String url = Util.getUrl("seekhelp_sort.php?id="+onelist_ids_class.get(i), null);
			idIndexMap.put(onelist_ids_class.get(i), i);
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(final String t, String url) {
					super.onSuccess(t,url);
					AsyncHandleData handlerData = new AsyncHandleData();
					handlerData.setOnCompleteListener(new AsyncHandleData.CompleteCallback() {
						@Override
						public void onComplete(final ArrayList<Serializable> data_list) {
							Util.save(fdb, DBDetailBean.class, t, url);
							// Recovers the parent id from the request URL text between "?id=" and
							// "&appkey"; for example "...?id=7&appkey=..." gives "7". The URL must
							// contain both markers or substring throws.
							String id = url.substring(url.indexOf("?id=")+4, url.indexOf("&appkey"));
							twolist_class = new ArrayList<String>();
							twolist_ids_class = new ArrayList<String>();
							for (int j=0; j<data_list.size(); j++) {
								String name = ((DataBean)data_list.get(j)).getName();
								String idd = ((DataBean)data_list.get(j)).getDataId();
								twolist_class.add(name);
								twolist_ids_class.add(idd);
							}
							wheel_map_class.put(idIndexMap.get(id), twolist_class);
							wheel_map_ids_class.put(idIndexMap.get(id), twolist_ids_class);
						}
					});
					handlerData.handleData(t);
				};
				@Override
				public void onSuccess(String t) {
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
				}
			});
		}
	}

	/**
	 * 上传图片
	 */
	private void onUploadPhotoAction(){
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.upload_photo)
		.setItems(new String[]{
				(mContext.getResources().getString(R.string.choose_photo_by_camera)),
				(mContext.getResources().getString(R.string.choose_photo_by_media)),
				(mContext.getResources().getString(R.string.cancel_label))
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to this timestamped path. Because imgPath
					// is static, it stays set even if the activity instance is recreated in the
					// same process.
					imgPath = Environment.getExternalStorageDirectory() + "/"
							+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
					startActivityForResult(intent, IMAGE_CAPTURE_CODE);
					break;
				case 1:
					Intent chooseIntent = new Intent();
					chooseIntent.setAction(Intent.ACTION_GET_CONTENT);
					chooseIntent.setType("image/*");
					// The gallery returns a content Uri, which onActivityResult resolves to a
					// filesystem path through MediaStore.
					chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(chooseIntent, IMAGE_CODE);
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		}).create().show();
	}
	
	private void onUploadVideoAction() {
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.upload_video)
		.setItems(new String[]{
				(mContext.getResources().getString(R.string.choose_video_by_camera)),
				(mContext.getResources().getString(R.string.choose_video_by_media)),
				(mContext.getResources().getString(R.string.cancel_label))
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					try {
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// A value of 1 asks the camera for high-quality video.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, VIDEO_CAPTURE_CODE);
					} catch (Exception e) {
						Toast.makeText(mContext, "该设备没有相机", 1000).show();
					}
					break;
				case 1:
					Intent chooseIntent = new Intent();
					chooseIntent.setAction(Intent.ACTION_GET_CONTENT);
					chooseIntent.setType("video/*");
					chooseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(chooseIntent, VIDEO_CODE);
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		}).create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		filepath = null;
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				// The camera wrote to imgPath through EXTRA_OUTPUT, so the returned intent is not
				// needed here.
				filepath = imgPath;
				if (!TextUtils.isEmpty(filepath)) {
					decodeFileBitmap();
				}
				break;
			case IMAGE_CODE:
				if (data != null) {
					Uri uri = data.getData();
					// 查询选中图片的MediaStore.Images.Media.DATA字段
					String[] filePath = { MediaStore.Images.Media.DATA };
					cursor = cr.query(uri, filePath, null, null, null);
					filepath = null;
					if (cursor != null) {
						// When the Uri has no DATA column or no row, filepath stays null and the
						// pick is dropped without a message.
						if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0) {
							filepath = cursor.getString(cursor.getColumnIndex(filePath[0]));
						}
						cursor.close();
					}
					if (!TextUtils.isEmpty(filepath)) {
						decodeFileBitmap();
					}
				}
				break;
			case VIDEO_CAPTURE_CODE://录制视频后的返回
				// Reads the video's MediaStore id, used for the thumbnail, and its file path, used
				// for the upload.
				if (data != null) {
					String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
					// 获得游标
					Cursor cursor = cr.query(data.getData(), proj, null, null, null);
					cursor.moveToFirst();
					String id = cursor.getString(cursor.getColumnIndex(proj[0]));
					// 获取视频路径
					pathOfVideo = cursor.getString(cursor.getColumnIndex(proj[1]));
					cursor.close();
					// The id from the _ID column is parsed to a long because getThumbnail takes a
					// numeric id.
					long videoId = Long.parseLong(id);
					Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
					videoImg.setVisibility(View.VISIBLE);
					videoImg.setImageBitmap(b);
					uploadVideo.setBackgroundResource(R.drawable.right_blue);
				}
				break;
			case VIDEO_CODE://选择视频后的返回
				if (data != null) {
					String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
					// 获得游标
					Cursor cursor = cr.query(data.getData(), proj, null, null, null);
					cursor.moveToFirst();
					String id = cursor.getString(cursor.getColumnIndex(proj[0]));
					// 获取视频路径
					pathOfVideo = cursor.getString(cursor.getColumnIndex(proj[1]));
					cursor.close();
					long videoId = Long.parseLong(id);
					Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
					videoImg.setVisibility(View.VISIBLE);
					videoImg.setImageBitmap(b);
					uploadVideo.setBackgroundResource(R.drawable.right_blue);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private int dialogType;
	/**
	 * dialogType picks the list: 1 is help type (onelist_class), 2 is account (onelist_obj); the
	 * item listener uses the same value to choose which id list to read.
	 */
	private void showNewDialog() {
		View view = getLayoutInflater().inflate(R.layout.new_choose_dialog, null);
		dialog = new Dialog(this, R.style.dialog);
		// The sheet is as wide as the screen and half of Variable.HEIGHT tall.
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Variable.HEIGHT/2));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height places the sheet at the bottom of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		GridView gridview = (GridView) view.findViewById(R.id.choose_listview);
		List<Map<String,Object>> items = null ;
		
		if (dialogType == 1) {// 求助类型
			items = new ArrayList<Map<String, Object>>();

			int l = onelist_class.size();
			for (int i = 0; i < l; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				// Each row is a map whose "textItem" value is bound to choose_item_tv_1 by the
				// adapter below.
				item.put("textItem", onelist_class.get(i));
				items.add(item);
			}
		} else if (dialogType == 2) {// 选择帮办
			items = new ArrayList<Map<String, Object>>();
			int k = onelist_obj.size();
			for (int i = 0; i < k; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("textItem", onelist_obj.get(i));
				items.add(item);
			}

		}
		
		
		SimpleAdapter adapter = new SimpleAdapter(mContext, items,
				R.layout.choose_item, new String[] { "textItem" }, new int[] {
						R.id.choose_item_tv_1});
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (dialogType == 1) {// 求助类型
					// The tapped position indexes the parallel id list; for example position 2
					// takes onelist_ids_class.get(2).
					sort_id = onelist_ids_class.get(position);
					chooseClassTv.setText(onelist_class.get(position));
					String content = helpEt.getText().toString().trim();
					// Picking a type re-enables send when there is text to send.
					if (!TextUtils.isEmpty(content)) {
						sendBtn.setBackgroundResource(R.drawable.send_help_btn_selector);
						sendBtn.setClickable(true);
					}
				} else if (dialogType == 2) {// 选择帮办
					account_id = onelist_ids_obj.get(position);
					chooseObjTv.setText(onelist_obj.get(position));
				} 
				dialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Starts an activity with a slide-from-left transition, which differs from the default forward
	 * animation.
	 */
	public void startActivityBack(Intent it) {		
		super.startActivity(it);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Empty input is rejected; otherwise a value that passes either CheckUtil.checkPHONE or
	 * CheckUtil.checkTEL is accepted.
	 */
	public static boolean isMobileNO(String mobiles) { 
		if(TextUtils.isEmpty(mobiles))return false;
		boolean isPhone = CheckUtil.checkPHONE(mobiles);
		boolean isTel = CheckUtil.checkTEL(mobiles);
		return isPhone || isTel;
	}
	
	private SimpleDateFormat dateFormat;
	/**
	 * Shared between steps: onActivityResult stores the source path here, decodeFileBitmap reads
	 * it on the main thread, then MySavePic overwrites it with the saved copy's path.
	 */
	private String filepath;
	private static String imgPath;
	/**
	 * Directory for saved copies, set by changeFile.
	 */
	private String fileDir;

	/**
	 * Writes the processed bitmap to fileDir as a JPEG at quality 80, then puts it in the first
	 * free thumbnail slot. The result string is either the success text or the failure text, and
	 * it is shown as a toast.
	 */
	class MySavePic extends AsyncTask<Bitmap, String, String> {
		Bitmap bitmap = null;
		@Override
		protected String doInBackground(Bitmap... params) {
			// When getSmallBitmap returned null, compress below throws; the catch turns that into
			// the failure result.
			bitmap = params[0];
			filepath = fileDir + "/" + dateFormat.format(new Date()) + ".jpg";
			File file = new File(filepath);
			String s = null;
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(file.getPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				s = "处理成功";
			} catch (Exception e) {
				e.printStackTrace();
				s = "处理失败";
			} finally {
				Util.closeStream(fout);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			for (int i = 0; i < imageIds.length; i++) {
				ImageView imageview = (ImageView) findViewById(imageIds[i]);
				// Puts the new photo in the first free slot among the three image views; a slot is
				// free only if hidden and not in pathList. If all three are taken, or the copy
				// could not be saved, nothing is added.
				if ("处理成功".equals(result) && imageview.getVisibility() == View.GONE
						&& pathList.get(imageIds[i]) == null
						&& !TextUtils.isEmpty(filepath)) {
					imageview.setImageBitmap(bitmap);
					imageview.setVisibility(View.VISIBLE);
					pathList.put(imageIds[i], filepath);
					pathOfPhoto.add(filepath);
					break;
				}
			}
			// The photo button turns blue even when the save failed and no slot was filled.
			uploadImg.setBackgroundResource(R.drawable.left_blue);
			CustomToast.makeText(SendHelpActivity.this, result, Toast.LENGTH_SHORT).show();
		}
	}

	private void decodeFileBitmap() {
		// Decoding and rotation run here on the main thread; only the file write runs in the
		// background.
		new MySavePic().execute(getSmallBitmap(filepath));
	}
	public static boolean hasStorage() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	/**
	 * Uses the external storage directory when it is mounted, otherwise the system root directory,
	 * and creates the folder when it is missing.
	 */
	private void changeFile() {
		if (hasStorage()) {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Photo/HZCamera";
			}
		} else {
			fileDir = Environment.getRootDirectory().getAbsolutePath() + "/Photo/HZCamera";
		}
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	/**
	 * Decodes the image in two passes: the first reads only the bounds to pick a sample size, the
	 * second decodes at that reduced size. The result is then rotated to match the EXIF
	 * orientation. Returns null when the file cannot be decoded.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;// 这里一定要将其设置回false，因为之前我们将其设置成了true
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		if (bm == null) {
			return bm;
		}
		int degree = readPictureDegree(filePath);
		bm = rotateBitmap(bm, degree);
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Images within 480x800 keep a factor of 1. For 3000x4000: heightRatio = round(5.0) = 5,
		// widthRatio = round(6.25) = 6, so 6 is used, which gives about 500x666.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}
	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 *            原始图片
	 * @param rotate
	 *            旋转角度
	 * @return Bitmap 旋转后的图片
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		// Builds a filtered, rotated copy of the whole bitmap; a rotation of 0 still returns a new
		// bitmap.
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}
	/***
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree 旋转的角度
	 */
	private static int readPictureDegree(String path) {
		// Only the three plain rotation values are mapped; any other EXIF orientation, or an
		// unreadable file, gives 0.
		int degree = 0;
		
		try {
			final ExifInterface exifInterface = new ExifInterface(path);
			final int rotate = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (rotate) {
			case ExifInterface.ORIENTATION_ROTATE_90: // 顺时针旋转90度
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180: // 顺时针旋转180度
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270: // 顺时针旋转270度
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Performs the upload off the main thread and reports back only through handler: 2 carries a
	 * progress percentage in arg1, 0 means success and 1 means failure.
	 */
	class CThread extends Thread{
		public HttpClient httpClient;

		@Override
		public void run() {
			try{
			httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			// The user token goes in the query string; the form fields go in the multipart body.
			String url = Util.getUrl("seekhelp_create.php?access_token=" + Variable.SETTING_USER_TOKEN, null);
			
			HttpPost httpPost = new HttpPost(url);
			CustomMultipartEntity customMultipartEntity =
				new CustomMultipartEntity(new CEntity.ProgressListener() {
						
						@Override
						public void transferred(long num) {
							Message msg = new Message();
							msg.what = 2;
							// Percentage of the body written so far: 50,000 of 200,000 bytes gives
							// 25. totalSize is set before execute, so it is ready before any bytes
							// are written.
							msg.arg1 = (int)(num/(float)totalSize*100);
							handler.sendMessage(msg);
						}
					});
					// Repeated field names with [] carry the video and each photo as file parts.
					if (!TextUtils.isEmpty(pathOfVideo)) {
						customMultipartEntity.addPart("video[]", new FileBody(new File(pathOfVideo)));
					}
					ArrayList<File> files = new ArrayList<File>();
					for (String photoPath : pathOfPhoto) {
						if (!TextUtils.isEmpty(photoPath)) {
							customMultipartEntity.addPart("photos[]", new FileBody(new File(photoPath)));
						}
					}
					String title = helpEt.getText().toString().trim();
					// The title is encoded as UTF-8; the other text parts use StringBody's default
					// charset.
					customMultipartEntity.addPart("title", new StringBody(title, Charset.forName("UTF-8")));
					
					customMultipartEntity.addPart("sort_id", new StringBody(TextUtils.isEmpty(sort_id)?"0":sort_id));
					customMultipartEntity.addPart("account_id", new StringBody(TextUtils.isEmpty(account_id)?"0":account_id));
					// The phone part is added only when the field is non-empty.
					if (!TextUtils.isEmpty(telTv.getText().toString()))	customMultipartEntity.addPart("tel", new StringBody(telTv.getText().toString()));
					totalSize = customMultipartEntity.getContentLength();
					httpPost.setEntity(customMultipartEntity);
					HttpResponse response = httpClient.execute(httpPost, httpContext);
					String serverResponse = EntityUtils.toString(response.getEntity());
					System.out.println("server:"+serverResponse);
					// The connection manager is shut down after the body has been read into
					// serverResponse.
					httpClient.getConnectionManager().shutdown();
					// An HTTP error or an error body from the server is a failed post.
					if (response.getStatusLine().getStatusCode() >= 300 || serverResponse.contains("ErrorCode")) {
						handler.sendEmptyMessage(1);
						return;
					}
					CEntity.CompleteListener completeListener = new CEntity.CompleteListener() {
						
						@Override
						public void complete() {
							handler.sendEmptyMessage(0);
						}
					};
					completeListener.complete();
					for (File file : files) {
						if (file.exists()) {
							file.delete();
						}
					}
			}catch (Exception e){
				// Any exception during building, sending or reading the request closes the client,
				// if one was created, and reports failure.
				e.printStackTrace();
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Passes every write through to the wrapped stream and sends the running byte total to the
	 * listener. The bulk write is overridden so that a buffer is forwarded in one call and counted
	 * once, rather than going through FilterOutputStream's default of one write(int) per byte.
	 */
	public static class CountingOutputStream extends FilterOutputStream{
		private final CEntity.ProgressListener listener;
		private Long transferred;

		public CountingOutputStream(OutputStream out,
									CEntity.ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0L;
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			out.write(buffer, offset, length);
			this.transferred += length;
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			this.transferred += 1;
			this.listener.transferred(this.transferred);
		}
	}
	/**
	 * Total body length in bytes, set just before execute; used as the divisor for progress
	 * percentages.
	 */
	private Long totalSize;
	/**
	 * A MultipartEntity that counts bytes as it writes, by wrapping the output stream in
	 * CountingOutputStream; parts and length handling are inherited unchanged.
	 */
	class CustomMultipartEntity extends MultipartEntity {
	    private final CEntity.ProgressListener listener;
	 
	    public CustomMultipartEntity(final CEntity.ProgressListener listener) {
	        super();
	        this.listener = listener;
	    }
	 
	    public CustomMultipartEntity(final CEntity.ProgressListener listener,
	            final HttpMultipartMode mode) {
	        super(mode);
	        this.listener = listener;
	    }
	 
	    public CustomMultipartEntity(final CEntity.ProgressListener listener,
	            HttpMultipartMode mode, final String boundary,
	            final Charset charset) {
	        super(mode, boundary, charset);
	        this.listener = listener;
	    }
	 
	    @Override
	    public void writeTo(OutputStream outstream) throws IOException {
	        super.writeTo(new CountingOutputStream(outstream, this.listener));
	    }
	}
	/**
	 * Created as a field during activity construction, so it handles messages on the main thread
	 * and may touch views. It is the only path from CThread back to the UI.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressNum = 0;
				progress_layout.setVisibility(View.GONE);
				showToast("上传成功");
				// The text is cleared before goBack so the leave-confirmation dialog is not shown.
				helpEt.setText("");
				goBack();
				NeedHelpFragment.isFromSend = 1;
				isUploading = false;
				sendBtn.setBackgroundResource(R.drawable.send_help_btn_selector);
				sendBtn.setClickable(true);
				break;
			case 1:
				progressNum = 0;
				progress_layout.setVisibility(View.GONE);
				showToast("上传失败");
				isUploading = false;
				sendBtn.setBackgroundResource(R.drawable.send_help_btn_selector);
				sendBtn.setClickable(true);
				break;
			case 2:
				// arg1 is the percentage computed in CThread's progress listener.
				progressNum = msg.arg1;
				progress_layout.setVisibility(View.VISIBLE);
				progressBar.setProgress(progressNum);
				progressText.setText(progressNum+"%");
				break;
			}
		}
	};
	/**
	 * Maps a top-level help type id to its position in onelist_ids_class; rebuilt each time
	 * initMapOfClass runs.
	 */
	Map<String,Integer> idIndexMap = null;
}
