/*
 * Binds a list of help-request records to list rows, each showing the poster's avatar, name,
 * title, comment count, a status icon and a relative creation time. Tapping a row opens the detail
 * screen for a result through the owning fragment. The adapter keeps the list it was given rather
 * than a copy, and addItems and changeData change that list in place, so the caller sees the same
 * changes. Every element is cast to DataBean, so the list must hold only DataBean records.
 */
package com.zenbefen.android.hzhelp.newhelp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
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
import com.zenbefen.android.hzhelp.needhelp.ListViewBaseAdapter;
import com.zenbefen.android.hzhelp.needhelp.NeedHelpDetailActivity;
import com.zenbefen.android.hzhelp.util.RoundAngleImageViwe;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core.ImageFetcher;

public class NewHelpAdapter extends ListViewBaseAdapter {

	private ArrayList<Serializable> list;
	private Context mContext;
	private ImageFetcher mImageFetcher;
	private int from;
	private Fragment fragment;

	public NewHelpAdapter(Fragment fragment, ArrayList<Serializable> list,
			Context mContext, ImageFetcher mImageFetcher, int from) {
		super();
		this.list = list;
		this.mContext = mContext;
		this.mImageFetcher = mImageFetcher;
		this.from = from;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The record's data id is parsed as the row id, so a non-numeric id throws
	 * NumberFormatException.
	 */
	@Override
	public long getItemId(int position) {
		DataBean bean = (DataBean) list.get(position);
		return Long.parseLong(bean.getDataId());
	}

	/**
	 * Appends to the shared list and redraws, so the owner's list grows with each loaded page.
	 */
	@Override
	public void addItems(List<Serializable> items) {
		list.addAll(items);
		NewHelpAdapter.this.notifyDataSetChanged();
	}

	/**
	 * pos indexes the shared list directly; the new count text is shown on the next redraw.
	 */
	@Override
	public void changeData(int pos, String num) {
		DataBean bean = (DataBean) list.get(pos);
		bean.setComment_num(num);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Views are inflated and looked up only when no recycled row is offered; the holder stored
		// in the tag gives later calls the same views without another lookup.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.new_help_item, null);
			holder.headImg = (RoundAngleImageViwe) convertView
					.findViewById(R.id.appeal_head_img);
			holder.isGoldImg = (ImageView) convertView
					.findViewById(R.id.appeal_gold_img);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.appeal_name_tv);
			holder.comment_layout = (LinearLayout) convertView
					.findViewById(R.id.appeal_comment_layout);
			holder.gold_layout = (LinearLayout) convertView
					.findViewById(R.id.appeal_gold_layout);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.appeal_content_tv);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.appeal_time_tv);
			holder.comment_count = (TextView) convertView
					.findViewById(R.id.appeal_comment_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DataBean bean = (DataBean) list.get(position);
		// With no avatar the default icon is shown; otherwise the fetcher loads a URL built for a
		// 60 by 60 image.
		if (TextUtils.isEmpty(bean.getMember_avatar())) {
			holder.headImg.setImageResource(R.drawable.icon_default_avatar);
		} else {
			mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(
					bean.getMember_avatar(), 60, 60), holder.headImg);
		}
		holder.nameTv.setText(bean.getMember_name());
		holder.contentTv.setText(bean.getTitle());

		// An empty count or the literal text "null" is shown as "0".
		if ((!TextUtils.isEmpty(bean.getComment_num()))
				&& !(bean.getComment_num().equals("null"))) {
			holder.comment_count.setText(bean.getComment_num());
		} else {
			holder.comment_count.setText("0");
		}

		// Status icon: gray when there is no account name, blue when there is an account name but
		// no reply, red when there are both; empty and "null" count as missing.
		if (TextUtils.isEmpty(bean.getAccount_name())
				|| "null".equals(bean.getAccount_name())) {
			holder.isGoldImg.setImageResource(R.drawable.gold_gray);
		} else {
			if (TextUtils.isEmpty(bean.getReply())
					|| "null".equals(bean.getReply())) {
				holder.isGoldImg.setImageResource(R.drawable.gold_blue);
			} else {
				holder.isGoldImg.setImageResource(R.drawable.gold_red);
			}
		}
		// Create time is in seconds; appending "000" turns it into milliseconds, e.g. "1400000000"
		// becomes 1400000000000. A non-numeric value throws.
		holder.timeTv.setText(com.zenbefen.android.hzhelp.util.Util.getRefrshTime(Long.parseLong(bean
				.getCreate_time() + "000")));
		// The listener is set on every bind so a recycled row opens its current record, not the
		// one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Util.isConnected(mContext)) {
					Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The position extra lets the fragment's onActivityResult find this row again;
				// from tells the detail screen which list opened it. Without a fragment, nothing
				// is started.
				Intent intent = new Intent(mContext, NeedHelpDetailActivity.class);
				intent.putExtra("id", bean.getDataId());
				intent.putExtra("from", from);
				intent.putExtra("position", position);
				if (fragment != null) {
					fragment.startActivityForResult(intent, 0);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		RoundAngleImageViwe headImg;
		ImageView isGoldImg;
		TextView nameTv;
		LinearLayout comment_layout;
		LinearLayout gold_layout;
		TextView contentTv;
		TextView timeTv;
		TextView comment_count;
	}
}
