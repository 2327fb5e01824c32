package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.obnevio.R;

/**
 * The banner at the top of a screen (layout top_static_banner, inflated from the screen's
 * top_banner stub): a message with an optional icon on the left, a spinner and negative/positive or
 * normal buttons on the right, or one large button under the message. One view serves every
 * banner the screen shows, so each user calls {@link #reset()} before setting it up.
 */
public class TopStaticBannerView extends LinearLayout {

    private TextView message;
    private View leftIcon;
    private View rightSide;
    private View progressSpinner;
    private Button negativeButton;
    private Button positiveButton;
    private Button normalButton;
    private Button largeButton;

    public TopStaticBannerView(Context context) {
        super(context);
    }

    public TopStaticBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopStaticBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        message = findViewById(R.id.top_banner_message);
        leftIcon = findViewById(R.id.left_icon);
        rightSide = findViewById(R.id.right_side);
        progressSpinner = findViewById(R.id.progress_spinner);
        negativeButton = findViewById(R.id.negative_button);
        positiveButton = findViewById(R.id.positive_button);
        normalButton = findViewById(R.id.top_banner_normal_button);
        largeButton = findViewById(R.id.top_banner_large_button);
    }

    /** Back to a plain shown banner: default colours, no message, icon, spinner or buttons. */
    public void reset() {
        setHidden(false);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.top_banner_default_color));
        message.setText(null);
        message.setTextColor(ContextCompat.getColor(getContext(), R.color.top_banner_default_text_color));
        leftIcon.setVisibility(View.GONE);
        rightSide.setVisibility(View.GONE);
        progressSpinner.setVisibility(View.GONE);
        hideButton(negativeButton);
        hideButton(positiveButton);
        hideButton(normalButton);
        hideButton(largeButton);
    }

    public void setMessage(@StringRes int resId) {
        message.setText(resId);
    }

    public void setTextColor(int color) {
        message.setTextColor(color);
    }

    /** The left one of the two buttons on the right side. */
    public void setNegativeButton(@StringRes int resId, View.OnClickListener listener) {
        showButton(negativeButton, resId, listener);
        rightSide.setVisibility(View.VISIBLE);
    }

    /** The right one of the two buttons on the right side. */
    public void setPositiveButton(@StringRes int resId, View.OnClickListener listener) {
        showButton(positiveButton, resId, listener);
        rightSide.setVisibility(View.VISIBLE);
    }

    /** A single button on the right side. */
    public void setNormalButton(@StringRes int resId, View.OnClickListener listener) {
        showButton(normalButton, resId, listener);
        rightSide.setVisibility(View.VISIBLE);
    }

    /** A full-width button under the message. */
    public void setLargeButton(@StringRes int resId, View.OnClickListener listener) {
        showButton(largeButton, resId, listener);
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private static void showButton(Button button, @StringRes int resId, View.OnClickListener listener) {
        button.setText(resId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    private static void hideButton(Button button) {
        button.setOnClickListener(null);
        button.setVisibility(View.GONE);
    }
}
