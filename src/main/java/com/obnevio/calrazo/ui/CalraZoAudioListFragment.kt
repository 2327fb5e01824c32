/*
 * Shows the device's audio list screen: a toolbar whose icons follow the bound and connected
 * device, a record button, and a child AudioListFragment that holds the list itself. onCreate
 * fetches the activity-scoped view models. onViewCreated wires the toolbar, the record observer,
 * the child fragment and a delayed import of pending material, then observes connectStateLiveData.
 * Every connection change goes through updateConnectStatus, which redraws the toolbar and the
 * record button from the view model's current state. The recording flag is shared with
 * RecordStatusCallback: the button sets it and the device's answer clears it. Views are looked up
 * through findCachedView, whose cache is emptied in onDestroyView so a recreated view hierarchy is
 * searched afresh.
 */
package com.obnevio.calrazo.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import com.obnevio.everheadset.translate.trackDetailsPage
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.sync.OfflineAudioSync
import com.obnevio.calrazo.viewmodel.CalraZoBindViewModel
import com.obnevio.calrazo.viewmodel.CalraZoViewModel
import com.obnevio.calrazo.viewmodel.SyncAudioViewModel
import com.obnevio.everscan.audiolist.AudioListFragment
import com.obnevio.everscan.note.EverScanLibrary
import logging3.Timber as Logger

class CalraZoAudioListFragment : CalraZoBaseFragment() {

    /**
     * Taken from the activity, so it is the same instance that the activity's other CalraZo
     * fragments get; it stays null until onCreate.
     */
    internal var viewModel: CalraZoViewModel? = null

    /**
     * Child that holds the list; set in onViewCreated, either to the one the child FragmentManager
     * restored or to a new one.
     */
    private var audioListFragment: AudioListFragment? = null

    /**
     * True from a record click until RecordStatusCallback handles the device's answer.
     */
    internal var recording: Boolean = false


    @SuppressLint("SimpleDateFormat")
    private fun updateConnectStatus(connectStatus: Int) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_PIN] -  updateConnectStatus connectStatus = $connectStatus")
        }
        updateToolbar()
        updateRecordButton()
    }

    override fun getToolbarTitle(): String = getString(R.string.calrazo)

    companion object {
        /** A new connection state from the view model: the toolbar and record button follow it. */
        @JvmStatic
        fun refreshConnectionState(fragment: CalraZoAudioListFragment, connectStatus: Int) =
            fragment.updateConnectStatus(connectStatus)

        /**
         * The record button: the flag is set before the command is sent. The answer on
         * isRecordingAudio (RecordStatusCallback) sets it back to false.
         */
        @JvmStatic
        fun onRecordClick(fragment: CalraZoAudioListFragment, v: View) {
            fragment.recording = true
            fragment.viewModel?.sendSimpleCommand(86.toByte())
            trackDetailsPage("record_click", "click")
        }
    }

    /**
     * Only asks the child to hide the keyboard, and does nothing while the child is not yet set;
     * reloading is done by updateAudioList.
     */
    fun refreshAudioList() {
        audioListFragment?.hideKeyboard()
    }

    fun getViewModel(): CalraZoViewModel? {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All three view models come from the activity, so they are shared with its other
        // fragments; the last two results are dropped, and those calls only make sure the
        // instances exist from here on.
        viewModel = ViewModelProviders.of(requireActivity()).get(CalraZoViewModel::class.java)
        ViewModelProviders.of(requireActivity()).get(SyncAudioViewModel::class.java)
        ViewModelProviders.of(requireActivity()).get(CalraZoBindViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.ever_pin_audio_list_fragment, container, false)
    }

    override fun onDestroyView() {
        // Pending offline packet processing is cancelled before the view goes away; the cache is
        // cleared after super so no view of the destroyed hierarchy is returned if the view is
        // created again.
        OfflineAudioSync.processPacketsCancel()
        super.onDestroyView()
        clearViewCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ever_pin_detail -> {
                Tracker.trackEvent("everrec/calrazo", "click", "details_page_everrec", null)
                // With a bound device, the detail page opens only when the host is
                // CalraZoCoreActivity; without one, the entrance screen is started instead.
                if (CalraZoDeviceInfo.getInstanceOrCreate().isCalraZoBound()) {
                    val activity = hostActivity
                    if (activity is CalraZoCoreActivity) {
                        (activity as CalraZoCoreActivity).showDeviceDetail()
                    }
                } else {
                    CalraZoEntranceActivity.start(requireContext(), 3)
                }
                return true
            }
            R.id.ever_pin_more -> {
                CalraZoDetailMenu().show(requireActivity().supportFragmentManager, "calrazoDetailMenu")
                return true
            }
            R.id.ever_pin_pro_detail -> {
                Tracker.trackEvent("everrec/calrazo", "click", "details_page_everrec_pro", null)
                // instance must already exist, because the !! throws otherwise; this branch does
                // not return true, so the item also goes on to super.onOptionsItemSelected.
                if (!CalraZoDeviceInfo.instance!!.isCalraZoProBound()) {
                    CalraZoEntranceActivity.start(requireContext(), 2)
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - onOptionsItemSelected ever_pin_pro_detail")
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        // menu is non-null by its type, so the ?. here never skips.
        val detailItem = menu?.findItem(R.id.ever_pin_detail)
        detailItem?.apply {
            isVisible = true
        }
        menu?.findItem(R.id.ever_pin_pro_detail)?.apply {
            // The pro entry is shown only while no pro device is bound.
            isVisible = !CalraZoDeviceInfo.instance!!.isCalraZoProBound()
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "[EVER_PIN] - onPrepareOptionsMenuInternal ever_pin_pro_detail isVisible = " + !CalraZoDeviceInfo.instance!!.isCalraZoProBound()
            )
        }

        // viewModel must have been set by onCreate, because the !! throws on null; state 3 gives
        // the connected icon, and any other value, such as 0, gives the unconnected one.
        mActivity.runOnUiThread {
            // 3 means the device is connected
            val connectState = viewModel?.mConnectState!!
            if (connectState == 3) {
                detailItem?.setIcon(R.drawable.connected_ever_pin_basic)
            } else {
                detailItem?.setIcon(R.drawable.unconnected_ever_pin_basic)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.toolbar))
        toolbar?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))

        // view is already set at this point, so findCachedView finds the button.
        updateRecordButton()

        // The device's answer to the record button's audio-status query (command 86): the flag set
        // by the button is cleared, and recording starts (command 90) unless the device or the
        // phone is recording already.
        viewModel?.isRecordingAudio?.observe(viewLifecycleOwner, Observer(RecordStatusCallback(this)))

        // The !! requires the layout to contain record_intent_btn.
        findCachedView(R.id.record_intent_btn)!!.setOnClickListener { onRecordClick(this, it) }

        // After a configuration change the child FragmentManager restores the earlier list
        // fragment, so looking it up first keeps a second one from being added to the container.
        audioListFragment = childFragmentManager.findFragmentById(R.id.ever_pin_audio_list_container) as? AudioListFragment
        if (audioListFragment == null) {
        val beginTransaction = childFragmentManager.beginTransaction()
        audioListFragment = AudioListFragment.newSourceTwoInstance()
        beginTransaction.add(R.id.ever_pin_audio_list_container, audioListFragment!!)
        // Allowing state loss avoids an exception if the state is already saved, but the
        // transaction can then be lost on restore. A list fragment is added only when the
        // container has none.
        beginTransaction.commitAllowingStateLoss()
        }

        // saves the material that the device left pending
        findCachedView(R.id.ever_pin_audio_list_container)!!.postDelayed({
            // Runs one second after the view is created. Material is imported only when it has a
            // path; a null mime makes the !! throw inside the try, so it is logged like any other
            // import failure and nothing is imported.
            val currentMaterial = CalraZoDeviceInfo.getInstanceOrCreate().getTempMaterial()
            if (currentMaterial != null) {
                try {
                    val path = currentMaterial.getPathInfo()?.path
                    if (path != null) {
                        EverScanLibrary.instance.importFile(
                            path,
                            currentMaterial.mime!!,
                            currentMaterial.source,
                            currentMaterial.mark,
                            null,
                            currentMaterial.createTime, true, MaterialSaveCallback(this)
                        )
                    }
                } catch (e: Exception) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "[EVER_PIN] - save failed material error:$e")
                    }
                }
            }
        }, 1000)

        // Changes arrive here while the view is alive; the direct call below draws the current
        // state at once, and its !! needs viewModel to be set.
        viewModel?.connectStateLiveData?.observe(viewLifecycleOwner, Observer {
            updateConnectStatus(it)
        })
        updateConnectStatus(viewModel?.mConnectState!!)

        // Tracked each time the view is created, including after recreation.
        Tracker.trackEvent("calrazo", "details_page", "show_details_page", null)
    }

    override fun setAsSupportToolbar(toolbar: Toolbar, showNavigation: Boolean) {
        super.setAsSupportToolbar(toolbar, showNavigation)
        // The back arrow forwards to the host's onBackPressed only when the host is
        // CalraZoCoreActivity; in any other host the click does nothing.
        toolbar.setNavigationOnClickListener {
            if (requireActivity() is CalraZoCoreActivity) {
                (requireActivity() as CalraZoCoreActivity).onBackPressed()
            }
        }
    }

    fun updateRecordButton() {
        var visible = false
        // Shown only when BLE is ready and the real-time switch is on; a null viewModel counts as
        // not ready, so a ready device with the switch off gives GONE.
        if(viewModel?.isBleReady() == true && CalraZoDeviceInfo.instance!!.isRealTimeSwitchOn()) {
            visible = true
        }
        findCachedView(R.id.record_intent_btn)!!.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            // Logged on every refresh that leaves the button shown, so each connection change
            // while it is visible counts again.
            trackDetailsPage("record_show", "show")
        }
    }

    /**
     * Only non-null lookups are stored, so a miss before the view exists is retried on the next
     * call.
     */
    private val cachedViews : MutableMap<Int, View> = mutableMapOf()

    fun findCachedView(id: Int) : View? {
        var cached = cachedViews[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                cachedViews[id] = cached
            }
        }
        return cached
    }

    /**
     * Replaces the base class's clear; the base onDestroyView calls this too, so this map is
     * emptied there while the base class's own map is left as it is.
     */
    override fun clearViewCache() {
        cachedViews.clear()
    }


    fun updateAudioList() {
        try {
            // Reloads only while the child is attached; any exception from the reload is logged
            // and dropped.
            if (audioListFragment != null && audioListFragment!!.isAdded) {
                audioListFragment?.audioModel?.reload()
            }
        } catch (exception: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - CalraZoAudioListFragment updateAudioList error:$exception")
            }
        }
    }
}
