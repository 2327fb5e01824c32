package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.util.LocaleUtils2;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import logging2.Logger2;

/**
 * View that asks the user to sign in as a subscriber and explains the benefits. Hidden for YXBJ accounts.
 */
public class ContextSubscribeForMoreView extends LinearLayout {

    private static final Logger2 log = Logger2.forTag("ContextSubscribeForMoreView");

    private TextView signInTextView;

    private TextView explanationTextView;


    /**
     * Super constructor.
     *
     * @param context application context.
     */
    public ContextSubscribeForMoreView(Context context) {
        super(context);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextSubscribeForMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextSubscribeForMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Method to bind the view as necessary.
     *
     * @param onClickListener to bind to the sign-in textview
     */
    public void prepareForShowing(OnClickListener onClickListener) {
        // The views are looked up on every call, so this must run after the layout is inflated.
        signInTextView = findViewById(R.id.sign_in_as_subscriber_text_view);
        explanationTextView = findViewById(R.id.sign_in_explanation_text_view);

        // For YXBJ accounts both views are hidden, the error is logged, and the click listener is
        // never bound.
        if (ViewUtil2.getAccount(this, getContext()).getAccountInfo().isChinaAccount()) {
            log.error("prepareForShowing - this view SHOULD NOT be used by YXBJ customers", null);
            signInTextView.setVisibility(View.GONE);
            explanationTextView.setVisibility(View.GONE);

        } else {
            if (LocaleUtils2.isJapanese()) {
                explanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits_jp));
            } else {
                explanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits));
            }

            // The listener is attached only to the sign-in text, not to the explanation text or
            // the container.
            signInTextView.setOnClickListener(onClickListener);

            signInTextView.setVisibility(View.VISIBLE);
            explanationTextView.setVisibility(View.VISIBLE);
        }
    }
}
