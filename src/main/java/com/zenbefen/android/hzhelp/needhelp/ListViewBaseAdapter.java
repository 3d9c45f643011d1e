/*
 * Base for list adapters: subclasses implement addItems, and changeData here only calls
 * notifyDataSetChanged.
 */
package com.zenbefen.android.hzhelp.needhelp;

import android.widget.BaseAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 列表适配器：分页加载时追加数据，详情页返回时更新某一行的评论数。
 */
public abstract class ListViewBaseAdapter extends BaseAdapter {

	public abstract void addItems(List<Serializable> items);

	public void changeData(int pos, String num) {
		notifyDataSetChanged();
	}
}
