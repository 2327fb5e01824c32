/*
 * Switches its child area between a content fragment and an all-channel fragment when AllChannel
 * events arrive on the event bus. It registers with the bus in onViewCreated and unregisters in
 * onDestroy. Both children are created lazily and kept in fields, so later switches hide and show
 * the same instances instead of re-creating them.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.obnevio.R
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.AllChannel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBus as EventBus

class EverHubHomeFragment : BaseFragment() {

    override fun getScreenName(): String = "EverHubHomeFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ever_hub_home_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var contentFragment: EverHubContentFragment? = null
    private var allChannelFragment: EverHubAllChannelFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration has to happen before an AllChannel event is posted, or showOrHideAllChannel
        // never sees it.
        EventBus.getDefault().register(this)
        if (contentFragment == null) {
            contentFragment = EverHubContentFragment()
        }
        contentFragment?.let {
            showFragment(it)
        }

    }

    @Keep
    @RxBusSubscribe
    fun showOrHideAllChannel(allChannel: AllChannel) {
        // showAllChannel true brings up the all-channel fragment, and false returns to the content
        // fragment. Each is created only on first use.
        if (allChannel.showAllChannel) {
            if (allChannelFragment == null) {
                allChannelFragment = EverHubAllChannelFragment()
            }
            allChannelFragment?.let {
                showFragment(it)
            }
        } else {
            if (contentFragment == null) {
                contentFragment = EverHubContentFragment()
            }
            contentFragment?.let {
                showFragment(it)
            }
        }
    }
    /**
     * An untagged fragment is added to frg_container the first time and shown afterwards. The
     * current child is hidden in both cases. currentChildFragment is updated before the commit,
     * which runs later.
     */
    fun showFragment(fragment: Fragment){
        val transaction = childFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            currentChildFragment?.let { transaction.hide(it) }
            transaction.add(R.id.frg_container, fragment)
        } else {
            currentChildFragment?.let { transaction.hide(it) }
            transaction.show(fragment)
        }
        currentChildFragment = fragment
        transaction.commitAllowingStateLoss()
    }
}
