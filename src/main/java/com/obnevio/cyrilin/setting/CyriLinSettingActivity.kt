/*
 * Shows the settings screen for a connected marker device and sends each tapped row to its own
 * screen or action. onCreate first registers for bus events, binds the click rows and observes the
 * device view-model fields, and only then fills the screen. If a marker is connected, initData
 * renders values already held in the view model and launches a device read for each one that is
 * missing. Otherwise refreshSettingsFromDevice shows the values cached for the current device. The
 * activity closes itself after a successful OTA upgrade or when a deletion event arrives on the
 * bus.
 */
package com.obnevio.cyrilin.setting

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.peltelio.activity.PelteLioWebActivity
import kotlinx.android.synthetic.main.activity_cyrilin_setting.*
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import app.ble.PenType
import ui.toolbar.ToolbarStyler

class CyriLinSettingActivity : BetterFragmentActivity(), View.OnClickListener {

    /**
     * This one listener serves every row, so the when below tells the rows apart by comparing the
     * clicked view with each synthetic view reference.
     */
    override fun onClick(v: View?) {
        // Everything except the user guide and device removal needs a connected marker
        if (v != cyrilin_user_guide
            && v != cyrilin_delete) {
            // Example: tapping the colour row with no connection shows the toast and opens
            // nothing, while tapping the delete row still opens its screen.
            if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
                ToastUtils.show(R.string.everamrker_setting_connect_first)
                return
            }
        }
        when (v) {
            cyrilin_device_info -> startActivity(
                AndroidUtils.newIntentWithExtras(
                    this@CyriLinSettingActivity, CyriLinDeviceInfoActivity::class.java
                )
            )

            cyrilin_mark_color -> startActivity(
                AndroidUtils.newIntentWithExtras(
                    this@CyriLinSettingActivity, CyriLinMarkColorActivity::class.java
                )
            )

            cyrilin_hand_adjust -> startActivity(
                AndroidUtils.newIntentWithExtras(
                    this@CyriLinSettingActivity, CyriLinHandAdjustActivity::class.java
                )
            )

            cyrilin_auto_offscreen -> startActivity(
                AndroidUtils.newIntentWithExtras(
                    this@CyriLinSettingActivity, CyriLinAutoOffScreenActivity::class.java
                )
            )

            // The awake and skip-page rows open no screen; they launch a coroutine tied to this
            // activity's lifecycle, so the work is cancelled when the activity is destroyed.
            cyrilin_awake -> lifecycleScope.launch {
                setDeviceAutoScreenOnCoroutine(this@CyriLinSettingActivity)
            }

            cyrilin_skip_page -> lifecycleScope.launch {
                setDeviceIgnorePageSetCoroutine(this@CyriLinSettingActivity)
            }

            cyrilin_user_guide -> PelteLioWebActivity.start(
                this, "https://j.youzan.com/J4YuzT"
            )

            cyrilin_ota -> startActivity(
                AndroidUtils.newIntentWithExtras(
                    this@CyriLinSettingActivity, CyriLinOtaActivity::class.java
                )
            )

            cyrilin_delete -> startActivity(
                AndroidUtils.newIntentWithExtras(
                    this@CyriLinSettingActivity, CyriLinDeleteActivity::class.java
                )
            )

            cyrilin_pause_time -> startActivity(
                AndroidUtils.newIntentWithExtras(
                    this@CyriLinSettingActivity, CyriLinPauseTimeActivity::class.java
                )
            )

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cyrilin_setting)
        // Registration pairs with the unregister call in onDestroy; onMarkerDelete can only be
        // called while the activity is registered.
        EventBus.getDefault().register(this)
        ToolbarStyler.setupToolbar(this, cyrilin_toolbar, R.string.settings)
        cyrilin_device_info.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_mark_color.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_hand_adjust.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_auto_offscreen.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_awake.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_skip_page.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_ota.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_delete.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_user_guide.setOnClickListener(this@CyriLinSettingActivity)
        cyrilin_pause_time.setOnClickListener(this@CyriLinSettingActivity)

        // The observers are attached before initData or refreshSettingsFromDevice runs. Any value
        // posted to these fields after a launched read then reaches the views, and the null checks
        // leave the current text and switches unchanged.
        val deviceInfo = CyriLinDeviceInfo
        deviceInfo.viewModel.markColors.observe(
            this@CyriLinSettingActivity
        ) { if (it != null) updateMarkColors(it) }
        deviceInfo.viewModel.leftHandMode.observe(
            this@CyriLinSettingActivity
        ) { if (it != null) refreshLeftHandModeText() }
        deviceInfo.viewModel.energySaverTime.observe(
            this@CyriLinSettingActivity
        ) { if (it != null) refreshAutoScreenOffText() }
        deviceInfo.viewModel.ignorePageSet.observe(
            this@CyriLinSettingActivity
        ) { if (it != null) updateSkipPageSwitch(it) }
        deviceInfo.viewModel.autoScreenOn.observe(
            this@CyriLinSettingActivity
        ) { if (it != null) updateAwakeSwitch(it) }
        deviceInfo.viewModel.pauseTime.observe(
            this@CyriLinSettingActivity
        ) { if (it != null) updatePauseTimeText(it) }
        deviceInfo.viewModel.penType.observe(
            this@CyriLinSettingActivity
        ) { if (it != null) updatePauseTimeVisibility(it) }
        // initObserverCoroutine runs in the lifecycle scope, next to the LiveData observers above.
        lifecycleScope.launch {
            initObserverCoroutine(this@CyriLinSettingActivity)
        }
        // launchWhenCreated delays collection until the activity is at least CREATED. A true
        // result closes this screen, and a false result leaves it open.
        lifecycleScope.launchWhenCreated {
            deviceInfo.otaUpgradeResultFlow().collect {
                // Debug-level log of the OTA upgrade result
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "otaUpgradeResultFlow(settings) " + it)
                }
                if (it) {
                    finish()
                }
            }
        }

        // The two paths are exclusive. A connected marker gets live view-model values or fresh
        // reads, and an unconnected one gets only the cached device snapshot.
        if (MarkerStatusControllerComponent.isMarkerConnecting()) {
            initData()
        } else {
            refreshSettingsFromDevice()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Each setting follows the same pattern: a value already in the view model is drawn at once,
     * and a missing one starts its own coroutine to read it from the device. Several reads can
     * therefore run at the same time, and their order is not fixed.
     */
    internal fun initData() {
        if (CyriLinDeviceInfo.viewModel.leftHandMode.value == null) {
            lifecycleScope.launch {
                CyriLinDeviceInfo.getLRHandMode()
            }
        } else {
            refreshLeftHandModeText()
        }
        if (CyriLinDeviceInfo.viewModel.energySaverTime.value == null) {
            lifecycleScope.launch {
                autoScreenOffCoroutine()
            }
        } else {
            refreshAutoScreenOffText()
        }
        val currentAwake = CyriLinDeviceInfo.viewModel.autoScreenOn.value
        if (currentAwake == null) {
            lifecycleScope.launch {
                awakeCoroutine()
            }
        } else {
            updateAwakeSwitch(currentAwake)
        }
        val currentSkipPage = CyriLinDeviceInfo.viewModel.ignorePageSet.value
        if (currentSkipPage == null) {
            lifecycleScope.launch {
                CyriLinDeviceInfo.getDeviceIgnorePageSet()
            }
        } else {
            updateSkipPageSwitch(currentSkipPage)
        }
        val currentMarkColors = CyriLinDeviceInfo.viewModel.markColors.value
        // A colour list is usable only if it holds exactly three values and none of them is 0. For
        // example, [red, 0, blue] is treated like null and triggers InitMarkColorsAction again.
        if (currentMarkColors != null && currentMarkColors.size == 3 && currentMarkColors.none { it == 0 }) {
            updateMarkColors(currentMarkColors)
        } else {
            lifecycleScope.launch {
                InitMarkColorsAction()()
            }
        }
        val currentPauseTime = CyriLinDeviceInfo.viewModel.pauseTime.value
        if (currentPauseTime == null) {
            lifecycleScope.launch {
                InitPauseTimeAction()()
            }
        } else {
            updatePauseTimeText(currentPauseTime)
        }

        val current = CyriLinDeviceInfo.viewModel.penType.value
        // UNKNOWN is handled like a missing pen type, so the type is read again instead of hiding
        // the pause-time row on a guess.
        if (current != null && current != PenType.UNKNOWN) {
            updatePauseTimeVisibility(current)
        } else {
            lifecycleScope.launch {
                initMarkerTypeCoroutine()
            }
        }
    }

    private fun updatePauseTimeVisibility(penType: PenType) {
        // The pause-time row is shown only for EVER_PEN_MARKER_PLUS. Every other known type, and
        // any type passed here, hides it with GONE, so it takes no layout space.
        cyrilin_pause_time.visibility = if (penType == PenType.EVER_PEN_MARKER_PLUS) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /** A new auto-off time (null: not read yet, the text stays). */
    internal fun onAutoScreenOffTimeChanged(time: Long?) {
        if (time != null) refreshAutoScreenOffText()
    }

    /**
     * This reads the view model directly rather than taking a parameter. Callers must therefore
     * run it after energySaverTime is set.
     */
    private fun refreshAutoScreenOffText() {
        cyrilin_auto_offscreen_current.text =
            CyriLinDeviceInfo.formatSeconds(CyriLinDeviceInfo.viewModel.energySaverTime.value)
    }

    private fun updateAwakeSwitch(awake: Boolean?) {
        // A null value clears the switch, the same as false.
        cyrilin_awake_switch.isSelected = awake ?: false
    }

    private fun refreshLeftHandModeText() {
        cyrilin_hand_adjust_current.text =
            getString(CyriLinDeviceInfo.leftHandModeStringRes(CyriLinDeviceInfo.viewModel.leftHandMode.value))
    }

    /**
     * The fallback used when no marker is connected draws the last known values from
     * BleDeviceCache. Pause time and its row visibility are not set here and stay as the layout or
     * the observers leave them.
     */
    internal fun refreshSettingsFromDevice() {
        val info = BleDeviceCache.getCurrentDevice()
        updateMarkColors(info.markColors)
        updateAwakeSwitch(info.awake)
        updateSkipPageSwitch(info.skipPage)
        cyrilin_hand_adjust_current.text = getString(CyriLinDeviceInfo.leftHandModeStringRes(
            info.leftHandMode
        ))
        cyrilin_auto_offscreen_current.text = CyriLinDeviceInfo.formatSeconds(
            info.autoScreenOffTime
        )
    }

    @Keep
    @RxBusSubscribe
    fun onMarkerDelete(event: CyriLinDeleteEvent) {
        finish()
    }

    /**
     * Returns false for this screen when the base activity asks whether it can be pin-locked.
     */
    override fun isPinLockable(): Boolean {
        return false
    }

    private fun updatePauseTimeText(it: Long?) {
        // Example: 30 shows "30s", and null clears the text instead of showing "nulls".
        cyrilin_pause_time_current.text = if (it == null) "" else "${it}s"
    }

    private fun updateSkipPageSwitch(skipPage: Boolean?) {
        cyrilin_skip_page_switch.isSelected = skipPage ?: false
    }

    private fun updateMarkColors(it: List<Int>?) {
        // Only a full set of three configured (non-zero) colors is shown
        if (it == null || it.size != 3 || it.any { value -> value == 0 }) {
            return
        }
        // The three slots follow list order, so index 0 always paints slot1.
        applyMarkColorSlot(cyrilin_mark_color_slot1, it[0])
        applyMarkColorSlot(cyrilin_mark_color_slot2, it[1])
        applyMarkColorSlot(cyrilin_mark_color_slot3, it[2])
    }

    private fun applyMarkColorSlot(view: View, color: Int) {
        // A new drawable is built on each call, so a slot never shares a background with another
        // slot.
        val background = GradientDrawable()
        // The colour int is turned into a hex string by formatHexColor, and Color.parseColor then
        // reads that string back.
        background.setColor(Color.parseColor(CyriLinExtractData.formatHexColor(color)))
        background.cornerRadius = resources.getDimension(R.dimen.d_4)
        val strokeSize = resources.getDimensionPixelSize(R.dimen.d_0_5)
        // The stroke is black at alpha 50 out of 255, which gives a faint outline around each
        // swatch.
        background.setStroke(strokeSize, Color.argb(50, 0, 0, 0))
        view.setBackgroundDrawable(background)
    }

    companion object {
        /** The settings observers' steps (DispatchObserver, FragmentObserver, ActionObserver): a null value leaves the display as it is. */
        @JvmStatic
        fun onAwakeChanged(activity: CyriLinSettingActivity, awake: Boolean?) {
            if (awake != null) activity.updateAwakeSwitch(awake)
        }

        @JvmStatic
        fun onSkipPageChanged(activity: CyriLinSettingActivity, skipPage: Boolean?) {
            if (skipPage != null) activity.updateSkipPageSwitch(skipPage)
        }

        /**
         * Example: onPauseTimeChanged(activity, 45) sets "45s", and a null time leaves the current
         * text unchanged.
         */
        @JvmStatic
        fun onPauseTimeChanged(activity: CyriLinSettingActivity, time: Long?) {
            if (time != null) activity.updatePauseTimeText(time)
        }
    }
}
