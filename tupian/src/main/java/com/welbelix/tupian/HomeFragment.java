/*
 * Builds the home screen: a search box, a flow of hot-word labels, nine fixed category tiles and a
 * bottom banner. The box, the labels and the tiles all end in startSearch. Hot words come from
 * DataManager. onCreateView asks for a refresh and registers an observer on "words_updated" that
 * rebuilds the labels through reloadWords. onHiddenChanged asks again whenever the fragment is
 * shown, and onDestroyView unregisters. When RemoteManager's flag is on, the banner area and the
 * first tile row are hidden, no labels are built and the hot-words heading shows a notice instead.
 */
package com.welbelix.tupian;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.lib.DisplayUtil;
import com.welbelix.lib.NotificationCenter;
import com.welbelix.lib.RemoteManager;
import com.nex3z.flowlayout.FlowLayout;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HomeFragment extends Fragment {
    EditText mSearchEdit;
    BannerView bv;
    FlowLayout wordsContainer;
    /**
     * Copy of DataManager's words taken by the last reloadWords; label tags index into it, so it
     * stays in step with the labels shown.
     */
    ArrayList<String> words = new ArrayList<>();
    ArrayList<Button> buttons = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mSearchEdit = (EditText) view.findViewById(R.id.search_edit);
        // Adds a keyboard action with the custom id 666; the listener below accepts that id as
        // well as the standard search action.
        mSearchEdit.setImeActionLabel("搜索", 666);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 666 || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    startSearch(keyword);
                }
                // Every editor action is reported as handled, including ones that start no search.
                return true;
            }
        });
        wordsContainer = (FlowLayout) view.findViewById(R.id.words_container);
        DataManager.sharedManager().updateHotWords();
        NotificationCenter.defaultCenter().addObserver("words_updated", observer);
        // Shows whatever DataManager already holds at once, so the labels do not depend on the
        // update notification arriving after addObserver.
        reloadWords();

        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.adcontent);
        // The banner is built even when it will not be shown, so onDestroyView always has one to
        // destroy.
        bv = new BannerView(getActivity(), ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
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
        // The banner is attached and loaded only when RemoteManager's flag is off; otherwise its
        // container is set GONE and takes no space.
        if (!inReview) {
            ll.addView(bv);
            bv.loadAD();
        } else {
            ll.setVisibility(View.GONE);
        }
        // idlist and titles are parallel arrays: tile i searches titles[i], so both must keep the
        // same length and order. For example R.id.image4 carries tag 3 and searches titles[3],
        // "男生头像".
        int[] idlist = new int[] { R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9 };
        final String[] titles = new String[] { "美女图片", "搞笑图片", "风景图片", "男生头像", "女生头像", "表情", "美食图片", "文字图片", "节日节气" };
        for (int i = 0 ; i < idlist.length; i++) {
            View imageView = view.findViewById(idlist[i]);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is an Integer, so toString and parseInt give back the tile's index.
                    int index = Integer.parseInt(v.getTag().toString());
                    startSearch(titles[index]);
                }
            });
        }
        // line1 is null-checked, but title_hot is assumed present in the layout.
        if (RemoteManager.sharedManager().inReview()) {
            ViewGroup line1 = (ViewGroup) view.findViewById(R.id.line1);
            if (line1 != null) {
                line1.setVisibility(View.GONE);
            }
            TextView hotLabel = (TextView) view.findViewById(R.id.title_hot);
            hotLabel.setText("使用须知：所有搜索结果均来自百度和搜狗图片搜索，我们不上传搜索文字或者图片，使用时请遵守相关法律法规");
        }
        return view;
    }

    /**
     * Makes one hot-word label with 14sp text on the corner_bg_btn background, 8dp of vertical and
     * 16dp of horizontal padding, converted to pixels by DisplayUtil.dip2px.
     */
    private TextView buildLabel(String label) {
        TextView labelTv = new TextView(getActivity());
        labelTv.setText(label);
        labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        int shift = DisplayUtil.dip2px(getActivity(), 8.0f);
        labelTv.setPadding(shift*2, shift, shift*2, shift);
        labelTv.setBackgroundResource(R.drawable.corner_bg_btn);
        labelTv.setTextColor(0xff6d6d7b);
        return labelTv;
    }

    /**
     * Held in a field so the instance added in onCreateView is the same one removed in
     * onDestroyView.
     */
    Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            reloadWords();
        }
    };
    /**
     * Rebuilds the labels from scratch; clearing the list and the container first means repeated
     * notifications never stack duplicate labels.
     */
    public void reloadWords() {
        if (RemoteManager.sharedManager().inReview()) {
            return;
        }
        words.clear();
        words.addAll(DataManager.sharedManager().words);
        wordsContainer.removeAllViews();
        buttons.clear();
        for (int i = 0 ; i < words.size(); i++) {
            TextView btn = buildLabel(words.get(i));
            // The tag is the label's index into words; the click handler turns it back into the
            // word, so the third label searches words.get(2).
            btn.setTag(i);
            wordsContainer.addView(btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    startSearch(words.get(index));
                }
            });
        }
        wordsContainer.requestLayout();
    }

    /**
     * Ignores a null or empty keyword, such as a search action on an empty box; otherwise starts
     * SearchActivity with the keyword under the "key" extra.
     */
    public void startSearch(String key) {
        if (key == null || key.length() == 0) {
            return;
        }
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("key", key);
        getActivity().startActivity(intent);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and its activity go: no more words updates, and the banner stops refreshing.
        NotificationCenter.defaultCenter().removeObserver("words_updated", observer);
        bv.destroy();
    }

    /**
     * Runs when the fragment is shown or hidden in place; each time it becomes visible it requests
     * fresh hot words, and the "words_updated" observer does the rebuild.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            DataManager.sharedManager().updateHotWords();
        }
    }
}
