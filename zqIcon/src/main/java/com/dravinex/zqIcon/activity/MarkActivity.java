/*
 * Lets the user place a mark image from four categories over the background image chosen in
 * MainActivity, preview the result, and save it as a snapshot. onCreate builds the category tabs
 * and calls initMarkList once per category. That call adds the category's drawables to one flat
 * markList, pads them to whole pages and records each category's page range in markPageIndexList.
 * The pager, the page dots (setTags) and the tab highlight (setBgColor) all use those ranges to
 * stay in step. Tapping a mark updates previewMark and curMarkIndex, which the preview and create
 * buttons then read.
 */
package com.dravinex.zqIcon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.zqIcon.R;
import com.dravinex.zqIcon.activity.MainActivity.Img;
import com.dravinex.zqIcon.utils.SnapshotUtil;
import com.dravinex.zqIcon.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarkActivity extends BaseActivity implements OnClickListener,
		AnimationListener {

	/**
	 * Upper bounds on the drawable suffixes tried per category: initMarkList looks up prefix0 to
	 * prefix(N-1), so angle tries angle0 to angle8.
	 */
	private static final int ANGLE_NUM = 9;
	private static final int QQ_NUM = 15;
	private static final int TAOBAO_NUM = 10;
	private static final int KUSO_NUM = 15;
	private static final int MARK_NUM = 17;

	private ViewPager markPager;
	private ImageView btnBack, btn_preview, btnCreate;

	private ImageView previewImage, previewMark;

	/**
	 * One flat list holding every category in load order (angle, qq, taobao, kuso), each padded
	 * with image_0 so the next category starts on a fresh page.
	 */
	private List<Img> markList;
	private List<int[]> markPageIndexList; // 记录分页之后的每页的标签位置

	private IconPagerAdapter markPagerAdapter;

	/**
	 * Window of tab indexes currently scrolled into view; starts as 0..3 because four tabs, each a
	 * quarter of the screen wide, fill the width.
	 */
	private int[] titleStartAndEnd;

	private int curImageIndex;
	private int curImageResId;
	/**
	 * Index into markList; 0 is mark_0 after initMarkList inserts it, matching setFocusIndex(0)
	 * below.
	 */
	private int curMarkIndex = 0;

	private List<String> titleName;
	private LinearLayout title_linear;
	private HorizontalScrollView title_scroll;

	private LinearLayout markTag;
	private int imageCount;

	private Animation fade_in, fade_out;
	private RelativeLayout previewImageLayout;

	private String theLarge;
	private RelativeLayout previewLayout;

	private String imagePath;
	
	private Bitmap bgBitmap;
	
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mark);
		dm = getResources().getDisplayMetrics();
		curImageIndex = getIntent().getIntExtra("curImageIndex", 0);
		// The index defaults to 0 if the extra is missing, so it must be a valid position in
		// MainActivity.imageList.
		curImageResId = MainActivity.imageList.get(curImageIndex).resId;
		
		bgBitmap = BitmapFactory.decodeFile(MainActivity.imageList.get(curImageIndex).path);
		
		titleName = new ArrayList<String>();
		titleName.add(getString(R.string.angle));
		titleName.add(getString(R.string.qq));
		titleName.add(getString(R.string.taobao));
		titleName.add(getString(R.string.kuso));

		title_scroll = (HorizontalScrollView) findViewById(R.id.mark_title_scroll);
		title_linear = (LinearLayout) findViewById(R.id.mark_title_linear);
		for (int t = 0; t < titleName.size(); t++) {
			View v = FrameLayout.inflate(this, R.layout.mark_title_item, null);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dm.widthPixels/4, LayoutParams.MATCH_PARENT);
			v.setLayoutParams(layoutParams);
			((TextView) v.findViewById(R.id.title_text))
					.setText(titleName.get(t));
			// The tag holds the category index, which the click handler uses to jump to that
			// category's first page.
			v.setTag(t);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setBgColor((Integer) v.getTag());
					markPager.setCurrentItem(markPageIndexList
							.get((Integer) v.getTag())[0]);
					// Passing the category's first page as the index makes setTags subtract the
					// previous category's end page, so the first dot is selected.
					setTags(markTag,
							markPageIndexList.get((Integer) v.getTag())[0],
							(Integer) v.getTag());
				}
			});
			title_linear.addView(v);
		}

		markList = new ArrayList<Img>();
		markPageIndexList = new ArrayList<int[]>();

		// The call order fixes the category order in markList and markPageIndexList and must match
		// titleName. Angle must come first because its mark_0 is inserted at position 0 of the
		// whole list.
		initMarkList(markList, markPageIndexList, "angle", ANGLE_NUM);
		initMarkList(markList, markPageIndexList, "qq", QQ_NUM);
		initMarkList(markList, markPageIndexList, "taobao", TAOBAO_NUM);
		initMarkList(markList, markPageIndexList, "kuso", KUSO_NUM);

		// 预览区域高度：屏幕剩余高度，限制在最小值和屏幕宽度之间
		int freeHeight = dm.heightPixels - dm.widthPixels/5;
		int bottomBarHeight = hasSmartBar()?48:0;
		bottomBarHeight += 116;
		freeHeight = freeHeight - (int)(bottomBarHeight * dm.density) - getStatusBarHigh();
		int maxHeight = dm.widthPixels;
		int minHeight = (int)(270*dm.density);
		
		System.out.println(getStatusBarHigh()+" "+dm.heightPixels+" "+freeHeight+" "+maxHeight+" "+minHeight);
		LayoutParams params = findViewById(R.id.preview).getLayoutParams();
		params.width = dm.widthPixels;
		// Clamped between 270dp and the screen width. Example: 1080x1920 at density 3, no smart
		// bar, 75px status bar: 1920-216-348-75 = 1281, min(1281,1080) = 1080, max(810,1080) =
		// 1080.
		params.height = Math.max(minHeight, Math.min(freeHeight, maxHeight));

		btnBack = (ImageView) findViewById(R.id.btn_back);
		btn_preview = (ImageView) findViewById(R.id.btn_preview);
		btnCreate = (ImageView) findViewById(R.id.btn_create);

		btnBack.setOnClickListener(this);
		btn_preview.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
		findViewById(R.id.previewImageBottom).setOnClickListener(this);

		previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
		previewImage = (ImageView) findViewById(R.id.preview_image);
		previewMark = (ImageView) findViewById(R.id.preview_mark);

		markPager = (ViewPager) findViewById(R.id.mark_pager);
		markPager.setOnPageChangeListener(new IconPagerChangeListener());
		markPagerAdapter = new IconPagerAdapter(this, dm.widthPixels, markList,
				new IconListener());
		markPager.setAdapter(markPagerAdapter);
		markPagerAdapter.setFocusIndex(0);
		
		// State 0 means a built-in drawable background; any other state uses the bitmap decoded
		// from the entry's path.
		if(MainActivity.imageList.get(curImageIndex).state == 0){
			previewImage.setImageResource(curImageResId);
			markPagerAdapter.setBgResId(curImageResId);
		}else{
			previewImage.setImageBitmap(bgBitmap);
			markPagerAdapter.setBgBitmap(bgBitmap);
		}

		// pager的高度
		int pagerHeight = IconPagerAdapter.getPagerHeight(dm.widthPixels);
		markPager.getLayoutParams().height = pagerHeight;

		markTag = (LinearLayout) findViewById(R.id.mark_tag);
		int markCount = 4;
		// Placeholder dots only; setTags immediately rebuilds them with the real page count for
		// category 0.
		for (int i = 0; i < markCount; i++) {
			markTag.addView(new ImageView(this));
		}
		setTags(markTag, 0, 0);

		titleStartAndEnd = new int[2];
		titleStartAndEnd[1] = 3;

		fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fade_out.setAnimationListener(this);

		previewImageLayout = (RelativeLayout) findViewById(R.id.previewImageLayout);

		setBgColor(0);

	}

	/**
	 * Appends one category's marks and then image_0 fillers up to a multiple of ITEM_COUNT. It
	 * records the category's first page and its exclusive end page.
	 */
	private void initMarkList(List<Img> list, List<int[]> indexList,
			String prefix, int count) {
		// The size is captured before adding, so the start page equals the number of items in
		// earlier categories divided by ITEM_COUNT.
		int listSize = list.size();
		for (int i = 0; i < count; i++) {
			int resId = getResources().getIdentifier(prefix + i, "drawable",
					getPackageName());
			// Missing drawables are skipped, so a category can hold fewer than count items; the
			// page range still follows the real list size.
			if (resId != 0) {
				list.add(new Img(0, null, resId));
			}
		}

		if (prefix.equals("angle")) {
			list.add(0, new Img(0, null, R.drawable.mark_0));

			// The angle category gets one extra leading item (mark_0), so padding is computed from
			// count + 1 rather than count.
			if ((count + 1) % IconPagerAdapter.ITEM_COUNT != 0) {
				// 补空白图片
				for (int i = 0; i < IconPagerAdapter.ITEM_COUNT - (count + 1) % IconPagerAdapter.ITEM_COUNT; i++) {
					// Example, assuming ITEM_COUNT were 8: angle has 9+1 = 10 items, 10 % 8 = 2,
					// so 6 fillers bring it to 16 items, two pages.
					list.add(new Img(0, null, R.drawable.image_0));
				}
			}
		} else {
			if (count % IconPagerAdapter.ITEM_COUNT != 0) {
				for (int i = 0; i < IconPagerAdapter.ITEM_COUNT - count % IconPagerAdapter.ITEM_COUNT; i++) {
					list.add(new Img(0, null, R.drawable.image_0));
				}
			}
		}

		// The end page is exclusive; onPageSelected tests position < end, and the next category's
		// start equals this end.
		indexList.add(new int[] { listSize / IconPagerAdapter.ITEM_COUNT, list.size() / IconPagerAdapter.ITEM_COUNT });// 记录每类标签的起止页

	}

	/**
	 * 设置底部图标列表小圆点
	 * 
	 * @param v
	 * @param index
	 */
	private void setTags(View v, int index, int pageIndex) {

		// The number of pages in the category, which is also the number of dots to draw.
		imageCount = markPageIndexList.get(pageIndex)[1]
				- markPageIndexList.get(pageIndex)[0];

		// A category that fits on one page hides the dots rather than showing a single one.
		if (imageCount != 1) {
			v.setVisibility(View.VISIBLE);

			// Converts the global page into a page within the category. The first category starts
			// at page 0, which keeps pageIndex-1 from reaching -1.
			if (markPageIndexList.get(pageIndex)[0] != 0) {
				index = index
						- markPageIndexList.get(pageIndex - 1)[1];
			}
			((LinearLayout) v).removeAllViews();

			for (int i = 0; i < imageCount; i++) {
				((ViewGroup) v).addView(new ImageView(this));
			}

			// The dots are rebuilt on every call, so only the child at the in-category index gets
			// the selected drawable.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView iv = (ImageView) ((ViewGroup) v).getChildAt(i);
				if (i == index) {
					iv.setImageResource(R.drawable.pager_tag_selected);
				} else {
					iv.setImageResource(R.drawable.pager_tag_normal);
				}
				iv.setPadding(5, 5, 5, 5);
			}

		} else {
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reads the internal status_bar_height dimen id by reflection. Any failure returns 0, and the
	 * preview height then ignores the status bar.
	 */
	public int getStatusBarHigh() {
		int statusBar = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceID = Integer.parseInt(field.get(obj).toString());
			statusBar = getResources().getDimensionPixelSize(resourceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBar;
	}

	/**
	 * Prefers a reflective Build.hasSmartBar(); if that is absent, only device "mx2" counts as
	 * having one, and every other device returns false.
	 */
	public static boolean hasSmartBar() {
		try {
			// 反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();

		} catch (Exception e) {
		}
		// 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open preview overlay, hiding it at once without the fade, instead
		// of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& previewImageLayout.getVisibility() == View.VISIBLE) {
			previewImageLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	//创建预览widget
	private void createPreview(int imageRes, int markRes) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds of preview_bottom are decoded, enough to compute the scale without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.preview_bottom,
				options);
		// The scale makes preview_bottom span the screen width; the same factor turns its raw
		// height into on-screen pixels for topMargin.
		float scale = ((float) dm.widthPixels) / options.outWidth;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		((ImageView) findViewById(R.id.previewImageBottom))
				.setImageMatrix(matrix);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(
				R.id.previewImageUp).getLayoutParams();

		// The overlaid image is sized and placed as fixed fractions of the screen width and the
		// scaled bottom image. Example: width 1080 gives a 165px square with a 37px left margin.
		lp.width = (int) (dm.widthPixels * (55 / 360f));
		lp.height = (int) (dm.widthPixels * (55 / 360f));
		lp.leftMargin = (int) (dm.widthPixels * (12.5f / 360));

		lp.topMargin = (int) (options.outHeight * (42 / 256f) * scale);

		findViewById(R.id.previewImageUp).setLayoutParams(lp);
		// An imageRes of 0 selects the decoded bgBitmap instead of a drawable resource.
		if(imageRes == 0){
			BitmapDrawable bgDrawable = new BitmapDrawable(bgBitmap);
			findViewById(R.id.previewImageUp).setBackgroundDrawable(bgDrawable);
		}else{
			findViewById(R.id.previewImageUp).setBackgroundResource(imageRes);
		}
		((ImageView) findViewById(R.id.previewImageUp))
				.setImageResource(markRes);

	}

	/**
	 * Highlights the tab at index with the rect background and orange text and resets all other
	 * tabs to transparent and white.
	 */
	private void setBgColor(int index) {
		for (int i = 0; i < title_linear.getChildCount(); i++) {
			if (i == index) {
				title_linear.getChildAt(i)
						.findViewById(R.id.title_rect_layout)
						.setBackgroundResource(R.drawable.mark_title_rect);
				((TextView) title_linear.getChildAt(i).findViewById(
						R.id.title_text)).setTextColor(getResources().getColor(
						R.color.orange));
			} else {
				title_linear.getChildAt(i)
						.findViewById(R.id.title_rect_layout)
						.setBackgroundResource(R.color.transparent);
				((TextView) title_linear.getChildAt(i).findViewById(
						R.id.title_text)).setTextColor(getResources().getColor(
						R.color.white));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_create:
			HashMap<String, String> map = new HashMap<String, String>();  
		    map.put("image", curImageIndex+"");
		    map.put("mark", curMarkIndex+"");
		    // Reports the chosen image and mark indices as parameters of an analytics event.
		    MobclickAgent.onEvent(this, "tx00001", map);
			new AsyncTask<Object, Integer, String>() {

				// The snapshot runs off the main thread. Without an SD card, or if the snapshot
				// throws, the result is null.
				protected String doInBackground(Object... params) {

					String url = null;
					if (SnapshotUtil.checkSDCard()) {
						try {
							url = SnapshotUtil.snapshot(MarkActivity.this,
									previewLayout);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					return url;
				}

				@Override
				protected void onPostExecute(String result) {
					// On a null result nothing happens and the user stays on this screen.
					if (result != null) {
						Intent intent = new Intent(MarkActivity.this,
								ResultActivity.class);
						intent.putExtra("url", result);
						startActivity(intent);
						finish();
					}
				}
			}.execute();

			break;

		case R.id.btn_preview:
			// Image index 0 passes imageRes 0 so that createPreview draws bgBitmap.
			if (curImageIndex == 0) {
				createPreview(0, markList.get(curMarkIndex).resId);
			} else {
				createPreview(curImageResId, markList.get(curMarkIndex).resId);
			}
			previewImageLayout.setVisibility(View.VISIBLE);
			previewImageLayout.startAnimation(fade_in);
			break;

		case R.id.previewImageBottom:
			// The layout is hidden in onAnimationEnd, so it stays visible while fading.
			previewImageLayout.startAnimation(fade_out);
			break;

		default:
			break;
		}
	}

	private class IconListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Filler cells are ignored, so focus and curMarkIndex only ever point at real marks.
			if (markList.get(position).resId != R.drawable.image_0) {
				previewMark.setImageResource(markList.get(position).resId);
				markPagerAdapter.setFocusIndex(position);

				curMarkIndex = position;

				// Refreshes the pages so the adapter can redraw the focus on the newly chosen
				// cell.
				markPagerAdapter.notifyDataSetChanged();
			}
		}

	}

	private class IconPagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Finds the category whose half-open page range contains the selected page, then syncs
			// the dots and tab highlight.
			for (int i = 0; i < markPageIndexList.size(); i++) {
				if (position >= markPageIndexList.get(i)[0]
						&& position < markPageIndexList.get(i)[1]) {
					setTags(markTag, position, i);
					setBgColor(i);

					// If the category lies right of the visible tab window, it is scrolled in as
					// the rightmost tab. Example: i=4 with window 0..3 scrolls to width/4 and the
					// window becomes 1..4.
					if (i > titleStartAndEnd[1]) {
						title_scroll.scrollTo(dm.widthPixels / 4 * (i - 3), 0);
						titleStartAndEnd[0]++;
						titleStartAndEnd[1]++;

					} else if (i < titleStartAndEnd[0]) {
						// If the category lies left of the window, it is scrolled in as the
						// leftmost tab and the window shifts back by one.
						title_scroll.scrollTo(dm.widthPixels / 4 * i, 0);
						titleStartAndEnd[0]--;
						titleStartAndEnd[1]--;
					}

				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request 1 crops the image at theLarge; the result arrives with request code 2.
			if (requestCode == 1) {
				Intent intent = new Intent(MarkActivity.this,
						CropImageActivity.class);
				intent.putExtra("imagePath", theLarge);
				startActivityForResult(intent, 2);
			} else if (requestCode == 0) {
				if (data != null) {
					Uri thisUri = data.getData();
					// Non-standard Uris are resolved directly; an empty result falls back to a
					// lookup of the standard Uri.
					String thePath = Utils.getAbsolutePathFromNoStandardUri(thisUri);
					// 如果是标准Uri
					if (TextUtils.isEmpty(thePath)) {
						theLarge = Utils.getAbsoluteImagePath(this, thisUri);
					} else {
						theLarge = thePath;
					}
					// An empty resolved path shows a toast instead of opening the cropper.
					if (theLarge.equals("")) {
						Toast.makeText(this,
								getString(R.string.tryAnyelsePicStore), Toast.LENGTH_LONG)
								.show();
					} else {
						Intent intent = new Intent(MarkActivity.this,
								CropImageActivity.class);
						intent.putExtra("imagePath", theLarge);
						startActivityForResult(intent, 2);
					}
				}

			} else if (requestCode == 2) {
				imagePath = data.getStringExtra("imagePath");
				if(bgBitmap != null){
					// The old bitmap is recycled before the cropped file is decoded, so two full
					// backgrounds are never held at once.
					bgBitmap.recycle();
					bgBitmap = null;
				}
				bgBitmap = BitmapFactory.decodeFile(imagePath);
				
				previewImage.setImageBitmap(bgBitmap);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only fade_out has this listener, so only fade_out hides the preview layout when it ends.
		if (animation == fade_out) {
			previewImageLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
