/*
 * ImageView that fills the width it is given and takes its height from the image's aspect ratio.
 */
package com.evririo.android.ireward24.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the full width it is given and a height keeping the image's aspect ratio.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Without an image, or with an image of unknown size, it measures as a plain ImageView.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounded up: a width of 1080 and a 400 × 300 image give 810, and a width of 100 and a 3 ×
        // 1 image give 34.
        int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
        // The height spec is not consulted, so the view can be taller than its parent allows.
        setMeasuredDimension(width, height);
    }
}
