package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.util.LocaleUtils2;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import java.util.ArrayList;

/**
 * A view that invites customers to upgrade to premium.
 */
public class ContextUpsellView extends LinearLayout {

    private ImageView imageView;

    private TextView puckTextView;

    private TextView explanationTextView;

    private TextView goPremiumTextView;

    private TextView dismissTextView;


    /**
     * Super constructor.
     *
     * @param context application context.
     */
    public ContextUpsellView(Context context) {
        super(context);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextUpsellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Super constructor.
     *
     * @param context application context.
     * @param attrs   custom view attributes.
     */
    public ContextUpsellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Get a pointer to each of the sub views.
     */
    private void findViews() {
        imageView = findViewById(R.id.premium_context_image_view);
        puckTextView = findViewById(R.id.premium_puck_text_view);
        explanationTextView = findViewById(R.id.context_explanation_text_view);
        goPremiumTextView = findViewById(R.id.go_premium_text_view);
        dismissTextView = findViewById(R.id.dismiss_text_view);
    }


    /**
     * Method to bind the view as necessary before showing it.
     *
     * @param context the context used to load the illustration.
     */
    public void prepareForShowing(Context context) {
        // imageView doubles as the sign that findViews has run. The same check appears in
        // setOnClickListener.
        if (imageView == null) {
            findViews();
        }

        SvgImageCache.loadSvgIntoViewLayout(imageView, R.raw.context_illo, context);
        imageView.setVisibility(View.VISIBLE);
        // The puck and the dismiss button are hidden on every call, whatever state the view was
        // in.
        puckTextView.setVisibility(View.GONE);
        dismissTextView.setVisibility(View.GONE);

        goPremiumTextView.setText(R.string.upgrade_to_premium);
        goPremiumTextView.setAllCaps(true);

        // A YXBJ account takes precedence over the Japanese locale.
        if (ViewUtil2.getAccount(this, getContext()).getAccountInfo().isChinaAccount()) {
            explanationTextView.setText(getResources().getString(R.string.context_premium_upsell_for_yxbj));
        } else {
            if (LocaleUtils2.isJapanese()) {
                explanationTextView.setText(getResources().getString(R.string.context_premium_upsell_jp));
            } else {
                explanationTextView.setText(getResources().getString(R.string.context_premium_upsell));
            }
        }
    }


    /**
     * Allows the caller to bind a {@link OnClickListener} to the dismissal button.
     *
     * @param listener the onclick listener to bind to the 'dismiss' button
     */
    public void setDismissListener(OnClickListener listener) {
        // Requires findViews to have run through prepareForShowing or setOnClickListener. Before
        // that, dismissTextView is null.
        dismissTextView.setOnClickListener(listener);
    }


    /**
     * Allows the caller to bind a {@link OnClickListener} to all of the major sub-views.
     *
     * @param listener the onclick listener to bind to all of the sub-views
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // super is not called, so the layout itself gets no listener. The click goes only to the
        // image, the puck and the go-premium text, and the dismiss button is excluded.
        if (imageView == null) {
            findViews();
        }

        final ArrayList<View> viewsWithClickListener = new ArrayList<>();
        viewsWithClickListener.add(imageView);
        viewsWithClickListener.add(puckTextView);
        viewsWithClickListener.add(goPremiumTextView);

        for (View item : viewsWithClickListener) {
            item.setOnClickListener(listener);
        }
    }
}
