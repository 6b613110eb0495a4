package com.applovin.apps.privacy.ui.widgets;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Each constructor calls initViews before any subclass constructor body or subclass field
 * initializer has run.
 */
public abstract class AbstractActionView
        extends ConstraintLayout {

    /**
     * Assigned by the subclass initViews; setFootnote and setStatus depend on that having run.
     */
    TextView statusTextView;
    TextView footnoteTextView;

    /**
     * This initializer runs before initViews, so state is NO_REQUEST while the child views are set
     * up.
     */
    ActionState state = ActionState.NO_REQUEST;

    public AbstractActionView(Context context) {
        super(context);
        initViews();
    }

    public AbstractActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AbstractActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Handles setup of all the child views.
     */
    abstract void initViews();

    /**
     * Sets the text displayed in the footnote text view.
     *
     * @param text the text to display
     */
    public void setFootnote(String text) {
        footnoteTextView.setText(text);
    }

    /**
     * Sets the text displayed in the status text view.
     *
     * @param statusId the resource id of the text to display
     */
    public void setStatus(int statusId) {
        // Takes a string resource id, not text.
        statusTextView.setText(statusId);
    }

    public enum ActionState {
        NO_REQUEST,
        TOKEN_PROCESSING,
        TOKEN_PROCESSED,
    }
}
