/*
 * Handles one poll of a note's save status for the detail web activity and keeps polling while the
 * save is pending. SUCCESS calls onNoteSaved. PREING_SAVE schedules another poll in 1000 ms
 * through NestedRunnable. Any other code, an unparsable reply or a failed request shows the
 * save-failed toast and clears the activity's saving flag.
 */
package com.obnevio.discoveryinxiang;


import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.net.callback.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class SavePollingCallback extends ResponseHandler {
  final EverHubNoteDetailWebActivity activity;

  SavePollingCallback(EverHubNoteDetailWebActivity activity) {
    this.activity = activity;
  }

  @Override public void onSuccess(int i, String s) {
    EverHubNoteDetailWebActivity.LOGGER.info("polling_save_status suc : " + s, null);
    // Starts with a default code, so a reply that cannot be parsed falls into the failure branch
    // below.
    String commonCode = "";

    try {
      JSONObject responseObj = new JSONObject(s);
      JSONObject common = responseObj.getJSONObject("commonResponse");
      commonCode = common.optString("commonCode");
    } catch (JSONException e) {
      EverHubNoteDetailWebActivity.LOGGER.info("polling_save_status parse response failed : " + e, null);
    }

    if (commonCode.equals("SUCCESS")) {
      activity.onNoteSaved();
    } else if (commonCode.equals("PREING_SAVE")) {
      // The repeat poll is posted on the activity's handler, so a new poll runs one second after
      // each pending reply until some other code arrives.
      activity.getHandler().postDelayed(new NestedRunnable(this), 1000);
    } else {
      EverHubNoteDetailWebActivity.LOGGER.info("polling_save_status failed : " + commonCode, null);
      ToastUtils.show(R.string.note_feeds_detail_save_fail, 0, 0);
      activity.setSaving(false);
    }
  }

  @Override public void onFailure(int i, String s) {
    EverHubNoteDetailWebActivity.LOGGER.info("polling_save_status failed : " + s, null);
    ToastUtils.show(R.string.note_feeds_detail_save_fail, 0, 0);

    activity.setSaving(false);
  }
}
