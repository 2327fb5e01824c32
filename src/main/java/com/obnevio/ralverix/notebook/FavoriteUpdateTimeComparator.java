package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.bean.FavoriteInfo;

import java.util.Comparator;

/** Orders favorites by update time, newest first. */
public final class FavoriteUpdateTimeComparator implements Comparator {
    public static final FavoriteUpdateTimeComparator INSTANCE = new FavoriteUpdateTimeComparator();

    private FavoriteUpdateTimeComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        FavoriteInfo firstInfo = (FavoriteInfo) first;
        FavoriteInfo secondInfo = (FavoriteInfo) second;
        // Full millisecond update times compared, newest first: a second that is newer gives a
        // positive result, so it sorts first. Equal update times give 0.
        return Long.compare(secondInfo.getUpdateTime(), firstInfo.getUpdateTime());
    }
}
