/*
 * One-argument callback that starts a favorite sync. It zips the favorite's book metadata by guid
 * and subscribes a FavoriteSyncConsumer, which performs the upload. A ConsumerWrapper tied to the
 * same activity handles the error path. The upload uses the favoritePages captured at
 * construction.
 */
package com.obnevio.ralverix.activity;

import com.evernote.android.ce.ConsumerWrapper;
import com.obnevio.ralverix.bean.FavoriteInfo;
import com.obnevio.ralverix.util.FavoriteFileStore;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.functions.Function1;

public final class FavoriteSyncHandler implements Function1 {

    public FavoriteSyncHandler(RalveRixNotebookPickActivity ralveRixNotebookPickActivity, FavoriteInfo favoriteInfo, boolean z, ArrayList arrayList) {
        this.activity = ralveRixNotebookPickActivity;
        this.favorite = favoriteInfo;
        this.forceRefresh = z;
        this.favoritePages = arrayList;
    }

    public final RalveRixNotebookPickActivity activity;
    public final FavoriteInfo favorite;
    public final boolean forceRefresh;
    public final ArrayList favoritePages;

    @Override
    public final Object invoke(Object arg) {
        RalveRixNotebookPickActivity ralveRixNotebookPickActivity = this.activity;
        FavoriteInfo favoriteInfo = this.favorite;
        boolean z = this.forceRefresh;
        ArrayList favoritePages = this.favoritePages;
        ArrayList arrayList = (ArrayList) arg;
        int unused = RalveRixNotebookPickActivity.DEFAULT_CODE;
        // When there is no activity, this throws NullPointerException before the zip starts.
        Objects.requireNonNull(ralveRixNotebookPickActivity);
        FavoriteFileStore.INSTANCE.zipBookMeta(favoriteInfo.getGuid()).subscribe(new FavoriteSyncConsumer(ralveRixNotebookPickActivity, favoriteInfo, z, favoritePages),
                                                                               new ConsumerWrapper(ralveRixNotebookPickActivity, 14));
        return null;
    }
}
