/*
 * Binds a list of DataBean items to need_help_list_item rows and reuses row views through a
 * ViewHolder kept in each view's tag. Each row shows the title, a refresh time built from the
 * creation timestamp, and the comment, attention and join counts. A gold icon's colour comes from
 * the account name and reply fields. Tapping a row opens NeedHelpDetailActivity with the item's id
 * and the constructor's from value, unless there is no connection. addItems appends to the same
 * list and refreshes the rows.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.hzhelp.R;
import com.zenbefen.android.hzhelp.bean.DataBean;
import com.zenbefen.android.hzhelp.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NeedHelpAdapter extends ListViewBaseAdapter {

	/**
	 * Kept by reference, so the caller's list and this adapter share elements. Every element must
	 * be a DataBean, since getItemId and getView cast it.
	 */
	private ArrayList<Serializable> list;
	private Context mContext;
	/**
	 * Passed unchanged to the detail screen as the "from" extra.
	 */
	private int from ;

	public NeedHelpAdapter(ArrayList<Serializable> list, Context context, int from) {
		this.list = list;
		this.mContext = context;
		this.from = from ;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		DataBean dataBean = (DataBean) list.get(position);
		// Expects the id to be a decimal string that fits in a long; otherwise parseLong throws
		// NumberFormatException.
		return Long.parseLong(dataBean.getDataId()) ;
	}

	public void addItems(List<Serializable> newList) {
		// Appends rather than replaces, so successive batches pile up and duplicates are kept.
		list.addAll(newList);
		
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView) {
			// Views are looked up only for newly inflated rows; recycled rows take their holder
			// from the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.need_help_list_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.need_help_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.need_help_time_tv);
			holder.comment_count = (TextView) convertView.findViewById(R.id.need_help_comment_count_tv);
			holder.comment_layout = (LinearLayout) convertView.findViewById(R.id.need_help_comment_layout) ;
			holder.joint_count = (TextView)convertView.findViewById(R.id.need_help_joint_count_tv) ;
			holder.joint_layout = (LinearLayout) convertView.findViewById(R.id.need_help_joint_layout) ;
			holder.gold_layout = (LinearLayout)convertView.findViewById(R.id.need_help_gold_layout) ;
			holder.attention_num = (TextView) convertView.findViewById(R.id.need_help_attention_count_tv) ;
			
			holder.gold_img = (ImageView)convertView.findViewById(R.id.need_help_gold_img) ;
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DataBean dataBean = (DataBean) list.get(position);
		
		holder.nameTv.setText(dataBean.getTitle());
		// Appending three zeros makes the value 1000 times larger, so 1400000000 becomes
		// 1400000000000 before it is passed to getRefrshTime.
		holder.timeTv.setText(Util.getRefrshTime(Long.parseLong(dataBean.getCreate_time()+"000")));
		
		/*------------设置评论数，关注度，加入度的显示-------------*/
		if(!TextUtils.isEmpty(dataBean.getComment_num()) && !"null".equals(dataBean.getComment_num())){
			// Both a missing value and the literal text "null" fall to the else branch and show 0.
			// The attention and join counts below follow the same rule.
			holder.comment_count.setText(dataBean.getComment_num()) ;
		}else{
			holder.comment_count.setText("0") ;
		}
		
		if(!TextUtils.isEmpty(dataBean.getAttention_num()) && !"null".equals(dataBean.getAttention_num())){
			holder.attention_num.setText(dataBean.getAttention_num());
		}else{
			holder.attention_num.setText("0");
		}
		
		if(!TextUtils.isEmpty(dataBean.getJoint_num()) && !"null".equals(dataBean.getJoint_num())){
			holder.joint_count.setText(dataBean.getJoint_num()) ;
		}else{
			holder.joint_count.setText("0") ;
		}
		
		/*------------设置悬赏的显示-------------*/
		if(!TextUtils.isEmpty(dataBean.getAccount_name()) && !"null".equals(dataBean.getAccount_name())){
			// The icon is gray without an account name. With one, it is blue when the reply is
			// empty or "null" and red when the reply has a value.
			if(TextUtils.isEmpty(dataBean.getReply()) || "null".equals(dataBean.getReply())){
				holder.gold_img.setImageResource(R.drawable.gold_blue) ;
			}else{
				holder.gold_img.setImageResource(R.drawable.gold_red) ;
			}
		}else{
			holder.gold_img.setImageResource(R.drawable.gold_gray) ;
		}
		
		
		
		
		// A new listener is set on every bind, so a recycled row opens the item now at this
		// position; dataBean is final so the listener can capture it.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!com.zenbefen.android.library.basehz.util.Util.isConnected(mContext)) {
					Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(mContext, NeedHelpDetailActivity.class);
				intent.putExtra("id", dataBean.getDataId());
				intent.putExtra("from", from);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		TextView nameTv;
		TextView timeTv;
		TextView comment_count ;
		LinearLayout comment_layout ;
		TextView joint_count ;
		LinearLayout joint_layout ;
		LinearLayout gold_layout ;
		TextView attention_num ;
		ImageView gold_img ;
	}
}
