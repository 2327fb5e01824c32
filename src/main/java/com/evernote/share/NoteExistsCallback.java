package com.evernote.share;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.callback.ResponseHandler;
import logging2.Logger2;

/**
 * The answer of the share dialog's "is this note published" query (blog-note/exists): hides the loading image and
 * sets the publish row to published or not. A missing or non-boolean "exists" counts as not published; an
 * unreadable answer, a failure, or a dialog gone in the meantime leaves the row as it is.
 */
class NoteExistsCallback extends ResponseHandler {

    private static final Logger2 LOGGER = Logger2.forClass(NoteExistsCallback.class);

    private final ShareDialogFragment dialog;

    NoteExistsCallback(ShareDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            LOGGER.error("blog-note/exists: unreadable answer", e);
            return;
        }
        if (!dialog.isAdded() || dialog.getView() == null) {
            return;
        }
        View loading = dialog.getView().findViewById(com.obnevio.R.id.everhub_state_loading);
        if (loading != null) {
            loading.clearAnimation();
            loading.setVisibility(View.GONE);
        }
        ShareDialogFragment.updatePublishState(dialog, json.optBoolean("exists"));
    }

    @Override
    public void onFailure(int statusCode, String message) {
        LOGGER.warn("blog-note/exists failed: " + statusCode + " " + message, null);
    }
}
