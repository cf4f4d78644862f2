/*
 * Builds the main screen: a strip of nine group tabs above a paged grid of preview icons, plus a
 * large preview image and a next button. onCreate fills the static imageList with a camera entry,
 * four placeholders and each group's drawables. It also records in pageIndexList which pager pages
 * each group spans. Tabs, page dots and the pager are kept in step through setBgAndTextColor,
 * setTags and PagerChangeListener. Tapping an icon sets curImageIndex and the preview, the camera
 * entry opens PhotoActivity whose result replaces entry 1, and the next button passes
 * curImageIndex to MarkActivity.
 */
package com.dravinex.zqIcon.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravinex.zqIcon.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ImageView previewImage, btnNext;
	
	/**
	 * Number of pages in the group last passed to setTags, which is also the number of dots it
	 * draws.
	 */
	private int imageCount;

	private SharedPreferences pref;
	
	// 预览图的ViewPager
	private ViewPager imagePager;

	// 预览图的下面的标签
	private LinearLayout imageTag;
	
	// 预览图
	private IconPagerAdapter imagePagerAdapter;

	/**
	 * Set in onCreate; hasNetwork reads it statically, so that method must only run after a
	 * MainActivity has been created.
	 */
	private static Application app;
	
	private String imagePath;
	
	private Bitmap bgBitmap;
	
	/**
	 * Drawable ids of the tab images in tab order; tab t corresponds to pageIndexList entry t.
	 */
	private List<Integer> titleName;
	
	/**
	 * Number of numbered drawables initList tries per group (prefix0 to prefixN-1); the same count
	 * also decides that group's padding.
	 */
	private static final int CAMOUFLAGE_NUM = 15;
	private static final int TIEBOLI_NUM = 10;
	private static final int CCCAT_NUM = 10;
	private static final int CONSTELLATION_NUM = 12;
	private static final int SISTER_NUM = 10;
	private static final int BABY_NUM = 10;	
	private static final int PP_NUM = 10;
	private static final int QQFANCY_NUM = 44;
	
	private LinearLayout title_linear;
	
	public static FeedbackAgent agent;
	
	private HorizontalScrollView title_scroll;
	
	/**
	 * Preview entries indexed by pager item position; entry 0 is the camera, and entries 1 to 4
	 * are the photo slot and placeholders.
	 */
	public static List<Img> imageList;
	
	// 各区域所占页的坐标，如0~4, 5~9
	private List<int[]> pageIndexList;
		
	// 记录当前图片
	private int curImageIndex = 5;
	
	// 当前所占的页的坐标
	private int[] titleStartAndEnd;
	
	private DisplayMetrics dm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		pref = getSharedPreferences("config", MODE_PRIVATE);
		
		// Updates are checked over Wi-Fi only; when the update dialog reports status 6, the
		// current time is stored as updatetime, which the one-day check below reads on later
		// launches.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				case 6:
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong("updatetime", System.currentTimeMillis());
					editor.commit();
					break;

				default:
					break;
				}
			}
		});
		// With no stored value the default 0 makes the gap huge, so a first launch always checks;
		// Math.abs also triggers a check if the stored time lies ahead of the clock.
		if(Math.abs(System.currentTimeMillis() - pref.getLong("updatetime", 0)) >= 24 * 60 * 60 * 1000) {
			UmengUpdateAgent.update(this);
		}
		agent = new FeedbackAgent(this);
		agent.sync();
		app = this.getApplication();
		
		dm = getResources().getDisplayMetrics();
		
		titleName = new ArrayList<Integer>();
		titleName.add(R.drawable.mypic);
		titleName.add(R.drawable.qqfancy);
		titleName.add(R.drawable.pp);
		titleName.add(R.drawable.baby);
		titleName.add(R.drawable.sister);
		titleName.add(R.drawable.constellation);
		titleName.add(R.drawable.cccat);
		titleName.add(R.drawable.tieboli);
		titleName.add(R.drawable.camouflage);
		title_scroll = (HorizontalScrollView)findViewById(R.id.title_scroll);
		title_linear = (LinearLayout)findViewById(R.id.title_linear);
		for(int t = 0; t < titleName.size(); t++) {
			View v = FrameLayout.inflate(this, R.layout.title_item, null);
			// Each tab is a quarter of the screen width, so four tabs fit on screen at once; the
			// tab index is kept as the view tag for the click handler.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dm.widthPixels / 4, ViewGroup.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(layoutParams);
			((ImageView)v.findViewById(R.id.title_img)).setImageResource(titleName.get(t));
			v.findViewById(R.id.title_img).setTag(t);
			v.findViewById(R.id.title_img).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tab click highlights the tab, jumps the pager to the group's first page
					// and marks that page's dot.
					setBgAndTextColor((Integer)v.getTag());
					imagePager.setCurrentItem(pageIndexList.get((Integer)v.getTag())[0]);
					setTags(imageTag, pageIndexList.get((Integer)v.getTag())[0], (Integer)v.getTag());
				}
			});
			title_linear.addView(v);
		}
		
		imageList = new ArrayList<Img>();
		pageIndexList = new ArrayList<int[]>();
		// 添加拍照项和默认图片
		imageList.add(new Img(0, null, R.drawable.camera));
		
		// With the camera entry these four placeholders make five items, which the fixed mypic
		// range {0, 1} treats as page 0 alone.
		for(int m = 0; m < 4; m++) {
			imageList.add(new Img(0, null, R.drawable.image_0));
		}
		
		// mypic区域
		pageIndexList.add(new int[]{0, 1});
		
		// qqfancy区域
		initList(imageList, pageIndexList, "qqfancy", QQFANCY_NUM);
		
		// pp区域
		initList(imageList, pageIndexList, "pp", PP_NUM);
		
		// baby区域
		initList(imageList, pageIndexList, "baby", BABY_NUM);
		
		// sister区域
		initList(imageList, pageIndexList, "sister", SISTER_NUM);
		
		// constellation区域
		initList(imageList, pageIndexList, "constellation", CONSTELLATION_NUM);
		
		// cccat区域
		initList(imageList, pageIndexList, "cccat", CCCAT_NUM);
		
		// tieboli区域
		initList(imageList, pageIndexList, "tieboli", TIEBOLI_NUM);
		
		// camouflage区域
		initList(imageList, pageIndexList, "camouflage", CAMOUFLAGE_NUM);
		
		int buttonHeight = dm.heightPixels - dm.widthPixels / 5;
		// The extra 48 dp are subtracted only when hasSmartBar reports a bar.
		int imageMaxHeight = buttonHeight - (int)(((hasSmartBar()?48:0) + 116) * dm.density) - getStatusBarHigh();
		int imageDefaultHeight = dm.widthPixels;
		int barHeight = (int)(270 * dm.density);
		System.out.println(getStatusBarHigh() + " " + dm.heightPixels + " " + imageMaxHeight + " " + imageDefaultHeight + " " + barHeight);
		ViewGroup.LayoutParams params = findViewById(R.id.preview).getLayoutParams();
		params.width = dm.widthPixels;
		// Example: 1080x1920 at density 3, no SmartBar, 72 px status bar: buttonHeight
		// 1920-216=1704, imageMaxHeight 1704-348-72=1284, default 1080, bar 810, so height =
		// max(810, min(1284, 1080)) = 1080.
		params.height = Math.max(barHeight, Math.min(imageMaxHeight, imageDefaultHeight));
		
		btnNext = (ImageView)findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		previewImage = (ImageView) findViewById(R.id.preview_image);
		// 初始图片
		imagePager = (ViewPager) findViewById(R.id.image_pager);
		imagePager.setOnPageChangeListener(new PagerChangeListener());
		imagePagerAdapter = new IconPagerAdapter(this,
				dm.widthPixels, imageList,
				new PreviewListener());
		imagePager.setAdapter(imagePagerAdapter);
		imagePagerAdapter.setFocusIndex(5);
		// 改变预览图高度
		imagePager.getLayoutParams().height = IconPagerAdapter.getPagerHeight(dm.widthPixels);
		// Item 5, the first qqfancy entry, matches curImageIndex's starting value and the focus
		// set above.
		previewImage.setImageResource(imageList.get(5).resId);
		imageTag = (LinearLayout) findViewById(R.id.image_tag);
		// Starts on page 1 in group 1 (qqfancy), with tabs 0 to 3 recorded as the visible window.
		setTags(imageTag, 1, 1);
		setBgAndTextColor(1);
		titleStartAndEnd = new int[]{0, 3};
		imagePager.setCurrentItem(1);
	}

	// 判断是否有网络
	public static boolean hasNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True whenever an active network is reported, without checking whether it is connected.
		return ni != null;
	}
	
	/*    
     * 通过反射获取系统状态栏高度
     */
    public int getStatusBarHigh() {
    	int statusBar = 0;
        try {
            // Reads the platform's internal status_bar_height dimension by reflection; any failure
            // leaves the result at 0, so onCreate then subtracts nothing for it.
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj= c.newInstance() ;  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());
            statusBar = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return statusBar;
    }
    
    // 判断设备是否有SmartBar
    public static boolean hasSmartBar() {
    	boolean hasBar = false;
    	try {
    		// Asks Build.hasSmartBar by reflection; if that fails, device names decide: mx2 counts
    		// as having the bar, and every other device, mx and m9 included, does not.
    		Class<?> c = Class.forName("android.os.Build");
    		Method m = c.getMethod("hasSmartBar");
    		hasBar =(Boolean) m.invoke(null);
    	} catch(Exception e){
			if (Build.DEVICE.equals("mx2")) {
				hasBar =true;
			} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")){
				hasBar =false;
			}
    	}
    	return hasBar;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a confirmation dialog; only the positive button
		// finishes the activity, and other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("确认退出吗？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 初始化预览图组
	private void initList(List<Img> list, List<int[]> indexList, String prefix, int count) {
		int listSize = list.size();
		for(int i = 0; i < count; i++) {
			// Missing drawables give id 0 and are skipped, so a group may hold fewer than count
			// entries.
			int resId = getResources().getIdentifier(prefix + i, "drawable", getPackageName());
			if(resId != 0) {
				list.add(new Img(0, null, resId));
			}
		}
		// Padding is computed from count, not from how many were added, and fills the last page
		// with image_0 placeholders that PreviewListener ignores on tap.
		if(count % IconPagerAdapter.ITEM_COUNT != 0) {
			for(int i = 0; i < IconPagerAdapter.ITEM_COUNT - count % IconPagerAdapter.ITEM_COUNT; i++) {
				list.add(new Img(0, null, R.drawable.image_0));
			}
		}
		// Records the group's half-open page range [start, end). Example with ITEM_COUNT 5:
		// qqfancy starts at list size 5 and adds 44 items plus 1 pad to reach 50, giving {1, 10}.
		indexList.add(new int[]{listSize / IconPagerAdapter.ITEM_COUNT, list.size() / IconPagerAdapter.ITEM_COUNT});
	}
	
	/**
	 * index is a pager page and pageIndex a group index; it draws one dot per page of that group
	 * and highlights the dot for the page.
	 */
	private void setTags(View v, int index, int pageIndex) {
		
		imageCount = pageIndexList.get(pageIndex)[1] - pageIndexList.get(pageIndex)[0];
		if(imageCount != 1) {
			v.setVisibility(View.VISIBLE);
			// 第一页时采用整个界面的index，否则用页内的index
			if(pageIndexList.get(pageIndex)[0] != 0) {
				// Converts to a page within the group by subtracting the previous group's end,
				// which equals this group's start; for qqfancy {1, 10}, page 3 gives dot 2.
				index = index - pageIndexList.get(pageIndex - 1)[1];
			}
			((LinearLayout)v).removeAllViews();
			// Dots are rebuilt on every call because the page count differs per group.
			for(int i = 0; i < imageCount; i++) {
				((ViewGroup)v).addView(new ImageView(this));
			}			
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				ImageView iv = (ImageView)(((ViewGroup)v).getChildAt(i));
				if (i == index) {
					iv.setImageResource(R.drawable.pager_tag_selected);
				} else {
					iv.setImageResource(R.drawable.pager_tag_normal);
				}
				iv.setPadding(5, 5, 5, 5);
			}
		} else {
			// Single-page groups hide the dot row while keeping its space in the layout.
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Colours the tab at index orange and clears the rest; index is a group position, the same one
	 * pageIndexList uses.
	 */
	private void setBgAndTextColor(int index) {
		for(int i = 0; i < title_linear.getChildCount(); i++) {
			if(i == index) {
				title_linear.getChildAt(i).setBackgroundResource(R.color.orange);
			} else {
				title_linear.getChildAt(i).setBackgroundResource(R.color.transparent);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_next:
			Intent intent = new Intent(this, MarkActivity.class);
			// Only the index is sent; the entry itself stays in the static imageList.
			intent.putExtra("curImageIndex", curImageIndex);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the one PreviewListener uses to launch PhotoActivity.
		if(resultCode == RESULT_OK && requestCode == 3) {
			imagePath = data.getStringExtra("imagePath");
			// The previous photo bitmap is recycled before the new one is decoded, so at most one
			// such bitmap is held by this field.
			if(bgBitmap != null) {
				bgBitmap.recycle();
				bgBitmap = null;
			}
			bgBitmap = BitmapFactory.decodeFile(imagePath);
			previewImage.setImageBitmap(bgBitmap);
			// The photo takes slot 1 with state 1 and resId 0, replacing whatever photo or
			// placeholder was there, and becomes the selected image.
			imageList.set(1, new Img(1, imagePath, 0));
			curImageIndex = 1;
			imagePagerAdapter.setFocusIndex(1);
			imagePagerAdapter.notifyDataSetChanged();
		}
	}

	// 用来改变标签和界面背景
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Finds the group whose half-open page range holds position, then updates its dots,
			// tab colour and tab scroll.
			int size = pageIndexList.size();
			for(int i = 0; i < size; i++) {
				if(position >= pageIndexList.get(i)[0] && position < pageIndexList.get(i)[1]) {
					setTags(imageTag, position, i);
					setBgAndTextColor(i);
					System.out.println(i + "---" + titleStartAndEnd[0]);
					// The title strip shows four tabs at once, titleStartAndEnd[0]..[1]. When the
					// selected group passes the right edge, it scrolls so this group is the fourth
					// visible tab and the window becomes the four tabs shown.
					if(i > titleStartAndEnd[1]) {
						// Example: with window 0..3, selecting group 5 scrolls to widthPixels/4*2
						// and the window becomes 2..5.
						title_scroll.scrollTo(dm.widthPixels / 4 * (i - 3), 0);
						titleStartAndEnd[0] = i - 3;
						titleStartAndEnd[1] = i;
					} else {
						// When the group is left of the visible window, it scrolls so this group
						// is the first visible tab and the window starts at it.
						if(i < titleStartAndEnd[0]) {
							System.out.println(i + "---" + titleStartAndEnd[0]);
							// Example: with window 2..5, selecting group 1 scrolls to
							// widthPixels/4 and the window becomes 1..4.
							title_scroll.scrollTo(dm.widthPixels / 4 * i, 0);
							titleStartAndEnd[0] = i;
							titleStartAndEnd[1] = i + 3;
						}
					}
				}
			}
		}
	}

	// 改变主界面预览图
	private class PreviewListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The view tag is read as the entry's index in imageList.
			int position = (Integer) v.getTag();
			// 拍照是第0项
			if (position == 0) {
				Intent intent = new Intent(MainActivity.this,
						PhotoActivity.class);
				startActivityForResult(intent, 3);
			} else {
				// image_0 placeholders and padding do nothing on tap; photo entries pass because
				// their resId is 0.
				if (imageList.get(position).resId != R.drawable.image_0) {
					curImageIndex = position;
					// state 0 entries are drawables; any other state is a file, decoded again on
					// each tap.
					if (imageList.get(position).state == 0) {
						previewImage
								.setImageResource(imageList.get(position).resId);
					} else {
						previewImage
								.setImageBitmap(BitmapFactory
										.decodeFile(imageList
												.get(position).path));
					}
					System.out.println("curImageIndex:" + curImageIndex);
					imagePagerAdapter.setFocusIndex(curImageIndex);
					imagePagerAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * One preview entry: state 0 means resId names a drawable, and state 1, set by
	 * onActivityResult, means path names an image file.
	 */
	public static class Img {
		public int state;
		public int resId;
		public String path;
		public Img(int state, String path, int resId) {
			this.state = state;
			this.path = path;
			this.resId = resId;
		}
	}
}
