package com.obnevio.discoveryinxiang;

import app.net.callback.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of the tags-of-interest check for EverHubRecommendFragment (as InitCheckCallback is for
 * RedesignEverHubHomeFragment): a user whose interests are NOT_INITIALIZED is shown the survey.
 */
class SurveyTagsCallback extends ResponseHandler {
    final EverHubRecommendFragment fragment;

    SurveyTagsCallback(EverHubRecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        try {
            if (new JSONObject(body).getJSONObject("commonResponse").getString("commonCode")
                    .equals("NOT_INITIALIZED")) {
                fragment.showUserSurvey();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, String message) {
    }
}
