/*
 * A RelativeLayout holding an indeterminate spinner centered in it. show and hide switch the whole
 * view between VISIBLE and GONE, so a hidden overlay takes no layout space.
 */
package com.applovin.apps.privacy.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.applovin.apps.privacy.core.DisplayUtils;

/**
 * This class represents a simple loading view.
 */
public class LoadingView
        extends RelativeLayout {
    private final ProgressBar progressBar;

    public LoadingView(Activity activity, int size, int progressStyle) {
        super(activity);

        // Left non-clickable so the overlay itself does not take clicks.
        setClickable(false);

        progressBar = new ProgressBar(activity, null, progressStyle);
        progressBar.setIndeterminate(true);
        progressBar.setClickable(false);
        RelativeLayout.LayoutParams params;
        // WRAP_CONTENT and MATCH_PARENT pass through unchanged. Any other value is read as a size
        // in dp, so passing 48 gives a square spinner of 48 dp.
        if (size == LayoutParams.WRAP_CONTENT
                || size == LayoutParams.MATCH_PARENT) {
            params = new RelativeLayout.LayoutParams(size, size);
        } else {
            // Size specified in DP -- convert to pixels
            size = DisplayUtils.dpToPixels(activity, size);
            params = new RelativeLayout.LayoutParams(size, size);
        }

        // Centering the spinner keeps it in the middle when the overlay fills its parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);
        this.addView(progressBar);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void setColor(int color) {
        // SRC_IN tints the spinner drawable, keeping its shape and replacing its color.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
