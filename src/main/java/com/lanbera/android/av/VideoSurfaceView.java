package com.lanbera.android.av;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The playback surface. With a video width/height ratio set and zoom off, it measures to the
 * largest box of that ratio inside the space it is given; otherwise it fills that space.
 */
public class VideoSurfaceView extends SurfaceView {
    private float _ratio = 0;
    private boolean _zoom = false;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoWidthHeightRatio(float ratio) {
        _ratio = ratio;
        requestLayout();
    }

    public void fit(boolean zoom) {
        _zoom = zoom;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Needs a positive ratio and both sizes. With zoom on or no ratio set, the view takes the
        // whole space it is given.
        if (_ratio > 0 && !_zoom && width > 0 && height > 0) {
            // If the space is wider than the ratio, the height is kept and the width narrowed,
            // else the reverse. For example, 1920x1080 with ratio 4/3 gives 1440x1080.
            if (width > height * _ratio) {
                width = Math.round(height * _ratio);
            } else {
                height = Math.round(width / _ratio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
