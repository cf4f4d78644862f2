/*
 * Adapter for the album list, showing one row per ImageBean inflated from album_item. Each row
 * shows the folder's first picture decoded at 128 pixels through GridViewAdapter.decodeThumb, the
 * folder name, and the image count followed by "张". checkedItem decides the one row painted
 * orange; every other row is white.
 */
package com.dravinex.zqIcon.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravinex.zqIcon.R;
import com.dravinex.zqIcon.utils.ImageBean;

import java.util.List;

/**
 * One row per album: cover, name and image count; the checked row is highlighted.
 */
public class ListViewAdapter extends BaseAdapter {
	private Context context;
	private List<ImageBean> list;
	/**
	 * Starts at 0, so the first row is highlighted until setCheckedItem picks another.
	 */
	private int checkedItem = 0;

	public ListViewAdapter(Context context, List<ImageBean> list, ListView listView) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only stores the index; rows take the new background the next time getView draws them.
	 */
	public void setCheckedItem(int position) {
		this.checkedItem = position;
	}

	// 没有图片时列表为null
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows handed back for reuse are refilled below instead of being inflated again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
		}
		ImageBean bean = list.get(position);
		((ImageView) convertView.findViewById(R.id.album_cover)).setImageBitmap(
				GridViewAdapter.decodeThumb(bean.getTopImagePath(), 128));
		((TextView) convertView.findViewById(R.id.album_name)).setText(bean.getFolderName());
		// "所有图片"项没有数量
		((TextView) convertView.findViewById(R.id.album_count)).setText(
				position == 0 ? "" : bean.getImageCounts() + "张");
		// Set on every call, since a reused row still carries the background of the row it last
		// showed.
		convertView.setBackgroundResource(position == checkedItem ? R.color.orange : R.color.white);
		return convertView;
	}
}
