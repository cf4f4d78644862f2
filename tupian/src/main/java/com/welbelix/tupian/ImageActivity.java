/*
 * Shows a list of PicInfo as swipeable full-screen pages and offers actions on the current page.
 * startPlay hands the list and starting position over through static fields, onCreate copies them,
 * and a ViewPager adapter recycles page views and loads each page's origURL through ImageLoader.
 * The share button opens an action sheet whose items sit at the same positions as an Operator
 * list: favourite toggle, save to album, Weixin friend share and square share. Each action first
 * loads the original image and acts only in the load callback. The save and share methods all
 * write to fileCameraPath, one timestamped JPEG path chosen in onCreate.
 */
package com.welbelix.tupian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.welbelix.lib.MMAlert;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.WeixinManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageActivity extends Activity {
    ViewPager viewPager;
    MyAdapter myAdapter;
    int index;
    /**
     * The viewer's own copy of the list, filled once in onCreate; the adapter, the operators and
     * the share classes all index into it with the pager's current item.
     */
    ArrayList<PicInfo> images = new ArrayList<>();
    /**
     * Set by startPlay just before the activity starts and read in onCreate; being static, they
     * live only as long as the process.
     */
    private static ArrayList<PicInfo> _param;
    private static int _index;

    /**
     * Entry point for opening the viewer; the list is not copied here, only in onCreate. Starting
     * ImageActivity any other way shows whatever list the last call left, or closes at once if
     * there was none.
     */
    public static void startPlay(Activity activity, ArrayList<PicInfo> param, int index) {
        _param = param;
        _index = index;
        activity.startActivity(new Intent(activity, ImageActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);
        setContentView(R.layout.activity_image);
        // Chooses fileCameraPath and makes sure the app directory exists before any action can
        // need the path.
        getTempFile();
        // A new process after the system ended the old one has no list to show, so the viewer
        // closes.
        if (_param == null) {
            finish();
            return;
        }
        images.addAll(_param);
        index = _index;

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        myAdapter = new MyAdapter(this);
        viewPager.setAdapter(myAdapter);
        // Set after the adapter so the position refers to real pages; ViewPager clamps an
        // out-of-range index to the nearest page.
        viewPager.setCurrentItem(index);

        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton shareBtn = (ImageButton) findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare();
            }
        });

        // The banner is attached and loaded only when RemoteManager's flag is off; otherwise its
        // container is GONE.
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.adcontent);
        bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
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
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bv.setLayoutParams(rllp);
        boolean inReview = RemoteManager.sharedManager().inReview();
        if (!inReview) {
            ll.addView(bv);
            bv.loadAD();
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    BannerView bv;
    /**
     * One sheet action; onClickShare keeps these in the same order as the sheet items, so the
     * tapped index selects the matching work().
     */
    public interface Operator {
        void work();
    }
    /**
     * Rebuilds both lists on every tap, so the favourite label matches the current page's state at
     * that moment.
     */
    private void onClickShare() {
        ArrayList<MMAlert.ItemType>     itemList = new ArrayList<MMAlert.ItemType>();
        final ArrayList<Operator>   operatorList = new ArrayList<>();

        MMAlert.ItemType favorItem = MMAlert.newItemType();
        // Only the label depends on this check; toggleFavor checks again once the image has
        // loaded, so the outcome follows the state at that later time.
        boolean isFavored = DataManager.sharedManager().isFavored(images.get(viewPager.getCurrentItem()));
        if (isFavored) {
            favorItem.item = "取消收藏";
        } else {
            favorItem.item = "收藏";
        }
        favorItem.iconId = R.mipmap.share_favor;
        itemList.add(favorItem);
        operatorList.add(new Operator() {
            @Override
            public void work() {
                // The original image is loaded before toggling the favourite. The picture is taken
                // now, so a swipe while it loads does not change which picture is toggled.
                final PicInfo pic = images.get(viewPager.getCurrentItem());
                ImageLoader.getInstance().loadImage(pic.origURL, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            toggleFavor(pic);
                        } catch (Throwable e) {
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }
        });
        MMAlert.ItemType saveItem = MMAlert.newItemType();
        saveItem.item = "保存到相册";
        saveItem.iconId = R.mipmap.edit_save_btn;
        itemList.add(saveItem);
        operatorList.add(new Operator() {
            @Override
            public void work() {
                // Save reads the current page when work() runs and stores the bitmap the loader
                // delivers; a failed or cancelled load saves nothing.
                ImageLoader.getInstance().loadImage(images.get(viewPager.getCurrentItem()).origURL, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            saveToAlbum(loadedImage);
                        } catch (Throwable e) {
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
            }
        });
        MMAlert.ItemType weixinItem = MMAlert.newItemType();
        weixinItem.item = "分享给微信好友";
        weixinItem.iconId = R.mipmap.share_weixin;
        itemList.add(weixinItem);
        // The two share operators read the current page themselves when their work() runs.
        operatorList.add(new ShareWeixinOperator(this));
        MMAlert.ItemType squareItem = MMAlert.newItemType();
        squareItem.item = "分享到朋友圈";
        squareItem.iconId = R.mipmap.share_square;
        itemList.add(squareItem);
        operatorList.add(new ShareSquareOperator(this));

        // Items are handed over as an array in list order, so the index reported back is a
        // position in both lists.
        MMAlert.ItemType[] items = new MMAlert.ItemType[itemList.size()];
        itemList.toArray(items);
        MMAlert.showAlert(this, "分享", MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_ICON, items, null, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // Any index beyond the four operators does nothing.
                if (whichButton < operatorList.size()) {
                    operatorList.get(whichButton).work();
                }
            }
        });
    }

    /**
     * Page adapter that keeps a pool of detached page views: destroyItem puts a removed page into
     * mViewList, and instantiateItem takes one from there before it inflates a new image_item.
     */
    public class MyAdapter extends PagerAdapter {
        ArrayList<View> mViewList = new ArrayList<View>();
        Activity activity;
        public MyAdapter(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return images.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is enough.
            return view == object;
        }
        @Override
        public void startUpdate(View container) {
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public Object instantiateItem(View container, int position) {
            View contentView = null;
            if (mViewList.isEmpty()) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contentView = inflater.inflate(R.layout.image_item, null);
            } else
                contentView = mViewList.remove(0);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.imageview);
            // Clears the recycled view first so it does not show the previous page's picture while
            // the new one loads.
            imageView.setImageBitmap(null);
            String imgUrl = images.get(position).origURL;
            ImageLoader.getInstance().displayImage(imgUrl, imageView, mOptions);

            ((ViewPager) container).addView(contentView, 0);
            return contentView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View contentView = (View) object;
            ((ViewPager) container).removeView(contentView);
            mViewList.add(contentView);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            // Together with the empty restoreState, keeps no pager state across a restore.
            return null;
        }

        /**
         * Memory and disk caching let a page that was recycled and shown again be drawn from cache
         * rather than downloaded again.
         */
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
    }

    /**
     * Encodes the bitmap as JPEG at quality 86 into memory; supplies the thumbnail bytes sent with
     * a share.
     */
    public byte[] Bitmap2Bytes(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 86, baos);

        return baos.toByteArray();
    }

    /**
     * Scales each axis separately to reach w by h, so the aspect ratio is kept only if the caller
     * keeps it; for example 1200x800 to 300x200 scales both axes by 0.25.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float)w / width);
        float scaleHeight = ((float)h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes the full picture to fileCameraPath and sends that path with a thumbnail that fits a
     * 300 by 300 box. The smaller ratio keeps the aspect: 1200x800 gives 0.25 and 0.375, so 0.25
     * and a 300x200 thumbnail, while a 150x100 picture is enlarged to 300x200 by the same rule.
     * Any throwable, such as from a null bitmap, ends the share silently.
     */
    public void shareToWeixin(Bitmap bitmap) {
        try {
            //缩小bitmap
            double ratio1  = 0;
            double ratio2  = 0;
            int    longest = 300;
            try {
                ratio1 = (double) longest / bitmap.getWidth();
                ratio2 = (double) longest / bitmap.getHeight();
            } catch (Throwable e) {
                return;
            }
            double min_ratio = Math.min(ratio1, ratio2);
            try {
                // The same file is replaced on every share, since fileCameraPath is fixed for the
                // life of the activity.
                File tempFile = new File(fileCameraPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile.createNewFile();

                FileOutputStream out = new FileOutputStream(fileCameraPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 86, out);
                out.close();
            } catch (Throwable e) {
                return;
            }
            int newWidth  = (int) (bitmap.getWidth() * min_ratio);
            int newHeight = 0;
            try {
                newHeight = (int) (bitmap.getHeight() * min_ratio);
            } catch (Throwable e) {
                return;
            }
            Bitmap bmp = zoomBitmap(bitmap, newWidth, newHeight);
            WeixinManager.sharedManager().sendImageReqToWeixin(fileCameraPath, Bitmap2Bytes(bmp), "", "");
        } catch (Throwable e) {
        }
    }

    /**
     * Same steps as shareToWeixin, sending to the square instead: the full JPEG at fileCameraPath
     * plus a thumbnail fitted into 300 by 300.
     */
    public void shareToSquare(Bitmap bitmap) {
        try {
            //缩小bitmap
            double ratio1  = 0;
            double ratio2  = 0;
            int    longest = 300;
            try {
                ratio1 = (double) longest / bitmap.getWidth();
                ratio2 = (double) longest / bitmap.getHeight();
            } catch (Throwable e) {
                return;
            }
            double min_ratio = Math.min(ratio1, ratio2);
            try {
                // FileOutputStream creates the file or truncates an existing one, so the previous
                // picture at fileCameraPath is overwritten.
                FileOutputStream out = new FileOutputStream(fileCameraPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 86, out);
                out.close();
            } catch (Throwable e) {
                return;
            }
            int newWidth  = (int) (bitmap.getWidth() * min_ratio);
            int newHeight = 0;
            try {
                newHeight = (int) (bitmap.getHeight() * min_ratio);
            } catch (Throwable e) {
                return;
            }
            Bitmap bmp = zoomBitmap(bitmap, newWidth, newHeight);
            WeixinManager.sharedManager().sendImageReqToSquare(fileCameraPath, Bitmap2Bytes(bmp), "", "");
        } catch (Throwable e) {
        }
    }

    /**
     * Writes the JPEG to fileCameraPath and separately inserts the bitmap into the system image
     * store; the success toast appears only if both steps finish without throwing, and any failure
     * is silent.
     */
    public void saveToAlbum(Bitmap bitmap) {
        try {
            try {
                FileOutputStream out = new FileOutputStream(fileCameraPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 86, out);
                out.close();
                MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, "", "");
                Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
            } catch (Throwable e) {
                return;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Decides from DataManager's state when it runs, not from the sheet label, and shows a toast
     * for whichever way it went.
     */
    public void toggleFavor(PicInfo picInfo) {
        if (DataManager.sharedManager().isFavored(picInfo)) {
            DataManager.sharedManager().removeFavor(picInfo);
            Toast.makeText(this, "成功取消收藏", Toast.LENGTH_LONG).show();
        } else {
            DataManager.sharedManager().addFavor(picInfo);
            Toast.makeText(this, "成功收藏", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One path for the whole activity, named when onCreate calls getTempFile; save and both shares
     * write here.
     */
    String fileCameraPath;
    /**
     * Creates the app directory if needed and names the file by the current time to the second, as
     * yyyyMMddHHmmss plus .jpg. The file itself is not created here, and onCreate ignores the
     * returned File.
     */
    private File getTempFile() {
        File tempFile = new File(UIApplication.getApp().getAppDir());
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = format.format(new Date());
        fileCameraPath = UIApplication.getApp().getAppDir() + "/" + fileName + ".jpg";

        tempFile = new File(fileCameraPath);
        return tempFile;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the banner's refresh; there is none when the viewer closed at once.
        if (bv != null) {
            bv.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returning true with no items added leaves the options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
