/*
 * Shows a promotion dialog built from the "homepage_topbar" config JSON and, on confirmation, adds
 * calendar events listed in the "add_calendar_event" config. The positive button goes through a
 * calendar-permission check that either adds the events at once or requests permission, and
 * onRequestPermissionsResult resumes or finishes. addCalendarEvents finishes the activity once it
 * is done; the negative button and cancelling the dialog also finish it.
 */
package com.obnevio.promotion;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.base.BaseActivity;

import app.calendar.CalendarHelper;
import app.config2.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页弹窗 1111 大促活动 添加日历事件入口
 */
public class AddCalendarEventActivity extends BaseActivity {

    public static final int NO_ACTION = 0;

    public String getPageName() {
        return "AddCalendarActivity";
    }

    /**
     * Parses the "calendar" array from config and adds one event per entry, showing a success
     * toast for each, so two entries give two toasts. A JSONException stops the loop and shows the
     * failure toast. finish runs in every case, including empty config.
     */
    private void addCalendarEvents() {
        String value =
                ConfigManager.getInstance().getValue("add_calendar_event", "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                JSONArray array = json.optJSONArray("calendar");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject event = (JSONObject) array.get(i);
                    String title = event.optString("title");
                    String desc = event.optString("desc");
                    // optLong yields 0 when a time key is missing or not numeric.
                    long startTime = event.optLong("start_time");
                    long endTime = event.optLong("end_time");
                    CalendarHelper.addCalendarEvent(this, title,
                            desc + "" + event.optString("url"),
                            startTime,
                            endTime, 0);
                    ToastUtils.makeText(R.string.add_calendar_successful, Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.makeText(R.string.add_calendar_failed, Toast.LENGTH_LONG).show();
            }
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topbar = ConfigManager.getInstance().
                getValue("homepage_topbar", "");
        // No topbar config means there is nothing to show, so the activity closes at once.
        if (TextUtils.isEmpty(topbar)) {
            finish();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(topbar);
            JSONObject jsonMessage = jsonObject.optJSONObject("dialog_info");
            // optString yields an empty string for a missing field, so a missing title or button
            // label shows as empty text.
            String title = jsonMessage.optString("title");
            String desc = jsonMessage.optString("desc");
            String neg_btn = jsonMessage.optString("neg_btn");
            String pos_btn = jsonMessage.optString("pos_btn");
            new ENAlertDialogBuilder(this)
                    .setTitle(title).setMessage(desc)
                    .setNegativeButton(neg_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).setPositiveButton(pos_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Runtime permissions exist only from API 23; below that, the install-time
                    // grant is enough and events are added directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Evernote.getInstance()
                                .getApplicationContext()
                                .checkSelfPermission(Manifest.permission
                                        .WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                            addCalendarEvents();
                        } else {
                            // Asks for both write and read access with request code 42; the answer
                            // arrives in onRequestPermissionsResult.
                            requestPermissions(new String[]{
                                            Manifest.permission.WRITE_CALENDAR,
                                            Manifest.permission.READ_CALENDAR},
                                    42);
                        }
                    } else {
                        addCalendarEvents();
                    }

                    // The tracking event is sent on every positive click, whether events were
                    // added or permission is still pending.
                    Tracker.trackEvent("2020_double_11_promotion", "click_home_promotion_subscribe_calendar", "", null);
                }
            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finish();
                        }
                    }).create().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is WRITE_CALENDAR given the request order, so
        // events are added even if read access was refused.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addCalendarEvents();
        } else {
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
