/*
 * Response handler for a favorite-cover change request. A success with HTTP 200 and a
 * commonResponse code of 0 saves the selected cover to the local favorite database, records a
 * "change_cover_save" tracking event and closes the cover activity. A nonzero code goes through
 * onFailure, which logs and also closes the activity.
 */
package com.obnevio.ralverix.activity;

import java.util.Objects;

import app.net.callback.ResponseHandler;
import com.evernote.MiscUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.obnevio.ralverix.database.FavoriteDatabase;
import com.obnevio.ralverix.util.FavoriteActions;
import io.reactivex.internal.functions.Functions;

class CoverModifyCallback extends ResponseHandler {

    final RalveRixNotebookCoverActivity activity;

    CoverModifyCallback(RalveRixNotebookCoverActivity ralveRixNotebookCoverActivity) {
        this.activity = ralveRixNotebookCoverActivity;
    }

    @Override
    public void onFailure(int i, String str) {
        MiscUtils.appendAndLog(new StringBuilder("modifyFavorite: onFailure error :"), str,
                RalveRixNotebookCoverActivity.LOGGER, null);
        this.activity.finish();
    }

    @Override
    public void onSuccess(int i, String str) {
        // Any other HTTP status in onSuccess does nothing: it neither logs nor finishes the
        // activity.
        if (i == 200) {
            try {
                // getJSONObject throws when commonResponse is absent, while optInt returns 0 for a
                // missing code, so a body without a code counts as success.
                int commonResponseStatus = new JSONObject(str).getJSONObject("commonResponse").optInt("code");
                if (commonResponseStatus != 0) {
                    onFailure(commonResponseStatus, "modifyFavorite commonResponse : code != 0 ");
                    return;
                }
                RalveRixNotebookCoverActivity coverActivity = this.activity;
                // The guid and the selected cover id are read from the activity at the moment the
                // response arrives, not when the request was sent.
                final String guid = coverActivity.favoriteInfo.getGuid();
                String coverType = this.activity.selectedCoverId;
                Objects.requireNonNull(coverActivity);
                FavoriteDatabase.INSTANCE.updateCover(guid, coverType).subscribe(RalveRixNotebookCoverActivity::logCoverTypeChanged,
                                                                                 Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                FavoriteActions.INSTANCE.trackFavoritesCabinet("change_cover_save", guid);
                coverActivity.finish();
            } catch (JSONException e) {
                // A body that cannot be parsed, or one without commonResponse, ends here: the
                // error is logged and the activity stays open.
                e.printStackTrace();
                RalveRixNotebookCoverActivity.LOGGER.error(new StringBuilder("modifyFavorite: onSuccess e :").append(e.getMessage()).toString(), null);
            }
        }

    }
}
