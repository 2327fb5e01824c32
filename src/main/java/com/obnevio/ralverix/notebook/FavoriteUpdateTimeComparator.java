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
        // Millisecond gap cut to whole seconds, newest first: second 5000 ms newer gives 5. Gaps
        // under a second, e.g. 999 ms, give 0.
        return (int) ((secondInfo.getUpdateTime() - firstInfo.getUpdateTime()) / 1000);
    }
}
