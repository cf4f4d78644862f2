// Stand-in for the image library's SimpleDraweeView: an ImageView, usable from XML, whose
// setImageURI(String) hands the address on to Universal Image Loader.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads through Universal Image Loader, not Fresco.
     */
    public void setImageURI(String uri) {
        ImageLoader.getInstance().displayImage(uri, this);
    }
}
