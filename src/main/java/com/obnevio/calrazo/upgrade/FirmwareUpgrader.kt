/*
 * Streams a firmware file to a device in 160-byte chunks and tracks the device's replies through
 * one shared singleton state. startUpgrade checks the file, then a background thread reads each
 * chunk, frames it with encodePacketFlags and buildPacket, and sends it through the sender. The
 * thread paces itself on lock: every sixteenth packet it waits for a reply, and otherwise it
 * pauses up to 30 ms. onReceiveData, called from outside, decodes each 5-byte reply, reports it to
 * the listener and wakes the thread. cancel, stopUpgrade and the 5-second stall timer end the loop
 * by clearing upgrading and notifying lock.
 */
package com.obnevio.calrazo.upgrade

import android.util.Log
import com.obnevio.calrazo.ble.ThreadedRequestSender
import com.obnevio.calrazo.dataparser.BigEndianReader
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileInputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import logging3.Timber as Logger

object FirmwareUpgrader {

    /**
     * Set by startUpgrade and cleared by cancel, stopUpgrade, failed sends, error replies and the
     * end of the loop. The sender loop checks it after every wait to decide whether to go on.
     */
    private var upgrading: Boolean = false
    
    /**
     * True from a status-4 reply until a status-6 or status-7 reply, or until resetDeviceUpgrading
     * is called.
     */
    private var deviceUpgrading: Boolean = false

    private var listener: UpgradeListener? = null

    /**
     * Holds the size passed to startUpgrade and is the divisor for both progress values. It is -1
     * after stopUpgrade and 0 after cancel, and either value suppresses status-5 progress.
     */
    private var totalBytes = -1L

    /**
     * Counts up only after the wait that follows a send, so the progress reported for a packet
     * does not include that packet.
     */
    private var bytesSent = 0L

    /**
     * Counts packets sent in the current transfer and does not wrap at 16. The stall timer
     * compares it with lastPacketIndex.
     */
    private var packetIndex = 0

    private var lastPacketIndex = 0

    private var timeoutSubscription: Disposable? = null

    /**
     * Monitor for replyReceived and for the wait/notify handshake between the sender thread and
     * onReceiveData, cancel and stopUpgrade.
     */
    private val lock = Object()

    /**
     * Cleared just before each send and set by every onReceiveData call, so a reply that arrives
     * before the thread starts waiting is not missed.
     */
    private var replyReceived = false

    public fun isUpgrading() = upgrading

    public fun isDeviceUpgrading() = deviceUpgrading

    /**
     * Frames one chunk as two fixed header bytes, a length byte of size + 5 (command plus 4 offset
     * bytes plus data), the command, the offset big-endian, and then the data. 160 data bytes give
     * a 168-byte packet. A full 160-byte chunk reuses the caller's buffer and returns its backing
     * array, so the next full chunk overwrites that result. A shorter chunk gets a new array of
     * exactly the right size.
     */
    private fun buildPacket(command: Byte, offset: Int, data: ByteArray, size: Int, buf: ByteBuffer): ByteArray {

        val buffMax = 160

        var bytes: ByteArray

        if(size == buffMax) {

            (buf as Buffer).clear()
            buf.put((-96).toByte())
            buf.put((-124).toByte())
            buf.put((size + 5).toByte())
            buf.put(command)
            buf.put(intToBytes(offset), 0, 4)
            buf.put(data,0,size)
            bytes = buf.array()

        }else{

            val buffer2 = ByteBuffer.allocate(8 + size)
            buffer2.put((-96).toByte())//head
            buffer2.put((-124).toByte())//head
            buffer2.put((size + 5).toByte())//data size
            buffer2.put(command)//command
            buffer2.put(intToBytes(offset),0,4) //offset
            val data2 = ByteArray(size)
            // Copies only the first size bytes, because the read buffer can still hold bytes from
            // the previous chunk past that point.
            System.arraycopy(data, 0, data2, 0, data2.size)
            buffer2.put(data2, 0, data2.size)
            bytes = buffer2.array()

        }

        return bytes
    }
    
    // bits 0-3: package index, bit 4: device type, bits 5+: package status
    private fun encodePacketFlags(index: Int, deviceType: Int, statusValue: Int): Byte {
        // For index 3, device type 1 and status 2 this gives 3 | 16 | 64 = 83. The index must stay
        // below 16, or it spills into the device-type bit.
        val result = index or (deviceType shl 4) or (statusValue shl 5)
        val s = Integer.toBinaryString(result)
        if(Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[EVER_PIN] - bi result $s")
        }
        return result.toByte()
    }

    // Fails the upgrade when the packet index has not moved between two ticks
    private fun startTimeout() {
        if(Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_PIN] - upgrade transfer data timeout register")
        }
        // The first check runs 5 seconds after start. A stall is flagged only when no packet went
        // out during one whole interval, and never before the first packet has been counted.
        val observable = Observable.interval(5, 5, TimeUnit.SECONDS)
        timeoutSubscription = observable.subscribe { _ ->

            if(packetIndex == lastPacketIndex && packetIndex != 0){

                if(Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - upgrade transfer data timeout!")
                }
                // Runs on the interval's scheduler thread, not on the sender thread.
                failUpgrade()
            }else{
                lastPacketIndex = packetIndex
            }
        }
    }

    private fun stopTimeout() {
        if(timeoutSubscription != null){
            timeoutSubscription?.dispose()
        }
    }

    /**
     * Reports the error first, then stopUpgrade clears upgrading and notifies lock, so a blocked
     * sender thread leaves its loop.
     */
    private fun failUpgrade() {
        listener?.onError("固件数据接收错误")
        stopUpgrade()
    }

    /**
     * Does nothing when no transfer is running. Otherwise it clears the flag and wakes the sender
     * thread, which breaks out after its current wait. Unlike stopUpgrade, it sets totalBytes to
     * 0.
     */
    public fun cancel() {
        if(!upgrading) {
            return
        } else {
            upgrading = false
            totalBytes = 0
            bytesSent = 0
            synchronized(lock) {
                lock.notifyAll()
            }
        }
    }

    /**
     * Decodes one device reply. The low nibble of the first byte is the package index, the high
     * nibble is the status, and the next four bytes are an unsigned big-endian offset. For
     * example, a first byte of 0x72 gives index 2 and status 7. Whatever the input, including null
     * or a wrong length, it ends by setting replyReceived and notifying lock.
     */
    public fun onReceiveData(data: ByteArray?) {

        if(Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[EVER_PIN] - receive upgrade data")
        }

        // 接收升级程序返回

        when {
            data == null -> {
                upgrading = false
                listener?.onError("device error")
            }
            // Any length other than 5 stops the transfer without a listener callback.
            data.size != 5 -> upgrading = false
            else -> {
                val packageIndex = (data[0].toInt() and 0xF).toByte()

                // Masking with 0xF drops the sign extension added by toInt, so a negative byte
                // still gives a status of 8 to 15, which no branch handles.
                val packageStatus = (data[0].toInt() shr 4) and 0xF

                val newArray = data.copyOfRange(1,5)

                // 传输进度
                val offset = BigEndianReader.readUnsigned(newArray)

                if(Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "[EVER_PIN] - receive upgrade " + " packageIndex:$packageIndex packageStatus:$packageStatus offset:$offset".toString())
                }

                when(packageStatus) {

                    0 ->{
                        if(Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "[EVER_PIN] -  固件数据接收成功 ")
                        }
                    }
                    1 ->{
                        if(Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "[EVER_PIN] -  固件数据接收错误，App需要重传错误的包 ")
                        }
                        // Clearing upgrading makes the sender loop break after its wait. The chunk
                        // is not resent here.
                        upgrading = false
                        listener?.onError("固件数据接收错误")
                    }

                    2 ->{
                        if(Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "[EVER_PIN] -  固件接收已完成 ")
                        }
                        listener?.onTransferComplete()
                    }

                    3 ->{
                        if(Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "[EVER_PIN] -  固件接收停止，退出升级模式 ")
                        }
                        upgrading = false
                        listener?.onError("固件接收停止")
                    }

                    4 ->{
                        if(Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "[EVER_PIN] -  设备开始升级 ")
                        }
                        listener?.onDeviceUpgradeStart()
                        deviceUpgrading = true
                    }

                    5 ->{
                        if(Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "[EVER_PIN] -  设备升级进度返回 ")
                        }
                        if(totalBytes > 0){
                            // For offset 8000 and totalBytes 16000 this reports 50.0. Replies
                            // after cancel or stopUpgrade skip this step because totalBytes is no
                            // longer positive.
                            val progress = offset / totalBytes.toFloat() * 100
                            listener?.onDeviceProgress(progress)
                        }

                    }

                    6 ->{
                        if(Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "[EVER_PIN] -  设备升级失败 ")
                        }
                        listener?.onFailure("设备升级失败")
                        deviceUpgrading = false
                    }

                    7 ->{

                        if(Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "[EVER_PIN] -  设备升级成功 ")
                        }
                        listener?.onDeviceUpgradeSuccess()
                        deviceUpgrading = false
                    }
                }
            }

        }

        // Runs for every reply, so a sender blocked at a sixteenth-packet boundary resumes.
        synchronized(lock) {
            replyReceived = true
            lock.notifyAll()
        }
    }
    
    fun resetDeviceUpgrading(){
        deviceUpgrading = false
    }

    /**
     * Writes the value most significant byte first: 0x01020304 becomes 1, 2, 3, 4.
     */
    private fun intToBytes(value: Int): ByteArray {
        val bytes = ByteArray(4)
        bytes[0] = (value ushr 24).toByte()
        bytes[1] = (value ushr 16).toByte()
        bytes[2] = (value ushr 8).toByte()
        bytes[3] = value.toByte()
        return bytes
    }

    /**
     * Unlike cancel, it runs even when idle and resets totalBytes to -1. Waking lock lets the
     * sender thread see upgrading as false and exit.
     */
    public fun stopUpgrade() {
        if(Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_PIN] - stop upgrade")
        }
        upgrading = false
        totalBytes = -1
        bytesSent = 0
        synchronized(lock) {
            lock.notifyAll()
        }
    }

    /**
     * Returns at once. listener and totalBytes are stored before the file checks, and a missing or
     * empty file is reported through onFailure without starting the thread. Progress uses
     * fileSize, while chunk statuses compare against file.length().
     */
    public fun startUpgrade(deviceType: Byte, file: File, fileSize: Long, sender: ThreadedRequestSender,
                            listener: UpgradeListener?) {

        if(Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[EVER_PIN] - file path:" + file.path.toString())
        }

        this.listener = listener

        totalBytes = fileSize

        if(!file.exists()) {
            this.listener?.onFailure("file not exist!")
            if(Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[EVER_PIN] - firmware file not exist!")
            }
            return
        }

        if(file.length() <= 0) {
            if(Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[EVER_PIN] - firmware file is invalidate!")
            }
            this.listener?.onFailure("firmware file is invalidate!")
            return
        }

        upgrading = true

        this.listener?.onUpgradeStart()

        thread(start = true, name = "evepin upgrade thread") {

            if(Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[EVER_PIN] - " + "firmware file size:" + file.length().toString())
            }

            // 168 is 8 framing bytes plus 160 data bytes, the size that buildPacket reuses for
            // full chunks.
            val buff = ByteBuffer.allocate(168)

            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(file)

                /**
                 * 编写包
                 */

                val defaultLength = 160
                val bytes = ByteArray(defaultLength)
                var length = fis.read(bytes)
                packetIndex = 0
                lastPacketIndex = 0
                // Wraps within 0..15 so it fits the 4-bit index field of encodePacketFlags.
                var packageIndex = 0
                var offset = 0

                while(length > 0 && upgrading) {

                    if(packageIndex > 15) {
                        packageIndex = 0
                    }

                    val packageStatus: Int

                    // For a 400-byte file the chunks are 160 bytes at offset 0 (status 0, timer
                    // started), 160 at offset 160 (status 1) and 80 at offset 320 (status 2, timer
                    // stopped). A file of 160 bytes or less sends one status-2 packet and never
                    // starts the timer.
                    when {
                        offset == 0 && offset + length < file.length() -> {
                            startTimeout()
                            packageStatus = 0
                        }
                        offset + length >= file.length() -> {
                            stopTimeout()
                            packageStatus = 2
                        }
                        else                -> packageStatus = 1
                    }

                    val commandValue = encodePacketFlags(packageIndex, deviceType.toInt(), packageStatus)
                    val report = buildPacket(commandValue, offset, bytes, length, buff)
                    synchronized(lock) {
                        replyReceived = false
                    }
                    // The packet is sent before the next buildPacket call can overwrite the shared
                    // full-size buffer.
                    val writeReportRet = sender.send((-124).toByte(), report)
                    if(!writeReportRet) {
                        upgrading = false
                        listener?.onError("send package fail")
                        if(Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "[EVER_PIN] - send package fail stop upload data!")
                        }
                        break
                    }

                    if(Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "[EVER_PIN] - " + "package order:" + packageIndex + " offset:" + offset + " status:" + packageStatus +
                                "  read data length:" + length + " send data len:" + report.size + " send result:" + writeReportRet)
                    }

                    // Incremented only after a successful send. The stall timer watches this
                    // count.
                    packetIndex++
                    this.listener?.onTransferProgress(bytesSent.toFloat() / totalBytes * 100)

                    // Every sixteenth packet (package index 0) blocks until a reply arrives or the
                    // transfer stops. The others pause at most 30 ms, or less if a reply or a stop
                    // notifies lock.
                    if(packageIndex == 0) {
                        synchronized(lock) {
                            while(!replyReceived && upgrading) {
                                lock.wait()
                            }
                        }
                    } else {
                        synchronized(lock) {
                            lock.wait(30)
                        }
                    }

                    //如果升级取消，则停止升级操作
                    if(!upgrading) {
                        break
                    }

                    // Offset and byte count move only after the wait, so the offset stays in step
                    // with the chunk that was just sent.
                    offset += length
                    bytesSent += length
                    length = fis.read(bytes)
                    packageIndex++
                }

                if(Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_PIN] - upload over!")
                }
                // Also reached after any break, so upgrading is cleared whenever the thread leaves
                // the loop normally.
                upgrading = false
            } catch(e: Exception) {
                if(Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "[EVER_PIN] - " + "upgrade calrazo firmware error:" + e.message)
                }
                upgrading = false
                listener?.onError("upgrade calrazo firmware error")
            } finally {
                // On every exit path, including exceptions, this closes the stream and stops the
                // stall timer.
                if(fis != null) {
                    fis.close()
                }
                stopTimeout()
            }
        }
    }
}
