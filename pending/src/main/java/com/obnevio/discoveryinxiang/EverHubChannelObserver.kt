package com.obnevio.discoveryinxiang

import android.view.View
import androidx.lifecycle.Observer
import com.obnevio.databinding.ActivityEverhubAllChannelBinding
import com.obnevio.discoveryinxiang.viewmodel.DataStatus

class EverHubChannelObserver(private val fragment: EverHubAllChannelFragment,
                             private val binding: ActivityEverhubAllChannelBinding)
    : Observer<Any> {
    override fun onChanged(t: Any?) {

        // Any value other than a DataStatus makes this cast throw.
        val status = t as DataStatus

        // The empty hints use INVISIBLE so they keep their space; the lists use GONE and collapse.
        binding.textThird.visibility = if (status.isMyChannelEmpty) View.VISIBLE else View.INVISIBLE
        binding.rcvMyChannel.visibility = if (!status.isMyChannelEmpty) View.VISIBLE else View.GONE
        binding.textFourth.visibility = if (status.isOtherEmpty) View.VISIBLE else View.INVISIBLE
        binding.rcvOtherChannel.visibility = if (status.isOtherEmpty) View.GONE else View.VISIBLE
    }
}
