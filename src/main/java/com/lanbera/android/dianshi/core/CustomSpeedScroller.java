package com.lanbera.android.dianshi.core;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always take the same time, put into a ViewPager by
 * AndroidUtils.fixScrollAnimationSpeed.
 */
public class CustomSpeedScroller extends Scroller {
    private static final int DURATION_MS = 500;

    public CustomSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored; every scroll, however far, takes 500 ms.
        super.startScroll(startX, startY, dx, dy, DURATION_MS);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override the four-argument form would use Scroller's default duration.
        super.startScroll(startX, startY, dx, dy, DURATION_MS);
    }
}
