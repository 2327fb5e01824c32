/*
 * Drives the home screen for a paired headset: device name, bud and case battery, connection
 * status with a spinning circle while connecting, a two-option record menu, purchase buttons and a
 * child audio list. The view is filled from the SoldeLioManager singleton when it is built, then
 * redrawn by three @RxBusSubscribe methods as events arrive. Clicks go the other way, sending byte
 * commands through SoldeLioCommandService or asking the manager for a profile proxy. The
 * record_menu and cover views are shown and hidden together. Subscribers return early while no
 * view exists, because the RxBus registration lasts longer than the view.
 */
package com.obnevio.everheadset.ui.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.ToolbarClickHandler
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.everheadphone.ui.fragment.base.SoldeLioBaseFragment
import com.obnevio.everheadset.SoldeLioCommandAck
import com.obnevio.everheadset.SoldeLioCommandService
import com.obnevio.everheadset.SoldeLioInfo
import com.obnevio.everheadset.SoldeLioIntHolder
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.everheadset.ui.SoldeLioSettingActivity
import com.obnevio.everscan.audiolist.AudioListFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.MemoryDumper
import com.obnevio.utils.isRapidClick
import app.config2.ConfigManager
import logging3.Timber as Logger
import org.json.JSONObject
import com.obnevio.rxbus.RxBus

/**
 * The RxBus registration runs from onCreate to onDestroy, which is longer than the view exists.
 * For this reason each subscriber that touches the view first checks for a null view.
 */
class SoldeLioHomeListFragment : SoldeLioBaseFragment() {

    companion object {
        const val DEFAULT_INDEX = 0


        /**
         * Shows a cancelable dialog with one acknowledge button whose handler is empty, so tapping
         * it only dismisses the dialog. The fragment is passed in explicitly because the function
         * lives in the companion object.
         */
        fun showConnectTipDialog(fragment: SoldeLioHomeListFragment) {
            ENAlertDialogBuilder(fragment.context)
                .setCancelable(true)
                .setMessage(R.string.ever_buds_sys_connect_tip)
                .setPositiveButton(R.string.got_it) { _, _ -> }
                .show()
        }

    }


    /**
     * Holds the single rotation animator for the connect circle. updateConnectAnimation sets it,
     * and onDestroyView clears it so it does not outlive the view whose ImageView it targets.
     */
    private var circleAnimator: ObjectAnimator? = null



    override fun getToolbarTitle(): String = getString(R.string.ever_pods)

    /**
     * Each time the toolbar menu is prepared, the more and guide items are shown and search is
     * hidden.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        menu?.findItem(R.id.ever_buds_more)?.isVisible = true
        menu?.findItem(R.id.ever_buds_search)?.isVisible = false
        menu?.findItem(R.id.ever_buds_guide)?.isVisible = true
    }

    /**
     * Receives command acknowledgements over RxBus. An ack with data 0 for command 128 or 131
     * hides the record menu and its cover. These are the same bytes, 0x80 and 0x83, that the
     * record_by_call and record_by_phone clicks send. Any other ack leaves the view alone.
     */
    @RxBusSubscribe
    @Keep
    fun gotoDetailPage(soldeLioCommandAck: SoldeLioCommandAck){
        // Events can still arrive after onDestroyView while the fragment is registered.
        // requireView would throw then, so the method returns early.
        if (view == null) return
        // The comparison is made on bytes: 128.toByte() and 131.toByte() wrap to -128 and -125.
        // These match what 0x80.toByte() and 0x83.toByte() produce in onClick.
        if (soldeLioCommandAck.data == 0.toByte() &&
            (soldeLioCommandAck.command == 128.toByte() || soldeLioCommandAck.command == 131.toByte())
        ){
            requireView().findViewById<LinearLayout>(R.id.record_menu).visibility = View.GONE
            requireView().findViewById<View>(R.id.cover).visibility = View.GONE
        }
    }

    /**
     * When enable is true, shows the connect circle and spins it until cancelled. When false,
     * cancels the spin and hides the circle. Because it uses requireView, it may only run while
     * the view exists, which the callers' null-view checks ensure.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun updateConnectAnimation(enable: Boolean) {
        if (enable) {
            requireView().findViewById<ImageView>(R.id.ever_pods_connect_circle)?.visibility =
                View.VISIBLE
            // Each enable cancels the previous animator and builds a fresh one over 0 to 360
            // degrees, so only one runs.
            circleAnimator?.cancel()
            circleAnimator = ObjectAnimator.ofFloat(
                requireView().findViewById<ImageView>(R.id.ever_pods_connect_circle),
                "rotation", 0.0f, 360.0f
            )
            // 1000 ms for a full 0 to 360 degree turn gives one rotation per second. A repeatCount
            // of -1 is ObjectAnimator.INFINITE, so the spin runs until cancelled.
            circleAnimator?.duration = 1000
            circleAnimator?.repeatCount = -1
            circleAnimator?.start()
        } else {
            circleAnimator?.cancel()
            requireView().findViewById<ImageView>(R.id.ever_pods_connect_circle)?.visibility =
                View.GONE
        }
    }

    /**
     * Enables exactly one of the two record options, based on the manager's idle flag. When idle,
     * only record_by_phone is usable; otherwise only record_by_call. The disabled option is dimmed
     * to alpha 0.3 rather than hidden.
     */
    private fun updateRecordButtons() {
        if (SoldeLioManager.getInstance().isSoldeLioIdle) {
            requireView().findViewById<LinearLayout>(R.id.record_by_call).setEnabled(false)
            requireView().findViewById<LinearLayout>(R.id.record_by_phone).setEnabled(true)
            requireView().findViewById<LinearLayout>(R.id.record_by_call).setAlpha(0.3f)
            requireView().findViewById<LinearLayout>(R.id.record_by_phone).setAlpha(1.0f)
        } else {
            requireView().findViewById<LinearLayout>(R.id.record_by_call).setEnabled(true)
            requireView().findViewById<LinearLayout>(R.id.record_by_phone).setEnabled(false)
            requireView().findViewById<LinearLayout>(R.id.record_by_call).setAlpha(1.0f)
            requireView().findViewById<LinearLayout>(R.id.record_by_phone).setAlpha(0.3f)
        }
    }

    /**
     * One click handler serves every view wired up in onViewCreated and dispatches on the view id.
     * Ids that are not listed fall through to a no-op.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onClick(v: View) {
        when (v.id) {
            // Opens the record menu together with the cover behind it. It also refreshes which
            // option is enabled, since the idle flag may have changed since the menu was last
            // shown.
            R.id.record_intent_btn -> {
                Tracker.trackEvent("soldelio","details_page","record",null)
                requireView().findViewById<LinearLayout>(R.id.record_menu).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.cover).visibility = View.VISIBLE
                updateRecordButtons()
            }
            // Tapping the cover closes the menu, the same result an acknowledged record command
            // has in gotoDetailPage.
            R.id.cover -> {
                requireView().findViewById<LinearLayout>(R.id.record_menu).visibility = View.GONE
                requireView().findViewById<View>(R.id.cover).visibility = View.GONE
            }
            R.id.record_by_call -> {
                Tracker.trackEvent("soldelio","details_page","record_conversation",null)
                // Sends command 0x80 with data 0. The menu stays open until gotoDetailPage
                // receives an ack with data 0 for this command.
                SoldeLioCommandService.sendByteCommand(context, 0x80.toByte(), 0.toByte())
                // After each record command, process and device memory figures are dumped.
                MemoryDumper.dumpProcessMemoryInfo(Evernote.getAppContext())
                MemoryDumper.dumpMemoryInfo(Evernote.getAppContext())
            }
            R.id.record_by_phone -> {
                Tracker.trackEvent("soldelio","details_page","record_mobile_audio",null)
                // Same flow as record_by_call, but with command 0x83.
                SoldeLioCommandService.sendByteCommand(context, 0x83.toByte(), 0.toByte())
                MemoryDumper.dumpProcessMemoryInfo(Evernote.getAppContext())
                MemoryDumper.dumpMemoryInfo(Evernote.getAppContext())
            }
            R.id.connect -> {
                // When Bluetooth or location is not ready, the click returns without touching the
                // menu.
                if (!ensureBleAndGpsReady()) {
                    return
                }
                requireView().findViewById<LinearLayout>(R.id.record_menu).visibility = View.GONE
                requireView().findViewById<View>(R.id.cover).visibility = View.GONE
                val device = SoldeLioManager.getInstance().soldeLioDevice
                // A recycled device cannot be reconnected here. The host activity switches to the
                // scanning fragment and starts a new scan. Otherwise a profile proxy is requested,
                // and SoldeLioProfileListener receives the result.
                if (device.recycled) {
                    (requireActivity() as SoldeLioCoreActivity).setupFragment("ever_pods_scanning")
                    (requireActivity() as SoldeLioCoreActivity).startScanning()
                } else {
                    // Readiness is checked again just before the proxy request; the false branch
                    // only logs.
                    if (ensureBleAndGpsReady()) {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[EVER_BUDS] - Ever pods Home list fragment 判断是否连接系统耳机")
                        }
                        SoldeLioManager.getInstance()
                            .requestProfileProxy(Evernote.getAppContext(), SoldeLioProfileListener(this))
                    } else {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[EVER_BUDS] - SoldeLioHOmeListFragment connect not grant bluetooth permission! ")
                        }
                    }
                }
            }
            // Handles the purchase icon button. isRapidClick filters repeated taps, so one burst
            // of taps opens one web page.
            R.id.buy_config -> {
                if (isRapidClick()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_BUDS] - calrazo checkTwice true in click evepinbuy view")
                    }
                    return
                }
                // The purchase URL comes from remote config, with a built-in default used when the
                // key has no value.
                val purchaseUrl = ConfigManager.getInstance()
                    .getValue(
                        "everbuds_purchase_url",
                        "https://j.youzan.com/5XfvPB"
                    ) as String
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_BUDS] - everRec purchaseUrl = $purchaseUrl")
                }
                // Opens the purchase URL in the app's web activity as a promo page.
                val intent = WebActivity.createPromoIntent(requireActivity(), Uri.parse(purchaseUrl), null)
                startActivity(intent)
            }

            // The text purchase button behaves exactly like buy_config. updateConnectStatus shows
            // at most one of the two at a time.
            R.id.buy -> {
                if (isRapidClick()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_BUDS] - calrazo checkTwice true in click evepinbuy view")
                    }
                    return
                }
                val purchaseUrl = ConfigManager.getInstance()
                    .getValue(
                        "everbuds_purchase_url",
                        "https://j.youzan.com/5XfvPB"
                    ) as String
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_BUDS] - everRec purchaseUrl = $purchaseUrl")
                }
                val intent = WebActivity.createPromoIntent(requireActivity(), Uri.parse(purchaseUrl), null)
                startActivity(intent)
            }
            else -> {
                // do nothing
            }
        }
    }



    /**
     * Fills a battery label. A value of -1 means the level is unknown and shows the
     * unknown-battery string; any other value is shown as a percentage. The result becomes the
     * format argument of the string resource id, so 85 inserts "85%" into, for example, the
     * left_bud template.
     */
    fun setBatteryText(view: TextView, id: Int, batteryRemaining: Int) {
        val format: String = if (batteryRemaining == -1) {
            getString(R.string.bud_battery_unknown)
        } else {
            "$batteryRemaining%"
        }
        view.text = getString(id, format)
    }

    /**
     * Registers for RxBus events before any view exists and checks Bluetooth and location
     * readiness once at creation. The result is ignored here; the connect click checks again.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        ensureBleAndGpsReady()
    }

    /**
     * Unregisters in the lifecycle method that pairs with the registration in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    /**
     * Stops the spin and drops the animator before the view is torn down. A later
     * updateConnectAnimation then builds a fresh animator on the new view.
     */
    override fun onDestroyView() {
        circleAnimator?.cancel()
        circleAnimator = null
        super.onDestroyView()
    }

    /**
     * Inflates the detail menu and tints every icon gray except the guide item, which keeps its
     * own colors.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.ever_buds_detail_menu, menu)
        for (index in 0 until menu.size()) {
            val item = menu.getItem(index)
            if (item.itemId != R.id.ever_buds_guide) {
                item.icon.setTint(ContextCompat.getColor(requireActivity(), R.color.gray_4d))
            }
        }
    }

    /**
     * The more item opens settings only when the device is not recycled. It is reported as handled
     * either way, so the base class never receives it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ever_buds_more -> {
                val device = SoldeLioManager.getInstance().soldeLioDevice
                if (!device.recycled) {
                    Tracker.trackEvent("soldelio","details_page","setting",null)
                    requireContext().startActivity(Intent(requireContext(), SoldeLioSettingActivity::class.java))
                }
                return true
            }
            else -> {
                // do nothing
            }
        }
        return super.onOptionsItemSelected(item)
    }




    /**
     * Only inflates the layout; wiring and the first data fill happen in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ever_pods_home_list_fragment, container, false)
    }

    /**
     * Sets up the toolbar and fills the view from the manager's current info and state. It then
     * wires the clicks and adds the audio list once. Later changes arrive through the RxBus
     * subscribers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        getToolbar()?.setNavigationIcon(R.drawable.ic_back_gray)
        getToolbar()?.setTitleTextColor(resources.getColor(R.color.yxcommon_day_333333))
        updateDeviceInfo(SoldeLioManager.getInstance().soldeLioInfo)
        view.findViewById<ImageView>(R.id.record_intent_btn).setOnClickListener(this)
        view.findViewById<View>(R.id.cover).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.record_by_call).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.record_by_phone).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.connect).setOnClickListener(this)
        view.findViewById<TextView>(R.id.buy).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.buy_config).setOnClickListener(this)
        // After recreation the child fragment manager restores the audio list on its own. A new
        // one is added only when the container is empty, which avoids duplicates.
        if (childFragmentManager.findFragmentById(R.id.audio_list_container) == null) {
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.audio_list_container, AudioListFragment.newPodsInstance())
            // commitAllowingStateLoss lets the add go through even after state has been saved. The
            // cost is that the add may be missing from that saved state.
            fragmentTransaction.commitAllowingStateLoss()
        }
        // Uses the manager's current state so the screen is correct before any connection event
        // arrives.
        updateConnectStatus(SoldeLioManager.getInstance().state);
        Tracker.trackEvent("soldelio","details_page","show_details_page",null)
    }

    /**
     * After the base setup, replaces the navigation click listener with a ToolbarClickHandler for
     * this fragment.
     */
    override fun setAsSupportToolbar(toolbar: Toolbar, showIconMenu: Boolean) {
        super.setAsSupportToolbar(toolbar, showIconMenu)
        toolbar.setNavigationOnClickListener(
            ToolbarClickHandler(
                this,
                3
            )
        )
    }




    /**
     * Redraws the name and battery labels for each SoldeLioInfo event, and once from
     * onViewCreated. A case battery of -1 hides the case label with INVISIBLE, which keeps its
     * space in the layout. The buds instead show the unknown text.
     */
    @RxBusSubscribe
    @Keep
    fun updateDeviceInfo(soldeLioInfo: SoldeLioInfo) {
        if (view == null) return
        // The device name comes from the manager, not from the soldeLioInfo argument; the battery
        // values below come from the argument.
        requireView().findViewById<TextView>(R.id.device_name).text =
            SoldeLioManager.getInstance().soldeLioInfo.deviceName
        setBatteryText(
            requireView().findViewById<TextView>(R.id.left_pod_battery),
            R.string.left_bud,
            soldeLioInfo.batteryRemainingInfo.leftPodBatteryRemaining
        )
        setBatteryText(
            requireView().findViewById<TextView>(R.id.right_pod_battery),
            R.string.right_bud,
            soldeLioInfo.batteryRemainingInfo.rightPodBatteryRemaining
        )
        if (soldeLioInfo.batteryRemainingInfo.podsBoxBatteryRemaining == -1) {
            requireView().findViewById<TextView>(R.id.pods_box_battery).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.pods_box_battery).visibility = View.VISIBLE
            setBatteryText(
                requireView().findViewById<TextView>(R.id.pods_box_battery),
                R.string.buds_box,
                soldeLioInfo.batteryRemainingInfo.podsBoxBatteryRemaining
            )
        }
        // A new info event may change the idle flag. If the record menu is open, its enabled
        // option is refreshed in place.
        if (requireView().findViewById<LinearLayout>(R.id.record_menu).visibility == View.VISIBLE) {
            updateRecordButtons()
        }
    }

    /**
     * Redraws the status text, buttons and icon for each state event. A recycled device shows the
     * removed status, the connect button and the purchase buttons. STATE_CONNECTED hides connect
     * and purchase and shows the record button. STATE_CONNECTING shows connect and the spinning
     * circle. Any other value shows not-connected with the connect button.
     */
    @RxBusSubscribe
    @Keep
    fun updateConnectStatus(soldeLioState: SoldeLioIntHolder) {
        if (view == null) return
        // A recycled device takes priority over soldeLioState. The connection value is only looked
        // at when the device is not recycled, in both the text block and the icon block below.
        val device = SoldeLioManager.getInstance().soldeLioDevice
        if (device.recycled) {
            requireView().findViewById<TextView>(R.id.device_connect_status_view).text =
                getString(R.string.ever_pods_removed)
            requireView().findViewById<RelativeLayout>(R.id.connect).visibility = View.VISIBLE
            updateConnectAnimation(false)
            // When this config flag is true, neither purchase button is shown.
            val deployConfig = ConfigManager.getInstance().getValue<Boolean>("is_everbuds_purchase_button_hidden",false)
            if (deployConfig) {
                requireView().findViewById<ImageView>(R.id.buy_config).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.buy).visibility = View.GONE
            } else {
                // The config value may hold a JSON object. The image URL is read from the "light"
                // string inside its "3x" object, for example {"3x":{"light":"<image url>"}}.
                var scanPodsGuidePurchaseIcon: String? = ""
                ConfigManager.getInstance().getValue<String>("scan_pods_guide_purchase_icon","")?.let {
                    scanPodsGuidePurchaseIcon = it
                }
                if (!TextUtils.isEmpty(scanPodsGuidePurchaseIcon)) {
                    var lightUrl = ""
                    // Any parse failure, including a missing "3x" object, is caught and leaves
                    // lightUrl empty. An empty lightUrl falls back to the text button.
                    try {
                        val jsonObject = JSONObject(scanPodsGuidePurchaseIcon)
                        val icon3xJson = jsonObject.optJSONObject("3x")
                        lightUrl = icon3xJson!!.optString("light")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // With an image URL, Glide loads it into the icon button and the text button
                    // is hidden; otherwise only the text button shows. So exactly one purchase
                    // button is visible unless config hides both.
                    if (!TextUtils.isEmpty(lightUrl)) {
                        Glide.with(requireView().findViewById<ImageView>(R.id.buy_config)).load(lightUrl)
                            .into(requireView().findViewById<ImageView>(R.id.buy_config))
                        requireView().findViewById<ImageView>(R.id.buy_config).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.buy).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.buy_config).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.buy).visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.buy_config).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.buy).visibility = View.VISIBLE
                }
            }
            // Recording is not offered for a recycled device.
            requireView().findViewById<ImageView>(R.id.record_intent_btn).visibility = View.GONE
        } else if (soldeLioState.getValue() == BluetoothProfile.STATE_CONNECTED) {
            requireView().findViewById<TextView>(R.id.device_connect_status_view).text =
                getString(R.string.ever_pods_connected)
            updateConnectAnimation(false)
            requireView().findViewById<RelativeLayout>(R.id.connect).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.buy).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.buy_config).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ever_pods_connect_circle).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.record_intent_btn).visibility = View.VISIBLE
        } else if (soldeLioState.getValue() == BluetoothProfile.STATE_CONNECTING) {
            // This branch leaves the status text unchanged, so it keeps whatever the previous
            // state wrote.
            requireView().findViewById<TextView>(R.id.buy).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.connect).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.buy_config).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ever_pods_connect_circle).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.record_intent_btn).visibility = View.GONE
            // This call runs after the circle is set GONE above. Its own VISIBLE setting wins, so
            // the circle shows while connecting.
            updateConnectAnimation(true)
        } else {
            requireView().findViewById<TextView>(R.id.device_connect_status_view).text =
                getString(R.string.ever_pods_not_connect)
            requireView().findViewById<TextView>(R.id.buy).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.buy_config).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.connect).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ever_pods_connect_circle).visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.record_intent_btn).visibility = View.GONE
            updateConnectAnimation(false)
        }

        // A separate pass sets the status icon, using the same priority: recycled first, then
        // connected. Connecting and all other states share the unconnected icon.
        if (device.recycled) {
            requireView().findViewById<TextView>(R.id.device_connect_status_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                resources.getDrawable(
                    R.drawable.ever_pin_deleted_ic, getHostActivity()?.theme
                ), null,
                null, null
            )
        } else if (soldeLioState.getValue() == BluetoothProfile.STATE_CONNECTED) {
            requireView().findViewById<TextView>(R.id.device_connect_status_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                resources.getDrawable(
                    R.drawable.ever_pin_connected_ic, getHostActivity()?.theme
                ), null,
                null, null
            )
        } else {
            requireView().findViewById<TextView>(R.id.device_connect_status_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                resources.getDrawable(
                    R.drawable.ever_pin_unconnected_ic, getHostActivity()?.theme
                ), null,
                null, null
            )

        }
    }


}
