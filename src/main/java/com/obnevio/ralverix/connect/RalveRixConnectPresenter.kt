/*
 * Runs the smart-pen connection flow for the pen screens through one shared presenter. It binds
 * RalveRixBLService, registers a pen with the server or replays a cached reply, saves bound pens
 * in preferences, and scans for known pens to connect to them automatically. Server replies come
 * back through ResponseHandler callbacks and pen events through the RalveRixPenDataListener
 * overrides and RxBus messages, and most UI work is posted to the activity's UI thread. The
 * companion holds the shared instance and the bind count across screens. Call getInstance first,
 * then bindBleService before the connect and offline calls can act; destroy unregisters, unbinds
 * and clears the instance so the next getInstance starts fresh.
 */
package com.obnevio.ralverix.connect

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils

import androidx.annotation.Keep
import androidx.fragment.app.Fragment

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.StringUtils2
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ralverix.activity.RalveRixConnectFailActivity
import com.obnevio.ralverix.activity.RalveRixEntranceActivity
import com.obnevio.ralverix.activity.RalveRixNotebookStyleActivity
import com.obnevio.ralverix.api.PenApi
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.data.RalveRixDataBase
import com.obnevio.ralverix.data.OfflineCallback
import com.obnevio.ralverix.notebook.PenConfig
import com.obnevio.ralverix.notebook.PenInfoListener
import com.obnevio.ralverix.notebook.PenStateListener
import com.obnevio.ralverix.util.DotRecorder
import com.obnevio.ralverix.util.ProgressDialogHelper
import com.obnevio.ralverix.view.OfflineSyncDialog
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import app.ble.pen.BleDataListener
import app.ble.pen.ErrorMessage
import app.ble.pen.PenCommAgent
import app.ble.pen.PenDot
import interceptor.AppEventBusHolder as HttpClient
import app.net.callback.ResponseHandler
import logging3.Timber as Logger

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.concurrent.thread

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONException
import org.json.JSONObject

/**
 * Built only through getInstance, on the first activity that asks. It keeps that activity for its
 * whole life and uses it for intents, dialogs, broadcasts, binding and runOnUiThread.
 */
class RalveRixConnectPresenter private constructor(private val activity: BetterFragmentActivity) :
    RalveRixPenDataListener, AnkoLogger {
    /**
     * Receives dots and the offline-mode and connection changes. It is set directly or wrapped
     * from a PenStateListener by setNotebookCallback. The null-safe calls here skip it while it is
     * null.
     */
    internal var notebookListener: PenInfoListener? = null
    /**
     * Assigned only in onServiceConnected and not cleared by destroy or onServiceDisconnected.
     * Until the service first connects, stopSync, clearOfflineData, startOffline, startOfflineSync
     * and the offline-data bus message do nothing.
     */
    private var offlineManager: PenCommAgent? = null
    private var service: RalveRixBLService? = null
    /**
     * True from the bindService call until unbindBleService or onServiceDisconnected. Together
     * with service it keeps bindBleService from binding twice, and it tells unbindBleService
     * whether there is anything to unbind.
     */
    private var binding = false
    var progressDialog: OfflineSyncDialog? = null
    /**
     * Counts scan results whose MAC did not match the last bound pen. Once it passes 20, any
     * scanned pen in the bound list may be connected. Nothing here resets it, so the count carries
     * over from one scan to the next.
     */
    private var tryLastMacCount = 0
    /**
     * Time of the last showNotebookStyle call, accepted or dropped, used for its 500 ms debounce.
     */
    private var lastNavigateTime: Long = 0
    /**
     * Gates every opening of RalveRixConnectFailActivity, both from a scan error and from
     * onConnectFailed; set through setConnectFailFlag.
     */
    private var connectFailFlag = false
    /**
     * Set by destroy. After that, bindPen (server path), dealWithNoData and the auto-reconnect
     * thread stop early.
     */
    var finished = false
    private var autoConnect = true
    /**
     * Cleared only by destroy, so a reconnect thread still pending when the presenter is torn down
     * does nothing.
     */
    private var ready = true
    /**
     * Set again before each auto-connect scan. It is cleared when a matching result starts a
     * connection, so later results from the same scan are ignored.
     */
    private var autoScan = true

    /**
     * Holds commonResponse.code from the last parsed bind reply and stays -1 until one is parsed.
     * The offline-data bus message requests offline data only when this equals 12017 and clears
     * offline data otherwise.
     */
    @JvmField
    var lastErrorCode = -1

    /**
     * Its callbacks arrive after bindBleService calls bindService.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            info { "onServiceConnected" }
            // The cast works only for the in-process binder of RalveRixBLService. service and
            // offlineManager are both taken from it, so offline calls stay no-ops until this runs.
            val localBinder = binder as RalveRixBLService.LocalBinder
            service = localBinder.getService()
            offlineManager = PenCommAgent.getInstance(activity.application)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            info { "onServiceDisconnected" }
            // Clearing both fields lets a later bindBleService bind again. offlineManager is kept
            // as it is.
            service = null
            binding = false
        }
    }

    init {
        // Registration lets bus receive RxBus messages from construction onward; destroy
        // unregisters.
        RxBus.getDefault().register(this)
    }

    /**
     * The last successful bindPen server reply. While it is non-empty, bindPen replays it through
     * handleBindResult instead of calling the server again. clearOfflineJson and destroy empty it.
     */
    private var offlineJson = ""
    /**
     * True while an offline-sync dialog is open. The first offline dot sets it and opens the
     * dialog; the offline thread's onFinish and onReceiveOfflineDataBegin clear it, so the next
     * offline dot opens a new one.
     */
    private val syncing = AtomicBoolean(false)

    private fun startConnectFailActivity() {
        if (connectFailFlag) {
            val intent = Intent(activity, RalveRixConnectFailActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private fun startEntranceAndFinish() {
        // The entrance screen is launched before the current activity finishes.
        RalveRixEntranceActivity.launch(activity)
        activity.finish()
    }

    private fun showOfflineProgressDialog() {
        // The stop flag is cleared before the offline thread starts. disconnectPen and
        // onReceiveOfflineDataBegin set it again.
        RalveRixDataBase.getStopFlag().set(false)
        info { "onReceiveOfflineProgress创建进度框弹窗" }
        // The dialog is built on whatever activity is current, which can differ from the one this
        // presenter holds. The !! throws if there is none.
        val activity = AccountUtils.visibility().getCurrentActivity()!!
        // A new dialog replaces any earlier one in progressDialog. It is not shown here;
        // updateOfflineProgress shows it once a progress value under 100 arrives.
        progressDialog = OfflineSyncDialog(activity)
        // onFinish lets the next offline dot open a fresh dialog, onFailure ends the sync as
        // failed, and onRetry rebuilds the dialog and restarts the thread.
        RalveRixDataBase.startOfflineThread(object : OfflineCallback() {
            override fun onFinish() {
                syncing.set(false)
            }

            override fun onFailure(hint: String) {
                showOfflineFailToast(hint)
            }

            override fun onRetry() {
                postOfflineRetry()
            }
        })
    }

    fun showOfflineFailToast(hint: String) {
        // Before the toast, offline mode is turned off on the listener and the dialog is ended as
        // failed. The hint is appended to the toast text.
        notebookListener?.setOfflineMode(false)
        progressDialog?.finishSync(false)
        ToastUtils.show("离线数据获取失败$hint", 1)
    }

    fun postOfflineRetry() {
        // Going through runOnUiThread keeps the dialog construction on the UI thread, whichever
        // thread calls this.
        activity.runOnUiThread { showOfflineProgressDialog() }
    }

    /**
     * Reads commonResponse.code from a bind reply and branches on it. A missing commonResponse
     * makes the optInt call throw, and runCatching swallows that along with any other exception,
     * leaving lastErrorCode unchanged.
     */
    private fun handleBindResult(penConfig: PenConfig, response: String, tracking: Boolean) {
        runCatching {
            val code = JSONObject(response).optJSONObject("commonResponse").optInt("code")
            lastErrorCode = code
            when (code) {
                // 12011 only broadcasts ACTION_PEN_ALREADY_BINDED; nothing is saved or connected.
                12011 -> {
                    val intent = Intent("ACTION_PEN_ALREADY_BINDED")
                    activity.sendBroadcast(intent)
                }
                // 12017 saves the pen and starts a connection, but it leaves bindCount and the
                // pen's offline data untouched.
                12017 -> {
                    bound = true
                    savePen(penConfig.macAddress, penConfig.penName)
                    // subscribe starts the cold observable. Its true or false result is not used.
                    connectPenAsync(penConfig.macAddress).subscribe()
                    // tracking is false when a cached reply is replayed, so the analytics event
                    // fires only for live server replies.
                    if (tracking) {
                        AnalyticsTracker.trackEvent("yx_pen", "bind_pen", penConfig.macAddress, null)
                    }
                }
                else -> {
                    bound = true
                    connectPenAsync(penConfig.macAddress).subscribe()
                    updateBindCount()
                    savePen(penConfig.macAddress, penConfig.penName)
                    if (tracking) {
                        AnalyticsTracker.trackEvent("yx_pen", "bind_pen", penConfig.macAddress, null)
                    }
                }
            }
        }
    }

    private fun updateBindCount() {
        // bindCount lives in the companion, so it survives destroy and is shared by every
        // presenter instance.
        bindCount++
        info { "ralverix, bindCount add:$bindCount" }
        // This presenter's own bus handler ignores this message, so it only reaches other
        // subscribers.
        RxBus.getDefault().post(RalveRixRxBusBean("ralverix_pen_binded"))
        clearOfflineData()
    }

    /**
     * With start true it scans with 10000 as the duration argument and reports to callback; with
     * false it stops the scan. The agent comes from the application, so this works before the
     * service is bound.
     */
    internal fun scanPens(start: Boolean, callback: BleDataListener?) {
        val agent = PenCommAgent.getInstance(activity.application)
        if (start) {
            agent.startScan(10000, callback)
        } else {
            agent.stopScan()
        }
    }

    /**
     * Cold observable: nothing connects until it is subscribed. It emits true when the service is
     * bound and false when it is not. Any error completes it with no value instead of reaching the
     * subscriber.
     */
    private fun connectPenAsync(mac: String): Observable<Boolean?> {
        // service is read when the observable is subscribed, not when it is built. A bind reply
        // that arrives before onServiceConnected therefore emits false and connects nothing.
        val observable = Observable.create<Boolean?> { emitter ->
            info { "ralverix service, before service.connect, and service is:$service" }
            if (service != null) {
                service!!.connectPen(mac)
                emitter.onNext(true)
            } else {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }.doOnError { throwable ->
            throwable.printStackTrace()
        }.onErrorResumeNext(Observable.empty<Boolean?>()).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        return observable
    }

    /**
     * The dialog is shown by the first progress value under 100. A value of 100 only updates a
     * dialog that is already showing, so a transfer first reported at 100 never opens it. For
     * example, 40 shows and updates the dialog, while 100 with no open dialog does nothing.
     */
    private fun updateOfflineProgress(progress: Int) {
        // Locks on the presenter, so progress updates never overlap.
        synchronized(this) {
            try {
                if (progressDialog != null) {
                    if (progress < 100) {
                        if (!progressDialog!!.isShowing) {
                            progressDialog!!.show()
                        }
                    }
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.updateProgress(progress)
                    }
                }
            } catch (e: java.lang.Exception) {
                info { "onReceiveOfflineProgress=$e" }
            }
        }
    }

    /**
     * Returns true only when the default adapter exists and is on. When Bluetooth is off, the
     * activity shows dialog id 6457 and the method returns false. On a device without Bluetooth,
     * getDefaultAdapter returns null, the isEnabled call throws, and the catch returns false.
     */
    fun checkBluetoothEnabled(): Boolean {
        var enabled = false
        try {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (!bluetoothAdapter.isEnabled) {
                activity.betterShowDialog(6457)
            } else {
                enabled = true
            }
            return enabled
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun clearOfflineJson() {
        offlineJson = ""
    }

    fun stopSync() {
        offlineManager?.cancel()
    }

    fun clearOfflineData() {
        offlineManager?.clearOfflineData()
        info { "ralverix, offline clearOfflineData" }
    }

    /**
     * With check true it only records the MAC and asks the bound service to connect. With check
     * false it registers the pen with the server, or replays the cached reply, and
     * handleBindResult decides what follows.
     */
    fun bindPen(mac: String?, check: Boolean) {
        if (check) {
            PenConfig.getInstance().macAddress = mac
            service?.connectPen(mac)
        } else {
            PenConfig.getInstance().macAddress = mac
            // The pen name is set from the same updateKeyValueList call, last argument 1, that the
            // scan uses to test whether a MAC is in the bound list.
            PenConfig.getInstance().setPenName(true, AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", mac, "", 1))

            // PenConfig is already updated before this early return, so a rapid second tap still
            // changes the MAC and name.
            if (finished || ProgressDialogHelper.isRapidClick()) {
                return
            }
            val penInfo = PenConfig.getInstance()
            info { "name, bind pen with:${penInfo.macAddress}---${penInfo.penName}" }
            val json = offlineJson
            // The cached-reply path passes tracking false, so a replay sends no analytics event.
            if (json.isNotEmpty()) {
                handleBindResult(penInfo, json, false)
            } else {
                val penId = penInfo.macAddress
                val penName: String = penInfo.penName
                val version: String = penInfo.model
                val handler: ResponseHandler = object : ResponseHandler() {
                    override fun onSuccess(statusCode: Int, response: String) {
                        // The reply is stored before it is handled, so a bindPen made during or
                        // after handling reuses it.
                        offlineJson = response
                        handleBindResult(penInfo, response, true)
                    }

                    override fun onFailure(statusCode: Int, error: String) {
                        info { "name, bind pen failed, code:$statusCode,error:$error" }
                    }
                }
                // When the network is unreachable, the failure callback runs directly and only
                // logs. No request is made.
                if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                    handler.onFailure(404, "")
                } else {
                    val params = JSONObject().put("penId", penId)
                    // If the pen has no name, its MAC is sent as the name.
                    params.put("name", if (!TextUtils.isEmpty(penName)) penName else penId)
                    params.put("version", version)
                    params.put("penInfo", "")
                    params.put("vendor", 0)
                    val request = HttpClient.getInstance().post()
                    // If the account lookup throws, serviceUrl is empty and the request URL
                    // becomes the bare path.
                    val serviceUrl = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        try {
                            AccountUtils.defaultAccount().info().serviceUrl
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            ""
                        }
                    } else {
                        ""
                    }
                    request.url(serviceUrl + "/third/pen/bindPen")
                    var auth = ""
                    if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        try {
                            // If the token lookup fails, auth stays empty and the request is still
                            // sent.
                            auth = AccountUtils.defaultAccount().info().authToken
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                    request.addHeader("auth", auth)
                    request.body(params.toString())
                    request.execute(handler)
                }
            }
        }
    }

    /**
     * Returns false only when the network is unreachable. True means bindPen was called, not that
     * a pen connected.
     */
    fun tryConnectPen(mac: String): Boolean {
        info { "ralverix, try connect pen:$mac" }
        if (DisplayUtils.isNetworkUnreachable(activity)) {
            return false
        }
        bindPen(mac, false)
        return true
    }

    /**
     * Picks the next screen from the server's pen list, falling back to the locally saved bound
     * list. After destroy it does nothing.
     */
    fun dealWithNoData(fragment: Fragment) {
        if (finished) return
        info { "ralverix, dealWithNoData" }
        requestData(object : ResponseHandler() {
            // On failure only the local list counts: a non-empty list opens notebook style, and an
            // empty or unreadable one opens the entrance and finishes.
            override fun onFailure(statusCode: Int, error: String) {
                info { "ralverix, dealWithNoData getPenandNotebookList onFailure:$statusCode,error:$error" }
                ProgressDialogHelper.dismissProgressDialog()
                var penList: List<String>? = null
                try {
                    penList = AppPreferences.getStringList("RALVERIX_PEN_BINDED")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (penList != null && penList.isNotEmpty()) {
                    showNotebookStyle(fragment, true)
                } else {
                    startEntranceAndFinish()
                }
            }

            override fun onSuccess(statusCode: Int, response: String) {
                ProgressDialogHelper.dismissProgressDialog()
                try {
                    val penInfos = JSONObject(response).optJSONArray("penInfos")
                    // The server's count replaces bindCount before the local list is checked.
                    setBindCount(penInfos!!.length())
                    // An empty server list with local entries still opens notebook style. Only
                    // when both are empty does the entrance open and the current activity finish.
                    if (penInfos.length() == 0) {
                        val penList = AppPreferences.getStringList("RALVERIX_PEN_BINDED")
                        if (penList != null && penList.size != 0) {
                            info { "ralverix, dealWithNoData,show notebookStyle,pen from server is empty but not in local" }
                            showNotebookStyle(fragment, true)
                            return
                        }
                        info { "ralverix, dealWithNoData,show ScanEntrance" }
                        startEntranceAndFinish()
                        return
                    }
                    info { "ralverix, dealWithNoData,show notebookStyle,pens from server is not empty" }
                    showNotebookStyle(fragment, true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sets the shared stop flag after asking the bound service to disconnect. When no service is
     * bound, only the flags change.
     */
    fun disconnectPen() {
        autoConnect = false
        if (service != null) {
            service!!.disconnectPen()
        }
        RalveRixDataBase.getStopFlag().set(true)
    }

    /**
     * finished and ready are set before unbinding, so a reconnect thread that is already pending
     * sees them and skips. The shared instance is unbound and cleared, the rapid-click timer is
     * reset, and the bus registration is dropped last.
     */
    fun destroy() {
        finished = true
        PenConfig.getInstance().reset()
        autoConnect = false
        ready = false
        instance?.unbindBleService()
        instance = null
        ProgressDialogHelper.lastClickTime = 0L
        offlineJson = ""
        RxBus.getDefault().unregister(this)
    }

    fun startOffline() = try {
        offlineManager?.startOfflineData()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    fun requestData(handler: ResponseHandler) {
        PenApi.fetchPenNotebookList(handler)
    }

    /**
     * bindCount is set by setBindCount and resetScanner and changed by updateBindCount and
     * unbindPen.
     */
    fun hasBindPen(): Boolean {
        info { "ralverix, bindCount get:$bindCount" }
        return bindCount > 0
    }

    val isServiceConnected: Boolean
        get() = if (service == null) false else service!!.isConnected()

    fun stopPenService() {
        service?.onPenDisconnected()
    }

    override fun onReceiveOfflineProgress(progress: Int) {
        activity.runOnUiThread { updateOfflineProgress(progress) }
    }

    /**
     * Whatever the success value, the stop flag is set and syncing cleared, so a later offline dot
     * opens a new dialog.
     */
    override fun onReceiveOfflineDataBegin(success: Boolean) {
        activity.runOnUiThread {
            RalveRixDataBase.getStopFlag().set(true)
            syncing.set(false)
        }
    }

    /**
     * Lowers bindCount, then points PenConfig at the first entry of the local bound list, or
     * resets it when that list is empty or unreadable. For example, "11:22:33:44:55:66=Pen A" sets
     * that MAC and the name "Pen A"; an empty half leaves the current value in place.
     */
    fun unbindPen() {
        bindCount--
        val penInfo = PenConfig.getInstance()
        try {
            val penList = AppPreferences.getStringList("RALVERIX_PEN_BINDED")
            if (penList != null && penList.size != 0) {
                // entries are stored as "mac=name"
                val temp = penList[0].split("=").toTypedArray()
                if (!StringUtils2.isEmpty(temp[0])) {
                    penInfo.macAddress = temp[0]
                }
                if (!StringUtils2.isEmpty(temp[1])) {
                    penInfo.penName = temp[1]
                }
            } else {
                penInfo.reset()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            penInfo.reset()
        }
        info { "ralverix, bindCount,minus:$bindCount" }
    }

    /**
     * Handles two RxBus messages and ignores every other one.
     */
    @RxBusSubscribe
    @Keep
    fun bus(bean: RalveRixRxBusBean) {
        if (bean.msg == "ralverix_pen_disconnected") {
            // autoConnect is set to true, then a worker thread checks the flags and posts
            // tryAutoConnectScannedPen(false) back to the UI thread, so no fail screen opens on a
            // scan error.
            autoConnect = true
            thread {
                if (autoConnect && ready && !finished) {
                    activity.runOnUiThread { tryAutoConnectScannedPen(false) }
                }
            }
        } else if (bean.msg == "ralverix_pen_getofflinedata") {
            // The offline request is dropped unless a pen is connected through the service.
            if (!isServiceConnected) {
                return
            }
            // Only when the last bind reply carried 12017 does it start recording and request
            // offline data; for any other value the pen's offline data is cleared.
            if (lastErrorCode == 12017) {
                if (offlineManager != null) {
                    DotRecorder.beginOfflineSync()
                    offlineManager!!.requestOfflineData(true)
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "RALVERIX:::开始获取离线数据")
                    }
                }
            } else {
                offlineManager?.clearOfflineData()
            }
        }
    }

    override fun onConnectFailed(errorCode: Int) {
        // Only error code 96 with connectFailFlag set opens the fail screen. Other codes are
        // ignored.
        if (errorCode == 96 && connectFailFlag) {
            val intent = Intent(activity, RalveRixConnectFailActivity::class.java)
            activity.startActivity(intent)
        }
    }

    fun deleteNotebookInfo(notebookGuid: String?) {
        // A null guid throws here, before any request is built.
        val guid = notebookGuid!!
        val fetchHandler: ResponseHandler = object : ResponseHandler() {
            override fun onSuccess(statusCode: Int, response: String) {
                try {
                    val code = JSONObject(response).getJSONObject("commonResponse").optInt("code")
                    // Code 0 deletes the notebook locally, 12014 shows a toast, and other non-zero
                    // codes change nothing. The removal broadcast is sent for every reply that
                    // parses.
                    if (code != 0) {
                        if (code == 12014) {
                            ToastUtils.show(R.string.ralverix_delete_notebook_active)
                        }
                    } else {
                        RalveRixDataBase.deleteNoteBook(guid).subscribe()
                    }
                    val intent = Intent("RALVERIX_NOTEBOOK_REMOVED")
                    activity.sendBroadcast(intent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Failures, including the offline path below, are silent.
            override fun onFailure(statusCode: Int, error: String) {}
        }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            fetchHandler.onFailure(404, "")
        } else {
            val params = JSONObject().put("notebookGuid", guid)
            val request = HttpClient.getInstance().post()
            val serviceUrl = if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                try {
                    AccountUtils.defaultAccount().info().serviceUrl
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    ""
                }
            } else {
                ""
            }
            request.url(serviceUrl + "/third/pen/deletePenNotebookInfo")
            var auth = ""
            if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                try {
                    auth = AccountUtils.defaultAccount().info().authToken
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            request.addHeader("auth", auth)
            request.body(params.toString())
            request.execute(fetchHandler)
        }
    }

    override fun onDotCreated(dot: PenDot?) {
        // Each dot is recorded on the UI thread with the current listener; a null dot throws
        // there.
        activity.runOnUiThread { DotRecorder.onDotCreated(dot!!, notebookListener) }
    }

    /**
     * The notebook is renamed locally only after the server accepts the update. A failure leaves
     * the local name unchanged.
     */
    fun updateNotebook(notebookGuid: String?, notebookName: String?, type: Int, enabled: Boolean) {
        PenApi.updatePenNotebook(notebookGuid!!, notebookName!!, type, enabled, object : ResponseHandler() {
            override fun onSuccess(statusCode: Int, response: String) {
                RalveRixDataBase.renameNoteBook(notebookGuid, notebookName)
            }

            override fun onFailure(statusCode: Int, error: String) {}
        })
    }

    /**
     * The first offline dot while syncing is false opens the progress dialog and starts the
     * offline thread. Every dot, the first included, is saved locally.
     */
    override fun onReceiveOfflinePenDotProgress(dot: PenDot?) {
        activity.runOnUiThread {
            if (!syncing.get()) {
                syncing.set(true)
                showOfflineProgressDialog()
            }
            DotRecorder.saveDotLocally(dot!!)
        }
    }

    fun savePen(penMac: String?, penName: String) {
        // A null MAC and this one literal MAC are never saved. Other pens are written to the bound
        // list with last argument 2 and become the current PenConfig pen.
        if (penMac != null && penMac != "00:00:00:00:00:2F") {
            info { "ralverix, save pen:$penMac,with name:$penName" }
            AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", penMac, penName, 2)
            PenConfig.getInstance().macAddress = penMac
            PenConfig.getInstance().setPenName(true, penName)
        }
    }

    fun setBindCount(count: Int) {
        bindCount = count
        info { "ralverix, bindCount, set:$count" }
    }

    fun setNotebookListener(notebookListener: PenInfoListener?) {
        this.notebookListener = notebookListener
    }

    /**
     * The open notebook screen's listener: each live dot reaches it as the pen being on, and the
     * offline transfer and connection changes as its busy state.
     */
    fun setNotebookCallback(listener: PenStateListener?) {
        // A null listener clears notebookListener, so later events are skipped.
        notebookListener = if (listener == null) null else object : PenInfoListener {
            override fun onConnectionChanged(isConnected: Boolean) = listener.onPenBusyChanged(false)

            override fun onPenInfoChanged(info: PenDot?) = listener.onPenStateChanged(info, true)

            override fun setOfflineMode(offline: Boolean) = listener.onPenBusyChanged(offline)
        }
    }

    fun startOfflineSync() {
        offlineManager?.syncOfflineData()
    }

    fun setAutoConnect(autoConnect: Boolean) {
        this.autoConnect = autoConnect
    }

    fun setConnectFailFlag(connectFailFlag: Boolean) {
        this.connectFailFlag = connectFailFlag
    }

    /**
     * Calls closer than 500 ms to the previous call are dropped, and each dropped call restarts
     * the window. With calls at 0, 300 and 700 ms, only the first opens the screen, because 700 is
     * only 400 ms after 300.
     */
    fun showNotebookStyle(source: Fragment, auto: Boolean) {
        // ignore repeated calls within 500 ms
        if (System.currentTimeMillis() - lastNavigateTime < 500) {
            lastNavigateTime = System.currentTimeMillis()
            return
        }
        lastNavigateTime = System.currentTimeMillis()
        info { "ralverix, showNotebookStyle" }
        val intent = Intent(activity, RalveRixNotebookStyleActivity::class.java)
        // Started from the fragment with request code 10101, so the result comes back to that
        // fragment. SINGLE_TOP avoids stacking a second copy when the style screen is already on
        // top.
        intent.putExtra("RALVERIX_STYLE_AUTO_SELECT", auto)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        source.startActivityForResult(intent, 10101)
    }

    /**
     * Binds only when no service is held and no bind is pending. BIND_AUTO_CREATE creates the
     * service if needed. The progress dialog shown here is dismissed by dealWithNoData and by the
     * auto-connect paths.
     */
    fun bindBleService() {
        if (service == null && !binding) {
            binding = true
            info { "startService" }
            activity.bindService(Intent(activity, RalveRixBLService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
            ProgressDialogHelper.showProgressDialog()
        }
    }

    /**
     * Returns true when Bluetooth is on and no pen is connected, meaning the pen-list request was
     * started, not that a pen connected. The connection itself happens later in the scan callback.
     */
    fun tryAutoConnectScannedPen(shouldBind: Boolean): Boolean {
        if (checkBluetoothEnabled() && !isServiceConnected) {
            requestData(object : ResponseHandler() {
                override fun onFailure(statusCode: Int, error: String) {
                    info { "ralverix, getPenandNotebookList return error:$statusCode:error:$error" }
                }

                override fun onSuccess(statusCode: Int, response: String) {
                    info { "ralverix, in tryAutoConnectScannedPen got pen and nb list:$response" }
                    try {
                        val penInfos = JSONObject(response).optJSONArray("penInfos")
                        val penList: MutableList<String> = ArrayList()
                        // Falls back to the current PenConfig MAC when no last-bound pen is
                        // stored.
                        val lastMac: String? =
                            AppPreferences.getStringValue("RALVERIX_LAST_BINDED", PenConfig.getInstance().macAddress)
                        setBindCount(penInfos!!.length())
                        var i = 0
                        // Every server pen is saved as bound until PenConfig reports
                        // updateAvailable, which stops the loop early.
                        while (i < penInfos.length() && !PenConfig.getInstance().updateAvailable) {
                            val penId = (penInfos[i] as JSONObject).optString("penId")
                            val name = (penInfos[i] as JSONObject).optString("name")
                            penList.add(penId)
                            savePen(penId, name)
                            i++
                        }

                        if (penInfos.length() > 0) {
                            // Re-armed before each scan so this scan's first match can connect.
                            autoScan = true
                            scanPens(true, object : BleDataListener {
                                override fun onNotify(device: BluetoothDevice, rssi: Int, scannedRecordData: ByteArray) {
                                    val scanedMac = device.address
                                    info { "ralverix, in tryAutoConnectScannedPen,scan got:" + device.address }
                                    if (!isServiceConnected && autoScan) {
                                        // connect the last bound pen, or any bound pen once more than 20 other results were seen
                                        if (scanedMac.equals(lastMac, ignoreCase = true) || tryLastMacCount > 20) {
                                            // Only a MAC found in the local bound list is
                                            // connected. autoScan is cleared first so later
                                            // results are skipped, then the scan is stopped.
                                            if (AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", scanedMac, null, 1) != null) {
                                                autoScan = false
                                                tryConnectPen(scanedMac)
                                                scanPens(false, null)
                                                info { "ralverix, in tryAutoConnectScannedPen,got connected:$scanedMac and tryLastMacCount is:$tryLastMacCount" }
                                                return
                                            }
                                            // A matching MAC that is not in the bound list stops
                                            // the scan only when PenConfig has an update
                                            // available. Otherwise scanning goes on.
                                            if (PenConfig.getInstance().updateAvailable) {
                                                scanPens(false, null)
                                            }
                                        } else {
                                            tryLastMacCount++
                                            info { "ralverix, in tryAutoConnectScannedPen,tryLastMacCount++:$tryLastMacCount" }
                                        }
                                    }
                                }

                                // A scan error dismisses the progress dialog and broadcasts the
                                // failure. The fail screen opens only when shouldBind and
                                // connectFailFlag are both set.
                                override fun onError(e: ErrorMessage) {
                                    ProgressDialogHelper.dismissProgressDialog()
                                    activity.sendBroadcast(Intent("ACTION_PEN_CONNCT_FAILED"))
                                    if (shouldBind) {
                                        startConnectFailActivity()
                                    }
                                }
                            })
                            // Returning here leaves the progress dialog to the scan path. It is
                            // dismissed directly below only when the server lists no pens.
                            return
                        }
                        ProgressDialogHelper.dismissProgressDialog()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            })
            return true
        }
        return false
    }

    /**
     * An unbind error is logged and binding is still cleared. The held service is then stopped and
     * dropped, so isServiceConnected turns false.
     */
    fun unbindBleService() {
        info { "unbindService" }
        if (binding) {
            try {
                activity.unbindService(serviceConnection)
            } catch (e: java.lang.Exception) {
                info { e.toString() }
            }
            binding = false
        }
        service?.stopSelf()
        service = null
    }

    override fun onUnused(errorCode: Int) {}

    /** Guards the shared presenter when a pen screen opens. */
    object InstanceHolder {
        /**
         * A presenter built on an activity of another class than activityClass is destroyed (its
         * service unbound, the instance cleared), so that the next getInstance builds one on the
         * opening screen.
         */
        @JvmStatic
        fun unbindIfOtherActivity(activityClass: Class<*>) {
            val current = instance ?: return
            if (current.activity.javaClass != activityClass) {
                current.destroy()
            }
        }
    }

    companion object : AnkoLogger {
        /**
         * The connection step of connectPenAsync, for a subscription made elsewhere: asks the
         * presenter's bound service to connect to [mac]; [emitter] hears true when the service is
         * bound, false when it is not, then completes.
         */
        @JvmStatic
        fun connectServiceToPen(presenter: RalveRixConnectPresenter, mac: String, emitter: io.reactivex.ObservableEmitter<in Boolean>) {
            // Reads the presenter's service once, so a concurrent unbind cannot clear it between
            // the check and the call.
            val service = presenter.service
            if (service != null) {
                service.connectPen(mac)
                emitter.onNext(true)
            } else {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }

        @Volatile
        private var instance: RalveRixConnectPresenter? = null
        /**
         * Shared by all presenters and kept across destroy; resetScanner and setBindCount
         * overwrite it with the server's count.
         */
        private var bindCount = 0

        /** How many pens the account has bound, as last counted. */
        @JvmStatic
        fun getBindCount(): Int = bindCount

        @JvmField
        var tag = ""

        @JvmField
        var lastTime = 0L
        private var bound = false

        /**
         * Double-checked creation on the volatile instance. The activity argument is ignored once
         * an instance exists, so later callers get the presenter built on the first activity
         * unless InstanceHolder.unbindIfOtherActivity or destroy clears it first.
         */
        @JvmStatic
        fun getInstance(activity: BetterFragmentActivity): RalveRixConnectPresenter? {
            if (instance == null) {
                synchronized(RalveRixConnectPresenter::class.java) {
                    if (instance == null) {
                        instance = RalveRixConnectPresenter(activity)
                    }
                }
            }
            return instance
        }

        /** The shared presenter, or null until getInstance has built one. */
        @JvmStatic
        fun getCurrentInstance(): RalveRixConnectPresenter? = instance

        /**
         * Refreshes only bindCount from the server. A reply without penInfos sets it to 0, and a
         * failure leaves it unchanged.
         */
        @JvmStatic
        fun resetScanner() {
            PenApi.fetchPenNotebookList(object : ResponseHandler() {
                override fun onSuccess(statusCode: Int, response: String) {
                    try {
                        val penInfos = JSONObject(response).optJSONArray("penInfos")
                        bindCount = penInfos?.length() ?: 0
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, error: String) {}
            })
        }
    }
}
