/*
 * Handles the reply to a template operation started from the note detail web activity. A
 * successful reply is read as a JSON object with a template object and a code string. The code,
 * the template's state and the operate type go to handleTemplateCheck. A parse error or a failed
 * request shows the operate-error toast instead.
 */
package com.obnevio.discoveryinxiang;

import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.net.callback.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class OperateResultCallback extends ResponseHandler {

  final EverHubNoteDetailWebActivity activity;
  final int operateType;
  OperateResultCallback(EverHubNoteDetailWebActivity activity, int operateType) {
    this.activity = activity;
    this.operateType = operateType;
  }

  @Override public void onSuccess(int status, String response) {
    try {
      JSONObject responseObj = new JSONObject(response);
      JSONObject designInfo = responseObj.getJSONObject("template");
      // optString gives an empty string when state is absent, while a missing template or code
      // throws and leads to the toast.
      String everhubCheckState = designInfo.optString("state");
      String everhubErrCode = responseObj.getString("code");
      // The operate type is passed as a decimal string: 3 becomes "3".
      activity.handleTemplateCheck(everhubErrCode, everhubCheckState, Integer.toString(operateType));
    } catch (JSONException e) {
      ToastUtils.show(activity.getString(R.string.ever_hub_operate_error_tips), Toast.LENGTH_SHORT);
    }
  }

  @Override public void onFailure(int status, String response) {
    ToastUtils.show(activity.getString(R.string.ever_hub_operate_error_tips), Toast.LENGTH_SHORT);
  }
}
