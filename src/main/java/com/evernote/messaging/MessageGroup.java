package com.evernote.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a thread that sit under one time stamp. A list of groups is shown flat: each group
 * takes one row for its time stamp, then one row per item. With groups of 2 and 3 items, rows are
 * 0 stamp, 1-2 items, 3 stamp, 4-6 items.
 */
public class MessageGroup {
    private final long timestamp;
    public final List<MessageItem> items = new ArrayList<>();

    public MessageGroup(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** All rows of the groups, one time stamp row per group included. */
    public static int getItemCount(List<MessageGroup> groups) {
        int count = 0;
        for (MessageGroup group : groups) {
            count += group.items.size() + 1;
        }
        return count;
    }

    /** The item shown at a flat position, or null for a time stamp row or a position out of range. */
    public static MessageItem getMessageItem(List<MessageGroup> groups, int position) {
        if (position < 0) {
            return null;
        }
        for (MessageGroup group : groups) {
            int rows = group.items.size() + 1;
            if (position < rows) {
                return position == 0 ? null : group.items.get(position - 1);
            }
            position -= rows;
        }
        return null;
    }

    /** Whether the row above is a message of the same sender (a time stamp or a change between them breaks the run). */
    public static boolean isSameSenderAsPrevious(List<MessageGroup> groups, int position) {
        return sameSender(getMessageItem(groups, position), getMessageItem(groups, position - 1));
    }

    /** Whether the row below is a message of the same sender. */
    public static boolean isFollowedBySameSender(List<MessageGroup> groups, int position) {
        return sameSender(getMessageItem(groups, position), getMessageItem(groups, position + 1));
    }

    private static boolean sameSender(MessageItem item, MessageItem other) {
        return item != null && other != null && item.getMessage() != null && other.getMessage() != null
                && item.getSenderId() == other.getSenderId();
    }
}
