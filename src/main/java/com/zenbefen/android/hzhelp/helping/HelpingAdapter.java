/*
 * Shows help-request records as list rows and opens the detail screen when a row is tapped. The
 * adapter keeps a reference to the caller's list, so appending through addItems also grows the
 * caller's list. getView reuses rows through a ViewHolder stored in each row's tag, then binds one
 * DataBean: title, optional reply, a video or picture badge, avatar, poster name and a relative
 * time. A static helper turns a millisecond timestamp into a short relative-time text.
 */
package com.zenbefen.android.hzhelp.helping;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class HelpingAdapter extends ListViewBaseAdapter {
    /**
     * Stored by reference, not copied: items added here appear in the list the caller passed in.
     */
    private ArrayList<Serializable> list;
    private Context mContext;
    private ImageFetcher mImageFetcher;

    public HelpingAdapter(ArrayList<Serializable> list, Context mContext,
                          ImageFetcher mImageFetcher) {
        super();
        this.list = list;
        this.mContext = mContext;
        this.mImageFetcher = mImageFetcher;

    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the list view draws no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the bean's data id read as a number, so each id must be a decimal digit
        // string that fits in a long.
        return list == null ? 0 : Long.parseLong(((DataBean) list
                .get(position)).getDataId());
    }

    @Override
    public void addItems(List<Serializable> items) {
        // The list must be non-null here; after appending, notifyDataSetChanged makes the list
        // view ask again for count and rows.
        list.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; recycled rows get the same
        // holder back from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.helping_item, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.help_title);
            holder.contentTv = (TextView) convertView.findViewById(R.id.helping_content);
            holder.helpHeadImg = (RoundAngleImageViwe) convertView
                    .findViewById(R.id.helping_media_head);
            holder.helpNameTv = (TextView) convertView.findViewById(R.id.helping_media_name);
            holder.isGoldHelpImg = (ImageView) convertView
                    .findViewById(R.id.is_gold_helping);
            holder.timeTv = (TextView) convertView.findViewById(R.id.helping_time);
            holder.isPicImg = (ImageView) convertView.findViewById(R.id.gold_helping_is_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }


        // Every element is cast to DataBean, so the list may hold only DataBean objects.
        final DataBean bean = (DataBean) list.get(position);
        holder.titleTv.setText(bean.getTitle());
        // A reply that is empty or the literal text "null" hides the reply line, so recycled rows
        // don't keep an old reply.
        if (!TextUtils.isEmpty(bean.getReply()) && !"null".equals(bean.getReply())) {
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(bean.getReply());
        } else {
            holder.contentTv.setVisibility(View.GONE);
        }

        // Video wins over picture: a row flagged as both shows only the video icon.
        if (!TextUtils.isEmpty(bean.getIs_video()) && "1".equals(bean.getIs_video())) {
            holder.isPicImg.setVisibility(View.VISIBLE);
            holder.isPicImg.setImageResource(R.drawable.icon_video);
        } else if (!TextUtils.isEmpty(bean.getIs_img()) && "1".equals(bean.getIs_img())) {
            holder.isPicImg.setVisibility(View.VISIBLE);
            holder.isPicImg.setImageResource(R.drawable.icon_pic);
        } else {
            holder.isPicImg.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(bean.getAccount_avatar())) {

            // Asks the image fetcher for a 50 by 50 sized avatar URL; rows without an avatar get
            // the default drawable so a recycled row never keeps someone else's face.
            mImageFetcher.loadImage(Util.getImageUrlByWidthHeight(bean.getAccount_avatar(), 50, 50), holder.helpHeadImg);
        } else {
            holder.helpHeadImg.setImageResource(R.drawable.icon_default_avatar);
        }
        holder.helpNameTv.setText(bean.getAccount_name());
        if (!TextUtils.isEmpty(bean.getPass_time())) {
            // pass_time is compared with 86400, the number of seconds in a day; older items fall
            // back to the creation time.
            if (Long.parseLong(bean.getPass_time()) < 24 * 3600) {
                holder.timeTv.setText(com.zenbefen.android.hzhelp.util.Util.getRefrshTime(Long
                        .parseLong(bean.getPass_time())));
            } else {
                if (!TextUtils.isEmpty(bean.getCreate_time())) {
                    // Appending "000" turns seconds into milliseconds by text, e.g. create_time
                    // "1234" becomes 1234000.
                    holder.timeTv.setText(com.zenbefen.android.hzhelp.util.Util.getRefrshTime(Long
                            .parseLong(bean.getCreate_time() + "000")));
                }

            }
        } else {
            if (!TextUtils.isEmpty(bean.getCreate_time())) {
                holder.timeTv.setText(com.zenbefen.android.hzhelp.util.Util.getRefrshTime(Long
                        .parseLong(bean.getCreate_time() + "000")));
            }
        }

        if (!bean.getAccount_id().equals("0")) {


            holder.isGoldHelpImg.setVisibility(View.GONE);
        } else {
            holder.isGoldHelpImg.setVisibility(View.GONE);
        }
        // The listener is set again on each bind so it captures this position's bean, not the one
        // the recycled row first showed.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked at tap time; without a connection a toast is shown and
                // no screen opens.
                if (!Util.isConnected(mContext)) {
                    Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext,
                            NeedHelpDetailActivity.class);
                    intent.putExtra("id", bean.getDataId());
                    // The detail screen receives the item id and a fixed origin code of 4.
                    intent.putExtra("from", 4);
                    mContext.startActivity(intent);
                }
            }
        });


        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {

        TextView titleTv, contentTv, helpNameTv, timeTv;
        // 求助人头像
        RoundAngleImageViwe helpHeadImg;
        ImageView isGoldHelpImg, isPicImg;

    }

    /**
     * Counts whole minutes since time, then whole hours, then whole days; 0 means never. Example:
     * a time 4320 minutes ago gives 72 hours, which is 24 or more, so it becomes 3 days.
     */
    public static String getRefrshTime(long time) {
        long cur_time = System.currentTimeMillis();

        String result = "";
        if (time == 0) {
            result = "从未";
        } else {
            // Integer division drops the remainder, so 59 seconds gives 0 minutes and the "just
            // now" text.
            long space_time = (cur_time - time) / 1000 / 60;
            if (space_time < 60) {
                result = (space_time < 1 ? "刚刚" : space_time + " 分钟前");
            } else {
                space_time = space_time / 60;
                if (space_time < 24) {
                    result = space_time + " 小时前";
                } else {
                    space_time = space_time / 24;
                    result = space_time + " 天前";
                }
            }

        }
        return result;
    }

}
