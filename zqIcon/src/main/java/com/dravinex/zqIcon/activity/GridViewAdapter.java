/*
 * Fills a GridView with square thumbnail cells. The grid is forced to three columns, and each cell
 * is a third of the screen width. When hasCamera is set, position 0 is an extra camera cell and
 * position p shows list entry p-1, so every lookup shifts by one. getView asks getItem for a path
 * and draws the camera drawable when it gets null. Otherwise it decodes the file through
 * decodeThumb, which ListViewAdapter also calls for album covers.
 */
package com.dravinex.zqIcon.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravinex.zqIcon.R;

import java.util.List;

/**
 * Square thumbnails of image paths; with hasCamera the first cell is the camera item.
 */
public class GridViewAdapter extends BaseAdapter {
	private static final int COLUMNS = 3;

	private Context context;
	private List<String> list;
	private boolean hasCamera;
	private int size;

	public GridViewAdapter(Context context, List<String> list, GridView gridView,
			boolean hasCamera, int screenWidth) {
		this.context = context;
		this.list = list;
		this.hasCamera = hasCamera;
		// Integer division: a 1080-pixel-wide screen gives 360-pixel cells, and any remainder
		// pixels are dropped.
		this.size = screenWidth / COLUMNS;
		gridView.setNumColumns(COLUMNS);
	}

	@Override
	public int getCount() {
		// One extra position for the camera cell, so an empty list still shows the camera when
		// hasCamera is set.
		return list.size() + (hasCamera ? 1 : 0);
	}

	// 图片路径，相机项为null
	@Override
	public Object getItem(int position) {
		if (hasCamera) {
			// With the camera cell in front, position 3 maps to list entry 2.
			return position == 0 ? null : list.get(position - 1);
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views handed back for reuse keep their size, scale type and padding, so only newly
		// created cells set them.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(2, 2, 2, 2);
		}
		String path = (String) getItem(position);
		if (path == null) {
			imageView.setImageResource(R.drawable.camera);
		} else {
			imageView.setImageBitmap(decodeThumb(path, size));
		}
		return imageView;
	}

	// 按格子大小缩小读入
	static Bitmap decodeThumb(String path, int size) {
		// Two decoding passes: the first reads only the picture's width and height, the second
		// decodes pixels at the sample size chosen from them.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size while halving again would still leave both sides at least one
		// cell wide. For a 4000x3000 photo and 360-pixel cells, sizes 2, 4 and 8 pass (500x375 at
		// 8), 16 gives 250, so the result is 8.
		while (options.outWidth / (options.inSampleSize * 2) >= size
				&& options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
