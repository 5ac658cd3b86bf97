/*
 * Title page indicator that shades its left and right edges. After the superclass draws the
 * titles, a 50-pixel gradient strip is painted over each edge, fading from translucent black at
 * the border to transparent toward the center. Every constructor calls init, so onDraw never sees
 * the drawables as null.
 */
package com.elrito.zdnet.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.viewpagerindicator.TitlePageIndicator;

public class TitlePageIndicatorFade extends TitlePageIndicator {

    private GradientDrawable mDrawableLeft;
    private GradientDrawable mDrawableRight;

    /**
     * Width in pixels of each edge fade; setBounds takes raw pixels, so this is not scaled by
     * screen density.
     */
    private static final int FADE_SIZE = 50;

    public TitlePageIndicatorFade(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TitlePageIndicatorFade(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitlePageIndicatorFade(Context context) {
        super(context);
        init();
    }

    private void init() {
        mDrawableLeft = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#85000000"), Color.TRANSPARENT});
        mDrawableRight = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                new int[]{Color.parseColor("#85000000"), Color.TRANSPARENT});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawableLeft.setBounds(0, 0, FADE_SIZE, getHeight());
        // Bounds are recomputed on every draw so the strips follow size changes; for a width of
        // 480 the right strip covers x from 430 to 480.
        mDrawableRight.setBounds(getWidth() - FADE_SIZE, 0, getWidth(), getHeight());
        // Drawn after super.onDraw so the fades sit on top of the titles.
        mDrawableLeft.draw(canvas);
        mDrawableRight.draw(canvas);
    }

}
