/*
 * startDetail leaves the theme in the static _theme and starts this activity with a bare intent.
 * onCreate copies it into the instance field that the title, the grid and the clicks use from then
 * on. The grid adapter has one cell per picture and loads its thumbURL through the shared image
 * loader with memory and disk caching. A tap opens ImageActivity with the whole picture list and
 * the tapped index, so the viewer can page through the theme.
 */
package com.welbelix.tupian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The pictures of one theme in a grid; a picture opens the viewer at its index. The theme is
 * passed through the static _theme field, like CategoryActivity's category.
 */
public class ThemeActivity extends Activity {

    public ThemeInfo theme;
    public static ThemeInfo _theme;

    public static void startDetail(Activity act, ThemeInfo theme) {
        // Has to be set before startActivity, since onCreate reads it when the activity is
        // created.
        _theme = theme;
        Intent intent = new Intent(act, ThemeActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // The copy keeps this screen on its theme even if another startDetail call replaces _theme
        // later.
        theme = _theme;

        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(theme.name);

        GridView gridView = (GridView) findViewById(R.id.gridview1);
        gridView.setAdapter(new ItemAdapter());
    }

    public void onClickListItem(int position) {
        // Passes the full list plus index, e.g. position 2 starts the viewer on the third picture.
        ImageActivity.startPlay(this, theme.pics, position);
    }

    public class ItemAdapter extends BaseAdapter {
        /**
         * One options object per adapter, shared by every cell's load.
         */
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

        @Override
        public int getCount() {
            return theme.pics.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their views; only the image and the click listener are refreshed
            // below.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.imageview);
            // Clears the old bitmap so a recycled cell doesn't show the previous picture while the
            // new thumbnail loads.
            image.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(theme.pics.get(position).thumbURL, image, mOptions);
            // Set on every bind so that a recycled cell reports its current position, not the one
            // it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListItem(position);
                }
            });
            return convertView;
        }
    }
}
