/*
 * Rx consumer that runs after the favorite's book metadata has been zipped. It ignores the emitted
 * value and starts the metadata upload for the favorite's guid with the captured page list. It
 * also connects three callbacks back into the pick activity. FavoriteSyncHandler builds it with
 * the same four values it was built with itself.
 */
package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.bean.FavoriteInfo;
import com.obnevio.ralverix.bean.FavoriteMetaPageBean;
import com.obnevio.ralverix.request.FavoriteMetaUploader;

import java.util.ArrayList;
import java.util.Objects;

import io.reactivex.functions.Consumer;

public final class FavoriteSyncConsumer implements Consumer {

    public FavoriteSyncConsumer(RalveRixNotebookPickActivity ralveRixNotebookPickActivity, FavoriteInfo favoriteInfo, boolean z, ArrayList arrayList) {
        this.activity = ralveRixNotebookPickActivity;
        this.favorite = favoriteInfo;
        this.forceRefresh = z;
        this.favoritePages = arrayList;
    }

    public final FavoriteInfo favorite;
    public final RalveRixNotebookPickActivity activity;
    public final boolean forceRefresh;
    public final ArrayList favoritePages;

    @Override
    public final void accept(Object obj) {
        RalveRixNotebookPickActivity ralveRixNotebookPickActivity = this.activity;
        FavoriteInfo favoriteInfo = this.favorite;
        boolean z = this.forceRefresh;
        ArrayList arrayList = this.favoritePages;
        int unused = RalveRixNotebookPickActivity.DEFAULT_CODE;
        // When the consumer was built without an activity, this throws NullPointerException before
        // any upload or callback object is created.
        Objects.requireNonNull(ralveRixNotebookPickActivity);
        // The pages go with the upload; their guids are taken from them if the server asks for a
        // pull (12022). The three callbacks lead to
        // onCollectSuccess, UserLevel (which also gets forceRefresh and the pages) and
        // onCollectFailed.
        FavoriteMetaUploader.uploadFavoriteMetaInternal(favoriteInfo.getGuid(), (ArrayList<FavoriteMetaPageBean>) arrayList,
                                                        new PickStateLoadAction(ralveRixNotebookPickActivity),
                                                        new FavoriteApplyAction(ralveRixNotebookPickActivity, favoriteInfo, arrayList),
                                                        new PickStateResetAction(ralveRixNotebookPickActivity));
    }
}
