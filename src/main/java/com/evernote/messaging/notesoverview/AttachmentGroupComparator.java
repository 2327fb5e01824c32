/*
 * Orders message attachment groups by comparing their keys, through one shared instance that the
 * private constructor keeps from being duplicated.
 */
package com.evernote.messaging.notesoverview;

import java.util.Comparator;

public final class AttachmentGroupComparator implements Comparator<MessageAttachmentGroup> {

    public static final AttachmentGroupComparator INSTANCE = new AttachmentGroupComparator();

    /**
     * Compare groups by their keys
     */
    @Override
    public final int compare(MessageAttachmentGroup group1, MessageAttachmentGroup group2) {
        // Calls compareTo on the first group's key, so a null key there throws.
        return group1.getKey().compareTo(group2.getKey());
    }

    private AttachmentGroupComparator() {}

}
