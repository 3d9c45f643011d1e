/*
 * Builds a third-party login list: when the device is online it requests the platform list, hands
 * the reply to AsyncHandleData and lets its completion callback pass the parsed entries to
 * getPlatHandler. Each entry becomes an inflated row, with the platform name and image, added to
 * the sina_tencent_layout container. Clicking a row hands the entry's id to loginByOtherPlat.
 */
package com.zenbefen.android.hzhelp.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.hzhelp.BaseActivity;
import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.util.AsyncHandleData;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

//第三方登录
public class Loing3TestActivity extends BaseActivity {

	//第三方
	private LinearLayout plat_3_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.login, null);
		setContentView(view);
		plat_3_layout = (LinearLayout) findViewById(R.id.sina_tencent_layout);
		// Offline, the container is hidden and no request is made, so no rows are ever added.
		if(Util.isConnected(mContext)){
			plat_3_layout.setVisibility(View.VISIBLE);
			getSharePlats();
		}else{
			plat_3_layout.setVisibility(View.GONE);
		}
	}
	
	private void getSharePlats(){
		String url = "http://api.example/mobile/api/app/get_plat.php?appid=YOUR_APP_ID&appkey=YOUR_APP_KEY";
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				AsyncHandleData handlerData = new AsyncHandleData();
				handlerData.setOnCompleteListener(new AsyncHandleData.CompleteCallback() {
					@Override
					public void onComplete(ArrayList<Serializable> data_list) {
						getPlatHandler(data_list);
					}
				});
				// The listener is set before handleData runs, so the completion callback is in
				// place when the parsed data arrives.
				handlerData.handleData(t);
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	
	private void getPlatHandler(ArrayList<Serializable> data_list) {
		for(int i=0;i<data_list.size();i++){
			View view = LayoutInflater.from(this).inflate(R.layout.setting_login_3_item, null);
			ImageView mOtherImg = (ImageView) view.findViewById(R.id.other_plat_login_img);
			TextView mOtherTv = (TextView) view.findViewById(R.id.other_plat_login_text);
			final LinearLayout mOtherLayout = (LinearLayout) view.findViewById(R.id.setting_other_plat_login);
			// Picks a background by position so the rows look like one rounded group: one entry
			// gets fully rounded corners; with three entries they get top, center and bottom in
			// that order.
			if(data_list.size() == 1){
				mOtherLayout.setBackgroundResource(R.drawable.round_btn_select_bg);
			}else if(i == 0){
				mOtherLayout.setBackgroundResource(R.drawable.round_btn_top_select_bg);
			}else if(i == data_list.size()-1){
				mOtherLayout.setBackgroundResource(R.drawable.round_btn_bottom_select_bg);
			}else{
				mOtherLayout.setBackgroundResource(R.drawable.round_btn_center_select_bg);
			}
			// Every entry must be a DataBean, or this cast throws.
			final DataBean bean = (DataBean) data_list.get(i);
			mOtherTv.setText(bean.getName().trim());
			mImageFetcher.loadImage(bean.getPicurl(), mOtherImg);
			plat_3_layout.addView(view);
			mOtherLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows whose entry has an empty id ignore clicks.
					if(!TextUtils.isEmpty(bean.getDataId())){
						loginByOtherPlat(bean.getDataId());
					}
				}
			});
		}
	}

	private void loginByOtherPlat(String id){
		//可以根据传过来的标识，判断用哪个第三方
		
	}
	
}
