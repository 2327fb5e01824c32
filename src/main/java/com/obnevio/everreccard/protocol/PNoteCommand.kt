/*
 * Defines every command the app can send to the recording card as one closed set of singleton
 * objects and data classes. Each command carries a numeric cmd code and a readable description.
 * Callers run a command through execute, which wraps the command-specific doExecute between two
 * optional callback notifications. Commands without parameters post a BtCommand with a fixed
 * integer to the default EventBus. Commands with parameters call BluetoothService directly with
 * their own fields.
 */
package com.obnevio.everreccard.protocol

import androidx.annotation.Keep
import app.bluetooth.BluetoothService
import command.BtCommand
import org.greenrobot.eventbus.EventBus
import debug.DebugLog

@Keep
sealed class PNoteCommand(val cmd: Int, val description: String) {

    /**
     * The callback is told about the command before doExecute runs and is asked for a result after
     * it returns. With a null callback, only doExecute runs.
     */
    suspend fun execute(callback: CardCommandSender? = null) {
        callback?.sendCommand(this)
        doExecute()
        callback?.sendCommandForResult(this)
    }

    /**
     * Each implementation either posts a fixed BtCommand code to EventBus.getDefault() or calls
     * BluetoothService with the command's own fields. It returns nothing, so any reply reaches the
     * caller only through the callback's sendCommandForResult.
     */
    protected abstract fun doExecute()


    object StartScanCommand : PNoteCommand(1, "开始扫描") {
        override fun doExecute() {
            DebugLog.log("调用startSearch")
            EventBus.getDefault().post(BtCommand(7))
        }
    }

    object StopScanCommand : PNoteCommand(-1, "停止扫描") {
        override fun doExecute() {
            DebugLog.log("调用stopSearch")
            EventBus.getDefault().post(BtCommand(6))
        }
    }

    /**
     * Only name and address are passed to BluetoothService. All five fields still count in
     * data-class equality, so two Connects to the same address that differ only in isRetry are not
     * equal.
     */
    data class Connect(
        val name: String,
        val address: String,
        val productType: String,
        val isUserTriggered: Boolean,
        val isRetry: Boolean
    ) : PNoteCommand(2, "连接设备: $name") {

        override fun doExecute() {
            BluetoothService.connectDevice(name, address)
        }
    }

    object CloseConnectCommand : PNoteCommand(-1, "断开连接") {
        override fun doExecute() {
            DebugLog.log("调用closeConnect")
            EventBus.getDefault().post(BtCommand(3))
        }
    }
    object StartRecordCommand : PNoteCommand(3, "开始录音") {
        override fun doExecute() {
            DebugLog.log("调用 startRecord")
            EventBus.getDefault().post(BtCommand(15))
        }
    }

    /**
     * isCancelled defaults to false and does not change what doExecute posts. It does take part in
     * equality, so StopRecord() != StopRecord(true).
     */
    data class StopRecord(val isCancelled: Boolean = false) :
        PNoteCommand(3, "停止录音") {

        override fun doExecute() {
            DebugLog.log("调用 stopRecord")
            EventBus.getDefault().post(BtCommand(18))
        }
    }

    object PauseRecordCommand : PNoteCommand(3, "暂停录音") {
        override fun doExecute() {
            DebugLog.log("调用 pauseRecord")
            EventBus.getDefault().post(BtCommand(16))
        }
    }
    object ContinueRecordCommand : PNoteCommand(3, "继续录音") {
        override fun doExecute() {
            DebugLog.log("调用 continueRecord")
            EventBus.getDefault().post(BtCommand(17))
        }
    }

    object StartBackRecordCommand :
        PNoteCommand(3, "开始后台录音") {

        override fun doExecute() {
            DebugLog.log("调用startBtnBackRecord")
            EventBus.getDefault().post(BtCommand(28))
        }
    }

    object PauseBackRecordCommand :
        PNoteCommand(3, "暂停后台录音") {
        override fun doExecute() {
            DebugLog.log("调用 pauseBtnBackRecord")
            EventBus.getDefault().post(BtCommand(29))
        }
    }

    object ContinueBackRecordCommand :
        PNoteCommand(3, "继续后台录音") {
        override fun doExecute() {
            DebugLog.log("调用 continueBtnBackRecord")
            EventBus.getDefault().post(BtCommand(30))
        }
    }

    object StopBackRecordCommand :
        PNoteCommand(3, "停止后台录音") {
        override fun doExecute() {
            DebugLog.log("调用 stopBtnBackRecord")
            EventBus.getDefault().post(BtCommand(31))
        }
    }

    object  GetFileListCommand :
        PNoteCommand(4, "获取文件列表") {
        override fun doExecute() {
            DebugLog.log("调用 getRecordFileList")
            EventBus.getDefault().post(BtCommand(19))
        }
    }

    /**
     * The offset is forwarded unchanged. Putting the file name in the description gives each
     * transfer its own log label.
     */
    data class StartGetFile(val fileName: String, val offset: Int) :
        PNoteCommand(5, "开始传输文件: $fileName") {

        override fun doExecute() {
            BluetoothService.startGetFile(fileName, offset)
        }
    }

    /**
     * The description shows the requested span. For example, fileName "a.wav", fromOffset 100 and
     * toLength 5000 give "… a.wav [100..5000]".
     */
    data class StartGetFileByFromToEnd(
        val fileName: String,
        val fromOffset: Int,
        val toLength: Long
    ) : PNoteCommand(
        5,
        "按范围传输文件: $fileName [$fromOffset..$toLength]"
    ) {

        override fun doExecute() {
            // toLength is narrowed with toInt() because startGetFileInRange is called with an Int
            // here.
            BluetoothService.startGetFileInRange(fileName, fromOffset, toLength.toInt())
        }
    }

    data class StopGetFile(val fileName: String) :
        PNoteCommand(5, "停止传输文件: $fileName") {

        override fun doExecute() {
            BluetoothService.requestFileName(fileName)
        }
    }

    /**
     * Single-file deletion goes through BluetoothService with the name, while
     * DeleteAllFilesCommand posts an EventBus code, yet both report cmd 14.
     */
    data class DeleteRecordFile(val fileName: String) :
        PNoteCommand(14, "删除文件: $fileName") {

        override fun doExecute() {
            BluetoothService.deleteRecordFile(fileName)
        }
    }

    object DeleteAllFilesCommand : PNoteCommand(14, "删除所有文件") {
        override fun doExecute() {
            DebugLog.log("调用 deleteAllReordFile ")
            EventBus.getDefault().post(BtCommand(11))
        }
    }

    object SyncTimeCommand : PNoteCommand(-1, "同步时间") {
        override fun doExecute() {
            BluetoothService.syncTime()
        }
    }

    /** 获取设备电池电量*/
    object GetBatteryCommand : PNoteCommand(6, "获取电池电量") {
        override fun doExecute() {
            DebugLog.log("调用 getCBC")
            EventBus.getDefault().post(BtCommand(22))
        }
    }

    /** 获取SN码*/
    object GetSnCommand : PNoteCommand(7, "获取SN码") {
        override fun doExecute() {
            DebugLog.log("调用 getSn ")
            EventBus.getDefault().post(BtCommand(27))
        }
    }

    /** 获取录音状态*/
    object GetRecordStateCommand : PNoteCommand(9, "获取录音状态"){
        override fun doExecute() {
            DebugLog.log("调用 getRecordState ")
            EventBus.getDefault().post(BtCommand(34))
        }
    }

    /** 获取录音文件名*/
    object GetRecordFileNameCommand : PNoteCommand(11, "获取录音文件名") {
        override fun doExecute() {
            DebugLog.log("调用 getFileNameOnlyRecording ")
            EventBus.getDefault().post(BtCommand(36))
        }
    }

    /** 获取录音时长*/
    object GetRecordDurationCommand : PNoteCommand(10, "获取录音时长") {
        override fun doExecute() {
            DebugLog.log("调用 getTimeOnlyRecording ")
            EventBus.getDefault().post(BtCommand(35))
        }
    }

    /** 获取设备存储容量*/
    object GetDeviceCapacityCommand : PNoteCommand(13, "获取设备存储容量") {
        override fun doExecute() {
            DebugLog.log("调用 getDeviceCapacity ")
            EventBus.getDefault().post(BtCommand(42))
        }
    }

    /** 获取设备固件版本*/
    object GetDeviceVersionCommand : PNoteCommand(17, "获取设备固件版本"){
        override fun doExecute() {
            DebugLog.log("调用 getDeviceVersion")
            EventBus.getDefault().post(BtCommand(45))
        }
    }
}
