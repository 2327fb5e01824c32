/*
 * Casts each emitted value to DataStatus and switches two sections, the user's own channels and
 * the others, so that each shows either its empty-state text or its list, never both.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.databinding.ActivityEverhubAllChannelBinding
import com.obnevio.discoveryinxiang.viewmodel.DataStatus

class EverHubChannelObserver(private val fragment: EverHubAllChannelFragment,
                             private val binding: ActivityEverhubAllChannelBinding)
    : Observer<Any> {
    override fun onChanged(t: Any?) {

        // Any value that is not a DataStatus, null included, makes this cast throw.
        val status = t as DataStatus

        // The empty texts use INVISIBLE and keep their layout space, while the lists use GONE and
        // collapse.
        binding.root.findViewById<View>(R.id.text_third).visibility = if (status.myChannelEmpty) View.VISIBLE else View.INVISIBLE
        binding.recyclerFirst.visibility = if (!status.myChannelEmpty) View.VISIBLE else View.GONE
        binding.root.findViewById<View>(R.id.text_fourth).visibility = if (status.otherEmpty) View.VISIBLE else View.INVISIBLE
        binding.recyclerSecond.visibility = if (status.otherEmpty) View.GONE else View.VISIBLE
    }
}
