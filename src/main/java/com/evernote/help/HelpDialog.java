package com.evernote.help;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obnevio.R;

/**
 * A help card over the dimmed screen: a title, message, optional icon and body view and a button,
 * placed next to the highlighted targets. Touches on a target reach the screen below, so the user
 * can do what the help asks; a touch elsewhere cancels the dialog when it is cancelable. A dialog
 * built for a fragment shows only while the fragment is added (unless built with
 * conditionalCheck false); one built for a tutorial step ends that step's tutorial when canceled.
 */
public class HelpDialog extends SpotlightDialog {

    /** Where the card goes on an axis: centred on the screen, or by the first target. */
    public enum Alignment {
        CENTER,
        TARGET
    }

    /** The colours of the card. Without a style, the card has the tutorial look (green, white text). */
    public static class DialogStyle {
        final int backgroundColorRes;
        final int textColor;

        DialogStyle(int backgroundColorRes, int textColor) {
            this.backgroundColorRes = backgroundColorRes;
            this.textColor = textColor;
        }

        /** The plain look: a white card with dark text. */
        public static DialogStyle defaultStyle() {
            return new DialogStyle(android.R.color.white, Color.rgb(0x33, 0x33, 0x33));
        }
    }

    /** Follows the button (onClick) and, where set as dismiss listener, the dialog's end. */
    public static class HelpDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    /** A button handler. */
    public abstract static class ClickHandler implements DialogInterface.OnClickListener {
    }

    private static final int TARGET_MARGIN_DP = 16;

    @Nullable
    private final Fragment fragment;
    private final boolean conditionalCheck;
    @Nullable
    private final Tutorial.TutorialStep tutorialStep;

    DialogInterface.OnClickListener clickListener;

    private final FrameLayout root;
    private final View panel;
    private final TextView titleView;
    private final TextView messageView;
    private final ImageView iconView;
    private final ViewGroup bodyContainer;
    private final Button button;

    private Alignment horizontalAlign = Alignment.CENTER;
    private Alignment verticalAlign = Alignment.TARGET;
    private boolean cancelable = true;
    private boolean dismissOnOutsideTouch = true;

    public HelpDialog(Activity activity) {
        this(activity, null, false, null);
    }

    public HelpDialog(Activity activity, Fragment fragment) {
        this(activity, fragment, true, null);
    }

    public HelpDialog(Activity activity, Fragment fragment, boolean conditionalCheck) {
        this(activity, fragment, conditionalCheck, null);
    }

    public HelpDialog(Activity activity, Fragment fragment, Tutorial.TutorialStep tutStep) {
        this(activity, fragment, true, tutStep);
    }

    private HelpDialog(Activity activity, @Nullable Fragment fragment, boolean conditionalCheck,
                       @Nullable Tutorial.TutorialStep tutStep) {
        super(activity);
        this.fragment = fragment;
        this.conditionalCheck = conditionalCheck;
        this.tutorialStep = tutStep;

        root = new FrameLayout(activity);
        root.addView(spotlightView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel = getLayoutInflater().inflate(getLayoutId(), root, false);
        root.addView(panel);
        titleView = panel.findViewById(R.id.help_title);
        messageView = panel.findViewById(R.id.help_message);
        iconView = panel.findViewById(R.id.help_icon);
        bodyContainer = panel.findViewById(R.id.help_body);
        button = panel.findViewById(R.id.help_button);
        if (button != null) {
            button.setOnClickListener(new DialogClickListener(this));
        }
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onScreenTouch(event);
            }
        });
        applyStyle(null);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (tutorialStep != null) {
                    tutorialStep.dismiss();
                }
            }
        });
    }

    /** The layout of the card (ids help_title, help_message, help_icon, help_body, help_button; each optional). */
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.help_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(root);
    }

    @Override
    public void show() {
        if (conditionalCheck && (fragment == null || !fragment.isAdded())) {
            return;
        }
        super.show();
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        dismissOnOutsideTouch = cancel;
    }

    public void setDismissOnOutsideTouch(boolean dismiss) {
        dismissOnOutsideTouch = dismiss;
    }

    public void setStyle(DialogStyle style) {
        applyStyle(style);
    }

    private void applyStyle(@Nullable DialogStyle style) {
        int background = style != null ? style.backgroundColorRes : R.color.new_evernote_green;
        int text = style != null ? style.textColor : Color.WHITE;
        panel.setBackgroundColor(ContextCompat.getColor(getContext(), background));
        if (titleView != null) {
            titleView.setTextColor(text);
        }
        if (messageView != null) {
            messageView.setTextColor(text);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(@StringRes int messageId) {
        if (messageView != null) {
            messageView.setText(messageId);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setDescription(@StringRes int descriptionId) {
        setMessage(descriptionId);
    }

    public void setIcon(Drawable icon) {
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setShowIcon(boolean show) {
        if (iconView != null) {
            iconView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Puts a view of the caller's into the card, below the message. */
    public void setBodyView(View body) {
        if (bodyContainer != null) {
            bodyContainer.removeAllViews();
            bodyContainer.addView(body);
            bodyContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonText(@StringRes int textId) {
        if (button != null) {
            button.setText(textId);
        }
    }

    public void setButtonVisibility(int visibility) {
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public void setShowButton(boolean show) {
        setButtonVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The button calls the listener with which = 0 instead of dismissing the dialog. */
    public void setButtonListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        setButtonListener(listener);
    }

    /** The listener gets the button's clicks and the dialog's dismissal. */
    public void setListener(HelpDialogListener listener) {
        setButtonListener(listener);
        setOnDismissListener(listener);
    }

    public void setDismissListener(HelpDialogListener listener) {
        setOnDismissListener(listener);
    }

    public void setTarget(SpotlightView.SpotlightTarget target) {
        setSpotlight(target);
    }

    public void setHorizontalAlign(Alignment align) {
        horizontalAlign = align;
    }

    public void setVerticalAlign(Alignment align) {
        verticalAlign = align;
    }

    /** Places the card: by the first target (below it when it is in the upper half, else above), or centred. */
    @Override
    public void updateSpotlight(boolean animate) {
        super.updateSpotlight(animate);
        root.post(new Runnable() {
            @Override
            public void run() {
                placePanel();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateSpotlight(false);
    }

    private void placePanel() {
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        Rect target = spotlightView.getFirstTargetBounds();
        int margin = (int) (TARGET_MARGIN_DP * getContext().getResources().getDisplayMetrics().density);
        float x = (width - panel.getWidth()) / 2f;
        float y = (height - panel.getHeight()) / 2f;
        if (target != null && horizontalAlign == Alignment.TARGET) {
            x = Math.max(0, Math.min(width - panel.getWidth(), target.centerX() - panel.getWidth() / 2f));
        }
        if (target != null && verticalAlign == Alignment.TARGET) {
            y = target.centerY() < height / 2
                    ? target.bottom + margin
                    : target.top - margin - panel.getHeight();
            y = Math.max(0, Math.min(height - panel.getHeight(), y));
        }
        panel.setX(x);
        panel.setY(y);
    }

    /** A touch on a target goes to the screen below; elsewhere outside the card it may cancel. */
    private boolean onScreenTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (SpotlightView.SpotlightTarget target : spotlightView.targets) {
            if (target.drawable != null && target.drawable.getBounds().contains(x, y)) {
                int[] rootOnScreen = new int[2];
                int[] decorOnScreen = new int[2];
                root.getLocationOnScreen(rootOnScreen);
                View decor = activity.getWindow().getDecorView();
                decor.getLocationOnScreen(decorOnScreen);
                MotionEvent forwarded = MotionEvent.obtain(event);
                forwarded.offsetLocation(rootOnScreen[0] - decorOnScreen[0], rootOnScreen[1] - decorOnScreen[1]);
                decor.dispatchTouchEvent(forwarded);
                forwarded.recycle();
                return true;
            }
        }
        boolean onPanel = x >= panel.getX() && x < panel.getX() + panel.getWidth()
                && y >= panel.getY() && y < panel.getY() + panel.getHeight();
        if (event.getAction() == MotionEvent.ACTION_UP && cancelable && dismissOnOutsideTouch && !onPanel) {
            cancel();
        }
        return true;
    }
}
