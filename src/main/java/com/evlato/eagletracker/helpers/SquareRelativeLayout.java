package com.evlato.eagletracker.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout measured as a square.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // check which is the smallest
        if (widthMeasureSpec < heightMeasureSpec) {
            // make the width and height the same
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            // Passing the same spec for both sides makes the width and height come out equal.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
