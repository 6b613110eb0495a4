/*
 * Gives activities a shared full-screen loading overlay and an alert helper. onCreate builds the
 * LoadingView in a hidden state, so showLoading and hideLoading must only run after onCreate.
 * showLoading adds the overlay to the content container on first use and brings it to the front on
 * every call, which keeps it above views added since.
 */
package com.applovin.apps.privacy.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.apps.privacy.R;

abstract class BaseActivity
        extends AppCompatActivity {

    private LoadingView loadingView;
    private ViewGroup getContentContainer() {
        return findViewById(android.R.id.content);
    }

    protected void showAlert(final int titleRes, final int messageRes)
    {
        // Posted to the UI thread so callers on background threads can use it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(BaseActivity.this).setTitle(titleRes)
                        .setMessage(messageRes)
                        .setPositiveButton(R.string.alert_button_ok, null)
                        .show();
            }
        });
    }

    protected void showLoading() {
        // The view is added only once; later calls reuse it.
        if (loadingView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            getContentContainer().addView(loadingView, params);
        }

        getContentContainer().bringChildToFront(loadingView);
        loadingView.show();
    }

    protected void hideLoading() {
        loadingView.hide();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup loading view
        loadingView = new LoadingView(this, ViewGroup.LayoutParams.WRAP_CONTENT, android.R.attr.progressBarStyleLarge);
        loadingView.setColor(Color.WHITE);
        // Adds a tinted backdrop behind the white spinner, covering the content.
        loadingView.setBackgroundColor(Color.parseColor("#66000000"));
        // Starts as GONE, so nothing shows until showLoading.
        loadingView.setVisibility(View.GONE);
    }
}
