/*
 * When the launched screen returns RESULT_OK with a "task_list_title_extra" extra, shows a long
 * toast with that title inserted into the task_add_to_list string.
 */
package com.evernote.task.ui.fragment

import android.app.Activity
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.obnevio.R

class TaskHomeActivityResultCallback(private val thisRef: TaskHomeFragment) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        // A cancelled result, a missing intent or a missing extra shows nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null && data.hasExtra("task_list_title_extra")) {
                val message = thisRef.getString(R.string.task_add_to_list, data.getStringExtra("task_list_title_extra"))
                Toast.makeText(thisRef.requireActivity(), message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
