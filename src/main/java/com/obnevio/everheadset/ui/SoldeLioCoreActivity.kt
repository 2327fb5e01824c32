/*
 * Hosts the headset screens as fragments in one container, switching between the scanning, audio
 * list, audio detail, scan-failed and connect-failed pages by a string page type passed to
 * setupFragment. The page type comes from the launch intent or the saved state, from event-bus
 * posts handled by connected and display, and from integer states on the view model's
 * stateLiveData handled by handleConnectionState. A BLE scanner built in init posts every found
 * device to the view model. When a found device matches the remembered address and the system
 * profile already lists it as connected, the activity sends command 2 to SoldeLioCommandService
 * and stops scanning. The view model's isConnected flag serves as the is-scanning guard shared by
 * startScanning, stopScanning and state 9, while a receiver for adapter on and off events resets
 * the battery info or restarts the scan.
 */
package com.obnevio.everheadset.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.bluetooth2.BleScanner
import app.bluetooth2.ScanError
import app.bluetooth2.ScanListener
import com.evernote.Evernote
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.everheadphone.ui.fragment.SoldeLioConnectFailedFragment
import com.obnevio.everheadphone.ui.fragment.SoldeLioScanFailedFragment
import com.obnevio.everheadphone.ui.fragment.SoldeLioScanFragment
import com.obnevio.everheadset.SoldeLioCommandService
import com.obnevio.everheadset.SoldeLioIntHolder
import com.obnevio.everheadset.SoldeLioManager
import com.obnevio.everheadset.SoldeLioPageType
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.helper.SoldeLioHelper
import com.obnevio.everheadset.ui.fragment.SoldeLioAudioDetailFragment
import com.obnevio.everheadset.ui.fragment.SoldeLioHomeListFragment
import com.obnevio.everheadset.ui.fragment.SoldelioGuidePageFragment
import com.obnevio.everheadset.viewmodel.SoldeLioCoreViewModel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.MemoryDumper
import com.obnevio.rxbus.RxBus as AppEventBus
import logging3.Timber as AppLogger

class SoldeLioCoreActivity : BluetoothPermissionBaseActivity() {

    /**
     * Set on every setupFragment call, unknown types included. onBackPressed compares it with
     * "ever_pods_audio_list", and onSaveInstanceState stores it under "key_page_type" for
     * handleIntent to read after recreation.
     */
    private lateinit var curPageType: String
    /**
     * Created lazily by setupFragment and then reused. handleConnectionState state 9 and
     * restartScan read whether it is attached and whether it has found devices.
     */
    private var scanFragment: SoldeLioScanFragment? = null

    private lateinit var mGuideViewPager: ViewPager
    private lateinit var mGuideViewContainer: View
    private lateinit var mGuideViewPageIndexView: LinearLayout

    /**
     * Set from the profile callback once the remembered device is seen as connected by the system.
     * While it is non-null, startScanning first checks it against the manager's list of connected
     * devices.
     */
    private var bluetoothDevice: BluetoothDevice? = null
    /**
     * Cached so that repeated "ever_pods_audio_list" calls reuse one instance. Whether it is added
     * decides if the scan page is stacked above it or replaces the container contents.
     */
    private var homeListFragment: SoldeLioHomeListFragment? = null
    private var audioDetailFragment: SoldeLioAudioDetailFragment? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yxcommon_day_ffffff))
        setContentView(R.layout.activity_ever_headphone_core)
        viewModel = ViewModelProvider(this).get(SoldeLioCoreViewModel::class.java)
        // The observer uses this activity as its lifecycle owner, so states posted by the scan
        // listener reach handleConnectionState only while the activity is at least started.
        viewModel?.stateLiveData?.observe(this) { state -> handleConnectionState(state) }

        // Shows the first page before the bus and the receiver are registered. The page type comes
        // from the saved bundle on recreation and otherwise from the launch intent.
        handleIntent(intent, savedInstanceState)

        // Starts the service that later receives commands through
        // SoldeLioCommandService.sendCommand, from startScanning and from the profile callback.
        startService(Intent(this, SoldeLioCommandService::class.java))

        // Registering lets the @RxBusSubscribe methods connected and display receive posted
        // events. onDestroy undoes this registration and the receiver registration that follows.
        AppEventBus.getDefault().register(this)
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(stateChangeReceiver, filter)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        MemoryDumper.dumpMemoryInfo(Evernote.getAppContext())
        MemoryDumper.dumpProcessMemoryInfo(Evernote.getAppContext())
        // The guide views are looked up only after handleIntent. Nothing on the setupFragment path
        // touches them; showGuideOverlay and onGuideCloseClick use them later.
        mGuideViewPager = findViewById(R.id.ever_pods_setting_pager)
        mGuideViewContainer = findViewById<View>(R.id.ever_headphone_guide_container)
        mGuideViewPageIndexView = findViewById(R.id.ever_pods_page_index)
        findViewById<View>(R.id.ever_pods_guide_close).setOnClickListener { onGuideCloseClick(this, it) }
        mGuideViewContainer.setOnClickListener {
            // do nothing block event by this view
        }
    }

    private fun handleIntent(intent: Intent?, savedInstanceState: Bundle?) {
        // Whether the service is running decides two things here: a saved detail page is
        // downgraded to the list, and a pending temporary material is saved to the library.
        val hasPodsService = SoldeLioUtils.isSoldeLioServiceRunning()
        var type = "ever_pods_scanning"
        // A saved bundle wins over the intent. A missing key or extra falls back to
        // "ever_pods_scanning".
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("key_page_type") ?: "ever_pods_scanning"
            // For example, a saved "ever_pods_audio_detail" becomes "ever_pods_audio_list" when
            // the service is not running.
            if (!hasPodsService && type == "ever_pods_audio_detail") {
                type = "ever_pods_audio_list"
            }
        } else if (intent != null) {
            type = intent.getStringExtra("key_page_type") ?: "ever_pods_scanning"
        }
        setupFragment(type)
        // queryStatus runs on every call, including the calls from onNewIntent and
        // onRestoreInstanceState.
        SoldeLioHelper.queryStatus(null)

        // The save is skipped when there is no temporary material or when its path info has no
        // path.
        if (!hasPodsService) {
            val tempMaterial = SoldeLioUtils.getTempMaterial()
            try {
                if (tempMaterial != null) {
                    val path = tempMaterial.getPathInfo()?.path
                    if (path != null) {
                        // mime!! throws when mime is null. The catch below logs that exception,
                        // and any other thrown while saving, so handleIntent still returns
                        // normally.
                        SoldeLioUtils.saveToLibrary(path, tempMaterial.mime!!, tempMaterial.source,
                            tempMaterial.mark, null, tempMaterial.createTime, true,
                            MaterialSaveCallback())
                    }
                }
            } catch (e: Exception) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[EVER_BUDS] - save failed material error:$e")
                }
            }
        }
    }

    /**
     * Each opening installs a fresh four-page adapter, so the pager starts again at the first
     * page.
     */
    private fun showGuideOverlay() {
        mGuideViewContainer.visibility = View.VISIBLE
        mGuideViewPager.adapter = GuidePageAdapter(supportFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // Listeners are cleared before one is added, so opening the overlay repeatedly leaves only
        // one listener updating the indicator.
        mGuideViewPager.clearOnPageChangeListeners()
        updatePageIndicator(0)
        mGuideViewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                // The indicator is reset to page 0 when the overlay opens and then follows each
                // selection.
                updatePageIndicator(p0)
            }
        })
    }

    /**
     * The child at index gets the focus drawable and every other child gets the normal one. With
     * four dots and index 2, child 2 is focused and children 0, 1 and 3 are normal. An index at or
     * past childCount leaves every child normal.
     */
    private fun updatePageIndicator(index: Int) {
        val indexView = mGuideViewPageIndexView
        for (i in 0 until indexView.childCount) {
            val view = indexView.getChildAt(i)
            if (i == index) {
                view.setBackgroundResource(R.drawable.ever_pods_guide_focus)
            } else {
                view.setBackgroundResource(R.drawable.ever_pods_guide_normal)
            }
        }
    }

    /**
     * Called from the profile callback in init once the remembered device is seen as connected by
     * the system.
     */
    fun setBluetoothDevice(device: BluetoothDevice?) {
        bluetoothDevice = device
    }

    /**
     * Every branch builds into one transaction, which is committed at the end even when the type
     * is unknown and the transaction is empty.
     */
    fun setupFragment(type: String) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[EVER_BUDS] - setupFragment : $type ")
        }
        curPageType = type
        val transaction = supportFragmentManager.beginTransaction()
        when (type) {
            "ever_pods_audio_detail" -> {
                // The detail fragment is reused. If it is already added, it is replaced in place;
                // otherwise it is added on top and pushed to the back stack so that back returns
                // to the page below.
                if (audioDetailFragment == null) {
                    audioDetailFragment = SoldeLioAudioDetailFragment()
                }
                if (audioDetailFragment!!.isAdded) {
                    transaction.replace(R.id.ever_headphone_container, audioDetailFragment!!)
                } else {
                    transaction.add(R.id.ever_headphone_container, audioDetailFragment!!)
                    transaction.addToBackStack("ever_pods_audio_detail")
                }
            }
            "ever_pods_audio_list" -> {
                // 关闭悬浮窗
                sendBroadcast(Intent("finish_everbuds_entrance_activity"))
                //changed color for the home page.
                StatusBarUtils.setStatusBarColor(this,ContextCompat.getColor(this, R.color.yxcommon_day_fafafc))
                if (homeListFragment == null) {
                    homeListFragment = SoldeLioHomeListFragment()
                }
                val homeListFragment = homeListFragment
                // replace removes whatever fragments are in the container. The tag lets the list
                // be found by name.
                transaction.replace(R.id.ever_headphone_container, homeListFragment!!, "ever_pods_audio_list")

                // This reads the activity's own intent, which onNewIntent replaces with setIntent.
                // The offline flag is removed once the offline page has been launched.
                if (intent != null && intent.getBooleanExtra("key_go_to_offline", false)) {
                    // The offline flag is removed only when a material exists. With no material
                    // the flag stays, and the next list setup tries again.
                    val material = SoldeLioManager.getInstance().material
                    if (material != null) {
                        // A transferType of 2 sends KEY_PREVIEW as true and any other value sends
                        // false. key_show_speaker is always false here.
                        val isSpeaker = material.transferType == 2
                        if (AppLogger.isLoggable(3, null)) {
                            AppLogger.log(3, null, null,
                                "[SCAN_PEN] - EarPhoneOfflineTranslateActivity ....launch $material")
                        }
                        val target = Intent(this, SoldeLioOfflineTranslateActivity::class.java)
                        target.putExtra("KEY_DATA", material)
                        target.putExtra("KEY_PREVIEW", isSpeaker)
                        target.putExtra("key_show_speaker", false)
                        target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(target)
                        intent.removeExtra("key_go_to_offline")
                    }
                }
            }
            "ever_pods_scanning" -> {
                StatusBarUtils.setStatusBarColor(this,ContextCompat.getColor(this, R.color.yxcommon_day_ffffff))
                // With the list page added, the scan page is stacked above it on the back stack so
                // that back returns to the list. Without the list page, the scan page replaces the
                // container contents.
                if (homeListFragment != null && homeListFragment!!.isAdded) {
                    if (scanFragment == null) {
                        scanFragment = SoldeLioScanFragment()
                    }
                    if (scanFragment!!.isAdded) {
                        transaction.replace(R.id.ever_headphone_container, scanFragment!!)
                    } else {
                        transaction.add(R.id.ever_headphone_container, scanFragment!!)
                        transaction.addToBackStack("ever_pods_scanning")
                    }
                } else {
                    if (scanFragment == null) {
                        scanFragment = SoldeLioScanFragment()
                    }
                    transaction.replace(R.id.ever_headphone_container, scanFragment!!)
                }
            }
            "ever_pods_scan_failed" -> {
                StatusBarUtils.setStatusBarColor(this,ContextCompat.getColor(this, R.color.yxcommon_day_ffffff))
                // A new scan-failed fragment is created on each call and pushed to the back stack.
                // onBackPressed finishes the activity when it finds one.
                transaction.add(R.id.ever_headphone_container, SoldeLioScanFailedFragment())
                transaction.addToBackStack("ever_pods_scan_failed")
            }
            "ever_pods_connect_fail" -> {
                StatusBarUtils.setStatusBarColor(this,ContextCompat.getColor(this, R.color.yxcommon_day_ffffff))
                // The tag lets handleConnectionState state 10 find this page and avoid adding it
                // twice.
                transaction.add(R.id.ever_headphone_container, SoldeLioConnectFailedFragment(), "ever_pods_connect_fail")
                transaction.addToBackStack("ever_pods_connect_fail")
            }
            else -> {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[EVER_BUDS] - unKnow type $type")
                }
                // unknow type.
            }
        }
        // commitAllowingStateLoss does not throw when called after onSaveInstanceState, which can
        // happen when bus events, receiver broadcasts or live-data states arrive late. A
        // transaction committed then is not part of the saved state.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Keeps repeated requests from stacking dialogs, since startScanning and both profile
     * callbacks may ask for the tip. Only the button handler clears it.
     */
    private var sysConnectTipShown = false
    fun showSysConnectTip() {
        if (sysConnectTipShown) {
            return
        }
        sysConnectTipShown = true
        ENAlertDialogBuilder(this).apply {
            setCancelable(true)
            setMessage(R.string.ever_buds_sys_connect_tip)
            setPositiveButton(R.string.got_it) { dialog, _ ->
                dialog.dismiss()
                sysConnectTipShown = false
            }
            show()
        }
    }

    /**
     * A set bluetoothDevice is checked first. If the manager lists it as connected and the
     * remembered device is not recycled, command 2 is sent and scanning still goes on. If the
     * device is not in the list, the tip is shown, scanning stops and no scan starts.
     */
    fun startScanning() {
        if (bluetoothDevice != null) {
            val bluetoothDevices = SoldeLioManager.getInstance().bluetoothDevices
            if (bluetoothDevices.contains(bluetoothDevice!!)) {
                if (!SoldeLioManager.getInstance().soldeLioDevice.recycled) {
                    SoldeLioCommandService.sendCommand(this, 2, bluetoothDevice)
                }
            } else {
                showSysConnectTip()
                stopScanning()
                return
            }
        }

        // Returns without scanning when checkBluetoothAndLocation from the base activity reports
        // false.
        if (!checkBluetoothAndLocation()) {
            return
        }
        // isConnected is used here as the is-scanning flag. It is true from the moment startScan
        // is called until stopScanning or state 9 clears it.
        if (viewModel != null && viewModel!!.isConnected == true) {
            // scan is already running.
            return
        }
        stopScanning()

        // The flag is set before startScan, so a second call during a scan returns at the check
        // above.
        viewModel?.isConnected = true
        bleScanner?.startScan()
    }

    /**
     * Stops the scanner only when the flag says a scan is running. Repeated calls, as made by
     * onDestroy and the connection paths, therefore call stopScan at most once per scan.
     */
    fun stopScanning() {
        if (viewModel == null || viewModel!!.isConnected == false) {
            return
        }
        viewModel?.isConnected = false
        bleScanner?.stopScan()
    }

    /**
     * Receives SoldeLioIntHolder posts from the bus. Only value 2 acts: it switches to the list
     * page, stops the scan and shows the guide overlay the first time.
     */
    @Keep
    @RxBusSubscribe
    fun connected(soldeLioState: SoldeLioIntHolder) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null,
                "[EVER_BUDS] - ever pods core activity ever pods state:" + soldeLioState.getValue() + " ")
        }
        if (soldeLioState.getValue() == 2) {
            setupFragment("ever_pods_audio_list")
            stopScanning()
            // The pref is set before the overlay is shown, so the guide appears only while
            // "key_show_guide_page" has not yet been set to true.
            if (AccountPrefs.getBoolean(Evernote.getAppContext(),"key_show_guide_page", false) == false) {
                AccountPrefs.putBoolean(Evernote.getAppContext(),"key_show_guide_page", true)
                // 第一次打开，显示功能引导
                showGuideOverlay()
            }
        }
    }

    /**
     * Any SoldeLioPageType posted on the bus switches the page by its type string, through the
     * same setupFragment path as a launch intent.
     */
    @Keep
    @RxBusSubscribe
    fun display(soldeLioPageType: SoldeLioPageType) {
        setupFragment(soldeLioPageType.type)
    }

    /**
     * 拦截返回键的逻辑
     * 扫描失败结果页面 - 返回即退出
     * 录音全屏容器 - 返回即收起为悬浮球
     * 耳机主页 - 返回即退出此页面
     */
    override fun onBackPressed() {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[EVER_BUDS] - onBackPressed: $curPageType ")
        }
        // When the last page set up was the list, back finishes the activity without checking the
        // fragments.
        if (curPageType == "ever_pods_audio_list") {
            finish()
            return
        }
        // Fragments are checked in the manager's order. The first detail fragment collapses to the
        // float window, and the first scan-failed fragment finishes the activity. Only when
        // neither is present does the default back handling run.
        val fragments = supportFragmentManager.fragments
        for (item in fragments) {
            if (item is SoldeLioAudioDetailFragment) {
                item.showFloatWindowFromPage()
                return
            }
            if (item is SoldeLioScanFailedFragment) {
                finish()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * States come from stateLiveData. State 1 starts a scan, 10 shows the connect-failed page, 6
     * pops the top page and restarts the scan, and 9, posted by onScanError, stops scanning and
     * may show the scan-failed page. Other values, and null, do nothing.
     */
    private fun handleConnectionState(state: Int?) {
        when (state) {
            1 -> {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_BUDS] -  coreActivity START_SCANNING ")
                }
                startScanning()
            }
            // go fatal page.
            10 -> {
                // When the manager is in state 2, no failure page is shown and only a log line is
                // written.
                if (SoldeLioManager.getInstance().isState(2)) {
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null,
                            "[EVER_BUDS] - ble has connected needn't setup ever pods connect fail fragment ")
                    }
                } else {
                     // Any exception while checking for or adding the page is caught and only
                     // logged.
                     runCatching {
                         if (!isFinishing) {
                             val tag = "ever_pods_connect_fail"
                             val fragment = supportFragmentManager.findFragmentByTag(tag)
                             if (fragment != null && fragment.isAdded) {
                                 if (AppLogger.isLoggable(4, null)) {
                                     AppLogger.log(4, null, null,
                                         "[EVER_BUDS] - setup ever pods connect fail fragment is add need not re add!")
                                 }
                                 // Because runCatching is inline, this return exits
                                 // handleConnectionState. It keeps a second connect-failed page
                                 // from being added over the first.
                                 return
                             }
                             setupFragment(tag)
                             if (AppLogger.isLoggable(4, null)) {
                                 AppLogger.log(4, null, null, "[EVER_BUDS] - setup ever pods connect fragment!")
                             }
                         } else {
                             if (AppLogger.isLoggable(4, null)) {
                                 AppLogger.log(4, null, null,
                                     "[EVER_BUDS] - connect fail but ever pods core activity is finished!")
                             }
                         }
                    }.onFailure {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null,
                                "[EVER_BUDS] - setup ever pods connect fragment error msg is:$it")
                        }
                    }
                }
            }

            6 -> {
                if (checkBluetoothAndLocation()) {
                    try {
                        // popBackStackImmediate removes the top back-stack entry, such as a failed
                        // page. restartScan then runs 300 ms later from rootView's queue and does
                        // nothing if the scan fragment is no longer attached.
                        supportFragmentManager.popBackStackImmediate()
                        rootView.postDelayed({ restartScan() }, 300)
                    } catch (e: Exception) {
                        if (AppLogger.isLoggable(6, null)) {
                            AppLogger.log(6, null, null, "[EVER_BUDS] - rescan error:$e")
                        }
                    }
                }
            }

            // scan error page.
            9 -> {
                // Acts only when a scan is marked as running; otherwise the error state is
                // ignored. The flag is cleared and the scanner stopped before any page change.
                if (viewModel?.isConnected == true) {
                    viewModel?.isConnected = false
                    bleScanner?.stopScan()
                     runCatching {
                        if (AppLogger.isLoggable(4, null)) {
                            AppLogger.log(4, null, null, "[EVER_BUDS] - setup scan fail page fragment")
                        }
                        // The scan-failed page is shown only when the scan fragment exists, is
                        // attached and has found no devices. In every other case the page stays as
                        // it is.
                        if (scanFragment == null ||
                            !scanFragment!!.isAttachedToActivity ||
                            scanFragment!!.hasDevices()) {
                            // has found the devices, not show the scan fail page.
                        } else {
                            setupFragment("ever_pods_scan_failed")
                        }
                    }.onFailure {
                        if (AppLogger.isLoggable(6, null)) {
                            AppLogger.log(6, null, null, "[EVER_BUDS] - start scan fail error:$it")
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to the scan fragment's own startScan instead of calling startScanning.
     */
    private fun restartScan() {
        if (scanFragment != null && scanFragment!!.isAttachedToActivity) {
            scanFragment?.startScan()
        }
    }

    /**
     * Assigned in onCreate and null before that. The scan listener created in init reads it only
     * when callbacks arrive.
     */
    private var viewModel: SoldeLioCoreViewModel? = null

    private val stateChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    if (AppLogger.isLoggable(4, null)) {
                        AppLogger.log(4, null, null, "[EVER_BUDS] - 收到广播 ACTION_STATE_CHANGED")
                    }
                    // A missing EXTRA_STATE reads as Int.MIN_VALUE, which matches neither branch.
                    // Transitional states such as turning on or turning off are also ignored.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)) {
                        BluetoothAdapter.STATE_OFF -> {
                            if (AppLogger.isLoggable(4, null)) {
                                AppLogger.log(4, null, null, "[EVER_BUDS] - ACTION_STATE_CHANGED STATE_OFF 系统蓝牙关闭")
                            }
                            // Turning the adapter off resets the battery info, posts the info
                            // object on the bus and sets the manager to state 4.
                            SoldeLioManager.getInstance().soldeLioInfo.batteryRemainingInfo.reset()
                            AppEventBus.getDefault().post(SoldeLioManager.getInstance().soldeLioInfo)
                            SoldeLioManager.getInstance().setState(4)
                        }
                        BluetoothAdapter.STATE_ON -> {
                            // When the adapter comes back on and the checks pass, scanning starts
                            // through the same guards as any other startScanning call.
                            if (checkBluetoothAndLocation()) {
                                if (AppLogger.isLoggable(4, null)) {
                                    AppLogger.log(4, null, null, "[EVER_BUDS] - ACTION_STATE_CHANGED STATE_ON 系统蓝牙打开")
                                }
                                startScanning()
                            }
                        }
                    }
                }
                else -> {
                    // do nothing.
                }
            }
        }

    }

    /**
     * Assigned in init, which builds the scanner with the listener, one UUID and a 15000 ms
     * timeout.
     */
    private var bleScanner: BleScanner?

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the intent that setupFragment reads for the offline flag.
        // handleIntent gets a null bundle, so the page type comes from the new intent.
        setIntent(intent)
        handleIntent(intent, null)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super so that the key is in the bundle that onCreate and
        // onRestoreInstanceState pass to handleIntent.
        outState.putString("key_page_type", curPageType)
        super.onSaveInstanceState(outState)
        MemoryDumper.dumpMemoryInfo(Evernote.getAppContext())
        MemoryDumper.dumpProcessMemoryInfo(Evernote.getAppContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations made in onCreate. stopScanning stops the scanner only if the
        // flag says a scan is running.
        AppEventBus.getDefault().unregister(this)
        stopScanning()
        unregisterReceiver(stateChangeReceiver)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (AppLogger.isLoggable(6, null)) {
            AppLogger.log(6, null, null, "[EVER_BUDS] - onRestoreInstanceState")
        }
        super.onRestoreInstanceState(savedInstanceState)
        // onCreate normally has already handled this same bundle, so the page is set up here only
        // when onCreate has not set one.
        if (!::curPageType.isInitialized) {
            handleIntent(null, savedInstanceState)
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The guide item is consumed whether or not the overlay was already visible. Opening is
        // skipped while the overlay is shown, so the pager is not reset.
        if (item.itemId == R.id.ever_buds_guide) {
            if (!mGuideViewContainer.isShown) {
                showGuideOverlay()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Has four pages, and positions 0 to 3 each map to the guide fragment of the same index; any
     * other position falls back to index 0. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * visible page is resumed.
     */
    class GuidePageAdapter(man: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(man, behavior) {
        override fun getCount(): Int = 4

        override fun getItem(position: Int): Fragment {
            return when(position){
                0 -> SoldelioGuidePageFragment.newInstance(0)
                1 -> SoldelioGuidePageFragment.newInstance(1)
                2 -> SoldelioGuidePageFragment.newInstance(2)
                3 -> SoldelioGuidePageFragment.newInstance(3)
                else -> SoldelioGuidePageFragment.newInstance(0)
            }
        }
    }

    companion object {
        const val DEFAULT_ZERO = 0

        /** ObserverAdapter kind 0: a connection state of the buds. */
        @JvmStatic
        fun handleConnectionState(activity: SoldeLioCoreActivity, state: Int?) {
            activity.handleConnectionState(state)
        }

        /** The close button of the guide overlay hides the overlay. */
        @JvmStatic
        fun onGuideCloseClick(activity: SoldeLioCoreActivity, view: View) {
            activity.mGuideViewContainer.visibility = View.GONE
        }

        @JvmStatic
        fun launchAudioDetail(context: Context) {
            launchPageType(context, "ever_pods_audio_detail")
        }

        @JvmStatic
        fun launchPageType(context: Context, pageType: String?) {
            launch(context, pageType, false)
        }

        @JvmStatic
        fun launch(context: Context, pageType: String?, removeFGs: Boolean) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[EVER_BUDS] - 进入耳机主页")
            }
            val target = Intent(context, SoldeLioCoreActivity::class.java)
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            target.putExtra("key_page_type", pageType)
            target.putExtra("key_go_to_offline", removeFGs)
            context.startActivity(target)
        }
    }

    /**
     * The listener and the scanner are built at construction, before onCreate. The listener reads
     * viewModel and the manager state only when callbacks arrive.
     */
    init {
        val scanListener: ScanListener = object : ScanListener {
            override fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "[EVER_BUDS] - ble scan device:" + device.address)
                }
                // Every found device is posted to deviceLiveData before any filtering. postValue
                // can be called from any thread, and the observer receives the latest value.
                viewModel?.deviceLiveData?.postValue(device)

                // Manager states 1 and 2 stop any further handling, so no second connection
                // attempt starts. State 1 is the state set below when connecting begins.
                if (SoldeLioManager.getInstance().isState(1) ||
                    SoldeLioManager.getInstance().isState(2)) {
                    return
                }
                // Only a device whose address equals the remembered equipmentId, and whose record
                // is not recycled, gets a profile query. Other devices are only posted.
                if (TextUtils.equals(SoldeLioManager.getInstance().soldeLioDevice.equipmentId, device.address) == true) {
                    // 如果这个设备是每次被对接的设备，且可用，则进入连接

                    // 查看系统蓝牙连接，如果已经连上，则按连上逻辑处理
                    if (!SoldeLioManager.getInstance().soldeLioDevice.recycled) {
                        SoldeLioManager.getInstance().requestProfileProxy(this@SoldeLioCoreActivity, object : BluetoothProfile.ServiceListener {
                            override fun onServiceConnected(i: Int, bluetoothProfile: BluetoothProfile?) {
                                if (AppLogger.isLoggable(4, null)) {
                                    AppLogger.log(4, null, null, "[EVER_BUDS] - ProfileProxy onServiceConnected")
                                }

                                // The manager's list of connected devices is replaced on each
                                // callback, or set to null when there is no profile. startScanning
                                // later checks bluetoothDevice against this list.
                                if (bluetoothProfile == null) {
                                    // 保存设备连接列表，清空
                                    SoldeLioManager.getInstance().setBluetoothDevices(null)
                                } else {
                                    // 保存设备连接列表
                                    SoldeLioManager.getInstance().setBluetoothDevices(bluetoothProfile.connectedDevices)
                                }

                                // With no profile or no connected devices, nothing more happens
                                // and no tip is shown.
                                if (bluetoothProfile == null || bluetoothProfile.connectedDevices.isEmpty()) {
                                    if (AppLogger.isLoggable(4, null)) {
                                        AppLogger.log(4, null, null, "[EVER_BUDS] - ProfileProxy 无结果， 不再处理")
                                    }
                                    return
                                }
                                if (AppLogger.isLoggable(4, null)) {
                                    AppLogger.log(4, null, null,
                                        "[EVER_BUDS] - onServiceConnected 连接个数 ${bluetoothProfile.connectedDevices.size}")
                                }
                                bluetoothProfile.connectedDevices.forEach {
                                    if (AppLogger.isLoggable(4, null)) {
                                        AppLogger.log(4, null, null,
                                            "[EVER_BUDS] - onServiceConnected 当前已连接设备 ${it.name} ${it.address}")
                                    }
                                }
                                var hasConnected = false
                                // The first connected device with the found address starts the
                                // connection: manager state 1, device stored, command 2 sent and
                                // scanning stopped. Because forEach is inline, the return exits
                                // onServiceConnected.
                                bluetoothProfile.connectedDevices.forEach {
                                    if (TextUtils.equals(device.address, it.address)) {
                                        if (AppLogger.isLoggable(4, null)) {
                                            AppLogger.log(4, null, null,
                                                "[EVER_BUDS] - EverBuds 系统蓝牙已经连接上，开始连接 ${it.name} ${it.address}")
                                        }
                                        // 保存设备地址
                                        SoldeLioManager.getInstance().setState(1)
                                        setBluetoothDevice(device)
                                        SoldeLioCommandService.sendCommand(this@SoldeLioCoreActivity, 2, device)

                                        stopScanning()
                                        hasConnected = true
                                        return
                                    }
                                }

                                // 有数据，但不是EverBuds在连接
                                if (!hasConnected) {
                                    showSysConnectTip()
                                    stopScanning()
                                }
                            }

                            // Losing the profile service clears the stored list, shows the tip and
                            // stops scanning.
                            override fun onServiceDisconnected(i: Int) {
                                if (AppLogger.isLoggable(4, null)) {
                                    AppLogger.log(4, null, null, "[EVER_BUDS] - ProfileProxy onServiceDisconnected")
                                }
                                // 保存设备连接列表，清空
                                SoldeLioManager.getInstance().setBluetoothDevices(null)
                                showSysConnectTip()
                                stopScanning()
                            }
                        })
                    }
                }
            }

            override fun onScanError(error: ScanError) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, null, "[EVER_BUDS] - blescan error:" + error.getMessage())
                }
                // Scan errors become state 9, which the stateLiveData observer passes to
                // handleConnectionState on the main thread.
                viewModel?.stateLiveData?.postValue(9)
            }
        }

        bleScanner = run {
            val builder: BleScanner.Builder = BleScanner.Builder()
            builder.setListener(scanListener)
            // The UUID string is passed as it stands, and the timeout is 15000 ms, which is 15
            // seconds.
            builder.addUuid("01907856-3412-9078-5634-129078563412")
            builder.setTimeoutMillis(15000L)
            val scanner = BleScanner(this, builder)
            return@run scanner
        }
    }
}
