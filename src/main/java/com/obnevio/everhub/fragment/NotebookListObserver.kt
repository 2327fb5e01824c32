/*
 * Observes LiveData and routes each change by kind. Kind 0 fills the notebook list screen, and
 * kind 1 gives a cover URL to the excerpt editor. Kind 2 gives an auto screen-off time to
 * settings, and any other kind gives banner info to the free trial screen. source must match kind
 * or the cast fails, and result must match the type each branch expects.
 */
package com.obnevio.everhub.fragment

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.everhub.adapter.EverHubNotebookAdapter
import com.obnevio.everhub.bean.EverHubNotebook
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.cyrilin.setting.CyriLinSettingActivity
import com.obnevio.freetrial.FreeTrialBannerInfo
import com.obnevio.freetrial.FreeTrialFragment

class NotebookListObserver(private val source:Any,private val kind:Int):Observer<Any?> {
    override fun onChanged(result: Any?) {
        when(kind){
            0 -> {
                (source as EverHubNotebookFragment).apply {
                    // The loading spinner is hidden in both cases; only the empty message depends
                    // on whether the list has any notebooks.
                    val bookList = result as List<EverHubNotebook>
                    //更新notebook数据
                    if (bookList.isEmpty()) {
                        (requireView().findViewById<View>(R.id.loadingProgressBar) as ProgressBar).visibility = View.GONE
                        (requireView().findViewById<View>(R.id.emptyDescTv) as TextView).visibility = View.VISIBLE
                    } else {
                        (requireView().findViewById<View>(R.id.loadingProgressBar) as ProgressBar).visibility = View.GONE
                        (requireView().findViewById<View>(R.id.emptyDescTv) as TextView).visibility = View.GONE
                    }
                    // Every change builds a new adapter and layout manager, so the whole list is
                    // replaced rather than updated. The adapter's notebook callback is
                    // NotebookSelectAction.
                    val notebookAdapter = EverHubNotebookAdapter(requireContext(), bookList, NotebookSelectAction(this))
                    (requireView().findViewById<View>(R.id.contentRv) as RecyclerView).layoutManager = LinearLayoutManager(requireContext())
                    (requireView().findViewById<View>(R.id.contentRv) as RecyclerView).adapter = notebookAdapter
                }
            }
            1 -> (source as EMExcerptEditFragment).onCoverUrlChanged(result as String)
            // A null time is passed through as is, since the cast is to Long?.
            2 -> (source as CyriLinSettingActivity).onAutoScreenOffTimeChanged(result as Long?)
            else -> (source as FreeTrialFragment).handleBannerInfo(result as FreeTrialBannerInfo)
        }
    }
}
