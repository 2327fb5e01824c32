/*
 * Shows a TaskFragment for one task list, opened through an intent that carries the list title,
 * the list guid and an optional Task to convert. start does nothing for a null context, and
 * createIntent returns null for one. Both the home icon and the back press are routed to the
 * fragment found in main_frame, so that fragment must be a TaskFragment or the casts throw.
 */
package com.obnevio.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.task.model.Task
import com.evernote.task.ui.fragment.TaskFragment
import com.evernote.task.util.AndroidUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity

class TaskActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, listTitle: String?, listGuid: String?) {
            if (context != null) {
                val intent = createIntent(context, listTitle, listGuid, null)
                context.startActivity(intent)
            }
        }

        @JvmStatic
        fun createIntent(context: Context?, listTitle: String?, listGuid: String?, extra: Task?): Intent? {
            if (context == null) {
                return null
            }
            val intent = AndroidUtils.newIntentWithExtras(
                context,
                TaskActivity::class.java,
                *arrayOf<Pair<String, Any?>>(
                    Pair("task_list_title_extra", listTitle),
                    Pair("task_list_guid_extra", listGuid),
                    Pair("task_convert_extra", extra)
                )
            )
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_velvitra)
        addFragment(TaskFragment())
    }

    override fun onActionBarHomeIconClicked() {
        (supportFragmentManager.findFragmentById(R.id.main_frame) as TaskFragment).onNavigateUp()
    }

    /**
     * super.onBackPressed is never called, so closing the screen is left entirely to the fragment.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.main_frame) as TaskFragment).onCloseClicked()
    }
}
