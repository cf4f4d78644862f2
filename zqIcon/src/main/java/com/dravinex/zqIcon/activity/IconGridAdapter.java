/*
 * Builds the cells of a single page of icons, one page within the full list. startIndex turns each
 * page-local position into a global index. That global index is stored as each cell's tag,
 * compared with focusIndex to choose the selected frame, and can be read back by the shared click
 * listener. The focus and background setters only take effect on cells built after they are
 * called.
 */
package com.dravinex.zqIcon.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravinex.zqIcon.R;
import com.dravinex.zqIcon.activity.MainActivity.Img;

import java.util.List;

public class IconGridAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The global index of this page's first item, added to each local position.
	 */
	private int startIndex;
	private int width;

	/**
	 * The list holds only this page's items, so getCount is at most the page size.
	 */
	private List<Img> templateBgIds ;
	
	private int focusIndex;
	
	private OnClickListener mListener;
	
	private int bgResId;
	
	private Bitmap bgBitmap;

	public IconGridAdapter(Context context, List<Img> templateBgIds,
			int startIndex, int width, OnClickListener listener) {
		super();
		this.context = context;
		this.templateBgIds = templateBgIds;
		this.startIndex = startIndex;
		this.width = width;
		this.mListener = listener;
	}

	public void setFocusIndex(int index){
		this.focusIndex = index;
	}
	
	public void setBgResId(int bgResId){
		this.bgResId = bgResId;
	}
	
	public void setBgBitmap(Bitmap bgBitmap){
		this.bgBitmap = bgBitmap;
	}
	
	@Override
	public int getCount() {
		return templateBgIds.size();
	}

	@Override
	public Img getItem(int position) {
		return templateBgIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.icon_item, null);
			// Every cell is width by width, so cells are square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}
		// Example: on a page starting at 5, position 2 is tagged 7.
		convertView.setTag(startIndex + position);
		// State 0 shows a drawable resource, and any other state decodes the image file at the
		// item's path. In both cases the image_0 resource hides the image and frame, leaving an
		// empty slot.
		if (this.getItem(position).state == 0) {
			if (this.getItem(position).resId == R.drawable.image_0) {
				// Visibility is set in both branches because a recycled cell may still carry the
				// previous item's setting.
				convertView.findViewById(R.id.image)
						.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.frame)
						.setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.image)
						.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.frame)
						.setVisibility(View.VISIBLE);
			}
			((ImageView) convertView.findViewById(R.id.image))
					.setImageResource(this.getItem(position).resId);
		} else {
			if (this.getItem(position).resId == R.drawable.image_0) {
				convertView.findViewById(R.id.image)
						.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.frame)
						.setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(R.id.image)
						.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.frame)
						.setVisibility(View.VISIBLE);
			}
			((ImageView) convertView.findViewById(R.id.image))
					.setImageBitmap(BitmapFactory.decodeFile(this.getItem(
							position).path));
		}
		// If both background values are set, the bitmap applies last and replaces the resource.
		if(bgResId != 0){
			convertView.findViewById(R.id.image).setBackgroundResource(bgResId);
		}
		if(bgBitmap != null){
			BitmapDrawable bd = new BitmapDrawable(bgBitmap);
			convertView.findViewById(R.id.image).setBackgroundDrawable(bd);
		}
		// Example: focusIndex 7 gives the selected frame only to the cell tagged 7.
		if(focusIndex == startIndex + position){
			((ImageView) convertView.findViewById(R.id.frame))
			.setImageResource(R.drawable.icon_frame_selected);
		}
		else{
			((ImageView) convertView.findViewById(R.id.frame))
			.setImageResource(R.drawable.icon_frame_normal);
		}
		convertView.setOnClickListener(mListener);
		return convertView;
	}
}
