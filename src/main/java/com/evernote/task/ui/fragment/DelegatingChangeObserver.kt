package com.evernote.task.ui.fragment

import androidx.lifecycle.Observer
import com.evernote.task.model.TaskListEditorShareIntent
import com.obnevio.R
import com.obnevio.everhub.EverHubCoverListActivity
import com.obnevio.jalnolix.ui.GraphNodeFragment
import com.obnevio.jalnolix.ui.JalnoLixActivity

/**
 * requestCode picks both the owner and the payload type. Code 0 expects a
 * TaskListEditorShareIntent and code 1 a list; every other code expects a JalnoLixActivity and a
 * Boolean.
 */
class DelegatingChangeObserver(private val thisRef: Any, private val requestCode: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (requestCode) {
            0 -> (thisRef as TaskFragment).onShareIntentChanged(t as TaskListEditorShareIntent)
            1 -> (thisRef as EverHubCoverListActivity).populateCovers(t as List<android.net.Uri>)
            else -> (thisRef as JalnoLixActivity).run {
                val complete = t as Boolean
                if (complete) {
                    // Allowing state loss keeps a late update after state save from throwing, at
                    // the cost of possibly losing this replace.
                    supportFragmentManager.beginTransaction().apply {
                        replace(R.id.graph_container, GraphNodeFragment())
                    }.commitAllowingStateLoss()
                } else {
                    // A false value closes the graph screen.
                    finish()
                }
            }
        }
    }

}
