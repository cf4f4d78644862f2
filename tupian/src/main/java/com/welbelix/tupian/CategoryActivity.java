/*
 * Shows one category's themes as a list, each row with title, author and thumbnail, and opens a
 * theme screen when a row is tapped. The category arrives through the static _cate set by
 * startDetail. onCreate loads the themes already on disk, builds the adapter from them and asks
 * the category to download a fresh copy. When that finishes, CategoryInfo posts NOTI_CATE_UPDATE
 * and the observer copies the new themes into the adapter; the observer is taken off in onPause
 * and put back in onResume. Outside review it also adds a bottom banner and sometimes an
 * interstitial ad.
 */
package com.welbelix.tupian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.githang.statusbar.StatusBarCompat;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.WeixinManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CategoryActivity extends Activity {

	private ItemAdapter listAdapter;
    private ListView listView;
    private ImageButton backBtn;
    private TextView titleText;
    public CategoryInfo category;
    /**
     * Hand-off from startDetail to onCreate. The Intent carries no extras, so onCreate finds the
     * category only here, and it must be set before the activity is created.
     */
    public static CategoryInfo _cate;
    
    /**
     * Stores cate before starting the activity. Starting CategoryActivity any other way leaves
     * onCreate with whatever category was stored last, or null.
     */
    public static void startDetail(Activity act,CategoryInfo cate) {
        _cate = cate;
        Intent intent = new Intent(act, CategoryActivity.class);
        act.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        
        StatusBarCompat.setTranslucent(this.getWindow(), true);
        StatusBarCompat.setLightStatusBar(this.getWindow(), true);
        
        // 初始化UI
        category = _cate;
        // Fills themes from the last downloaded file, or the bundled asset, before the adapter
        // copies them, so the list has rows before any download.
        category.loadDic();
        
        backBtn = (ImageButton)this.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener(){

        	@Override
			public void onClick(View v) {
				finish();				
			}
        });
        titleText = (TextView)this.findViewById(R.id.title);
        titleText.setText(category.strName);
        
        listView = (ListView)this.findViewById(R.id.listview);
        // The adapter copies category.themes, so later changes to that list show only after
        // updateItems and notifyDataSetChanged.
        listAdapter = new ItemAdapter(this,category.themes);
        listView.setAdapter(listAdapter);
        
        if (RemoteManager.sharedManager().inReview() == false) {
	        // 创建bannerview
	        RelativeLayout container = (RelativeLayout) findViewById(R.id.ad_container2);

	        // Created only outside review, so bv stays null in review and onDestroy has to check
	        // for it.
	        bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
	        bv.setShowClose(true);
	        bv.setRefresh(30);
	        bv.setADListener(new AbstractBannerADListener() {

	            @Override
	            public void onNoAD(AdError error) {
	            }

	            @Override
	            public void onADReceiv() {
	                Log.i("AD_DEMO", "ONBannerReceive");
	            }
	        });
	        // 将bv放到container底部
	        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        container.addView(bv, rllp);
	        bv.loadAD();
	        
	        // Raises the list's bottom edge by 50 dp so the banner pinned to the container's
	        // bottom does not cover the last rows. The else branch sets the margin back to 0
	        // because no banner is shown.
	        RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) listView.getLayoutParams();
	        rl2.bottomMargin = DisplayUtil.dip2px(this, 50);
	        listView.setLayoutParams(rl2);
        }
        else {
        	RelativeLayout container = (RelativeLayout) findViewById(R.id.ad_container2);
        	container.setVisibility(View.INVISIBLE);
        	
        	RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) listView.getLayoutParams();
	        rl2.bottomMargin = 0;
	        listView.setLayoutParams(rl2);
        }

        // All three must hold: not in review, a random draw above 0.5, and the remote flag. The ad
        // therefore appears on roughly half of the openings that pass the other two; a draw of
        // 0.73 shows it and 0.31 skips it.
        if (RemoteManager.sharedManager().inReview() == false && Math.random() > 0.5 && RemoteManager.sharedManager().showChaping()) {
        	// 插屏广告
        	this.showChaping();
        }
        
        // 强制刷新一次数据
        category.updateCate();
        // Registered here and again in onResume, which removes it before adding it back. While
        // paused the observer is off, so a download that finishes then is not shown until a later
        // notification.
        NotificationCenter.defaultCenter().addObserver(CategoryInfo.NOTI_CATE_UPDATE,observer);
	}

    /**
     * Runs when CategoryInfo posts NOTI_CATE_UPDATE after a download. It recopies category.themes,
     * which loadDic has just rebuilt, into the adapter and redraws the list.
     */
    Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (listAdapter != null) {
                listAdapter.updateItems(category.themes);
                listAdapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * Same refresh as the observer but without the null check, so it needs the adapter that
     * onCreate builds.
     */
    public void updateData() {
    	listAdapter.updateItems(category.themes);
        listAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        WeixinManager.sharedManager().regWeixin(this);
        RemoteManager.sharedManager().updateConfig();
        // Removing before adding means this call never adds the observer on top of the
        // registration made in onCreate.
        NotificationCenter.defaultCenter().removeObserver(CategoryInfo.NOTI_CATE_UPDATE, observer);
        NotificationCenter.defaultCenter().addObserver(CategoryInfo.NOTI_CATE_UPDATE, observer);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        NotificationCenter.defaultCenter().removeObserver(CategoryInfo.NOTI_CATE_UPDATE, observer);
    }
	
	/**
	 * pos is a row of the adapter, so it is read from the adapter's own copy of the themes, which
	 * may differ from category.themes while the observer is off.
	 */
	public void onClickListItem(final int pos) {
		ThemeInfo theme = listAdapter.mAllItems.get(pos);
		ThemeActivity.startDetail(this, theme);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the banner's refresh; there is none while in review.
		if (bv != null) {
			bv.destroy();
		}
	}

	private void showChaping() {
		this.showAD();
	}
	
	/**
	 * Created on first use by getIAD and kept for the activity's life, so repeated showAD calls
	 * reuse one ad object.
	 */
	InterstitialAD iad;
	
	// 创建插屏
	private InterstitialAD getIAD() {
	    if (this.iad == null) {
	    	iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
	    }
	    return this.iad;
	}
	// 展示插屏
	private void showAD() {
		// 设置广告监听器
        getIAD().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADReceive() {
                iad.show();
            }
        });
        getIAD().loadAD();
	}
	
	BannerView bv;
	/**
	 * getItem returns the position itself, so clicks read the theme from mAllItems instead.
	 */
	public class ItemAdapter extends BaseAdapter {
		
		Activity activity;

		ArrayList<ThemeInfo> mAllItems = new ArrayList<ThemeInfo>();
		
		public ItemAdapter(Activity act,List<ThemeInfo> all) {
			activity = act;
			updateItems(all);
		}
		
		/**
		 * Clears and then copies, so the adapter never shares the caller's list. An empty list
		 * gives zero rows.
		 */
		public void updateItems(List<ThemeInfo> all) {
			mAllItems.clear();
			mAllItems.addAll(all);
		}

		@Override
		public int getCount() {
			if (mAllItems != null) {
				return mAllItems.size();
			}else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public TextView title;
			public TextView desc;
			public SimpleDraweeView image;
		}
		
		private View getView(View convertView,ViewGroup parent,ThemeInfo info) {

			ViewHolder holder;
			// Reuses a recycled row only when its tag is this holder. Otherwise it inflates
			// list_item2 and caches its three views in the tag.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder)convertView.getTag();
			}else {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item2, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.item_title);
				holder.desc = (TextView)convertView.findViewById(R.id.item_info);
				holder.image = (SimpleDraweeView)convertView.findViewById(R.id.item_img);
				convertView.setTag(holder);
			}
			
			if (info == null) {
				return null;
			}else {
				holder.title.setText(info.name);
				holder.desc.setText(info.author);
				// Clears the picture left by the row's previous theme. When thumbURL is null the
				// image stays empty instead of showing another theme's thumbnail.
				holder.image.setImageBitmap(null);
				if (info.thumbURL != null) {
					holder.image.setImageURI(info.thumbURL);
				}
			}
			
			return convertView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = getView(convertView,parent,mAllItems.get(position));
			// Set on every bind, so a recycled row reports its current position and not the one it
			// was created for.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onClickListItem(position);
				}
				
			});
			return convertView;
		}
	}
}
