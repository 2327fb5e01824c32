package com.evernote.messaging.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.evernote.messaging.ThreadSummary;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.bubblefield.BubbleField;

import app.image.ContactType;
import u7.ContactProviderType;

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
    private String contextGuid;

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

    /**
     * The note or notebook the chat is about; the field's suggestions (its input adapter) are filtered
     * again so that they can be ranked for it. Null for none.
     */
    public void setContextGuid(String guid) {
        if (TextUtils.equals(contextGuid, guid)) {
            return;
        }
        contextGuid = guid;
        reloadContacts();
    }

    public String getContextGuid() {
        return contextGuid;
    }

    /**
     * Makes the typed text a recipient when it is an email address (an Evernote user is picked from
     * the suggestions instead), and empties the input. Other text stays as typed.
     */
    public void commitPendingText() {
        String text = getCurrentText();
        if (TextUtils.isEmpty(text) || !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            return;
        }
        addRecipient(new RecipientItem(ContactProviderType.Identities.getProvider(), text, text, ContactType.EMAIL));
        setText("");
    }

    /** Reads the contacts again (after the contact source changed): the suggestions for the typed text are filtered anew. */
    public void reloadContacts() {
        ListAdapter adapter = getInputView().getAdapter();
        if (adapter instanceof Filterable) {
            ((Filterable) adapter).getFilter().filter(getInputText());
        }
        refreshBubbles(false);
    }

    /** The text typed after the bubbles, not yet made a recipient. */
    public String getCurrentText() {
        CharSequence text = getInputText();
        return TextUtils.isEmpty(text) ? "" : text.toString().trim();
    }
}
