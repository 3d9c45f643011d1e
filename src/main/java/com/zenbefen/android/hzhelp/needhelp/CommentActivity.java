/*
 * Lets the user post a comment on the item whose id arrives in the "id" extra. The send button
 * checks for non-blank text and a connection, then disables itself and shows a progress dialog. It
 * sends a GET to seekhelp_comment_create.php with cid, the UTF-8-encoded content and the user
 * token. A reply containing ErrorCode or ErrorText counts as an error. Every outcome closes the
 * dialog, shows a toast and calls goBack.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.common.Variable;
import com.zenbefen.android.hzhelp.util.JsonUtil;
import com.zenbefen.android.library.basehz.util.Util;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

	private EditText editEt;
	private Button sendBtn;
	private TextView backBtn ;
	private String id ;
	private ProgressDialog dialog ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		// Null if the caller leaves out the extra; it is sent unchanged as cid.
		id = getIntent().getStringExtra("id") ;
		
		initView() ;
		setListener() ;
	}
	
	
	private void initView(){
		editEt = (EditText)findViewById(R.id.comment_edit) ;
		sendBtn =(Button)findViewById(R.id.comment_send_btn) ;
		
		backBtn = (TextView) findViewById(R.id.header_first_left) ;
		backBtn.setBackgroundResource(R.drawable.back_btn_bg_selector) ;
	}
	
	private void setListener(){
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as empty and is rejected
				// with a toast.
				String content = editEt.getText().toString().trim() ;
				if(TextUtils.isEmpty(content)){
					showToast("评论内容不能为空") ;
				}else{
					onSendCommentAction(content) ;
				}
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack() ;
			}
		});
		
		((TextView)findViewById(R.id.header_first_center)).setText("评论");
	}
	private void onSendCommentAction(String content){
		if (!Util.isConnected(mContext)) {
			showToast(getResources().getString(R.string.no_connection));
			return;
		}
		// Grays out and disables the button so a second tap cannot send a duplicate request while
		// this one is pending.
		sendBtn.setBackgroundColor(0xff74a6c3);
		sendBtn.setClickable(false);
		
		dialog = new ProgressDialog(mContext) ;
		dialog.setMessage("正在发送评论...") ;
		dialog.show() ;
		
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cid", id);
			// Encoded because the content goes into the query string of a GET URL.
			map.put("content", Util.enCodeUtf8(content));
			map.put("access_token", Variable.SETTING_USER_TOKEN);

			String url = Util.getUrl("seekhelp_comment_create.php?", map);
			fh.get(url, new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					dialog.cancel() ;
					try {
						// Errors are detected by a substring test on the raw reply before any JSON
						// parsing. ErrorCode is shown before ErrorText, and a generic message
						// appears if both are empty.
						if (t.contains("ErrorCode") || t.contains("ErrorText")) {
							JSONObject obj = new JSONObject(t);
							String str = JsonUtil.parseJsonBykey(obj, "ErrorCode");
							if (TextUtils.isEmpty(str)) {
								str = JsonUtil.parseJsonBykey(obj, "ErrorText");
							}
							if (!TextUtils.isEmpty(str)) {
								showToast(str);
							}else {
								showToast("发送评论失败");
							}
							
							goBack() ;
						} else {
							showToast("发送评论成功");
							goBack() ;
							sendBtn.setBackgroundResource(R.drawable.blue_button_bg_selector) ;
							sendBtn.setClickable(false);
						}
					} catch (Exception e) {
						showToast("发送评论失败");
						goBack() ;
					}
				} 
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					dialog.cancel() ;
					showToast("发送评论失败");
					goBack() ;
				}
			});
			
		} catch (Exception e) {
		}
	}
	

}
