/*
 * Shows a request button, a copy button, a status line and a footnote, and passes clicks on the
 * two buttons to an optional RequestCallback. initViews runs from the superclass constructor: it
 * inflates the layout and applies the no-request scene, which matches the inherited default state
 * NO_REQUEST. After that, updateState replaces the whole constraint set with the scene for the
 * given state and animates the change.
 */
package com.applovin.apps.privacy.ui.widgets;

import android.content.Context;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.applovin.apps.privacy.R;

public class RequestActionView
        extends AbstractActionView {

    private RequestCallback callback;

    /**
     * Assigned in initViews while the superclass constructor is still running. Leaving this field
     * without an initializer keeps that assignment from being overwritten afterwards.
     */
    private Button requestButton;

    public RequestActionView(Context context) {
        super(context);
    }

    public RequestActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RequestActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Updates the request view to the state passed
     * and sets the status text to the value passed.
     *
     * @param state      the new state to update the view to.
     * @param statusText the new status text to display
     */
    public void updateState(ActionState state, String statusText) {
        this.state = state;

        ConstraintSet set = new ConstraintSet();

        // Each state loads a complete scene layout, so the scene files decide what is shown, not
        // code here. A null state throws NullPointerException at this switch.
        switch (state) {
            case TOKEN_PROCESSING:
                set.clone(getContext(), R.layout.scene_request_data_token_processing);
                break;
            case TOKEN_PROCESSED:
                set.clone(getContext(), R.layout.scene_request_data_token_processed);
                break;
            case NO_REQUEST:
                set.clone(getContext(), R.layout.scene_request_data_no_request);
                break;
        }

        // Must stay after the scene is loaded and before set.applyTo(this).
        TransitionManager.beginDelayedTransition(this);

        set.applyTo(this);
        statusTextView.setText(statusText);
    }

    @Override
    public void initViews() {
        inflate(getContext(), R.layout.request_action_view, this);
        ConstraintSet set = new ConstraintSet();
        set.clone(getContext(), R.layout.scene_request_data_no_request);
        set.applyTo(this);

        statusTextView = findViewById(R.id.status_text_view);
        footnoteTextView = findViewById(R.id.footnote_text_view);
        requestButton = findViewById(R.id.request_button);
        // Kept local because only its listener needs it; getRequestButton exposes only the request
        // button.
        Button copyButton = findViewById(R.id.copy_button);

        requestButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners read callback at click time, so setCallback can be called after
                // construction. Clicks are ignored while the callback is null.
                if (callback != null) {
                    callback.onRequestClick(v);
                }
            }
        });

        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCopyClick(v);
                }
            }
        });
    }

    public Button getRequestButton() {
        return requestButton;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public interface RequestCallback {
        void onRequestClick(View view);

        void onCopyClick(View view);
    }
}
