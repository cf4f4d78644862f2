/*
 * Searches the pic.sogou.com image service for a keyword and shows the thumbnails in a grid that
 * loads more results when scrolled to the end. startSearch screens the keyword, clears the list
 * and fetches the first page. fetchMore asks for the next page, using the current list size as the
 * start offset. Both decode a gb2312 JSON reply and append each item that has both a thumbnail URL
 * and a picture URL. The shared fetching flag keeps fetchMore from starting while a page is
 * pending, and a reference check against mSearchKey drops replies that belong to an older search.
 * A bottom banner and an occasional interstitial ad appear only when RemoteManager is not in
 * review mode.
 */
package com.welbelix.tupian;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.WeixinManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SearchActivity extends Activity {

    /**
     * Result list shared by the adapter, both fetch callbacks and ImageActivity. startSearch
     * clears it; the callbacks only append to it.
     */
    ArrayList<PicInfo> images = new ArrayList<PicInfo>();

    GridView gridView = null;
    ItemAdapter adapter;

    EditText searchEdit;
    Button cancelBtn;
    ProgressBar progressBar;

    /**
     * Set by startSearch. The reply handlers compare it by reference with the key they captured.
     */
    public String mSearchKey = null;
    /**
     * True while a page request is pending; fetchMore returns at once while it is set.
     */
    public boolean fetching = false;

    BannerView bv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setTranslucent(getWindow(), true);
        StatusBarCompat.setLightStatusBar(getWindow(), true);

        setContentView(R.layout.activity_search);

        DisplayUtil.updateNouch(findViewById(R.id.status_bar), this);

        adapter = new ItemAdapter(this);
        cancelBtn = (Button)findViewById( R.id.btn_search );
        searchEdit = (EditText)findViewById( R.id.edit_search );

        progressBar = (ProgressBar)findViewById( R.id.progressbar_loading );

        gridView = (GridView)findViewById(R.id.gridview1);
        gridView.setAdapter(adapter);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().peekDecorView();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // first tap only hides the keyboard; a tap with no keyboard shown closes the screen
                if (imm != null) {
                    if (!imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0))
                        finish();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a search, but every editor action is reported as
                // handled because true is returned.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String key = v.getText().toString();
                    startSearch(key);
                }
                return true;
            }
        });

        RelativeLayout bannerContainer = (RelativeLayout) this.findViewById(R.id.adcontent);
            // The banner is built and laid out even in review mode, and only adding and loading it
            // depend on that mode. This way onDestroy can always call destroy on it.
            this.bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
            this.bv.setRefresh(30);
            this.bv.setShowClose(true);
            this.bv.setADListener(new AbstractBannerADListener() {

                @Override
                public void onADReceiv() {}

                @Override
                public void onNoAD(AdError error) {}

            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            this.bv.setLayoutParams(params);
        if (!RemoteManager.sharedManager().inReview()) {
            bannerContainer.addView(this.bv);
            this.bv.loadAD();
        }
        else {
            bannerContainer.setVisibility(View.GONE);
        }

        // A key passed in the launching intent runs a search at once and is copied into the edit
        // box.
        if (getIntent().hasExtra("key")) {
            String key = getIntent().getExtras().getString("key");
            startSearch(key);
            searchEdit.setText(key);
        }

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Triggers only when scrolling comes to rest with the last cell visible, not on
                // every scroll step.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1)
                {
                    // fetchMore returns if a request is already pending, so repeated idle events
                    // do not stack requests.
                    fetchMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        WeixinManager.sharedManager().regWeixin(this);
        RemoteManager.sharedManager().updateConfig();
        RateManager.sharedManager().updateRate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bv is always created in onCreate, so this call does not depend on review mode.
        this.bv.destroy();
    }

    /**
     * Binds images to grid cells. It reads the outer list directly, so each change to images must
     * be followed by notifyDataSetChanged.
     */
    public class ItemAdapter extends BaseAdapter {
        Activity activity;
        DisplayImageOptions mOptions;

        public ItemAdapter(Activity parentActivity) {
            this.activity = parentActivity;
            // Thumbnails are cached in memory and on disk, so cells scrolled back into view need
            // not download them again.
            this.mOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build() ;
        }

        @Override
        public int getCount() {
            if (images != null)
                return images.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the PicInfo; code that needs the item reads images
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when its tag is a ViewHolder and otherwise inflates list_item. The
         * holder saves a findViewById call on every bind.
         */
        private View getView(View convertView, ViewGroup parent, PicInfo item) {
            ViewHolder viewholder;
            if (null != convertView && convertView.getTag() instanceof ViewHolder) {
                viewholder = (ViewHolder) convertView.getTag();
            } else {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item, null);

                viewholder = new ViewHolder();
                viewholder.image = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(viewholder);
            }
            if (item == null)
                return null;

            // Cleared first so a recycled cell does not show its previous thumbnail while the new
            // one loads.
            viewholder.image.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(item.thumbURL, viewholder.image, mOptions);
            return convertView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = getView(convertView, parent, images.get(position));

            // A fresh listener on each bind captures the current position, so a recycled cell
            // opens the image it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListItem(position);
                }
            });

            return view;
        }

        private class ViewHolder {
            public ImageView image;
        }
    }

    public void onClickListItem(int position) {
        // Passes the whole list so ImageActivity can start at the tapped position and move through
        // the rest.
        ImageActivity.startPlay(this, images, position);
    }

    /**
     * A null key is ignored. In review mode, a key containing any listed word, or "暴露", gets a
     * toast and no search is run.
     */
    public void startSearch(final String key) {
        if (key == null)
            return ;

        ArrayList<String> sensitive = new ArrayList<String>();
        sensitive.add("做爱");
        sensitive.add("苍井空");
        sensitive.add("冲田杏梨");
        sensitive.add("美女");
        sensitive.add("美女图片");
        sensitive.add("裸");
        sensitive.add("性");
        sensitive.add("乳");
        sensitive.add("奶");

        boolean ok = true;
        for (int i = 0; i < sensitive.size(); i++) {
            // Uses a substring match, so a key that merely contains a listed word also fails, not
            // only an exact match.
            if (key.contains(sensitive.get(i))) { ok = false; break; }
        }

        if (RemoteManager.sharedManager().inReview() && !ok) {
            Toast.makeText(this, "您搜索的关键字尺度太大，请换其他关键字", Toast.LENGTH_LONG).show();
            return ;
        }

        if (RemoteManager.sharedManager().inReview() && key.contains("暴露")) {
            Toast.makeText(this, "您搜索的关键字尺度太大，请换其他关键字", Toast.LENGTH_LONG).show();
            return ;
        }

        // Stored before the request, so the handlers' reference check can tell this search from
        // any later one.
        mSearchKey = key;

        // Math.random() > 0.8 gives about a one-in-five chance of an interstitial per search. It
        // also needs the remote config to allow it.
        if (!RemoteManager.sharedManager().inReview() && Math.random() > 0.8 && RemoteManager.sharedManager().showChaping())
            showAD();

        // Set even if a fetchMore request is still pending. That older reply fails its key check
        // and returns without touching this flag.
        fetching = true;

        searchEdit.clearFocus();

        this.progressBar.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }

        // Cleared before the request, so the next fetchMore offset starts again from 0 plus this
        // page.
        images.clear();
        adapter.notifyDataSetChanged();

        // start=0 asks for the first page; fetchMore replaces it with the list size.
        String url = "http://pic.sogou.com/pics?query=" + toURLEncoded(key) + "&mood=0&picformat=0&mode=1&di=0&p=40030500&dp=1&w=05009900&dr=1&_asf=pic.sogou.com&start=0&reqType=ajax&tn=0&reqFrom=result";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A newer search, even of the same words, drops this reply.
                if (key != mSearchKey)
                    return ;
                try {
                    // The reply is decoded as gb2312 and stripped of line breaks before JsonHelper
                    // parses it.
                    String json = new String(responseBody, "gb2312");
                    json = json.replace("\r", "");
                    json = json.replace("\n", "");

                    Map<String,Object> map = JsonHelper.toMap(json);
                    // Items lacking either URL are skipped, so the list can grow by fewer entries
                    // than the page held.
                    if (map.containsKey("items")) {
                        List<Map<String, String>> ll = (List<Map<String, String>>)map.get("items");
                        for (int i = 0; i < ll.size(); i++) {
                            Map<String, String> dic = ll.get(i);

                            if (dic.containsKey("thumbUrl") && dic.containsKey("pic_url")) {
                                PicInfo info = new PicInfo();
                                info.origURL = dic.get("pic_url");
                                info.thumbURL = dic.get("thumbUrl");
                                images.add(info);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                catch (Throwable e) {
                    // Any decoding, parsing or cast failure lands here, and the flag and spinner
                    // are still reset below.
                    Toast.makeText(SearchActivity.this, "网络不给力哦~", Toast.LENGTH_SHORT).show();
                }
                fetching = false;
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (key != mSearchKey)
                    return ;
                // Only the current search's failure hides the spinner and clears the flag; a stale
                // one leaves both to the newer search.
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(SearchActivity.this, "网络不给力哦~", Toast.LENGTH_SHORT).show();
                fetching = false;
            }
        });
    }

    /**
     * Loads the next page for the current key. Unlike startSearch, it shows no spinner and no
     * error toast.
     */
    public void fetchMore() {
        if (fetching)
            return ;

        fetching = true;
        // A new search, even of the same words, drops this page when it comes back: it belongs
        // to the old list, and the new search's fetching flag is its own.
        final String key = mSearchKey;

        // The offset is the count already loaded, so with 48 items in the list the request asks
        // for start=48.
        String url = "http://pic.sogou.com/pics?query=" + toURLEncoded(mSearchKey) + "&mood=0&picformat=0&mode=1&di=0&p=40030500&dp=1&w=05009900&dr=1&_asf=pic.sogou.com&start=" + images.size() + "&reqType=ajax&tn=0&reqFrom=result";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (key != mSearchKey)
                    return ;
                try {
                    String json = new String(responseBody, "gb2312");
                    json = json.replace("\r", "");
                    json = json.replace("\n", "");

                    Map<String,Object> map = JsonHelper.toMap(json);
                    if (map.containsKey("items")) {
                        List<Map<String, String>> ll = (List<Map<String, String>>)map.get("items");
                        for (int i = 0; i < ll.size(); i++) {
                            Map<String, String> dic = ll.get(i);

                            if (dic.containsKey("thumbUrl") && dic.containsKey("pic_url")) {
                                PicInfo info = new PicInfo();
                                info.origURL = dic.get("pic_url");
                                info.thumbURL = dic.get("thumbUrl");
                                images.add(info);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                catch (Throwable e) {
                }
                // Reset even after a parse failure, so the next idle scroll at the bottom can try
                // again.
                fetching = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (key != mSearchKey)
                    return ;
                fetching = false;
            }
        });
    }

    /**
     * Percent-encodes text as UTF-8 for the query string; null or empty input gives "".
     */
    public static String toURLEncoded(String text) {
        if (text == null || text.equals("")) {
            return "";
        }

        try
        {
            String str = new String(text.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        }
        catch (Exception e)
        {
        }

        return "";
    }

    InterstitialAD iad;

    /**
     * Creates the interstitial once and reuses it. showAD and showAsPopup replace its listener on
     * each call.
     */
    private InterstitialAD getIAD() {
        if (this.iad == null) {
            this.iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
        }
        return this.iad;
    }

    /**
     * Loads an ad and shows it full screen when it arrives. getIAD sets iad before loadAD runs, so
     * the callback's iad is not null.
     */
    private void showAD() {
        getIAD().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onADReceive() {
                iad.show();
            }

            @Override
            public void onNoAD(AdError error) {
            }
        });
        this.iad.loadAD();
    }

    /**
     * Same flow as showAD, but the received ad is shown in a popup window.
     */
    private void showAsPopup() {
        getIAD().setADListener(new AbstractInterstitialADListener() {

            @Override
            public void onADReceive() {
                iad.showAsPopupWindow();
            }

            @Override
            public void onNoAD(AdError error) {
            }
        });
        this.iad.loadAD();
    }
}
