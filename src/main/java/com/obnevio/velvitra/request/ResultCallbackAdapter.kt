/*
 * Wraps one target so it can serve as an RxJava Consumer, handing values to a UnaryFunction, or as
 * an activity result callback that routes by type.
 */
package com.obnevio.velvitra.request

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.functional.UnaryFunction
import com.obnevio.everhub.EverHubCoverListActivity
import com.obnevio.task.calendar.EventSettingActivity
import io.reactivex.functions.Consumer

class ResultCallbackAdapter(target: Any, type: Int) : Consumer<Any?>, ActivityResultCallback<Any> {
    private val target: Any
    private val type: Int
    override fun accept(result: Any?) {
        (target as UnaryFunction<Any?, Any?>).invoke(result)
    }

    override fun onActivityResult(result: Any) {
        // Type 0 sends the result to EverHubCoverListActivity.onCropResult; every other value goes
        // to onReminderPicked, so target must match that activity.
        when (type) {
            0 -> EverHubCoverListActivity.onCropResult(target as EverHubCoverListActivity, result as ActivityResult)
            else -> EventSettingActivity.onReminderPicked(
                target as EventSettingActivity,
                result as ActivityResult
            )
        }
    }

    init {
        this.target = target
        this.type = type
    }
}
