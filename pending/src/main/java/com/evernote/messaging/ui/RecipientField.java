package com.evernote.messaging.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.messaging.ThreadSummary;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.bubblefield.BubbleField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "To:" field of the chat and sharing screens: the chosen recipients stand as bubbles, and
 * the screen hosting it hears of every change through its RecipientChangeListener.
 */
public class RecipientField extends BubbleField<RecipientItem> {

    /** What the field tells its screen. Each screen overrides only the events it acts on. */
    public interface RecipientChangeListener {
        default void onThreadSelected(ThreadSummary threadSummary) {}

        default void onRefreshRequested() {}

        default void onFocusChanged(boolean hasFocus) {}

        default void onFinishRequested() {}

        default void onRecipientRemoved(RecipientItem recipient) {}

        default void onRecipientValidationChanged(boolean accepted) {}

        default void onRecipientsAdded(List<RecipientItem> recipients) {}
    }

    protected final List<RecipientItem> recipients = new ArrayList<>();
    protected RecipientChangeListener listener;

    public RecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setActionListener(new ActionListener<RecipientItem>() {
            @Override
            public void onAction(RecipientItem recipient, View triggerView) {
                // A tapped bubble is taken out of the field.
                if (recipients.remove(recipient)) {
                    refreshBubbles(true);
                    if (listener != null) {
                        listener.onRecipientRemoved(recipient);
                    }
                }
            }
        });
        getInputView().setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                listener.onFocusChanged(hasFocus);
            }
        });
    }

    public void setActivityInterface(RecipientChangeListener listener) {
        this.listener = listener;
    }

    public List<RecipientItem> getRecipients() {
        return recipients;
    }

    public void addRecipient(RecipientItem recipient) {
        if (recipient == null || recipients.contains(recipient)) {
            return;
        }
        recipients.add(recipient);
        setItems(recipients);
        refreshBubbles(true);
        if (listener != null) {
            listener.onRecipientsAdded(Collections.singletonList(recipient));
        }
    }

    /** Replaces the bubbles; null empties the field. */
    public void setRecipients(List<RecipientItem> items) {
        recipients.clear();
        if (items != null) {
            recipients.addAll(items);
        }
        setItems(recipients);
        refreshBubbles(true);
    }

    /** The text typed after the bubbles, not yet made a recipient. */
    public String getCurrentText() {
        CharSequence text = getInputText();
        return TextUtils.isEmpty(text) ? "" : text.toString().trim();
    }
}
