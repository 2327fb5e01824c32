/*
 * Records the first dispatched value as the start-sharing fragment's sharingResult; an API error
 * leaves that field unchanged.
 */
package com.evernote.ui.cooperation.member;

import app.errors.ErrorListener;
import com.obnevio.retrofit.error.ApiErrors;

class StartSharingCallback implements ErrorListener {
    final CooperationSpaceStartSharingFragment fragment;

    StartSharingCallback(CooperationSpaceStartSharingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(ApiErrors.ApiError apiError) {
    }

    @Override
    public void dispatch(Object... objects) {
        // Needs at least one argument with a String first; an empty array or any other type
        // throws.
        this.fragment.sharingResult = (String) objects[0];
    }
}
