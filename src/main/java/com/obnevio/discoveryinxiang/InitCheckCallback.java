/*
 * Handles the home screen's initialization check response: on success it parses the JSON body and
 * asks the fragment to show the user survey when the common code equals NOT_INITIALIZED.
 */
package com.obnevio.discoveryinxiang;

import app.net.callback.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class InitCheckCallback extends ResponseHandler {
    final RedesignEverHubHomeFragment fragment;

    InitCheckCallback(RedesignEverHubHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int i, String str) {
        try {
            if (new JSONObject(str).getJSONObject("commonResponse").getString("commonCode")
                    .equals("NOT_INITIALIZED")) {
                this.fragment.showUserSurvey();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int i, String str) {
    }
}
