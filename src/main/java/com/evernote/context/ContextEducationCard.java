package com.evernote.context;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.LocaleUtils2;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import java.lang.ref.WeakReference;

import logging2.Logger2;

/**
 * Card that explains Related Content, with a "learn more" link and a dismiss button.
 */
public class ContextEducationCard extends FrameLayout {

    protected static final Logger2 log = Logger2.forTag("ContextEducationCard");

    /*
     * Sub-Views
     */
    private ImageView backgroundImageView;

    private TextView titleTextView;

    private ImageView illustrationImageView;

    private TextView bodyTextView;

    private ImageView dismissImageView;

    /*
     * Internal Interface Pointers
     * Used to pass clicks back to the hosting Activity / Fragment
     */
    protected WeakReference<EducationCardListener> callbackReference;

    /**
     * A card built in code still needs the child views whose ids prepareForDisplay looks up.
     */
    public ContextEducationCard(Context context) {
        super(context);
    }


    /**
     * Accepts an activity context to load the illustration, and a boolean flag that describes whether
     * or not the customer is an existing post-premium user or not.
     */
    public void prepareForDisplay(final Context context, boolean isPostPremium) {
        // grab references to sub-views
        backgroundImageView = findViewById(R.id.education_card_background_image_view);
        // Must run after the card's layout is inflated. The views are looked up again on every
        // call.
        titleTextView = findViewById(R.id.context_education_title_text_view);
        illustrationImageView = findViewById(R.id.context_education_image_view);
        bodyTextView = findViewById(R.id.context_education_text_view);
        dismissImageView = findViewById(R.id.dismiss_image_view);

        if (isPostPremium) {
            ViewUtil2.setDrawable(backgroundImageView, getResources().getDrawable(R.drawable.education_dialog));
            titleTextView.setText(R.string.context_education_post_premium_title);

        } else {
            ViewUtil2.setDrawable(backgroundImageView, getResources().getDrawable(R.drawable.context_description_dropper));
            titleTextView.setText(R.string.stay_informed_context);

        }

        SvgImageCache.loadSvgIntoViewLayout(illustrationImageView, R.raw.context_illo, context);

        // set the body text of the dialog
        final String actionString = getResources().getString(R.string.learn_more_period);

        // A YXBJ account takes precedence over the Japanese locale when the body text is picked.
        final boolean isYxbj = com.evernote.util.AccountViewUtils.getAccount(this).getAccountInfo().isChinaAccount();

        final String bodyText;

        if (isPostPremium) {
            if (isYxbj) {
                // The action text is always appended last, after a single space.
                bodyText = getResources().getString(R.string.context_education_post_premium_yxbj) + " " + actionString;

            } else if (LocaleUtils2.isJapanese()) {
                bodyText = getResources().getString(R.string.context_education_post_premium_jp) + " " + actionString;

            } else {
                bodyText = getResources().getString(R.string.context_education_post_premium) + " " + actionString;
            }

        } else {
            if (isYxbj) {
                bodyText = getResources().getString(R.string.context_education_yxbj) + " " + actionString;

            } else if (LocaleUtils2.isJapanese()) {
                bodyText = getResources().getString(R.string.context_education_jp) + " " + actionString;

            } else {
                bodyText = getResources().getString(R.string.context_education) + " " + actionString;

            }
        }

        // assemble clickable spans
        final SpannableString spannableString = new SpannableString(bodyText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                log.debug("prepareForDisplay/clickableSpan/onClick - called", null);

                // Taps before setInterface() has been called are logged and ignored.
                if (callbackReference == null) {
                    log.warn("prepareForDisplay/clickableSpan/onClick - mInterfaceReference is null", null);
                    return;
                }

                // The host may have been collected, which clears the weak reference.
                final EducationCardListener educationCardListener = callbackReference.get();
                if (educationCardListener != null) {
                    educationCardListener.onLearnMore();

                } else {
                    log.warn("prepareForDisplay/clickableSpan/onClick - weak reference does not contain interface", null);
                }
            }
        };


        // The link runs from the first occurrence of actionString to the end of the text. Because
        // actionString is always appended, indexOf never returns -1. If the preceding text
        // contains the same wording, the link starts at that earlier position.
        spannableString.setSpan(clickableSpan, bodyText.indexOf(actionString), bodyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bodyTextView.setText(spannableString);

        // Without LinkMovementMethod, the ClickableSpan never receives taps.
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // set up the onclick listener for the dismiss icon
        dismissImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                log.debug("prepareForDisplay/mDismissImageView/onClick - called", null);

                // make sure that we've cached the reference to the listener
                if (callbackReference == null) {
                    // With no listener set, the dismiss tap does nothing.
                    return;
                }

                // grab the interface reference
                final EducationCardListener educationCardListener = callbackReference.get();
                if (educationCardListener != null) {
                    educationCardListener.onDismiss();
                }
            }
        });

    }


    /**
     * Access point that allows us to attach an interface back to the hosting Activity / Fragment.
     *
     * @param callback the callback that will receive click events from this view.
     */
    public void setInterface(EducationCardListener callback) {
        // Held weakly so the card does not keep its host alive. The caller must keep its own
        // strong reference, otherwise clicks stop being delivered once the reference is cleared.
        callbackReference = new WeakReference<>(callback);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextEducationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextEducationCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Receives clicks from this card.
     */
    public interface EducationCardListener {
        /**
         * Called when the "learn more" link is tapped.
         */
        void onLearnMore();


        /**
         * Called when the dismiss icon is tapped.
         */
        void onDismiss();
    }
}
