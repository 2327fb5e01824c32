/*
 * Shown when connecting to the device fails. Its toolbar hides the more and search entries. Its
 * rescan button, once checkBluetoothAndLocation passes, posts state 7 to the shared
 * CalraZoViewModel so that observers of connectStateLiveData start a new scan. The click handler
 * set in onCreateView and the static onRescanClick do the same thing.
 */
package com.obnevio.calrazo.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.calrazo.viewmodel.CalraZoViewModel

class CalraZoConnectFailFragment : CalraZoBaseFragment() {
    private var viewModel: CalraZoViewModel? = null

    override fun getToolbarTitle(): String {
        return getString(R.string.calrazo_connect)
    }

    protected override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.ever_pin_more)?.isVisible = false
        menu?.findItem(R.id.ever_pin_search)?.isVisible = false
        menu?.findItem(R.id.menu_search)?.isVisible = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from the activity, so it is the same instance the other CalraZo fragments observe,
        // and the posted state reaches them.
        viewModel = ViewModelProviders.of(requireActivity())[CalraZoViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.calrazo_connect_fail_fragment, container, false)
        setupToolbar(inflate.findViewById(R.id.toolbar))
        toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        inflate.findViewById<TextView>(R.id.calrazo_rescan)?.setOnClickListener {
            if (checkBluetoothAndLocation()) {
                // 7 restarts the scan
                viewModel?.connectStateLiveData?.postValue(7)
            }
        }
        // Fires each time the view is created.
        Tracker.trackEvent("calrazo", "connect_page", "connect_fail", null)
        return inflate
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cachedViews.clear()
    }

    private val cachedViews : MutableMap<Int, View?> = mutableMapOf()

    /**
     * Called from the base onDestroyView in place of the base class's own clear.
     */
    override fun clearViewCache() {
        cachedViews.clear()
    }

    companion object {
        /** The rescan click: once Bluetooth and location checks pass, asks the view model to scan again (state 7). */
        @JvmStatic
        fun onRescanClick(fragment: CalraZoConnectFailFragment, view: View) {
            if (fragment.checkBluetoothAndLocation()) {
                fragment.viewModel?.connectStateLiveData?.postValue(7)
            }
        }
    }
}
