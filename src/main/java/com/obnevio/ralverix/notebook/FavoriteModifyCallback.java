/*
 * Handles the server reply to a favorite change. On HTTP 200 with commonResponse code 0, it
 * renames the stored favorite through the fragment, using the guid and favorited value it holds.
 * Every other outcome is logged.
 */
package com.obnevio.ralverix.notebook;

import android.widget.Toast;

import com.obnevio.R;

import org.json.JSONException;
import org.json.JSONObject;

class FavoriteModifyCallback extends app.net.callback.ResponseHandler {

    final String guid;
    final String favorited;
    final EverFavoritePageListFragment fragment;

    FavoriteModifyCallback(EverFavoritePageListFragment fragment, String guid, String favorited) {
        this.fragment = fragment;
        this.guid = guid;
        this.favorited = favorited;
    }

    @Override
    public void onFailure(int statusCode, String content) {
        EverFavoritePageListFragment.LOGGER.debug("modifyFavorite: onFailure error :" + content, null);
        // Only 404 shows the network error toast; all other failures are just logged.
        if (statusCode == 404) {
            Toast.makeText(fragment.mActivity, fragment.mActivity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        if (statusCode == 200) {
            try {
                String strMsg = "modifyFavorite commonResponse : code != 0 ";
                JSONObject result = new JSONObject(content);
                // optInt yields 0 when code is absent, so a reply without a code counts as
                // success.
                int msgCode = result.getJSONObject("commonResponse").optInt("code");
                if (msgCode != 0) {
                    EverFavoritePageListFragment.LOGGER.debug(strMsg, null);
                    // The nonzero code is passed as the status code, so a code of 404 would also
                    // show the toast.
                    onFailure(msgCode, strMsg);
                    return;
                }
                fragment.renameFavoriteDb(guid, favorited);


            } catch (JSONException e) {
                e.printStackTrace();
                EverFavoritePageListFragment.LOGGER.debug("modifyFavorite: onSuccess e :" + e.getMessage(), null);
            }
        }
    }
}
