/*
 * Splits the icon list into pages of ITEM_COUNT items. Each page is a one-row GridView that is
 * driven by its own IconGridAdapter. The focus index and background settings are handed to each
 * grid when its page is created. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every page, and that is how new settings reach pages already on
 * screen.
 */
package com.dravinex.zqIcon.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dravinex.zqIcon.R;
import com.dravinex.zqIcon.activity.MainActivity.Img;

import java.util.List;

public class IconPagerAdapter extends PagerAdapter {
	private Context context;

	public static final int ITEM_COUNT = 5;
	private static final int GRID_PADDING = 10;

	private List<Img> templateBgIds ;

	private int screenWidth;

	private int bgResId;

	private Bitmap bgBitmap;

	private int focusIndex;

	private OnClickListener mListener;

	/**
	 * Holds only the grid adapter of the most recently created page.
	 */
	private IconGridAdapter iconGridAdapter;

	public void setFocusIndex(int index) {
		this.focusIndex = index;
	}

	public void setBgResId(int bgResId) {
		this.bgResId = bgResId;
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
	}

	public IconPagerAdapter(Context context, int screenWidth,
			List<Img> templateBgIds,OnClickListener listener) {
		super();
		this.context = context;
		this.screenWidth = screenWidth;
		this.templateBgIds = templateBgIds;
		this.mListener=listener;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private static int getColumnWidth(int width) {
		// The six gaps are the two side paddings plus the four spacings between five columns.
		// Example: 1080 px gives (1080 - 60) / 5 = 204.
		return (width - GRID_PADDING * 6) / ITEM_COUNT;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as changed, so the pager destroys and rebuilds it on each data
		// change.
		return POSITION_NONE;
	}

	private int getItemStartIndex(int position) {
		return position * ITEM_COUNT;
	}

	public static int getPagerHeight(int width) {
		// One column plus top and bottom padding. Example: 1080 px gives 204 + 20 = 224.
		return getColumnWidth(width) + GRID_PADDING * 2;
	}

	private List<Img> getTemplates(int position) {
		int startIndex = getItemStartIndex(position);
		int endIndex = startIndex + ITEM_COUNT;
		// The end is clamped so the last page can be short. Example: 12 items on page 2 give
		// indices 10 and 11. The result is a view of the shared list, not a copy.
		return templateBgIds.subList(startIndex,
				Math.min(endIndex, templateBgIds.size()));
	}

	@Override
	public int getCount() {
		// Rounds up, so 12 items give 3 pages and an empty list gives 0.
		return (int) Math.ceil(templateBgIds.size() / (double) ITEM_COUNT);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gridView = new GridView(context);
		gridView.setSelector(R.drawable.icon_frame_selected);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setPadding(GRID_PADDING, GRID_PADDING, GRID_PADDING,
				GRID_PADDING);
		gridView.setHorizontalSpacing(GRID_PADDING);
		gridView.setVerticalSpacing(GRID_PADDING);
		gridView.setNumColumns(ITEM_COUNT);
		gridView.setColumnWidth(getColumnWidth(screenWidth));
		iconGridAdapter = new IconGridAdapter(context,
				getTemplates(position), getItemStartIndex(position),
				getColumnWidth(screenWidth),mListener);
		iconGridAdapter.setFocusIndex(focusIndex);
		iconGridAdapter.setBgResId(bgResId);
		iconGridAdapter.setBgBitmap(bgBitmap);
		gridView.setAdapter(iconGridAdapter);
		// The grid is both added to the container and returned as the key, which isViewFromObject
		// matches by identity and destroyItem removes.
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		container.removeView((View) object);
	}

}
