package guidance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip bubble shown next to an anchor view (the marker home's first-use tips): a PopupWindow that
 * holds the tip text and, when asked for, an arrow pointing at the anchor. Made with
 * {@link GuidancePopupBuilder}; {@link #show()} places it below (Gravity.BOTTOM) or above
 * (Gravity.TOP) the anchor, and the listener hears when it is dismissed.
 */
public class GuidancePopup {

    /** Told when the popup has been dismissed, whatever dismissed it. */
    public interface Listener {
        void onDismiss(GuidancePopup popup);
    }

    /** Type of the handlers that act on a tip (HomeItemActionListener). */
    public interface ActionListener {
    }

    private final PopupWindow popupWindow;
    private final View anchor;
    private final int gravity;
    private final View content;
    private final boolean overlayEnabled;

    GuidancePopup(PopupWindow popupWindow, View anchor, int gravity, View content, boolean overlayEnabled) {
        this.popupWindow = popupWindow;
        this.anchor = anchor;
        this.gravity = gravity;
        this.content = content;
        this.overlayEnabled = overlayEnabled;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show() {
        if (anchor == null || anchor.getWindowToken() == null || popupWindow.isShowing()) {
            return;
        }
        if (gravity == Gravity.TOP) {
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()));
        } else {
            popupWindow.showAsDropDown(anchor);
        }
        if (overlayEnabled) {
            dimBehind();
        }
    }

    /** Dims the screen behind the shown popup (the window holding its content). */
    private void dimBehind() {
        View container = (View) content.getParent();
        if (container == null || !(container.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            container = content;
        }
        if (!(container.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        WindowManager windowManager = (WindowManager) content.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(container, params);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static class GuidancePopupBuilder {
        private final Context context;
        private View anchor;
        private int gravity = Gravity.BOTTOM;
        private boolean showArrow = true;
        private int arrowWidth;
        private int arrowHeight;
        private Drawable arrowDrawable;
        private Listener listener;
        private CharSequence text;
        private int textRes;
        private boolean dismissOnOutsideTouch;
        private boolean dismissOnInsideTouch;
        private boolean focusable;
        private boolean overlayEnabled;

        public GuidancePopupBuilder(Context context) {
            this.context = context;
        }

        public GuidancePopupBuilder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public GuidancePopupBuilder setAnchorView(View anchor) {
            return anchor(anchor);
        }

        public GuidancePopupBuilder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public GuidancePopupBuilder setGravity(int gravity) {
            return gravity(gravity);
        }

        public GuidancePopupBuilder showArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        public GuidancePopupBuilder arrowWidth(int width) {
            this.arrowWidth = width;
            return this;
        }

        public GuidancePopupBuilder setArrowWidth(int width) {
            return arrowWidth(width);
        }

        public GuidancePopupBuilder arrowHeight(int height) {
            this.arrowHeight = height;
            return this;
        }

        public GuidancePopupBuilder setArrowHeight(int height) {
            return arrowHeight(height);
        }

        public GuidancePopupBuilder arrowDrawable(Drawable drawable) {
            this.arrowDrawable = drawable;
            return this;
        }

        public GuidancePopupBuilder setArrowDrawable(Drawable drawable) {
            return arrowDrawable(drawable);
        }

        public GuidancePopupBuilder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public GuidancePopupBuilder text(int textRes) {
            this.textRes = textRes;
            this.text = null;
            return this;
        }

        public GuidancePopupBuilder setText(int textRes) {
            return text(textRes);
        }

        public GuidancePopupBuilder dismissOnTouchOutside(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public GuidancePopupBuilder setDismissOnOutsideTouch(boolean dismiss) {
            return dismissOnTouchOutside(dismiss);
        }

        public GuidancePopupBuilder setDismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public GuidancePopupBuilder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /** With the overlay, the screen behind the bubble is dimmed while it shows. */
        public GuidancePopupBuilder setOverlayEnabled(boolean enabled) {
            this.overlayEnabled = enabled;
            return this;
        }

        public GuidancePopup build() {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView textView = new TextView(context);
            if (text != null) {
                textView.setText(text);
            } else if (textRes != 0) {
                textView.setText(textRes);
            }
            textView.setTextColor(0xFFFFFFFF);
            int padding = (int) (12 * density);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(0xE6333333);
            bubble.setCornerRadius(8 * density);
            textView.setBackground(bubble);

            ImageView arrow = null;
            if (showArrow && arrowDrawable != null) {
                arrow = new ImageView(context);
                arrow.setImageDrawable(arrowDrawable);
                arrow.setScaleType(ImageView.ScaleType.FIT_XY);
                arrow.setLayoutParams(new LinearLayout.LayoutParams(
                        arrowWidth > 0 ? arrowWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                        arrowHeight > 0 ? arrowHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The arrow sits on the side facing the anchor: above the text when the bubble is below it.
            if (arrow != null && gravity != Gravity.TOP) {
                content.addView(arrow);
            }
            content.addView(textView);
            if (arrow != null && gravity == Gravity.TOP) {
                content.addView(arrow);
            }

            PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
            window.setOutsideTouchable(dismissOnOutsideTouch);
            final GuidancePopup popup = new GuidancePopup(window, anchor, gravity, content, overlayEnabled);
            if (dismissOnInsideTouch) {
                content.setOnClickListener(v -> popup.dismiss());
            }
            final Listener dismissListener = listener;
            if (dismissListener != null) {
                window.setOnDismissListener(() -> dismissListener.onDismiss(popup));
            }
            return popup;
        }
    }
}
