package com.lanbera.android.dianshi.channel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.lanbera.util.Log;

/**
 * ViewPager whose height is taken from the measured height of its first child view,
 * unless the height is given exactly.
 */
public class TvGridViewPagerWrapContentHeight extends ViewPager {

    private int _previousWidth = -1;
    private int _previousHeight = -1;
    private boolean _measured = false;

    public TvGridViewPagerWrapContentHeight(Context context) {
        super(context);
    }

    public TvGridViewPagerWrapContentHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Let view handle preliminary measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Find the first child view
        View view = this.getChildAt(0);
        int cw, ch;
        if (view != null) {
            cw = View.MeasureSpec.getSize(widthMeasureSpec);
            ch = View.MeasureSpec.getSize(heightMeasureSpec);
            Log.trace("Measure childview with size: " + cw + "x" + ch);
            // The first child is measured with the pager's own specs, not with per-child specs.
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }

        int width = getMeasuredWidth();
        // Only the height is replaced; width is whatever ViewPager measured.
        int height = measureHeight(heightMeasureSpec, view);

        Log.trace("Page size: " + width + "x" + height);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the given size; otherwise the first child's height, capped by the size minus
     * padding under AT_MOST. With no child under UNSPECIFIED or AT_MOST the result is 0.
     */
    private int measureHeight(int measureHeightSpec, View view) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(measureHeightSpec);
        int heightSize = View.MeasureSpec.getSize(measureHeightSpec) - getPaddingTop() - getPaddingBottom();

        if (heightMode == MeasureSpec.EXACTLY) {
            result = View.MeasureSpec.getSize(measureHeightSpec);
        } else {
            if (view != null) {
                result = view.getMeasuredHeight();
                Log.trace("First child view: " + view.toString() + " measured height: " + result);
            } else {
                Log.trace("First child view is null");
            }

            if (heightMode == MeasureSpec.AT_MOST) {
                Log.trace("min of: " + result + ", " + heightSize);
                result = Math.min(result, heightSize);
            }
        }

        return result;
    }

    public boolean onKeyDownBackup(int keyCode, KeyEvent event) {
        Log.debug("Process unhandled direction key: " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only logs; the key is handled by ViewPager as usual.
        Log.debug("Process unhandled key: " + keyCode);
        return super.onKeyUp(keyCode, event);
    }
}
