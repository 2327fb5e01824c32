/*
 * Shows the screen for a scan that found no device, with a rescan button that, instead of
 * navigating itself, sets the activity-scoped view model's stateLiveData to 6 so whatever observes
 * that state reacts. Each showing and each rescan click logs a tracking event.
 */
package com.obnevio.everheadphone.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.everheadphone.ui.fragment.base.SoldeLioBaseFragment
import com.obnevio.everheadset.viewmodel.SoldeLioCoreViewModel

import logging3.Timber as Logger

class SoldeLioScanFailedFragment : SoldeLioBaseFragment() {

    private var rootView: View? = null
    /**
     * Obtained from the activity so the state written below reaches the same view model that other
     * fragments of that activity use.
     */
    private lateinit var bleViewModel: SoldeLioCoreViewModel

    override fun getToolbarTitle(): String {
        return getString(R.string.ever_pods_connect_text)
    }
    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.ever_pin_more)?.isVisible = false
        menu?.findItem(R.id.ever_pin_search)?.isVisible = false
        menu?.findItem(R.id.menu_search)?.isVisible = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bleViewModel = ViewModelProvider(requireActivity()).get(SoldeLioCoreViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_BUDS] - scan fail fragment")
        }
        rootView = inflater.inflate(R.layout.soldelio_scan_fail_fragment, container, false)
        setupToolbar(rootView?.findViewById(R.id.toolbar))
        toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        // A click listener makes the root clickable, so taps stop here instead of reaching views
        // underneath.
        rootView?.setOnClickListener {}
        rootView!!.findViewById<TextView>(R.id.soldelio_scan_again).setOnClickListener {
            Tracker.trackEvent("soldelio", "connect_page", "rescan", null)
            // Uses the LiveData value setter, which must run on the main thread; the click
            // listener runs there.
            bleViewModel.stateLiveData.value = 6
        }
        Tracker.trackEvent("soldelio", "connect_page", "no_device", null)
        return rootView
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setAsSupportToolbar(toolbar: Toolbar, checkHasAction: Boolean) {
        super.setAsSupportToolbar(toolbar, checkHasAction)
        // The navigation icon behaves like the system back action.
        toolbar?.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
    }



}
