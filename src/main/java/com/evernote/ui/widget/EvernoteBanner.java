package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

/**
 * An in-page card: an upper part (image, title, description, dismiss button), a lower part (text
 * actions, dismiss button), an editor part (who changed the note, refresh buttons) and a slot for a
 * custom layout. The static show* methods put the limit banners into a page's banner container.
 */
public class EvernoteBanner extends FrameLayout {

    /** Hears a tap on one of the banner's controls; the view tells which one (its id). */
    public interface ActionListener {
        void onAction(View v);
    }

    public interface ClickListener {
        void onClick(View view);
    }

    /** Told once the banner has been dismissed and taken off the page. */
    public interface OnDismissListener {
        void onDismiss();
    }

    public interface DismissListener extends OnDismissListener {
    }

    private final View card;
    private final View upperBanner;
    private final View lowerBanner;
    private final View editorBanner;
    private final ImageView image;
    private final TextView title;
    private final TextView description;
    private final ImageView upperDismiss;
    private final ImageView lowerDismiss;
    private final LinearLayout lowerTextButtons;
    private final TextView secondaryButton;
    private final TextView positiveButton;
    private final ViewGroup contentContainer;

    private ActionListener bannerClickListener;
    private OnDismissListener dismissListener;

    public EvernoteBanner(Context context) {
        this(context, null);
    }

    public EvernoteBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.evernote_banner, this, true);
        card = findViewById(R.id.banner_card);
        upperBanner = findViewById(R.id.upper_banner);
        lowerBanner = findViewById(R.id.lower_banner);
        editorBanner = findViewById(R.id.editor_banner);
        image = findViewById(R.id.banner_image);
        title = findViewById(R.id.banner_title);
        description = findViewById(R.id.banner_description);
        upperDismiss = findViewById(R.id.dismiss);
        lowerDismiss = findViewById(R.id.dismiss_lower);
        lowerTextButtons = findViewById(R.id.lower_text_buttons);
        secondaryButton = findViewById(R.id.lower_secondary_text_button);
        positiveButton = findViewById(R.id.lower_positive_text_button);
        contentContainer = findViewById(R.id.custom_content_container);

        // A dismiss button goes to the banner's listener when one is set; else it closes the banner.
        OnClickListener dismissClick = v -> {
            if (bannerClickListener != null) {
                bannerClickListener.onAction(v);
            } else {
                dismiss();
            }
        };
        upperDismiss.setOnClickListener(dismissClick);
        lowerDismiss.setOnClickListener(dismissClick);
    }

    public void showUpperBanner() {
        setUpperBannerVisibility(View.VISIBLE);
    }

    public void showLowerBanner() {
        setLowerBannerVisibility(View.VISIBLE);
    }

    public void setUpperBannerVisibility(int visibility) {
        upperBanner.setVisibility(visibility);
    }

    public void setLowerBannerVisibility(int visibility) {
        lowerBanner.setVisibility(visibility);
    }

    public void setEditorBannerVisibility(int visibility) {
        editorBanner.setVisibility(visibility);
    }

    public void setLowerBannerSecondaryTextVisibility(int visibility) {
        secondaryButton.setVisibility(visibility);
    }

    public void setUpperDismissButton(int visibility, int iconRes) {
        upperDismiss.setImageResource(iconRes);
        upperDismiss.setVisibility(visibility);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
        showUpperBanner();
    }

    public void setDescription(CharSequence text) {
        description.setText(text);
        showUpperBanner();
    }

    public void setImage(int drawableRes) {
        image.setImageResource(drawableRes);
        image.setVisibility(View.VISIBLE);
        showUpperBanner();
    }

    /** The listener hears the dismiss buttons and taps on the banner itself. */
    public void setBannerClickListener(ActionListener listener) {
        bannerClickListener = listener;
        setOnClickListener(listener == null ? null : listener::onAction);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setLowerBannerAction(String text, ActionListener listener) {
        setTextAction(positiveButton, text, listener == null ? null : listener::onAction, false);
    }

    public void setLowerBannerAction(String text, ClickListener listener) {
        setTextAction(positiveButton, text, listener == null ? null : listener::onClick, false);
    }

    /**
     * @param textStyle the text appearance of the action
     * @param dismissOnClick whether a tap also closes the banner
     */
    public void setLowerBannerSecondaryAction(String text, ActionListener listener, int textStyle,
                                              boolean dismissOnClick) {
        secondaryButton.setTextAppearance(textStyle);
        setTextAction(secondaryButton, text, listener == null ? null : listener::onAction, dismissOnClick);
    }

    private void setTextAction(TextView button, String text, OnClickListener listener, boolean dismissOnClick) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            if (dismissOnClick) {
                dismiss();
            }
        });
        showLowerBanner();
    }

    public void setLowerBannerTextButtonsLayoutGravity(int gravity) {
        lowerTextButtons.setGravity(gravity);
    }

    /** Drops the card's own background and padding, for a custom layout that draws its own. */
    public void setupCustomStyle() {
        card.setBackground(null);
        card.setPadding(0, 0, 0, 0);
    }

    /** Shows only the custom content slot. */
    public void setupCustomContent() {
        upperBanner.setVisibility(View.GONE);
        lowerBanner.setVisibility(View.GONE);
        editorBanner.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void setCustomLayout(View layout) {
        contentContainer.removeAllViews();
        contentContainer.addView(layout);
    }

    /** Takes the banner off the page (hiding a container it leaves empty) and tells the dismiss listener. */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            if (parent.getChildCount() == 0) {
                parent.setVisibility(View.GONE);
            }
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public static <T extends BetterFragmentActivity> void showQuotaBanner(T activity, EvernoteFragment fragment,
                                                                       ViewGroup container, boolean isTabletInNoteView) {
        show(new QuotaLimitBanner<>(activity, fragment, container, isTabletInNoteView, null, null), container, null);
    }

    public static <T extends BetterFragmentActivity> void showQuotaBanner(T activity, EvernoteFragment fragment,
                                                                       ViewGroup container, OnDismissListener listener) {
        show(new QuotaLimitBanner<>(activity, fragment, container, false, null, null), container, listener);
    }

    public static <T extends BetterFragmentActivity> void showNoteSizeBanner(T activity, EvernoteFragment fragment,
                                                                          ViewGroup container, boolean isTabletInNoteView) {
        show(new NoteSizeLimitBanner<>(activity, fragment, container, isTabletInNoteView), container, null);
    }

    public static <T extends BetterFragmentActivity> void showFileSizeLimitBanner(T activity, EvernoteFragment fragment,
                                                                               ViewGroup container, OnDismissListener listener) {
        show(new MaterialFileUpsellBanner<>(activity, fragment, container, false), container, listener);
    }

    /** Shows the banner telling that the account has reached its number of notes. */
    public static <T extends BetterFragmentActivity> void show(T activity, EvernoteFragment fragment,
                                                            ViewGroup container, boolean isTabletInNoteView) {
        show(new NoteCountLimitBanner<>(activity, fragment, container, isTabletInNoteView), container, null);
    }

    private static void show(BannerHelper<?> helper, ViewGroup container, OnDismissListener listener) {
        EvernoteBanner banner = helper.createBanner();
        if (banner == null) {
            return;
        }
        banner.setOnDismissListener(listener);
        ViewUtil2.addBannerView(container, banner);
    }
}
