package com.evernote.messaging.notesoverview;

import com.evernote.AppPrefs;
import com.evernote.messaging.notesoverview.MessageAttachmentGroup.SortKey;

/**
 * Turns the stored sort preferences into a MessageAttachmentGroupOrder.
 */
public class MessageAttachmentGroupOrderReader {

    public MessageAttachmentGroupOrder getGroupOrder() {
        int sortByOrdinal = AppPrefs.messageNotesOverviewSortByNew.getValue();
        boolean reverseSort = AppPrefs.sharedWithMeReverseSortBy.getValue();
        // A stored ordinal at or past the end of SortKey falls back to the first type. For
        // example, 7 with three types gives values()[0].
        SortKey sortByNewEntry = (sortByOrdinal >= SortKey.values().length)
                ? SortKey.values()[0]
                : SortKey.values()[sortByOrdinal];

        return new MessageAttachmentGroupOrder(sortByNewEntry, reverseSort);
    }
}
