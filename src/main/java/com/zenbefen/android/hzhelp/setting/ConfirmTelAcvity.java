/*
 * Runs the SMS-code step for a phone number: it requests a code on open and checks the code the
 * user types. When the screen opens it reads the number and two flags from the Intent. It then
 * sends the code request and starts a 60-second countdown. A Timer thread lowers the shared TIME
 * field and posts messages to the handler, which relabels the countdown button or brings back the
 * send button. The OK button binds the number to the account when isFromBind is set; otherwise it
 * checks the code and opens SettingPasswordActivity.
 */
package com.zenbefen.android.hzhelp.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.hzhelp.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmTelAcvity extends BaseActivity{
	ProgressDialog mDialog;
	private TextView mTelTv;//电话号码
	private EditText mCodeEt;//验证码
	private Button mOkBtn;//确定按钮
	private Button mSendTimeBtn,mSendBtn;//倒计时按钮和发送按钮
	/**
	 * Replaced by a new Timer on each showTimeBtn call; hideTimeBtn and onDestroy cancel whichever
	 * one is current.
	 */
	private TimerTask task;
	private String tel = "",verifyCode = "";
	private Timer timer = new Timer();
	/**
	 * flag is not read here except to pass it to SettingPasswordActivity; isFromBind chooses
	 * between binding and code checking when OK is pressed.
	 */
	private boolean flag = false,isFromBind = false;
	/**
	 * Seconds left in the countdown. The timer thread lowers it and the main-thread handler reads
	 * it for the label.
	 */
	private int TIME = 60;
	private String mobile , old_num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_tel_confirm);
		// Adds this instance to the static lists kept by CheckPhoneActivity and SettingActivity.
		CheckPhoneActivity.activityList.add(this);
		SettingActivity.LOGIN_REG_CONTENT.add(this);
		tel = getIntent().getStringExtra("tel");
		// Missing boolean extras default to false, which means the code-check path.
		flag = getIntent().getBooleanExtra("flag", false);
		isFromBind = getIntent().getBooleanExtra("from", false);
		old_num = getIntent().getStringExtra("old_num");
		initView();
		// The buttons check the connection themselves, so they work once it returns.
		setListener();
		// If offline at start, no request is sent and no countdown starts; the send button set
		// visible in initView stays available for a retry.
		if (!Util.isConnected(mContext)) {
            showToast(getResources().getString(R.string.no_connection));
        } else {
        	showTimeBtn();
        	sendCodeAction();
        }
	}
	
	private void initHeadView()
	{
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.detail_header);
		headerLayout.setVisibility(View.VISIBLE);
		
		TextView headTxt = (TextView) headerLayout.findViewById(R.id.header_first_center);
		headTxt.setText("验证码");
		
		TextView headLeft = (TextView) headerLayout.findViewById(R.id.header_first_left);
		headLeft.setBackgroundResource(R.drawable.back_btn_bg_selector);
		headLeft.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				goBack();
			}
		});
		
		// This screen has no right-hand header action, so that view is hidden.
		View button = headerLayout.findViewById(R.id.header_first_right);
		button.setVisibility(View.GONE);	
	}
	
	private void initView() {
		initHeadView();
		mTelTv = (TextView) findViewById(R.id.tel_confirm_tel_tv);
		mCodeEt = (EditText) findViewById(R.id.tel_confirm_code_et);
		mOkBtn = (Button) findViewById(R.id.tel_confirm_ok_btn);
		mSendTimeBtn = (Button) findViewById(R.id.tel_confirm_send_time_btn);
		mSendBtn = (Button) findViewById(R.id.tel_confirm_send_btn);
		mTelTv.setText("你的手机  " + tel);
		// The countdown button only shows the remaining time and stays hidden until a send begins.
		mSendTimeBtn.setClickable(false);
		mSendTimeBtn.setVisibility(View.GONE);
		mSendBtn.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		mSendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Util.isConnected(mContext)) {
	                showToast(getResources().getString(R.string.no_connection));
	            } else {
	            	// The countdown starts before the request goes out; if the request fails,
	            	// onFailure hides it again.
	            	showTimeBtn();
	            	sendCodeAction();
	            }
			}
		});
		mOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed, so input that is only spaces counts as empty.
				verifyCode = mCodeEt.getText().toString().trim();
				if (!Util.isConnected(mContext)) {
	                showToast(getResources().getString(R.string.no_connection));
	            } else if (Util.isEmpty(verifyCode)) {
					showToast("请输入验证码");
				}else if(isFromBind){//绑定手机进入，不用设置密码
					onResetMobileAction();
				}else {
				confirmCodeAction();
				}
			}
		});
	}
	
	/**
	 * 绑定手机号
	 */
	private void onResetMobileAction() {
		Map<String, String> map = new HashMap<String,String>();
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		map.put("verifycode", verifyCode);
		map.put("new_mobile", tel);
		mDialog = MMAlert.showProgressDlg(mContext, null, "正在绑定...", false, true, null);
		// Util.getUrl builds the query from the map, which carries the token, the typed code and
		// the new number.
		String url = Util.getUrl("m_reset_mobile.php?", map);
		fh.get(url,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t, String url) {
						// The progress dialog is dismissed before any toast, whatever the result.
						if(mDialog != null) {
							mDialog.cancel();
						}
						try {
							if (!TextUtils.isEmpty(t)) {
								// A body counts as an error only when it names both keys; any
								// other non-empty body counts as success. An empty body gives no
								// message.
								if (t.contains("ErrorCode")&& t.contains("ErrorText")) {
									JSONObject obj = new JSONObject(t);
									String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
									// If the code is empty or starts with "0x", the server's
									// ErrorText is shown; any other code is shown as it is.
									if(TextUtils.isEmpty(error) || error.startsWith("0x")) {
										showToast(JsonUtil.parseJsonBykey(obj, "ErrorText"));
									}else {
										showToast(error);
									}
								} else {
									showToast("绑定成功");
									
								}
							}
						} catch (Exception e) {
							showToast("绑定失败");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if(mDialog != null) {
							mDialog.cancel();
						}
						if (!Util.isConnected(mContext)) {
			                showToast(getResources().getString(R.string.no_connection));
			            } else {
			                showToast(getResources().getString(R.string.error_connection));
			            	
			            }
					}
				});
	}

	/**
	 * 验证验证码
	 */
	private void confirmCodeAction() {
		String url = Util.getUrl("m_check_verifycode.php?mobile="+tel+"&verifycode="+verifyCode,null);
		fh.get(url,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t, String url) {
						if (!TextUtils.isEmpty(t)) {
							try {
								JSONArray json = new JSONArray(t);
								// Any result other than "0" counts as a correct code. An error
								// object or an empty array throws and is reported below.
								if (!JsonUtil.parseJsonBykey(
										json.getJSONObject(0), "result")
										.equals("0")) {
									// Passes the number, the typed code and flag on; this activity
									// stays on the back stack.
									Intent intent = new Intent(mContext, SettingPasswordActivity.class);
									intent.putExtra("tel", tel);
									intent.putExtra("code", verifyCode);
									intent.putExtra("flag", flag);
									startActivity(intent);
								}else {
									showToast("验证码输入不正确");
								}
							} catch (Exception e) {
								e.printStackTrace();
								showToast("验证失败");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// The connection is checked again when the failure arrives, to tell
						// "offline" apart from a server or transport error.
						if (!Util.isConnected(mContext)) {
			                showToast(getResources().getString(R.string.no_connection));
			            } else {
			                showToast(getResources().getString(R.string.error_connection));
			            	
			            }
					}
				});

	}
	private void showTimeBtn()
	{
		// The first tick runs at once, with delay 0, and every 1000 ms after that. TIME goes 60→59
		// (what=1) and so on down to 1→0 (what=0), which cancels the timer. That makes 60 ticks
		// over about 59 seconds.
		TIME = 60;
		mSendBtn.setVisibility(View.GONE);
		mSendTimeBtn.setVisibility(View.VISIBLE);
		// Changes the hidden send button's label so that it reads as "resend" when it comes back
		// after the countdown.
		mSendBtn.setText("重新发送验证码");
		// A cancelled java.util.Timer cannot take new tasks, so every countdown needs a fresh one.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// run() executes on the Timer's background thread, so the views are changed only
				// through the handler.
				Message msg = new Message();
				TIME--;
				if(TIME == 0){
					msg.what = 0;
					timer.cancel();
				}else{
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 0, 1000);//定时器
	}

	/**
	 * 隐藏倒计时按钮
	 */
	private void hideTimeBtn()
	{
		TIME = 60;
		// Called both when the countdown ends and when sending fails. Calling cancel on a Timer
		// that is already cancelled has no effect.
		timer.cancel();
		mSendBtn.setVisibility(View.VISIBLE);
		mSendTimeBtn.setVisibility(View.GONE);
	}

	  /**
	  * 号码异常时提示用户拨打客服电话
     */
	private void showDialog(){
   	 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("该号码异常，请联系000-00000000").setTitle("提示");
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. Both
        // buttons then leave through goBack.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "000-00000000"));
					startActivity(intent);
					dialog.cancel();
					goBack();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					goBack();
				}
			});
            builder.create().show();
    }
	
	private void sendCodeAction() {
		String url = Util.getUrl("m_sendcode.php?mobile=" + tel, null);
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				if (!TextUtils.isEmpty(t)) {
					try {
						// An error object with code 0x0072 opens the contact dialog. Any other
						// error with real ErrorText shows it as a toast and leaves the screen. A
						// JSON array counts as success.
						if (t.contains("ErrorCode")
								&& t.contains("ErrorText")) {
							JSONObject obj = new JSONObject(t);
							String error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							if("0x0072".equals(error)){
								showDialog();
							}else{
								String errorText = JsonUtil.parseJsonBykey(obj, "ErrorText");
								// The server may send the literal text "null", which is treated
								// the same as no text.
								if(!TextUtils.isEmpty(errorText) && !"null".equals(errorText)){
									showToast(errorText);
									goBack();
								}
							}
						} else {
							JSONArray json = new JSONArray(t);
							// Only checks that the array parses and has a first object. Any
							// exception here is only logged.
							json.getJSONObject(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
        		// Stops the countdown so the send button returns for another try.
        		hideTimeBtn();
        		if (!Util.isConnected(mContext)) {
	                showToast(getResources().getString(R.string.no_connection));
	            } else {
	                showToast(getResources().getString(R.string.error_connection));
	            }
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so it no longer posts to the handler after the screen is gone.
		timer.cancel();
	}
	
	/**
	 * 改变发送按钮显示/时间显示
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Shows the seconds left, read from the shared TIME field.
				mSendTimeBtn.setText("重新发送验证码("+TIME+")");
				break;
			case 0:
				hideTimeBtn();
				break;
			}
		}
	};

	@Override
	public void goBack() {
		// Leaving is handed to CheckPhoneActivity's static helper, followed by a slide-right
		// transition.
		CheckPhoneActivity.goBack2CheckPhone();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
