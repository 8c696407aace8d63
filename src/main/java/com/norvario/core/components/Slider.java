/*
 * An ImageView that loops through image URLs with Glide. Each show posts the next step with
 * postDelayed, and the loop stops when the view leaves the window.
 */
package com.norvario.core.components;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Fills its parent and shows the image URLs in turn, each for delayMillis. The shown URL is its
 * content description.
 */
public class Slider extends ImageView {
    private final ArrayList<String> images;
    private final int delayMillis;
    private int position = 0;
    /**
     * Keeping one Runnable instance lets removeCallbacks find and drop the pending step.
     */
    private final Runnable next = this::showNext;

    public Slider(Context context, ArrayList<String> images, ScaleType scaleType, int delayMillis) {
        super(context);
        this.images = images;
        this.delayMillis = delayMillis;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(scaleType);
        show();
    }

    private void show() {
        // Needs a non-empty list, because position 0 is read as soon as the constructor runs.
        setContentDescription(images.get(position));
        Glide.with(getContext()).load(images.get(position)).into(this);
        postDelayed(next, delayMillis);
    }

    private void showNext() {
        // Wraps around: with three images, position 2 moves back to 0.
        position = (position + 1) % images.size();
        show();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
