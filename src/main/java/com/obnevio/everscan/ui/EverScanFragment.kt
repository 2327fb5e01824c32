/*
 * Entry page for a scan pen type. onViewCreated reads the type from the arguments, then applies
 * remote-config purchase icon, background and logo, falling back silently to the layout defaults
 * on any failure. refStatus then decides what to show. When a device is present, it embeds
 * ScanDetailFragment. When none is, it watches the current-device LiveData and calls itself again
 * once a new device appears. refStatus also runs on RxBus events while the view exists, because
 * the fragment registers in onViewCreated and unregisters in onDestroyView.
 */
package com.obnevio.everscan.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import com.obnevio.rxbus.RxBus
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.obnevio.R
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.rxbus.RxBusSubscribe
import app.config2.ConfigManager
import kotlinx.android.synthetic.main.fragment_ever_scan.*
import logging3.Timber as AppLogger
import org.json.JSONObject

class EverScanFragment: SimpleEvernoteFragment() {

    /**
     * Set from arguments in onViewCreated. In the pro branch, refStatus may replace it with the
     * active device's own type.
     */
    lateinit var everScanType: EverScanType

    /**
     * Kept so a later refStatus call can remove the previous observer before adding a new one,
     * which stops observers piling up.
     */
    private var deviceObserver: Observer<Any?>? = null

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * The purchase URL comes from remote config with a built-in fallback. Pro and ProPlus use the
     * pro key and event label; any other type uses the standard ones.
     */
    fun openPurchasePage(view: View) {
        if (everScanType.isProOrProPlus()) {
            val url: String = ConfigManager.getInstance()
                    .getValue("scan_pen_pro_purchase_url", "https://shop.example/goods/pro-detail")
            val uri = Uri.parse(url)
            startActivity(WebActivity.createPromoIntent(requireContext(), uri, null))
            Tracker.trackEvent("EverSCAN", "initial_page_pro", "purchase", 0)
        } else {
            Tracker.trackEvent("EverSCAN", "initial_page", "purchase", 0)
            val url: String = ConfigManager.getInstance()
                    .getValue("everscan_android_purchase_url", "https://shop.example/goods/std-detail")
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "[SCAN_PEN] - everscan purchaseUrl = $url")
            }
            val uri = Uri.parse(url)
            startActivity(WebActivity.createPromoIntent(requireContext(), uri, null))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ever_scan, container, false)
    }

    /**
     * Matches the register in onViewCreated, so bus-driven refStatus calls stop once the synthetic
     * views are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    /**
     * Any type other than STD, including ProPlus, is counted as the pro initial page.
     */
    override fun onResume() {
        super.onResume()
        if (everScanType == EverScanType.STD) {
            Tracker.trackEvent("EverSCAN", "initial_page", "show_initial_page", 0)
        } else {
            Tracker.trackEvent("EverSCAN", "initial_page_pro", "show_initial_page", 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.getDefault().register(this)
        setHasOptionsMenu(false)

        everscan_entrance_buy.setOnClickListener { openPurchasePage(it) }
        everscan_entrance_connect.setOnClickListener {
            val type = everScanType
            val intent = Intent(requireContext(), ScanningActivity::class.java)
            intent.putExtra("type", type)
            startActivityForResult(intent, DEFAULT_CODE)
        }

        // The argument must be the exact name of an EverScanType. A missing value throws here, and
        // an unknown name makes valueOf throw IllegalArgumentException.
        val type = arguments?.getString("type") ?: throw IllegalStateException("Type cannot be null")
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "[SCAN_PEN] - deviceType: $type")
        }
        everScanType = EverScanType.valueOf(type)

        // 尝试加载购买小图标
        try {
            // The config is expected as {"3x":{"light":url}}. If it is empty, malformed or missing
            // a key, parsing throws, the catch swallows it, and the text buy entry stays visible.
            // On success, the icon replaces the text entry.
            val buyIconKey = if (everScanType.isProOrProPlus())
                "scan_pen_pro_guide_purchase_icon" else "scan_pen_guide_purchase_icon"
            val purchaseIconConfig = ConfigManager.getInstance().getValue(buyIconKey, "")
            val jsonObject = JSONObject(purchaseIconConfig)
            val url = jsonObject.getJSONObject("3x").getString("light")
            Glide.with(everscan_pen_buy_8th)
                    .load(url)
                    .into(everscan_pen_buy_8th)
            everscan_pen_buy_8th.setOnClickListener { openPurchasePage(it) }
            everscan_entrance_buy.visibility = View.GONE
            everscan_pen_buy_8th.visibility = View.VISIBLE
        } catch (ignore: Throwable) {
        }

        // 尝试加载背景配置
        val bgKey = if (everScanType.isProOrProPlus())
            "scan_pen_pro_guide_background" else "scan_pen_guide_background"
        // Read once and parsed separately by the background and logo blocks, so a bad value skips
        // each block on its own.
        val bgConfig = ConfigManager.getInstance().getValue(bgKey, "")

        // 设置首页背景
        try {
            val jsonObject = JSONObject(bgConfig)
            // The background URL sits at background → 3x → light → phone.
            val bgUrl = jsonObject
                    .getJSONObject("background")
                    .getJSONObject("3x")
                    .getJSONObject("light").getString("phone")
            Glide.with(everscan_home_bg)
                    .load(bgUrl)
                    .into(everscan_home_bg)
        } catch (ignore: Throwable) {
        }

        // 8th logo
        try {
            val jsonObject = JSONObject(bgConfig)
            val logoUrl = jsonObject.getJSONObject("8th")
                    .getJSONObject("3x")
                    .getString("light")
            Glide.with(logo_8th)
                    .load(logoUrl)
                    .into(logo_8th)
            // The logo becomes visible only once its URL has parsed.
            logo_8th.visibility = View.VISIBLE
        } catch (ignore: Throwable) {
        }

        refStatus()
    }

    @RxBusSubscribe
    @Keep
    fun refStatus() {
        val hasDevice: Boolean
        if (everScanType.isProOrProPlus()) {
            desc_pro.visibility = View.VISIBLE
            desc_std.visibility = View.GONE
            icon_pro.visibility = View.VISIBLE
            everscan_home_bg.setImageResource(R.drawable.everscan_pro_entrance)
            // For pro types, any active device counts. The type then follows that device, falling
            // back to PRO, so an active STD device moves later calls into the standard branch.
            hasDevice = EverScanDeviceManager.getActiveDevice() != null
            everScanType = EverScanDeviceManager.getActiveDevice()?.everScanType ?: EverScanType.PRO
        } else {
            icon_pro.visibility = View.GONE
            everscan_home_bg.setImageResource(R.mipmap.everscan_entrance_img)
            desc_pro.visibility = View.GONE
            desc_std.visibility = View.VISIBLE
            // The standard branch checks only the dedicated standard device.
            hasDevice = EverScanDeviceManager.getStdDevice() != null
        }
        if (AppLogger.isLoggable(4, null)) {
            val message = "deviceType: ${everScanType.name} - $hasDevice"
            AppLogger.log(4, null, null, "[SCAN_PEN] - $message")
        }
        // 显示之前先进行设备状态的判断
        if (hasDevice) {
            // The sub-fragment gets the possibly updated type by name. commitAllowingStateLoss
            // lets this run from bus or observer callbacks after state is saved, without throwing.
            val transaction = childFragmentManager.beginTransaction()
            val type = everScanType
            val fragment = ScanDetailFragment()
            val data = Bundle()
            data.putString("type", type.name)
            fragment.arguments = data
            transaction.replace(R.id.sub_container, fragment)
            transaction.commitAllowingStateLoss()
        } else {
            // 没有激活的设备时，监听当前设备的变化
            val liveData = EverScanDeviceManager.getCurrentDeviceLiveData()
            deviceObserver?.let { liveData.removeObserver(it) }
            // The value present now is ignored, even if it is replayed when observation starts.
            // Only a different non-null device triggers a refresh.
            val initial = liveData.value
            var observer: Observer<Any?>? = null
            // Removes itself on the first new non-null device and re-runs refStatus, so only one
            // swap happens. Being bound to viewLifecycleOwner, it is also dropped with the view.
            observer = Observer { device ->
                if (device != null && device !== initial) {
                    liveData.removeObserver(observer!!)
                    refStatus()
                }
            }
            deviceObserver = observer
            // Bound to viewLifecycleOwner, so the observer only receives updates while the view is
            // active.
            liveData.observe(viewLifecycleOwner, observer)
        }
    }
}
