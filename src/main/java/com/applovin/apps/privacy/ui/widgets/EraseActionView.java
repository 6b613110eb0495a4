/*
 * Shows an erase button, a status line and a footnote, and passes erase-button clicks to an
 * optional EraseCallback. initViews runs from the superclass constructor: it inflates the layout
 * and applies the constraints from the erase scene. After that, updateState changes which children
 * are visible for each ActionState and animates the change with a delayed transition.
 */
package com.applovin.apps.privacy.ui.widgets;

import android.content.Context;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.applovin.apps.privacy.R;

public class EraseActionView
        extends AbstractActionView {

    private EraseCallback callback;

    /**
     * Assigned in initViews while the superclass constructor is still running. It has no
     * initializer because one would run after that constructor and overwrite the button with its
     * own value.
     */
    private Button eraseDataButton;

    public EraseActionView(Context context) {
        super(context);
    }

    public EraseActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EraseActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Updates the erase view to the state passed
     * and sets the status text to the value passed.
     *
     * @param state      the new state to update the view to.
     * @param statusText the new status text to display
     */
    public void updateState(ActionState state, String statusText) {
        this.state = state;

        // Started before the visibility changes below, so the transition records the old layout
        // and animates to the new one. A null state throws NullPointerException at the switch.
        TransitionManager.beginDelayedTransition(this);

        switch (state) {
            case TOKEN_PROCESSING:
                eraseDataButton.setVisibility(GONE);
                footnoteTextView.setVisibility(GONE);
                break;
            case TOKEN_PROCESSED:
                eraseDataButton.setVisibility(VISIBLE);
                footnoteTextView.setVisibility(VISIBLE);
                break;
            case NO_REQUEST:
                eraseDataButton.setVisibility(VISIBLE);
                footnoteTextView.setVisibility(GONE);
                break;
        }

        statusTextView.setText(statusText);
    }

    @Override
    public void initViews() {
        inflate(getContext(), R.layout.erase_action_view, this);
        ConstraintSet set = new ConstraintSet();
        // The layout is inflated first, so the scene's constraints have the inflated children to
        // apply to.
        set.clone(getContext(), R.layout.scene_erase_data_erase);
        set.applyTo(this);

        statusTextView = findViewById(R.id.status_text_view);
        footnoteTextView = findViewById(R.id.footnote_text_view);
        eraseDataButton = findViewById(R.id.erase_button);

        eraseDataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, so setCallback can be called after
                // construction. Clicks are ignored while the callback is null.
                if (callback != null) {
                    callback.onEraseClick(v);
                }
            }
        });
    }

    public Button getEraseDataButton() {
        return eraseDataButton;
    }

    public void setCallback(EraseCallback callback) {
        this.callback = callback;
    }

    public interface EraseCallback {
        void onEraseClick(View view);
    }
}
