/*
 * Base for dialog-styled activities built from one shared layout. The text and button setters all
 * go through setViewText, which inflates the layout on first use, fills a TextView and makes it
 * visible. Every dismissal goes through dismissDialog: back press, a touch outside the dialog
 * container, or DismissClickListener. dismissDialog records the subclass's dismiss context as
 * DISMISSED with MessageManager, then finishes. Subclasses can swap the layout through
 * getLayoutId, but it must keep the base_layout, date_picker_dialog, scroll_view, message, title
 * and button ids that these methods look up.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchEventInterceptor;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.widget.CustomFontSpan;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import logging2.Logger2;

public abstract class MaterialDialogActivity extends EvernoteActivity implements TouchEventInterceptor {
    protected static final Logger2 log = Logger2.forClass(MaterialDialogActivity.class);

    protected InterceptableRelativeLayout baseLayout = null;
    protected ViewGroup dialogContainer = null;
    protected ScrollView scrollView = null;

    /**
     * Returning null closes the dialog without storing any message state.
     */
    public abstract MessageCard.CardShowContext getDismissEvent();

    protected void dismissDialog() {
        MessageCard.CardShowContext dismissContext = getDismissEvent();
        if (dismissContext != null) {
            MessageManager.getInstance().setDialogState(dismissContext, MessageCard.CardState.DISMISSED);
        }

        finish();
    }

    protected int getLayoutId() {
        return R.layout.material_dialog_layout;
    }

    protected void initViews() {
        // baseLayout doubles as the initialized flag, so repeated calls from the setters and from
        // onCreate inflate the layout only once.
        if (baseLayout != null) {
            // already initialized
            return;
        }
        setContentView(getLayoutId());

        baseLayout = findViewById(R.id.base_layout);
        baseLayout.setTouchInterceptor(this);
        dialogContainer = findViewById(R.id.date_picker_dialog);
        scrollView = findViewById(R.id.scroll_view);
    }

    /**
     * Clearing baseLayout forces initViews to inflate the layout again. That replaces the content
     * view, along with any text and listeners set before.
     */
    protected void resetViews() {
        baseLayout = null;
        dialogContainer = null;
        initViews();
    }

    protected TextView setMessage(int resid) {
        return setMessageText(getString(resid));
    }

    protected TextView setMessageText(CharSequence messageText) {
        return (TextView) setViewText(R.id.message, messageText);
    }

    protected TextView setLinkableMessage(CharSequence messageText, boolean allowLinks) {
        TextView message = (TextView) setViewText(R.id.message, messageText);
        if (allowLinks) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return message;
    }

    /**
     * Falls back to the raw format string when it or the resource text is empty. Otherwise
     * StringUtils2.highlightText builds styled text from both strings and the two spans.
     */
    public TextView setFormattedMessage(String formatString, int resid, CustomFontSpan span, CustomFontSpan boldSpan) {
        String message = getString(resid);
        if (TextUtils.isEmpty(formatString) || TextUtils.isEmpty(message)) {
            return (TextView) setViewText(R.id.message, formatString);
        }

        CharSequence spString = StringUtils2.highlightText(formatString, message, span, boldSpan);
        return (TextView) setViewText(R.id.message, spString);
    }

    protected void setNegativeButton(int resid, View.OnClickListener listener) {
        setViewText(R.id.negative_button, getString(resid));
        findViewById(R.id.negative_button).setOnClickListener(listener);
    }

    protected void setContentPadding(int paddingValue) {
        // The value passes through DisplayUtils.dpToPx, and the result pads all four sides of the
        // scroll view alike; scrollView must already be set by initViews.
        int paddingPx = DisplayUtils.dpToPx(paddingValue);
        scrollView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    protected void setPositiveButton(int resid, View.OnClickListener listener) {
        setViewText(R.id.positive_button, getString(resid));
        findViewById(R.id.positive_button).setOnClickListener(listener);
    }

    protected void setPositiveButtonText(CharSequence text, View.OnClickListener listener) {
        setViewText(R.id.positive_button, text);
        findViewById(R.id.positive_button).setOnClickListener(listener);
    }

    protected TextView setDialogTitle(int resid) {
        return (TextView) setViewText(R.id.title, getString(resid));
    }

    protected TextView setTitleText(CharSequence text) {
        return (TextView) setViewText(R.id.title, text);
    }

    /**
     * Calls initViews first, so any setter works even before onCreate has run its own call. The
     * target id must be a TextView, and it is made visible whatever its layout visibility.
     */
    protected View setViewText(int viewId, CharSequence text) {
        initViews();
        View view = findViewById(viewId);
        ((TextView) view).setText(text);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public boolean intercept(MotionEvent event) {
        Rect rect = new Rect();
        dialogContainer.getGlobalVisibleRect(rect);
        // A touch outside the container's visible rect dismisses the dialog with state recording,
        // not a plain finish.
        if (!rect.contains((int) event.getX(), (int) event.getY())) {
            dismissDialog();
        }

        return false;
    }

    /**
     * Back also goes through dismissDialog, so the dismiss state is recorded.
     */
    @Override
    public void onBackPressed() {
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initViews();
    }

    /**
     * Ready-made listener for buttons that should only dismiss, with the same state recording.
     */
    public class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    }
}
