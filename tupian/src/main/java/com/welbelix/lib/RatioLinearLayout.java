package com.welbelix.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbelix.tupian.R;

public class RatioLinearLayout extends LinearLayout {

    private ViewGroup.LayoutParams mLayoutParams;


    private int mAwidth =100;
    private int mAheight = 100;
    private int mCalcHeight = 1 ;



    public RatioLinearLayout(Context context,int widthRatio, int heightRatio,boolean calcHeight) {
        super(context);
        mLayoutParams=null;
        mCalcHeight = calcHeight?1:0;
        mAwidth = widthRatio;
        mAheight=  heightRatio;
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutParams = null;

        TypedArray typedArray;
        typedArray = context.obtainStyledAttributes(attrs,R.styleable.RatioLinearLayout);
        mAwidth =    typedArray.getInt(2, 100);
        mAheight =     typedArray.getInt(1,   100);
        mCalcHeight =  typedArray.getInt(0, 1);
        typedArray.recycle();
    }

    // Keeps the mAwidth:mAheight ratio, deriving the height from the width or the width from the height.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.mLayoutParams ==null) {
            this.mLayoutParams = getLayoutParams();
        }
        if(mCalcHeight==1) {
            int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
            int layoutHeight = mAheight * tempWidth / mAwidth;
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
            int layoutWidth = mAwidth * tempHeight / mAheight;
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
