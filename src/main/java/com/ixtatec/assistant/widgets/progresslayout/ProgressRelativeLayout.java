/*
 * A RelativeLayout that switches between its own content children, a centred loading spinner and a
 * centred error panel. Each public method calls show, which makes one state view visible, or only
 * the content children.
 */
package com.ixtatec.assistant.widgets.progresslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A RelativeLayout whose own children are its content. In their place it shows a loading view or
 * an error view with a retry button.
 */
public class ProgressRelativeLayout extends RelativeLayout {

    /**
     * These views are built in code rather than inflated, so the layout needs no layout resources
     * of its own.
     */
    private final ProgressBar loadingView;
    private final LinearLayout errorView;
    private final ImageView errorIconView;
    private final TextView errorTitleView;
    private final TextView errorContentView;
    private final Button errorButton;

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER_HORIZONTAL);
        errorIconView = new ImageView(context);
        errorTitleView = new TextView(context);
        errorContentView = new TextView(context);
        errorButton = new Button(context);
        errorView.addView(errorIconView);
        errorView.addView(errorTitleView);
        errorView.addView(errorContentView);
        errorView.addView(errorButton);
        // Added in the constructor, so when the layout is inflated from XML these two come before
        // the XML children, which are added after construction.
        addView(loadingView, centered());
        addView(errorView, centered());
        // Both start hidden, so the content is visible until a state method is called.
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
    }

    private static LayoutParams centered() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        return params;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showError(int iconRes, String title, String content, String buttonText, View.OnClickListener retry) {
        errorIconView.setImageResource(iconRes);
        errorTitleView.setText(title);
        errorContentView.setText(content);
        errorButton.setText(buttonText);
        // If retry is null, the button does nothing when clicked.
        errorButton.setOnClickListener(retry);
        show(errorView);
    }

    /**
     * Shows that state view alone, or the content when it is null.
     */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Any child other than the two state views counts as content, including children added
            // at run time.
            boolean content = child != loadingView && child != errorView;
            // Example: show(errorView) makes errorView VISIBLE and hides loadingView and every
            // content child; show(null) hides both state views and shows all the content.
            child.setVisibility(child == state || (state == null && content) ? VISIBLE : GONE);
        }
    }
}
