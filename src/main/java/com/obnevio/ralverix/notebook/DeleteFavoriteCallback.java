/*
 * Handles the server reply to deleting a favorite. Only HTTP 200 with commonResponse code 0
 * removes the favorite from the local database. Any other code is logged and routed to onFailure,
 * and a JSON error is only logged.
 */
package com.obnevio.ralverix.notebook;

import android.widget.Toast;

import com.evernote.MiscUtils;
import com.obnevio.R;
import com.obnevio.audiotranscribe.controller.CallbackConsumer;
import com.obnevio.ralverix.database.FavoriteDatabase;
import io.reactivex.internal.functions.Functions;

import app.net.callback.ResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteFavoriteCallback extends ResponseHandler {
    final String favoriteId;
    final EverFavoritePageListFragment fragment;

    DeleteFavoriteCallback(final EverFavoritePageListFragment everFavoritePageListFragment, final String favoriteId) {
        super();
        this.fragment = everFavoritePageListFragment;
        this.favoriteId = favoriteId;
    }

    @Override // network.Callback
    public void onFailure(final int n, final String p1) {
        MiscUtils.appendAndLog(new StringBuilder("deleteFavorite: onFailure error :"), p1,
                EverFavoritePageListFragment.LOGGER, null);
        // Only status 404 shows the network error toast; the duration 0 is Toast.LENGTH_SHORT.
        if (n == 404) {
            Toast.makeText(this.fragment.mActivity, this.fragment.mActivity.getString(R.string.net_error), 0).show();
        }
    }

    @Override
    public void onSuccess(final int n, final String s) {
        // Other HTTP statuses are dropped silently, without calling onFailure.
        if (n != 200) {
            return;
        }
        try {
            // getJSONObject throws JSONException when commonResponse is missing, and the catch
            // below logs that.
            final int optInt = new JSONObject(s).getJSONObject("commonResponse").optInt("code");
            if (optInt != 0) {
                EverFavoritePageListFragment.LOGGER.warn("deleteFavorite commonResponse : code != 0 ", null);
                // The server code becomes the status here, so a code of 404 also shows the toast.
                this.onFailure(optInt, "deleteFavorite commonResponse : code != 0 ");
                return;
            }
            // Errors from the deletion go to RxJava's missing-error handler, not to this callback.
            FavoriteDatabase.INSTANCE.deleteFavorite(this.favoriteId).subscribe(new CallbackConsumer(this.fragment, 8), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            EverFavoritePageListFragment.LOGGER.warn(new StringBuilder("deleteFavorite: onSuccess e :").append(ex.getMessage()).toString(), null);
        }
    }
}
