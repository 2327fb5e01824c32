package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Picks the item of a horizontal strip that sits nearest to its center (the camera's scan type
 * strip snaps to it).
 */
public final class CenterItemUtils {

    private CenterItemUtils() {
    }

    /**
     * @param items at least one item
     * @return the item with the smallest distance to the center, the first of equals
     */
    @NonNull
    public static CenterViewItem getMinDifferItem(@NonNull List<CenterViewItem> items) {
        CenterViewItem nearest = items.get(0);
        for (CenterViewItem item : items) {
            if (item.getDistance() < nearest.getDistance()) {
                nearest = item;
            }
        }
        return nearest;
    }

    /**
     * An adapter position with the distance (pixels) of its view's center from the strip's center.
     */
    public static class CenterViewItem {

        private final int mPosition;
        private final int mDistance;

        public CenterViewItem(int position, int distance) {
            mPosition = position;
            mDistance = distance;
        }

        public int getPosition() {
            return mPosition;
        }

        public int getDistance() {
            return mDistance;
        }
    }
}
