package com.evernote.util;

import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;

/**
 * Whether the search screen's "search inside attachments" header (the education card for those who have the
 * feature, the upsell card for the others) is still to be shown: it shows until its card is dismissed, acted
 * on, completed or blocked.
 */
public final class AttachmentSearchUtil {

    private AttachmentSearchUtil() {
    }

    public static boolean shouldShowHeader() {
        MessageManager manager = MessageManager.getInstance();
        return isOpen(manager.getMessageState(MessageCard.CardType.SEARCH_ATTACHMENTS_EDUCATION))
                || isOpen(manager.getMessageState(MessageCard.CardType.SEARCH_ATTACHMENTS_UPSELL));
    }

    private static boolean isOpen(MessageCard.CardState state) {
        switch (state) {
            case NOT_SHOWN:
            case SHOWN:
            case SHOWING:
            case FORCE_SHOWN:
                return true;
            default:
                return false;
        }
    }
}
