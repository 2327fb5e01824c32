/*
 * Shared activity-result callback that casts the result to ActivityResult and reads its result
 * code, taking no further action; it also reads CalendarFragment.DEFAULT_ID.
 */
package com.obnevio.task.calendar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class CalendarResultCallback implements ActivityResultCallback {
    public static final CalendarResultCallback instance = new CalendarResultCallback();

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        int defaultId = CalendarFragment.DEFAULT_ID;
        activityResult.getResultCode();
    }

    private CalendarResultCallback() {
    }
}
