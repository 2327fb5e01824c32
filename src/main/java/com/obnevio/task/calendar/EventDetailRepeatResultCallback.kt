/*
 * Handles the repeat-rule screen's result. On RESULT_OK it reads RULE_ITEM and, if present, passes
 * it to the event view model inside a coroutine.
 */
package com.obnevio.task.calendar

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.obnevio.task.calendar.common.RecurrenceRule

/**
 * 重复规则设置返回回调
 */
private fun EventDetailActivity.repeatRuleResultCallback() = ActivityResultCallback<ActivityResult> { result ->
    if (result.resultCode == Activity.RESULT_OK) {
        val rule = result.data?.getParcelableExtra<RecurrenceRule>("RULE_ITEM")
        if (rule != null) {
            lifecycleScope.launchWhenCreated {
                eventViewModel.setRepeatRule(rule)
            }
        }
        // This is logged on every OK result, even when no rule came back.
        Tracker.trackEvent("task", "schedule_page", "repeat_schedule_sets_finish", null)
    }
}
