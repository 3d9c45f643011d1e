/*
 * Binds a list of DataBean items to rows that show a name and a round avatar, reusing row views
 * through a ViewHolder kept in each row's tag. The constructor keeps the list reference it is
 * given, so a caller that appends to that list and calls notifyDataSetChanged gets the new rows.
 * Tapping a row opens GoldDetailActivity for that item's data id when the device is online.
 */
package com.zenbefen.android.hzhelp.goldhelp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.util.RoundAngleImageViwe;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.bitmap.core.ImageFetcher;

/**
 * <p><strong>title:</strong> 金牌帮办Adapter</p>
 */

public class GoldHelpAdapter extends BaseAdapter {
	private ArrayList<Serializable> list;
	private Context mContext;
	
	private ImageFetcher mImageFetcher;

	
	public GoldHelpAdapter(ArrayList<Serializable> list, Context mContext,ImageFetcher mImageFetcher) {
		this.list = list;
		this.mContext = mContext;
		this.mImageFetcher = mImageFetcher;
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
		final DataBean bean = (DataBean) list.get(position);
		// The data id must be a decimal string that fits in a long, because Long.parseLong throws
		// otherwise.
		return Long.parseLong(bean.getDataId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in; the holder saved in its tag
		// saves repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gold_help_list_item, null);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.gold_help_item_title);
			holder.headImg = (RoundAngleImageViwe) convertView
					.findViewById(R.id.gold_help_item_head_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DataBean bean = (DataBean) list.get(position);
		holder.titleTv.setText(bean.getName());
		// With no avatar the default background is set instead of loading, and a recycled row's
		// earlier avatar image is cleared.
		if(!TextUtils.isEmpty(bean.getAvatar())){
			
				// Avatars are requested at 50 by 50 through the sized image URL.
				mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(bean.getAvatar(), 50, 50),
						holder.headImg);
				
		}else{
			holder.headImg.setImageDrawable(null);
			holder.headImg.setBackgroundResource(R.drawable.icon_default_avatar);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, a tap only shows a toast; online, the data id is sent as "sort_id",
				// which GoldDetailActivity reads as its detail id.
				if (!Util.isConnected(mContext)) {
					Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(mContext, GoldDetailActivity.class);
					intent.putExtra("sort_id", bean.getDataId());
					mContext.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		TextView titleTv;
		RoundAngleImageViwe headImg;
	}
}
