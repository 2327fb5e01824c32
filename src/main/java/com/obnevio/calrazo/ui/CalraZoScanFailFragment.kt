/*
 * Screen shown after a scan finds no device. It titles the toolbar, hides four menu items, and
 * sends a tracking event each time its view is created. Its "scan again" button posts 6 to
 * connectStateLiveData on a view model scoped to the activity, so other observers in that activity
 * receive the value.
 */
package com.obnevio.calrazo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.calrazo.viewmodel.CalraZoViewModel

class CalraZoScanFailFragment : CalraZoBaseFragment() {

    private var contentView: View? = null

    private var viewModel: CalraZoViewModel? = null

    override fun getToolbarTitle(): String {
        return getString(R.string.calrazo_connect)
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.ever_pin_more)?.isVisible = false
        menu?.findItem(R.id.ever_pin_search)?.isVisible = false
        menu?.findItem(R.id.menu_search)?.isVisible = false
        menu?.findItem(R.id.ever_buds_guide)?.isVisible = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to the activity makes this fragment share one instance with every
        // other fragment the activity hosts.
        viewModel = ViewModelProviders.of(requireActivity()).get(CalraZoViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.calrazo_scan_fail_fragment, container, false)
        // The toolbar comes from this fragment's own layout, not from the activity.
        setupToolbar(contentView?.findViewById<View>(R.id.toolbar) as Toolbar)
        toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        contentView!!.findViewById<TextView>(R.id.calrazo_scan_again).setOnClickListener {
            // Ask the view model to scan again
            viewModel?.connectStateLiveData?.postValue(6)
        }
        // Sent on every onCreateView, so recreating the view sends it again.
        Tracker.trackEvent("calrazo", "connect_page", "no_device", null)
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /** The "scan again" click: asks the view model to scan again (state 6). */
        @JvmStatic
        fun onScanAgainClick(fragment: CalraZoScanFailFragment, view: View) {
            // Static copy of the click listener. Nothing is posted if onCreate has not yet set the
            // view model.
            fragment.viewModel?.connectStateLiveData?.postValue(6)
        }
    }
}
