/*
 * Response handler that shows the user survey in the recommend fragment when the reply's
 * commonResponse.commonCode is NOT_INITIALIZED.
 */
package com.obnevio.discoveryinxiang;

import app.net.callback.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class NotInitializedCallback extends ResponseHandler {
  final EverHubRecommendFragment fragment;

  NotInitializedCallback(EverHubRecommendFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onSuccess(int status, String response) {
    try {
      JSONObject responseObj = new JSONObject(response);
      JSONObject common = responseObj.getJSONObject("commonResponse");
      String findFriendListCode =
          common.getString("commonCode");
      // Other codes do nothing. A reply without commonResponse or commonCode throws JSONException,
      // and that exception is only printed.
      if (findFriendListCode.equals("NOT_INITIALIZED")) {
        fragment.showUserSurvey();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * A failed request is ignored, so no survey is shown.
   */
  @Override public void onFailure(int status, String response) {

  }
}
