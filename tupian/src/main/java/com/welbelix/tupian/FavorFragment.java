/*
 * Shows the saved favorite pictures as a grid and opens the image viewer at the tapped one. The
 * fragment keeps its own copy of DataManager's favorites. It takes that copy when the view is
 * built and again whenever the fragment is shown after being hidden, so changes made elsewhere
 * appear on the next show. Thumbnails load through Universal Image Loader with memory and disk
 * caching. A banner is created with every view, added and loaded only outside review, and
 * destroyed with the view.
 */
package com.welbelix.tupian;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbelix.lib.RemoteManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

public class FavorFragment extends Fragment {
	/**
	 * Copy of DataManager.pics that the adapter and onClickListItem index into. It is refreshed
	 * only in onCreateView and onHiddenChanged.
	 */
	ArrayList<PicInfo> images = new ArrayList<PicInfo>();
	ItemAdapter adapter;
	GridView gridView = null;
	BannerView bv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_favor, container, false);
		
		images.clear();
		images.addAll(DataManager.sharedManager().pics);
		
		adapter = new ItemAdapter(getActivity());
		gridView = (GridView)v.findViewById(R.id.gridview1);
		gridView.setAdapter(adapter);
		
		RelativeLayout adcontent = (RelativeLayout)v.findViewById(R.id.adcontent);
		
		// Built even in review so that onDestroyView can always destroy it. In review it is never
		// added to the layout or loaded.
		bv = new BannerView(getActivity(), ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
		bv.setRefresh(30);
        bv.setShowClose(true);
        
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADReceiv() {
            }
        });
        
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bv.setLayoutParams(rllp);
        
        if (RemoteManager.sharedManager().inReview() == false) {
			adcontent.addView(bv);
			
			bv.loadAD();
        }
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		bv.destroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Runs when show or hide transactions change visibility, not on first display. It recopies
		// the favorites so that additions or removals made elsewhere take effect.
		if (hidden == false) {
			images.clear();
			images.addAll(DataManager.sharedManager().pics);
			adapter.notifyDataSetChanged();
		}
	}

	public class ItemAdapter extends BaseAdapter {
		Activity activity;
		DisplayImageOptions mOptions;
		
		public ItemAdapter(Activity act) {
			activity = act;
			mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.build();
		}

		@Override
		public int getCount() {
			if (images != null) {
				return images.size();
			}
			else {
				return 0;
			}
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}
		
		private class ViewHolder {
			public ImageView image;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View getView(View convertView,ViewGroup parent,PicInfo pic) {

			ViewHolder holder;
			// Reuses a recycled cell only when its tag is this holder. Otherwise it inflates
			// list_item and caches the image view in the tag.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder)convertView.getTag();
			}else {
				convertView = activity.getLayoutInflater().inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.imageview);
				convertView.setTag(holder);
			}
			
			if (pic == null) {
				return null;
			}else {
				// Clears the recycled cell's old picture before the loader fills in this
				// thumbnail.
				holder.image.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(pic.thumbURL, holder.image, mOptions);
			}
			
			return convertView;
		}
		
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			convertView = getView(convertView,parent,images.get(position));
			// Set on every bind, so a recycled cell reports its current position.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onClickListItem(position);
				}
				
			});
			return convertView;
		}
	}
	
	public void onClickListItem(final int pos) {
		// Passes the whole copy and the tapped position, so the viewer gets every favorite and
		// where to start.
		ImageActivity.startPlay(getActivity(),images,pos);
	}
	
}
