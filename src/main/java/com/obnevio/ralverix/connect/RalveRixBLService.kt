/*
 * Runs a bound Android service that owns the pen SDK agent, connects to a pen by address and turns
 * the agent's callbacks into shared state, broadcasts and bus events. A client binds, gets the
 * service through LocalBinder, then calls initBluetooth to create the agent and register
 * penCallback before connectPen or connectWithoutScan. penCallback updates the PenBindingManager
 * singleton, the connectStatus code and the counters below, and passes dots to CommandDispatcher,
 * the feedback manager and the optional penListener. Unbinding unpairs the current address and
 * drops the agent, so initBluetooth must run again before another connection can be made.
 */
package com.obnevio.ralverix.connect

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import callback.DotReceiver
import app.usb.HexUtils
import com.evernote.AppPreferences
import com.evernote.util.StringUtils2
import com.midera.tqlpencomm.bean.PenDot
import com.midera.tqlpencomm.bean.DotBounds as b_2
import com.midera.tqlpencomm.bean.PenStatus as c_2
import com.obnevio.coupon.controller.getPageLabel
import com.obnevio.coupon.controller.isEverBoardBook
import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.bean.RalveRixDotData
import com.obnevio.ralverix.bean.RalveRixRxBusBean
import com.obnevio.ralverix.command.CommandDispatcher
import com.obnevio.ralverix.connect.guide.RalveRixCodeType
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.feedback.RalveRixFeedbackManager
import com.obnevio.ralverix.feedback.FeedbackTaskCallable
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.CoverBookTypeChecker
import com.obnevio.ralverix.util.EverBoardType
import com.obnevio.ralverix.util.NotebookBindingManager
import com.obnevio.ralverix.util.NotebookPageDao
import com.obnevio.ralverix.util.OnlineWriteTracker
import com.obnevio.ralverix.util.PageManager
import com.obnevio.ralverix.util.SyncOfflineDotDataManager
import com.obnevio.ralverix.view.RalveRixBookGuard
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import io.reactivex.Single
import offline.OfflineEventType
import org.jetbrains.anko.AnkoLogger
import com.obnevio.rxbus.RxBus as EventBus
import logging2.Logger2 as AppLogger
import ble.BleError
import ble.LeScanner
import ble.PenAgent
import logging3.Timber as LogPrinter
import java.util.concurrent.atomic.AtomicBoolean

class RalveRixBLService : Service(), AnkoLogger {

    /**
     * Null until initBluetooth runs and null again after onUnbind; every call on it uses ?., so
     * those calls do nothing while it is null.
     */
    private var penSdk: PenAgent? = null
    /**
     * Plain flag read by isConnected. It is set true in onConnected and false on failure or
     * disconnect, and it is separate from connectStatus, which also has a connecting state.
     */
    private var connected = false
    /**
     * Cached at construction. The callbacks use both this field and fresh
     * PenBindingManager.getInstance() calls.
     */
    private val penState = PenBindingManager.getInstance()
    private val binder = LocalBinder()

    /**
     * Listener registered with the agent in initBluetooth, so every pen event arrives here. Many
     * overrides only log or have empty bodies; the rest update this service's fields and
     * PenBindingManager.
     */
    private val penCallback = object: DotReceiver {
        override fun onDisconnect() {
            disconnectCount++
            AppLogger.logDebug("【笔信号】笔断开了:::" + penSdk?.currentAddress)
            // Shared teardown that is also public: it sets connectStatus to 2, clears auto-connect
            // and offline sync state, broadcasts the disconnect and posts it on the bus.
            onPenDisconnected()
            OnlineWriteTracker.resetTracker()
        }

        override fun onConnected() {
            connectCount++
            connectStatus = 1
            penSdk?.penStatus?.setInitializing()
            AppLogger.logDebug("【笔信号】连接上了笔:::" + penSdk?.currentAddress)
            PenBindingManager.getInstance().autoConnect = true
            sendBroadcastAction("ACTION_PEN_CONNECTED")
            setConnected(true)
            // A new connection starts a fresh session. The offline retry budget returns to zero,
            // realtimeEnabled lets the first EverBoard dot obtain a page again, and the dot
            // counter is cleared for the next offline summary.
            offlineRetryCount = 0
            realtimeEnabled = true
            receivedDotCount = 0
            NotebookBindingManager.refreshBookGuids()
            OnlineWriteTracker.resetTracker()
            RalveRixDotData.resetOfflineTag()
            RalveRixTracker.trackEvent(ConnectSuccessTracker)
            PenBindingManager.getInstance().setPenConnecting(false)
        }

        override fun onConnectFailed() {
            AppLogger.logDebug("【笔信号】笔连接失败:::" + penSdk?.currentAddress)
            sendBroadcastAction("ACTION_PEN_CONNCT_FAILED")
            setConnected(false)
            // 3 is the failure code in the connectStatus table.
            connectStatus = 3
            RalveRixTracker.trackEvent(ConnectFailTracker)
            PenBindingManager.getInstance().setPenConnecting(false)
        }

        override fun onDotReceived(dotData: PenDot) {
            // Captured before updateBoardState, which may rewrite BookID from EVER_BOARD to
            // EVER_BOARD_PRO. The feedback manager gets both the id as it arrived and the remapped
            // dot.
            val previousBookId = dotData.BookID
            updateBoardState(dotData)

            // Only the first dot while offlineSyncStarted is false flips it and clears the sync
            // cache; onOfflineDataComplete sets it back to false, so each sync session clears the
            // cache once.
            PenBindingManager.getInstance().startOfflineSync()
            if (!offlineSyncStarted.get()) {
                offlineSyncStarted.set(true)
                AppLogger.logDebug("【笔信号】开始接收第一个离线点阵了")
                RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_OFFLINE_DATA_START)
                SyncOfflineDotDataManager.clearCache()
            }

            if (RalveRixBookGuard.isSellingBook(dotData)) {
                RalveRixBookGuard.checkFirstUnrecognized(dotData)
                AppLogger.logDebug("【笔信号】不识别的离线点阵:::$dotData")
            }

            // After a connect (realtimeEnabled is true), or when updateBoardState saw a page
            // change, the first EverBoard dot resets pen style and obtains a page. Clearing
            // realtimeEnabled stops later dots on the same board from repeating this. Example:
            // normal board dots followed by a Pro page set boardSwitched, so a page is obtained
            // again with the Pro flag true.
            if (isEverBoardBook(dotData) && (realtimeEnabled || boardSwitched)) {
                realtimeEnabled = false
                PenStyleManager.resetDefaults()
                PageManager.obtainPage(false, true, dotData.BookID == BookType.EVER_BOARD_PRO.bookId)
            }

            // false marks the dot as offline. The returned flag reaches the listener as consumed.
            val consumed = CommandDispatcher.dispatch(dotData, false)
            // Counts every offline dot since onConnected; onOfflineDataComplete reads it for the
            // summary.
            receivedDotCount++
            penListener?.onPenDotWithPage(
                dotData,
                getPageLabel(dotData, isEverBoardBook(dotData), false),
                consumed
            )

            feedbackManager().saveOfflineDot(dotData, previousBookId)
        }

        override fun onRealtimeDot(dotData: PenDot) {
            val previousBookId = dotData.BookID

            // Realtime dots take updateOfflineBoardState, which chooses the page query from the
            // notebook type open in the realtime activity instead of tracking currentBoard.
            updateOfflineBoardState(dotData)
            OnlineWriteTracker.recordOnlineDot()

            if (RalveRixBookGuard.isSellingBook(dotData)) {
                RalveRixBookGuard.checkSecondUnrecognized(dotData)
                AppLogger.logDebug("【笔信号】不识别的实时点阵:::$dotData")
            }

            // true marks the dot as realtime.
            val consumed = CommandDispatcher.dispatch(dotData, true)
            penListener?.onPenDot(dotData, consumed)
            feedbackManager().saveRealtimeDot(dotData, previousBookId)
        }

        override fun onPenTime(timeStamp: Long) {
            AppLogger.logDebug("【笔信号】onReceivePenTime::$timeStamp")
        }

        override fun onPenCustomer(customer: String?) {
            AppLogger.logDebug("【笔信号】onReceivePenCustomer::$customer")
        }

        override fun onPenTypeInt(penTypeInt: Int) {
            AppLogger.logDebug("【笔信号】onReceivePenTypeInt::$penTypeInt")
            // Raw integer from the pen, stored as is; onPenStatus overwrites it with a mapped code
            // type.
            penState.selectedIndex = penTypeInt
        }

        override fun onWriteCmdResult(success: Int) {
            penListener?.onSyncError(success)
            AppLogger.logDebug("【笔信号】onWriteCmdResult::$success")
        }

        override fun onPenStatus(penStatus: c_2) {
            // Battery is stored in syncCount and memory in bindStatus. onBattery and onPenMemory
            // write these same fields.
            penState.syncCount = penStatus.mPenBattery
            penState.bindStatus = penStatus.mPenMemory
            penState.penMac = penStatus.mPenMac.uppercase()
            // Known type strings map to code types. Any other string falls back to the same
            // EVER_PEN code as the last listed one.
            penState.selectedIndex = when (penStatus.mPenType) {
                "130-T41" -> RalveRixCodeType.CODE_TYPE_NEO.typeCode
                "V8L" -> RalveRixCodeType.CODE_TYPE_SLIM.typeCode
                "130-T41A" -> RalveRixCodeType.CODE_TYPE_LITE.typeCode
                "YX-201" -> RalveRixCodeType.CODE_TYPE_EVER_PEN.typeCode
                else -> RalveRixCodeType.CODE_TYPE_EVER_PEN.typeCode
            }

            penState.defaultOid = penStatus.mBtFirmware
            // Persists the mac so it can be read back under this key.
            AppPreferences.writeStringValue("RALVERIX_LAST_BINDED", penState.penMac)
            if (!StringUtils2.isEmpty(penStatus.mPenName)) {
                AppPreferences.accessMacTypeMap(penState.penMac, penStatus.mPenName, 2)
            }
            // Clears the guard set by requestPenInfo before the check below, so a retry from here
            // is not filtered as a duplicate.
            penRequesting.set(false)

            // Incomplete info (empty mac, empty firmware or a negative type index) asks for the
            // info again. Complete info broadcasts both actions and sets dataReady and
            // bindingChanged.
            if (penState.penMac.isNullOrEmpty() || penState.defaultOid.isNullOrEmpty() || penState.selectedIndex < 0) {
                requestPenInfo()
                AppLogger.logDebug("【笔信号】未获取到完整笔信息 PenTypeInt:${penState.selectedIndex} $penStatus ")
            } else {
                sendBroadcastAction("ACTION_PEN_STATUS_CHANGE")
                sendBroadcastAction("ACTION_PEN_FIRMWARE_RECEIVED")
                penState.dataReady = true
                penState.bindingChanged = true
                AppLogger.logDebug("【笔信号】获取到完整笔信息 PenTypeInt:${penState.selectedIndex} $penStatus")
            }
        }

        override fun onPenAckResponse(success: Boolean) {
        }

        override fun onPenName(penName: String?) {
            // The manager's name is filled only when it is empty, so a name already stored wins.
            // The mac-to-name map is updated whenever a non-empty name arrives.
            if (StringUtils2.isEmpty(PenBindingManager.getInstance().penName)) {
                PenBindingManager.getInstance().setPenName(false, penName)
            }
            if (!StringUtils2.isEmpty(penName)) {
                // Falls back to the stored mac when the agent is null or has no current address.
                val currentAddress = penSdk?.currentAddress ?: penState.penMac
                AppPreferences.accessMacTypeMap(currentAddress, penName, 2)
            }
            AppLogger.logDebug("【笔信号】onReceivePenName::$penName")
        }

        override fun onPenType(penType: String?) {
            AppLogger.logDebug("【笔信号】onReceivePenType::$penType")
        }

        override fun onOfflineCountReceived(offlineCount: Int) {
            AppLogger.logDebug("【离线数据】获取离线数据数量 offlineNotes:$offlineCount offlineNum:${penSdk?.totalPackets}")
            // A count of zero or less posts nothing. A positive count asks for offline data over
            // the bus.
            if (offlineCount > 0){
                EventBus.getDefault().post(RalveRixRxBusBean("ralverix_pen_getofflinedata"))
            }
        }

        override fun onOfflineDataFetch(success: Boolean) {
            if (success){
                AppLogger.logDebug("【离线数据】开始获取离线数据$success")
            } else {
                // A failure resets the fetch flag and re-posts the request at most 10 times per
                // connection, because onConnected resets offlineRetryCount. Example: a failure at
                // count 9 raises it to 10 and posts; the next failure finds 10 and stops.
                RalveRixOfflineController.resetFetchFlag()
                AppLogger.logDebug("【离线数据】开始获取离线数据失败:::${offlineRetryCount}")
                if (offlineRetryCount < 10){
                    offlineRetryCount++
                    AppLogger.logDebug("【离线数据】继续尝试获取离线数据:::${offlineRetryCount}")
                    EventBus.getDefault().post(RalveRixRxBusBean("ralverix_pen_getofflinedata"))
                }
            }
        }

        override fun onOfflineDataComplete(success: Boolean) {
            AppLogger.logDebug("【笔信号】【离线数据】离线数据获取完成:$success=$receivedDotCount")
            // Closes the sync session, so the next offline dot starts a new one.
            offlineSyncStarted.set(false)
            PenBindingManager.getInstance().resetOfflineSyncState()
            penListener?.onFinished(success)
            RalveRixOfflineController.resetFetchFlag()
            // receivedDotCount is reset only in onConnected, so a second sync within one
            // connection reports the running total of both.
            val offlineCount = receivedDotCount
            if (offlineCount > 0) {
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null,
                        "yx_bluetoothRALVERIX RalveRixTrack trackOfflineWrite： offlineCount：$offlineCount")
                }
                OnlineWriteTracker.trackEvent("offline", "data", "lattice" to offlineCount.toString())
            }
            // No scheduler is given, so subscribe runs the callable on the calling thread, and its
            // result is dropped.
            Single.fromCallable(FeedbackTaskCallable(feedbackManager())).subscribe()
        }

        override fun onPenSaveResponse(success: Boolean) {
        }

        override fun onPenMemory(penMemory: Int) {
            PenBindingManager.getInstance().bindStatus = penMemory
            AppLogger.logDebug("【笔信号】onReceivePenMemory::$penMemory")
        }

        override fun onBtFirmware(btFirmware: String?) {
            // Firmware is stored as defaultOid, the same field onPenStatus fills. dataReady is set
            // here without the completeness check that onPenStatus makes.
            PenBindingManager.getInstance().defaultOid = btFirmware
            sendBroadcastAction("ACTION_PEN_FIRMWARE_RECEIVED")
            penState.dataReady = true
            AppLogger.logDebug("【笔信号】onReceivePenBtFirmware::$btFirmware")
        }

        override fun onPenResetResponse(success: Boolean) {
        }

        override fun onMcuVersion(mcuVersion: String) {
            AppLogger.logDebug("【笔信号】onReceivePenMcuVersion::$mcuVersion")
        }

        override fun onPenStringReceived(value: String?, flag: Boolean, extra: String?) {
        }

        override fun onPauseOfflineTransferResponse(success: Boolean) {
            AppLogger.logDebug("【笔信号】onPenPauseOfflineDataTransferResponse::$success")
        }

        override fun onContinueOfflineTransferResponse(success: Boolean) {
            AppLogger.logDebug("【笔信号】onPenContinueOfflineDataTransferResponse::$success")
        }

        override fun onPenByteReceived(value: Byte) {
        }

        override fun onPenBoolReceived(value: Boolean) {
        }

        override fun onPenSleepResponse(success: Boolean) {
        }

        override fun onPenEraseResponse(success: Boolean) {
        }

        override fun onOfflineDotDeleted(success: Boolean) {
            AppLogger.logDebug("【笔信号】删除笔内离线点阵::$success")
        }

        override fun onException(error: BleError) {
            AppLogger.logError(Exception(error.message), "【笔信号】onException")
        }

        override fun onPenLockResponse(success: Boolean) {
        }

        override fun onPenBoundsReceived(rangeList: b_2?, time: Long) {
        }

        override fun onOfflineDataStop(success: Boolean) {
            AppLogger.logDebug("【离线数据】停止获取离线数据")
            RalveRixOfflineController.resetFetchFlag()
        }

        override fun onPenNameSetupResponse(success: Boolean) {
            AppLogger.logDebug("【笔信号】onPenNameSetupResponse::$success")
        }

        override fun onPenCountReceived(penCount: Int) {
        }

        override fun onPenMacReceived(penMac: String) {
            val mac = penMac.uppercase()
            // Needs the outer qualifier because penAddress belongs to the service. This is the
            // address that connectPen compares against and that onUnbind and disconnectPen unpair.
            this@RalveRixBLService.penAddress = mac
            PenBindingManager.getInstance().penMac = mac
            AppPreferences.writeStringValue("RALVERIX_LAST_BINDED", penState.penMac)
            // The result of the bound-list update is passed as the name. The first argument is
            // true when the name stored for this mac differs from that result.
            val macs = AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", mac, null, 1)
            val name = AppPreferences.accessMacTypeMap(mac, null, 1)
            PenBindingManager.getInstance().setPenName(!TextUtils.equals(name, macs), macs)
            sendBroadcastAction("ACTION_PEN_STATUS_CHANGE")
            AppLogger.logDebug("【笔信号】onReceivePenMac::$penMac")
        }

        override fun onPenToggleResponse(success: Boolean) {
        }

        override fun onPenRangeReceived(start: Int, end: Int) {
        }

        override fun onPenSizeReceived(width: Int, height: Int) {
        }

        override fun onInvalidCodeRange(rangeBytes: ByteArray?) {
            AppLogger.logDebug("【笔信号】onReceiveInvalidCodeReportingRange::" + HexUtils.bytesToHex(rangeBytes))
        }

        override fun onPenFlagResponse(success: Boolean) {
        }

        override fun onPenBeepSetupResponse(success: Boolean) {
        }

        override fun onPenTimeSetupResponse(success: Boolean) {
        }

        override fun onPenAutoPowerOnSetupResponse(success: Boolean) {
        }

        override fun onPenSensitivitySetupResponse(success: Boolean) {
        }

        override fun onPenLedSetupResponse(success: Boolean) {
        }

        override fun onPenFactoryResetResponse(success: Boolean) {
        }

        override fun onPenAutoShutdownSetupResponse(success: Boolean) {
        }

        override fun onPenOtaModeResponse(success: Boolean) {
        }

        override fun onCompressLevelReceived(level: Int) {
        }

        override fun onOfflineProgress(progress: Int) {
            // Logs only when progress is a multiple of 10 but posts every value.
            if (progress % 10 == 0){
                AppLogger.logDebug("【离线数据】进度:$progress 接收点阵:${receivedDotCount}")
            }
            RalveRixOfflineController.viewModel.postState(OfflineEventType.SYNC_OFFLINE_DATA_PROGRESS, progress)
            // this here is the penCallback object, not the service, so the lock is on the callback
            // object.
            synchronized(this) {
                penListener?.onProgress(progress)
            }
        }

        override fun onPenCodeReceived(code: Int) {
            penListener?.onSyncStep(code)
        }

        override fun onTwoBothDataRecived(datas: ByteArray?) {
            AppLogger.logDebug("【笔信号】onReceivePenBothCommandData::" + HexUtils.bytesToHex(datas))
        }

        override fun onOfflineProgressReceived(progress: Int) {
        }

        override fun onPenSensitivityReceived(sensitivity: Int) {
        }

        override fun onBattery(battery: Int, charging: Boolean) {
            // Only a changed level is stored and broadcast, so repeated equal readings cause no
            // broadcast.
            if (penState.syncCount != battery){
                penState.syncCount = battery
                penState.bindingChanged = true
                sendBroadcastAction("ACTION_PEN_BATTERY_CHANGE")
                AppLogger.logDebug("【笔信号】onReceivePenBattery::$battery")
            }
        }
    }

    /**
     * Set by onPenMacReceived and cleared by onUnbind; connectPen and connectWithoutScan use it to
     * skip reconnecting the same connected pen.
     */
    private var penAddress: String? = null
    // 1 已连接，2 未连接，3 连接失败，4 连接中
    private var connectStatus = 2
    /**
     * Only incremented, never reset, so both counts span the service's lifetime.
     */
    private var connectCount = 0
    private var disconnectCount = 0

    /**
     * True from onConnected until the first EverBoard offline dot; it gates the page reset in
     * onDotReceived.
     */
    private var realtimeEnabled = true
    private var receivedDotCount = 0
    /**
     * Starts as EverBoardNone and is compared by pid with the page of each board dot.
     */
    private var currentBoard: EverBoardType = EverBoardType.EverBoardNone
    private var boardSwitched = false
    private var offlineRetryCount = 0
    /**
     * Marks an offline sync session as open, from the first offline dot until
     * onOfflineDataComplete.
     */
    private val offlineSyncStarted = AtomicBoolean(false)

    /**
     * Remaps first, so a Pro page on the normal board reaches the check as EVER_BOARD_PRO. For
     * board dots, boardSwitched is true when the page differs from currentBoard's pid, and
     * currentBoard becomes Pro only for the Pro pid, otherwise Normal. Non-board dots leave both
     * fields untouched, so boardSwitched keeps its last value.
     */
    private fun updateBoardState(dotData: PenDot) {
        remapBoardBook(dotData)
        if (dotData.BookID == BookType.EVER_BOARD.bookId || dotData.BookID == BookType.EVER_BOARD_PRO.bookId) {
            val isEverBoardPro = dotData.PageID == EverBoardType.EverBoardPro.pid
            boardSwitched = currentBoard.pid != dotData.PageID
            currentBoard = if (isEverBoardPro) EverBoardType.EverBoardPro else EverBoardType.EverBoardNormal

            // 仅在白板类型切换时查询
            if (boardSwitched) {
                NotebookPageDao.queryCurrentActiveLastPage(null, isEverBoardPro)
            }
        }
    }

    /**
     * When the realtime activity is not launching, every board dot queries the last page.
     * Otherwise it queries only on a mismatch: a Pro dot while a normal board notebook is open, a
     * normal dot while a Pro notebook is open, or any board dot while the open notebook is no
     * board.
     */
    private fun updateOfflineBoardState(dotData: PenDot) {
        remapBoardBook(dotData)
        if (dotData.BookID == BookType.EVER_BOARD.bookId || dotData.BookID == BookType.EVER_BOARD_PRO.bookId) {
            val isEverBoardPro = dotData.PageID == EverBoardType.EverBoardPro.pid
            if (!RalveRixContentRealTimeActivity.isLaunching){
                NotebookPageDao.queryCurrentActiveLastPage(null, isEverBoardPro)
                return
            }
            if (CoverBookTypeChecker.isEverBoard(RalveRixContentRealTimeActivity.getCurrentNotebookType())){
                if (isEverBoardPro){
                    NotebookPageDao.queryCurrentActiveLastPage(null, isEverBoardPro)
                }
            }else if (CoverBookTypeChecker.isEverBoardPro(RalveRixContentRealTimeActivity.getCurrentNotebookType())){
                if (isEverBoardPro.not()){
                    NotebookPageDao.queryCurrentActiveLastPage(null, isEverBoardPro)
                }
            }else if (CoverBookTypeChecker.isAnyEverBoard(RalveRixContentRealTimeActivity.getCurrentNotebookType()).not()){
                NotebookPageDao.queryCurrentActiveLastPage(null, isEverBoardPro)
            }
        }
    }

    // EverBoard 本子上 Pro 页码的点阵归到 EverBoard Pro
    private fun remapBoardBook(dotData: PenDot) {
        // Mutates the dot in place, so every later step, the feedback manager included, sees the
        // Pro id.
        if (dotData.BookID == BookType.EVER_BOARD.bookId && dotData.PageID == EverBoardType.EverBoardPro.pid) {
            dotData.BookID = BookType.EVER_BOARD_PRO.bookId
        }
    }

    private fun feedbackManager(): RalveRixFeedbackManager {
        return RalveRixFeedbackManager.getInstance()
    }

    private fun sendBroadcastAction(action: String) {
        // Intent with only an action set; receivers match on these action strings.
        sendBroadcast(Intent(action))
    }

    /**
     * Optional listener. Every callback uses ?., so null just skips forwarding.
     */
    private var penListener: PenConnectListener? = null

    /**
     * Configures Bluetooth for use.
     * Returns true on success; false otherwise.
     */
    fun initBluetooth(): Boolean {
        // The listener is registered before the support checks, so it stays set even when false is
        // returned. False comes from a missing agent or default adapter, or from the agent
        // reporting no BLE support.
        penSdk = PenAgent.getInstance(application)
        penSdk?.setListener(penCallback)
        if (penSdk != null && BluetoothAdapter.getDefaultAdapter() != null) {
            if (penSdk?.isBleSupported == false) {
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null, "yx_bluetoothUnable to Support BLE.")
                }
                return false
            }
        } else {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "yx_bluetoothUnable to Support Bluetooth")
            }
            return false
        }
        return true
    }

    fun setListener(penConnectListener: PenConnectListener?) {
        penListener = penConnectListener
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    fun isConnected(): Boolean {
        return this.connected
    }

    /**
     * connectStatus 2 is the not-connected code. The error state is posted only when the notebook
     * database's inserting flag is set at the moment of disconnect.
     */
    fun onPenDisconnected(){
        connectStatus = 2
        penSdk?.penStatus?.setInitializing()
        PenBindingManager.getInstance().autoConnect = false
        PenBindingManager.getInstance().resetOfflineSyncState()
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "yx_bluetoothRALVERIX::TQLPenSignal had onDisconnected")
        }
        this@RalveRixBLService.sendBroadcast(Intent("ACTION_PEN_DISCONNECTED"))
        setConnected(false)
        EventBus.getDefault().post(RalveRixRxBusBean("ralverix_pen_disconnected"))
        RalveRixOfflineController.resetFetchFlag()
        if (RalveRixNotebookDatabase.getInsertingFlag().get()){
            RalveRixOfflineController.viewModel.updateOfflineState(OfflineEventType.SYNC_OFFLINE_DATA_ERROR)
        }
    }

    /**
     * Gives clients in the same process a direct reference to the service after binding.
     */
    inner class LocalBinder : Binder() {
        fun getService() : RalveRixBLService {
            return this@RalveRixBLService
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Close GATT client
        connectStatus = 2
        connectStatus = 2
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "yx_bluetoothRALVERIX::mBluetoothGatt closed")
        }
        // Runs only when an agent exists. It unpairs penAddress, then clears both fields, so later
        // connect calls do nothing until initBluetooth runs again.
        penSdk?.let {
            it.unpairDevice(penAddress)
            penAddress = null
            penSdk = null
        }
        return super.onUnbind(intent)
    }

    /**
     * penRequesting lives in the companion object, so the guard is shared by every instance of the
     * service. It stays set until onPenStatus clears it or the call below throws.
     */
    fun requestPenInfo() {
        try {
            if (penRequesting.get()) {
                AppLogger.logDebug("【笔信号】正在请求笔信息，过滤重复请求")
                return
            }
            penRequesting.set(true)
            penSdk?.onDisconnect()
            AppLogger.logDebug("【笔信号】发起获取笔信息请求")
        } catch (e: Throwable) {
            penRequesting.set(false)
            AppLogger.logError(e, "【笔信号】发起获取笔信息请求失败")
        }
    }

    fun setConnectAddressStatus(address: String) {
        // A null agent also gives 2, because the comparison with true fails.
        connectStatus = if (penSdk?.isConnected(address) == true) 1 else 2
    }

    /**
     * Returns early on a null address, on missing nearby permission, or when the address is
     * penAddress and already connected. Otherwise it tries a direct connect, sets status 4 and
     * starts a scan, connecting again when a found device has the same address.
     */
    fun connectPen(address: String?) {
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "yx_bluetoothRALVERIX:: connect Pen")
        }
        if (address == null) {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "yx_bluetoothBluetoothAdapter not initialized or unspecified address.")
            }
            return
        }
        if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "yx_bluetoothno bluetooth permission")
            }
            return
        }
        val isConnected = penSdk?.isConnected(address) ?: false
        if (address == penAddress && isConnected) {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "yx_bluetoothTrying to use an existing pen for connection.===")
            }
            return
        }
        // The direct attempt comes first. The scan below retries through connectPenByAddress,
        // which does nothing once the agent reports a connection.
        connectPenByAddress(address)

        connectStatus = 4
        if (LogPrinter.isLoggable(3, null)) {
            LogPrinter.log(3, null, null, "RALVERIX:::FindAllDevices start")
        }
        penSdk?.startScan(10000, object : LeScanner.ScanListener {
            override fun onDeviceFound(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
                if (device?.address == address) {
                    connectPenByAddress(address)
                }
                // Runs for every found device, not only the match, so connectStatus leaves 4 for 1
                // or 2 on the first result.
                setConnectAddressStatus(address)
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null,
                        "yx_bluetoothRALVERIX::: BLService onScanResult " + address + " connectStatus =" +
                            ConnectionState.values().getOrNull(connectStatus - 1) + " ")
                }
            }

            override fun onError(error: BleError?) {
                setConnectAddressStatus(address)
                if (LogPrinter.isLoggable(4, null)) {
                    LogPrinter.log(4, null, null,
                        "yx_bluetoothRALVERIX::: BLService onScanFailed " + address + " connectStatus =" +
                            ConnectionState.values().getOrNull(connectStatus - 1) + " ")
                }
            }
        })
    }

    fun connectPenByAddress(address: String){
        // With a null agent the check is null, which is not true, so the branch runs, but connect
        // is skipped by ?. and the logged status is null.
        if (penSdk?.isConnected(address) != true) {
            val status = penSdk?.connect(address)
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null,
                    "yx_bluetoothRALVERIX::: BLService connectPenByAddress " + address + " connectResult =" + status + " ")
            }
        }
    }

    /**
     * Same guards as connectPen but without a scan. connectStatus stays 4 until
     * setConnectAddressStatus or a connect callback changes it.
     */
    fun connectWithoutScan(address: String?){
        if (LogPrinter.isLoggable(4, null)) {
            LogPrinter.log(4, null, null, "yx_bluetoothconnectWithoutScan address")
        }
        if (address == null) {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "yx_bluetoothconnectWithoutScan address is null")
            }
            return
        }
        if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "yx_bluetoothno bluetooth permission")
            }
            return
        }
        val isConnected = penSdk?.isConnected(address) ?: false
        if (address == penAddress && isConnected) {
            if (LogPrinter.isLoggable(4, null)) {
                LogPrinter.log(4, null, null, "yx_bluetoothTrying to use an existing pen for connection.===")
            }
            return
        }
        connectPenByAddress(address)
        connectStatus = 4
    }

    /**
     * Disconnects an existing connection or cancels a pending connection.
     */
    fun disconnectPen() {
        // Uses the manager's mac when penAddress is null. connectStatus and connected are not
        // changed here; onPenDisconnected changes them on a disconnect.
        AppLogger.logDebug("RalveRixBLService disconnectPen")
        PenBindingManager.getInstance().bindingChanged = false
        RalveRixBookGuard.resetToastFlags()
        penSdk?.unpairDevice(penAddress ?: PenBindingManager.getInstance().penMac)
    }

    companion object {
        /**
         * Shared guard that filters repeated requestPenInfo calls until pen status arrives.
         */
        private val penRequesting = AtomicBoolean(false)
    }
}
