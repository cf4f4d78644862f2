/*
 * Shows the avatar category list with a banner ad pinned at the bottom. The list rows come from a
 * copy of AvatarManager's categories taken when the view is built. The banner is always created,
 * but it is attached and loaded only while RemoteManager.inReview is false; otherwise its
 * container is hidden. Tapping a row opens that category through CategoryActivity.startDetail.
 */
package com.welbelix.tupian;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welbelix.lib.RemoteManager;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class AvatarFragment extends Fragment {

    ListView listView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_avatar, container, false);

        final RelativeLayout adcontent = (RelativeLayout)rootView.findViewById(R.id.adcontent);
        // The banner is built on every onCreateView, even when it will not be shown, so
        // onDestroyView can destroy it unconditionally.
        bv = new BannerView(getActivity(), ADSize.BANNER,"YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        // Refresh interval of 30, passed to the banner SDK.
        bv.setRefresh(30);
        bv.setShowClose(true); // 设置关闭按钮的显示状态，不设置默认不显示
        bv.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
            }
            @Override
            public void onADReceiv() {
            }
        });
        // Placed at the bottom centre of adcontent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bv.setLayoutParams(lp);

        if(!RemoteManager.sharedManager().inReview()) {
            adcontent.addView(bv);
            // loadAD runs only after the banner has joined the view hierarchy.
            bv.loadAD();
        } else {
            adcontent.setVisibility(View.GONE);
        }

        listView = (ListView) rootView.findViewById(R.id.listview);
        // The first AvatarManager.sharedManager call loads and writes the category files
        // synchronously on this thread. The adapter copies the list as it stands now.
        ItemAdapter adapter = new ItemAdapter(getActivity(), AvatarManager.sharedManager().allCategories);

        listView.setAdapter(adapter);


        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bv.destroy();
    }

    public void onClickListItem(int position){
        // The position indexes the manager's current list, not the adapter's copy; the two match
        // only while the manager's list is unchanged since the adapter was built.
        CategoryActivity.startDetail(getActivity(), AvatarManager.sharedManager().allCategories.get(position));
    }
    /**
     * Set in onCreateView before anything else uses it.
     */
    BannerView bv;
    public class ItemAdapter extends BaseAdapter {
        Activity activity;
        /**
         * Never null, so getCount always returns the list size.
         */
        ArrayList<CategoryInfo> mAllItems = new ArrayList<CategoryInfo>();

        public ItemAdapter(Activity activity, List<CategoryInfo> items){
            this.activity = activity;
            updateItems(items);
        }
        /**
         * Replaces the contents in place; a caller must call notifyDataSetChanged for a shown list
         * to refresh.
         */
        public void updateItems(List<CategoryInfo> items){
            mAllItems.clear();
            mAllItems.addAll(items);
        }
        @Override
        public int getCount() {
            if(mAllItems!=null) return mAllItems.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the CategoryInfo.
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

        private View getView(View v, ViewGroup parent, CategoryInfo categoryInfo){

            ViewHolder holder;

            // A recycled row is reused only when its tag is a ViewHolder; otherwise a fresh row is
            // inflated and tagged.
            if(v!=null && v.getTag() instanceof ViewHolder) {
                holder = (ViewHolder)v.getTag();
            } else {
                v = activity.getLayoutInflater().inflate(R.layout.list_item2, null);
                holder = new ViewHolder();
                holder.title = (TextView) v.findViewById(R.id.item_title);
                holder.desc = (TextView) v.findViewById(R.id.item_info);
                holder.image = (SimpleDraweeView) v
                        .findViewById(R.id.item_img);
                v.setTag(holder);
            }
            if(categoryInfo == null) {
                return null;
            }
            holder.title.setText(categoryInfo.strName);

            if(categoryInfo.strDesc != null){
                holder.desc.setText(categoryInfo.strDesc);
            } else {
                // Falls back to the first two theme names: themes X, Y and Z give "X | Y | 更多",
                // and fewer than two themes give an empty description.
                if(categoryInfo.themes.size() >= 2){
                    String ss = categoryInfo.themes.get(0).name + " | "+categoryInfo.themes.get(1).name + " | 更多";
                    holder.desc.setText(ss);
                } else {
                    holder.desc.setText("");
                }
            }

                // Clearing first keeps a recycled row from showing the previous category's image
                // when this category has no thumbnail.
                holder.image.setImageBitmap(null);

                if (categoryInfo.strThumb != null) {
                    holder.image.setImageURI(categoryInfo.strThumb);
                } else {
                    // Without its own thumb, a category uses its first theme's thumbURL; with
                    // neither, the image stays cleared.
                    if(categoryInfo.themes.size()>0){
                        if(categoryInfo.themes.get(0).thumbURL != null)
                            holder.image.setImageURI(categoryInfo.themes.get(0).thumbURL);
                    }


                }
            return v;

        }
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View itemView = getView(v,parent,mAllItems.get(position));
            // The listener is attached on every bind so a recycled row reports its current
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  onClickListItem(position);
                }
            });
            return itemView;
        }
    }
}
