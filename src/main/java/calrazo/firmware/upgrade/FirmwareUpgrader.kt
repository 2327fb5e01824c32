/*
 * Sends a firmware file to a device in 160-byte packets on a background thread and turns the
 * device's 5-byte replies into callback events. startUpgrade checks the file, sets upgrading and
 * starts a sender loop; the caller passes each reply to onDataReceived, which decodes a status and
 * offset, fires callbacks and wakes the sender through lock and replyReceived. stopUpgrade,
 * resetTransfer and notifyTransferError clear upgrading and notify the lock so the loop leaves its
 * wait and exits. All transfer state sits in this singleton's fields, shared by the sender thread,
 * the reply path and the timeout timer.
 */
package calrazo.firmware.upgrade

import app.calrazo.store.codec.LongCodec
import com.obnevio.calrazo.ble.ThreadedCalraZoBle
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import logging3.Timber as Logger
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.experimental.and

object FirmwareUpgrader {
    /**
     * True while the sender loop may keep going; cleared by replies, stop and reset calls, send
     * failures and the loop's own end.
     */
    private var upgrading = false
    private var callback: FirmwareTransferCallback? = null
    /**
     * -1 after stopUpgrade and 0 after resetTransfer; while it is not positive, device progress
     * (status 5) is not reported.
     */
    private var totalSize = -1L
    /**
     * Zeroed only by stopUpgrade and resetTransfer; startUpgrade does not reset it.
     */
    private var bytesSent = 0L
    /**
     * Internal so TimeoutChecker can compare the two counters on each timer tick.
     */
    internal var sentCount = 0
    internal var ackCount = 0
    private var timeoutSubscription: Disposable? = null
    private var deviceUpgrading: Boolean = false
    /**
     * Monitor for the handshake between the sender thread and onDataReceived; replyReceived is
     * read and written only while holding it.
     */
    private val lock = Object()
    private var replyReceived = false

    /**
     * Frame layout: A0 84, a length byte equal to len + 5 (header, 4 offset bytes, data), the
     * header, the big-endian offset, then the data. A full packet is 2 + 1 + 1 + 4 + 160 = 168
     * bytes, matching the 168-byte buffer the sender allocates.
     */
    private fun buildPacket(
            header: Byte,
            offset: Int,
            data: ByteArray,
            len: Int,
            mp: ByteBuffer
    ): ByteArray {
        // 整包复用缓冲区，不足一整包时单独分配
        return if (len == 160) {
            mp.clear()
            mp.put(0xA0.toByte())
            mp.put(0x84.toByte())
            val length = len + 5
            mp.put(length.toByte())
            mp.put(header)
            mp.put(toBytes(offset), 0, 4)
            mp.put(data, 0, len)
            // Returns the shared buffer's backing array itself, so its contents are overwritten by
            // the next full-packet build.
            mp.array()
        } else {
            // A short last chunk gets its own array of exactly len + 8 bytes, so stale bytes left
            // in the 160-byte read buffer are not sent.
            val sendBuffer = ByteBuffer.allocate(len + 8)
            sendBuffer.put(0xA0.toByte())
            sendBuffer.put(0x84.toByte())
            val length = len + 5
            sendBuffer.put(length.toByte())
            sendBuffer.put(header)
            sendBuffer.put(toBytes(offset), 0, 4)
            //最后一包
            val lastPackageData = ByteArray(len)
            System.arraycopy(data, 0, lastPackageData, 0, len)
            sendBuffer.put(lastPackageData, 0, len)

            sendBuffer.array()
        }
    }

    /**
     * Packs status at bit 5, type at bit 4 and index in the low bits. Example: index 3, type 1,
     * status 2 gives 0x40 | 0x10 | 0x03 = 0x53.
     */
    private fun encodeHeader(packageIndex: Int, firmwareType: Int, packageStatus: Int): Byte {
        val i3 = packageStatus shl 5
        val i2 = firmwareType shl 4
        val i1 = packageIndex
        val header = i3 or i2 or i1
        val result = Integer.toBinaryString(header.toInt())
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_PIN] - bi result $result")
        }
        return header.toByte()
    }

    private fun startTimeoutTimer() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - upgrade transfer data timeout register")
        }
        // Checks every 5 seconds, first after 5 seconds, on RxJava's default interval scheduler
        // rather than the sender thread.
        timeoutSubscription = Observable.interval(5, 5, TimeUnit.SECONDS)
            .subscribe(TimeoutChecker)
    }

    private fun stopTimeoutTimer() {
        timeoutSubscription?.dispose()
    }

    /**
     * Called by TimeoutChecker; stopUpgrade's notify wakes a sender blocked on the lock.
     */
    internal fun notifyTransferError() {
        callback?.onAbort("固件数据接收错误")
        stopUpgrade()
    }

    /**
     * Does nothing when no transfer is running; otherwise wakes the sender so it sees upgrading is
     * false and exits.
     */
    fun resetTransfer() {
        if (!upgrading) {
            return
        }
        upgrading = false
        totalSize = 0
        bytesSent = 0
        synchronized(lock) {
            lock.notifyAll()
        }
    }

    /**
     * Big-endian: 0x00012345 becomes 00 01 23 45.
     */
    private fun toBytes(value: Int): ByteArray {
        return byteArrayOf(
                (value.ushr(24)).toByte(),
                (value.ushr(16)).toByte(),
                (value.ushr(8)).toByte(),
                value.toByte()
        )
    }


    fun isDeviceUpgrading(): Boolean {
        return deviceUpgrading
    }

    fun isTransferring(): Boolean {
        return upgrading
    }

    /**
     * Reply format: byte 0 holds the package index in the low nibble and the status in the high
     * nibble, and bytes 1 to 4 hold an offset. Example: 0x52 gives index 2 and status 5. Statuses
     * outside 0 to 7 are ignored.
     */
    fun onDataReceived(data: ByteArray?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[EVER_PIN] - receive upgrade data")
        }
        if (data == null) {
            //空数据，中断升级
            upgrading = false
            callback?.onAbort("device error")
        } else {
            // A reply of the wrong length stops the sender without any callback.
            if (data.size != 5) {
                upgrading = false
            } else {
                val statusByte = data[0]
                val packageIndex = (statusByte and 0x0f.toByte())
                val packageStatus = statusByte.toInt() and 0xFF shr 4 and 0x0f
                val offsetData = data.copyOfRange(1, 5)
                val offset = LongCodec.decodeLong(offsetData)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[EVER_PIN] - " +
                            "receive upgrade " +
                            " packageIndex:${packageIndex}" +
                            " packageStatus:${packageStatus}" +
                            " offset:${offset}"
                    )
                }
                when (packageStatus) {
                    0 -> {
                        //当前包数据校验成功
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[EVER_PIN] - " + " 固件数据接收成功 ")
                        }
                    }

                    1 -> {
                        //当前包数据校验不适配
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "[EVER_PIN] - " + " 固件数据接收错误，App需要重传错误的包 ")
                        }
                        upgrading = false
                        callback?.onAbort("固件数据接收错误")
                    }

                    2 -> {
                        //所有升级数据发送完毕
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[EVER_PIN] - " + " 固件接收已完成 ")
                        }
                        callback?.onReceiveComplete()
                    }

                    3 -> {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "[EVER_PIN] - " + " 固件接收停止，退出升级模式 ")
                        }
                        upgrading = false
                        callback?.onAbort("固件接收停止")
                    }

                    4 -> {
                        //设备开始执行升级
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[EVER_PIN] - " + " 设备开始升级 ")
                        }
                        callback?.onDeviceStart()
                        deviceUpgrading = true
                    }

                    5 -> {
                        //设备返回升级进度，按偏移量计算
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[EVER_PIN] - " + " 设备升级进度返回 ")
                        }
                        // Example: offset 40000 with totalSize 80000 reports 50.0.
                        if (totalSize > 0) {
                            val f1 = offset.toFloat() / totalSize * 100
                            callback?.onDeviceProgress(f1)
                        }
                    }

                    6 -> {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "[EVER_PIN] - " + " 设备升级失败 ")
                        }
                        callback?.onError("设备升级失败")
                        deviceUpgrading = false
                    }

                    7 -> {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "[EVER_PIN] - " + " 设备升级成功 ")
                        }
                        callback?.onUpgradeSuccess()
                        deviceUpgrading = false
                    }
                }
            }
        }
        //收到数据，解锁
        synchronized(lock) {
            replyReceived = true
            lock.notifyAll()
        }
    }

    fun resetDeviceUpgrading() {
        deviceUpgrading = false
    }


    /**
     * Unlike resetTransfer, this runs even when no transfer is active and sets totalSize to -1.
     */
    fun stopUpgrade() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - stop upgrade")
        }
        upgrading = false
        totalSize = -1
        bytesSent = 0
        synchronized(lock) {
            lock.notifyAll()
        }
    }

    /**
     * The totalSize parameter shadows the field, so the field is set through this.totalSize and
     * upload progress is measured against this value, not the file length.
     */
    fun startUpgrade(
            firmwareType: Byte,
            upgradeFile: File,
            totalSize: Long,
            calraZo: ThreadedCalraZoBle,
            transferCallback: FirmwareTransferCallback
    ) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - " + "file path:${upgradeFile.path}")
        }
        callback = transferCallback
        this.totalSize = totalSize
        if (!upgradeFile.exists()) {
            callback?.onError("file not exist!")
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[EVER_PIN] - firmware file not exist!")
            }
            return
        }
        if (upgradeFile.length() <= 0) {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "[EVER_PIN] - firmware file is invalidate!")
            }
            callback?.onError("firmware file is invalidate!")
            return
        }
        // Set before the thread starts so isTransferring is already true when startUpgrade
        // returns.
        upgrading = true
        callback?.onStart()
        thread(start = true, name = "evepin upgrade thread") {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - " + "firmware file size:${upgradeFile.length()}")
            }
            val sendBuffer: ByteBuffer = ByteBuffer.allocate(168)
            val stream: FileInputStream = try {
                FileInputStream(upgradeFile)
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_PIN] - " + "upgrade calrazo firmware error:" + e.message)
                }
                upgrading = false
                callback?.onError("upgrade calrazo firmware error")
                return@thread
            }
            try {


                val firmwareBin = ByteArray(160)
                // read returns -1 at end of file, which ends the loop; a short read near the end
                // becomes the last, smaller packet.
                var dataRead = stream.read(firmwareBin)
                var offset = 0
                var packageIndex = 0
                var packageStatus = 0x00
                sentCount = 0
                while (dataRead > 0 && upgrading) {
                    // Keeps the index within the 4 bits that encodeHeader gives it, cycling 0 to
                    // 15.
                    if (packageIndex > 15) {
                        packageIndex = 0
                    }
                    //包状态：0 首包，1 中间包，2 末包
                    if (offset == 0) {
                        packageStatus = 0
                        startTimeoutTimer()
                    } else if (offset + dataRead >= upgradeFile.length()) {
                        packageStatus = 2
                        stopTimeoutTimer()
                    } else {
                        packageStatus = 1
                    }
                    val header = encodeHeader(packageIndex, firmwareType.toInt(), packageStatus)
                    val sendData = buildPacket(header, offset, firmwareBin, dataRead, sendBuffer)
                    // Cleared before sending so that an earlier reply cannot satisfy the wait for
                    // this packet.
                    synchronized(lock) {
                        replyReceived = false
                    }
                    val result =
                            calraZo.requestSync(0x84.toByte(), sendData)
                    // A failed send ends the transfer and reports an abort.
                    if (!result) {
                        upgrading = false
                        callback?.onAbort("send package fail")
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "[EVER_PIN] - " + "send package fail stop upload data!")
                        }
                        break
                    }
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[EVER_PIN] - " +
                                "package order:${packageIndex}" +
                                        " offset:${offset}" +
                                        " status:${packageStatus}" +
                                        "  read data length:${dataRead}" +
                                        " send data len:${sendData.size}" +
                                        " send result:${result}"
                        )
                    }
                    // Uses bytesSent from before this packet is counted. Example: the third
                    // 160-byte packet of a 1600-byte total reports 320 / 1600 = 20%.
                    callback?.onUploadProgress(bytesSent.toFloat() / this.totalSize * 100)
                    // Only every sixteenth packet (offsets 0, 2560, 5120 and so on) blocks until a
                    // reply arrives or the transfer stops; the others pause at most 15 ms, less if
                    // notified.
                    if (packageIndex == 0) {
                        synchronized(lock) {
                            while (!replyReceived && upgrading) {
                                lock.wait()
                            }
                        }
                    } else {
                        synchronized(lock) {
                            lock.wait(15)
                        }
                    }
                    // A stop, reset or failing reply during the wait ends the loop before the
                    // offset moves on.
                    if (!upgrading) {
                        break
                    }
                    offset += dataRead
                    bytesSent += dataRead
                    dataRead = stream.read(firmwareBin)
                    packageIndex++
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_PIN] - upload over!")
                }
                upgrading = false
            } catch (e: Exception) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_PIN] - " + "upgrade calrazo firmware error:" + e.message)
                }
                upgrading = false
                callback?.onError("upgrade calrazo firmware error")
            } finally {
                // Runs on every exit path, so the stream is closed and the timer is disposed even
                // after a break or an exception.
                stream.close()
                stopTimeoutTimer()
            }
        }

    }
}
