/*
 * Keeps a LinearLayout at a fixed width-to-height ratio by rewriting both measure specs before the
 * normal LinearLayout measuring runs. The ratio and the direction come either from the code
 * constructor or from the RatioLinearLayout XML attributes. When mCalcHeight is 1 the height
 * follows the incoming width; otherwise the width follows the incoming height.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbelix.tupian.R;

public class RatioLinearLayout extends LinearLayout {

    private ViewGroup.LayoutParams mLayoutParams;


    /**
     * Both parts default to 100, which gives a square; the part used as a divisor in onMeasure
     * must not be zero.
     */
    private int mWidthRatio =100;
    private int mHeightRatio = 100;
    /**
     * 1 means the height is derived from the width; any other value means the width is derived
     * from the height.
     */
    private int mCalcHeight = 1 ;



    public RatioLinearLayout(Context context,int widthRatio, int heightRatio,boolean calcHeight) {
        super(context);
        // The boolean is stored as 1 or 0 so both constructors share one int flag.
        mCalcHeight = calcHeight?1:0;
        mWidthRatio = widthRatio;
        mHeightRatio=  heightRatio;
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Any attribute missing from XML keeps the defaults 100, 100 and 1, and the TypedArray is
        // recycled once the three values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.RatioLinearLayout);
        mWidthRatio =    typedArray.getInt(R.styleable.RatioLinearLayout_widthRatio, 100);
        mHeightRatio =     typedArray.getInt(R.styleable.RatioLinearLayout_heightRatio,   100);
        mCalcHeight =  typedArray.getInt(R.styleable.RatioLinearLayout_calcHeight, 1);
        typedArray.recycle();
    }

    // Keeps the mWidthRatio:mHeightRatio ratio, deriving the height from the width or the width from the height.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.mLayoutParams ==null) {
            this.mLayoutParams = getLayoutParams();
        }
        if(mCalcHeight==1) {
            int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math truncates: width 300 with ratio 4:3 gives 3 * 300 / 4 = 225.
            int layoutHeight = mHeightRatio * tempWidth / mWidthRatio;
            // Both specs become EXACTLY, so the parent's AT_MOST or UNSPECIFIED mode is dropped
            // and the raw spec size is used as is.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec
                            (tempWidth,
                                    MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec
                            ( layoutHeight,
                                    MeasureSpec.EXACTLY)
            );
        } else {
            int tempHeight = MeasureSpec.getSize(heightMeasureSpec);
            // For example, height 200 with ratio 16:9 gives 16 * 200 / 9 = 355, truncated.
            int layoutWidth = mWidthRatio * tempHeight / mHeightRatio;
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(layoutWidth,
                            MeasureSpec.EXACTLY)
                    ,
                    MeasureSpec.makeMeasureSpec(tempHeight,
                            MeasureSpec.EXACTLY)
            );

        }
    }
}
