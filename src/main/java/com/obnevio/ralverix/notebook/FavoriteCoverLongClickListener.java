/*
 * Long-press handler for a favorite's cover. It first records a change_cover_click tracking event
 * with the favorite's guid. If the network is reachable, it opens the cover activity with the
 * favorite passed as a serialized extra. Offline, it shows a network error toast instead.
 */
package com.obnevio.ralverix.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.ralverix.activity.RalveRixNotebookCoverActivity;
import com.obnevio.ralverix.bean.FavoriteInfo;
import com.obnevio.ralverix.util.FavoriteActions;

import java.util.Objects;

public final class FavoriteCoverLongClickListener implements View.OnLongClickListener {
    public final FavoriteInfo favoriteInfo;
    public final RalveRixNotebookFragment notebookFragment;

    public FavoriteCoverLongClickListener(RalveRixNotebookFragment notebookFragment, FavoriteInfo favoriteInfo) {
        this.notebookFragment = notebookFragment;
        this.favoriteInfo = favoriteInfo;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        RalveRixNotebookFragment ralveRixNotebookFragment = this.notebookFragment;
        FavoriteInfo coverInfo = this.favoriteInfo;
        int defaultCode = RalveRixNotebookFragment.defaultCode;
        Objects.requireNonNull(ralveRixNotebookFragment);
        FavoriteActions.INSTANCE.trackFavoritesCabinet("change_cover_click", coverInfo.getGuid());
        // The check comes before the intent is built, so no cover screen opens without a
        // connection.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.show(R.string.network_error);
        } else {
            Intent intent = new Intent(ralveRixNotebookFragment.mActivity, RalveRixNotebookCoverActivity.class);
            Bundle bundle = new Bundle();
            // These extra keys and the "favorite" type are what RalveRixNotebookCoverActivity
            // receives; renaming one here needs the same change there.
            bundle.putSerializable("FAVORITE_INFO", coverInfo);
            bundle.putString("COVER_TYPE", "favorite");
            intent.putExtras(bundle);
            // The fragment's mActivity is dereferenced here, so it must be set whenever this
            // listener can fire.
            ralveRixNotebookFragment.mActivity.startActivity(intent);
        }
        // Both branches return true, which consumes the long press so no ordinary click follows
        // it.
        return true;
    }
}
