/*
 * Keeps one shared, in-memory record of a paired earbud device and turns its raw command replies
 * into app state. parseRespond is the hub: it switches on a command byte, updates soldeLioInfo or
 * recording fields, and posts the changed object through EventDispatcher, while work-state changes
 * also go straight to registered listeners. Start and stop replies bind a recording service or
 * open a detail page, time the recording and reset the packet-index guard. Audio packets are cut
 * into fixed-size frames for AudioRecordManager. Device details persist as JSON under one
 * account-preferences key and are read lazily, then cached in device.
 */
package com.obnevio.everheadset

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.util.FileUtils2 as FileIoUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.everheadset.bean.SoldeLioDevice
import com.obnevio.everheadset.audio.AudioRecordManager
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.library.bean.Material
import com.obnevio.utils.AccountPrefs
import soldelio.control.SoldeLioController
import control.ServiceStateListener as SoldeLioListener
import com.obnevio.rxbus.RxBus as EventDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as Logger

/**
 * The private constructor means the only instance is the one InstanceHolder builds, reached
 * through getInstance.
 */
class SoldeLioManager private constructor() {
    var soldeLioInfo: SoldeLioInfo = SoldeLioInfo()
        private set
    private var device: SoldeLioDevice? = null
    /**
     * reset swaps in a new holder rather than changing this one, so code still holding the old
     * holder object stops seeing updates; setState changes the current holder in place.
     */
    var state: SoldeLioIntHolder = SoldeLioIntHolder(0)
        private set
    var isRecording: Boolean = false
    var material: Material? = null
    /**
     * Entries are called in insertion order on each work-state reply; addListener keeps them
     * unique.
     */
    private val listeners: ArrayList<SoldeLioListener?> = ArrayList()
    /**
     * Read once, when the single instance is built, so a later change to the preference has no
     * effect unless this field is set directly.
     */
    var logEnabled: Boolean = AppPreferences.getBoolean("auto_record_ever_buds_log", false)
    internal val bluetoothDevices: ArrayList<BluetoothDevice> = ArrayList()

    // index of the last received audio packet, -1 when no recording is running
    private var lastNotifyIndex: Int = -1

    // recording start time; once recording stops it holds the recording duration
    var recordStartTime: Long = 0

    /**
     * Sums the audio bytes of every 160-byte packet, repeated indexes included, for the stop log
     * line; only the earbud recording command resets it.
     */
    private var byteCount: Int = 0
    /**
     * logBuffer and audioBuffer grow only while logEnabled is true, and they are written out and
     * cleared only when an earbud recording stops (-128 with 1), not when a phone-receiver
     * recording stops.
     */
    private var logBuffer: String = ""
    private val audioBuffer: ArrayList<Byte> = ArrayList<Byte>()
    /**
     * Each write appends "_" plus the current milliseconds to these bases, so each stop writes new
     * files instead of overwriting old ones.
     */
    private val primaryLogPath: String =
        "${Evernote.getAppContext().getExternalFilesDir(null)?.absolutePath}/everbuds/log1".trimIndent()
    private val secondaryLogPath: String =
        "${Evernote.getAppContext().getExternalFilesDir(null)?.absolutePath}/everbuds/log2".trimIndent()

    fun requestProfileProxy(context: Context, listener: BluetoothProfile.ServiceListener?) {
        // profile 2 is A2DP
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, listener, 2)
    }

    /**
     * Checks three sources in order: the cached object, then JSON saved under
     * "ever_pods_device_data", then a fresh default. It never returns null, and the result is
     * cached, so edits to it change what later reads return.
     */
    val soldeLioDevice: SoldeLioDevice
        get() {
            if (device != null) {
                return device!!
            }

            val deviceData = AccountPrefs.getString(Evernote.getAppContext(), "ever_pods_device_data")
            if (!TextUtils.isEmpty(deviceData)) {
                device = Gson().fromJson(deviceData, object : TypeToken<SoldeLioDevice>() {
                }.type)
            }

            if (device == null) {
                device = SoldeLioDevice()
            }
            return device!!
        }

    /**
     * Returns the live list, so it reflects later calls to setBluetoothDevices.
     */
    fun getBluetoothDevices(): ArrayList<BluetoothDevice> {
        return bluetoothDevices
    }

    fun isState(state: Int): Boolean {
        return this.state.getValue() == state
    }

    val isSoldeLioIdle: Boolean
        get() = soldeLioInfo.soldeLioState.toInt() == 0

    /**
     * An empty or null payload is dropped before the switch, so every branch below can read
     * data[0]. Unknown command bytes fall through without effect.
     */
    fun parseRespond(context: Context?, command: Byte, data: ByteArray?) {
        if (data == null || data.size == 0) {
            return
        }

        when (command.toInt()) {
            // bluetooth firmware version
            78 -> {
                // Each byte becomes one character, so the ASCII bytes of "1.0.2" are stored as
                // that text.
                soldeLioInfo.blueToothFirmWareVersion = ""
                for (byte in data) {
                    soldeLioInfo.blueToothFirmWareVersion += byte.toChar()
                }
                EventDispatcher.getDefault().post(soldeLioInfo)
            }

            // device firmware version
            82 -> {
                soldeLioInfo.deviceFirmWareVersion = ""
                for (byte in data) {
                    soldeLioInfo.deviceFirmWareVersion += byte.toChar()
                }
                EventDispatcher.getDefault().post(soldeLioInfo)
            }

            // battery remaining: left pod, right pod, box
            85 -> {
                // Replies that are not exactly three bytes are ignored, leaving the old values and
                // posting nothing.
                if (data.size != 3) {
                    return
                }
                // Bytes are read as signed, so each stored value lies in -128..127.
                soldeLioInfo.batteryRemainingInfo.leftPodBatteryRemaining = data[0].toInt()
                soldeLioInfo.batteryRemainingInfo.rightPodBatteryRemaining = data[1].toInt()
                soldeLioInfo.batteryRemainingInfo.podsBoxBatteryRemaining = data[2].toInt()
                EventDispatcher.getDefault().post(soldeLioInfo)
            }

            // charging state: left pod, right pod, box
            93 -> {
                if (data.size != 3) {
                    return
                }
                soldeLioInfo.batteryChargingInfo.leftPodChargingState = data[0].toInt()
                soldeLioInfo.batteryChargingInfo.rightPodChargingState = data[1].toInt()
                soldeLioInfo.batteryChargingInfo.podBoxChargingState = data[2].toInt()
                EventDispatcher.getDefault().post(soldeLioInfo)
            }

            // work state
            87 -> {
                soldeLioInfo.soldeLioState = data[0].toInt()
                EventDispatcher.getDefault().post(soldeLioInfo)
                // Only a work state of exactly 1 sets isCalling, and that flag picks the frame
                // size in the audio-stream branch.
                AudioRecordManager.isCalling = soldeLioInfo.soldeLioState.toInt() == 1
                val state = data[0]
                for (listener in listeners) {
                    // Listeners get the same signed first byte that was stored above.
                    listener!!.onStateChange(state.toInt())
                }
            }

            // mac id
            80 -> {
                // Bytes are joined as signed decimals, not hex: data [1, -2, 3] gives "1:-2:3".
                val sb = StringBuilder()
                for (b in data) {
                    sb.append(b.toInt()).append(':')
                }
                // Removes the trailing colon; the empty-payload guard ensures there is always one.
                sb.deleteCharAt(sb.length - 1)
                soldeLioInfo.macId = sb.toString()
                EventDispatcher.getDefault().post(soldeLioInfo)
            }

            96 -> {
                // No field changes here; a first byte of 1 only re-posts the current info, and any
                // other value is ignored.
                if (data[0] == 0x01.toByte()) {
                    EventDispatcher.getDefault().post(soldeLioInfo)
                }
            }

            // notify_ever_pods_start_recording
            -127 -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[EVER_BUDS] - notify_ever_pods_start_recording " + data[0])
                }
                // A first byte of 0 answers the device with the recording command (-128, 0); a
                // first byte of 1 is only acknowledged on the bus.
                if (data[0] == 0x00.toByte()) {
                    // start record
                    SoldeLioCommandService.sendByteCommand(
                        context,
                        (-128).toByte(),
                        0.toByte()
                    )
                } else if (data[0] == 0x01.toByte()) {
                    EventDispatcher.getDefault().post(
                        SoldeLioCommandAck(
                            (-127).toByte(),
                            1.toByte()
                        )
                    )
                }
            }

            // cmd_ever_pods_recording_protocol
            -128 -> {
                // The acknowledgement is posted for any first byte, before the start or stop
                // handling.
                EventDispatcher.getDefault()
                    .post(SoldeLioCommandAck((-128).toByte(), data[0]))
                if (data[0] == 0x00.toByte()) {
                    // This block runs later on the main thread, while byteCount and
                    // recordStartTime below are set right away on the calling thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(
                                Log.INFO, null, null,
                                "[EVER_BUDS] - cmd_ever_pods_recording_protocol cmd_ever_pods_protocol_start"
                            )
                        }

                        if (!SoldeLioUtils.isSoldeLioServiceRunning()) {
                            if (Evernote.isForeground()) {
                                // isRecording is set only when the service is not yet running and
                                // the app is in the foreground.
                                this@SoldeLioManager.isRecording = true
                            }
                            SoldeLioController.bind(
                                SoldeLioUtils.createRealTimeFileName(1)
                            )
                        } else {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(
                                    Log.INFO, null, null,
                                    "[EVER_BUDS] - cmd_ever_pods_recording_protocol cmd_ever_pods_protocol_start  isRecordServiceRunning"
                                )
                            }
                            // With the service already running, no new binding happens; the detail
                            // page is opened instead.
                            SoldeLioCoreActivity.launchPageType(
                                context!!,
                                "ever_pods_audio_detail"
                            )
                        }
                    }
                    byteCount = 0
                    recordStartTime = System.currentTimeMillis()
                } else if (data[0] == 0x01.toByte()) {
                    // Turns the start time into a duration: started at 1,000,000 ms and stopped at
                    // 1,005,000 ms gives 5000, logged as 5 s.
                    recordStartTime = System.currentTimeMillis() - recordStartTime
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            Log.INFO, null, null,
                            "[EVER_BUDS] - " + "录制结束  时长 ：" + recordStartTime / 1000 + "s  收到的字节总数:" + byteCount
                        )
                    }
                    byteCount = 0
                    if (logEnabled) {
                        // Copies the boxed byte list into a plain array for the file write;
                        // audioBuffer is cleared only after that write.
                        val audioBytes: ByteArray = ByteArray(audioBuffer.size)
                        var i: Int = 0
                        for (b: Byte in audioBuffer) {
                            audioBytes[i++] = b
                        }
                        FileIoUtil.writeBytesToFile(
                            primaryLogPath + "_" + System.currentTimeMillis(),
                            audioBytes
                        )
                        audioBuffer.clear()
                        FileIoUtil.writeStringToFile(
                            secondaryLogPath + "_" + System.currentTimeMillis() + ".txt",
                            logBuffer
                        )
                        logBuffer = ""
                    }

                    // -1 can never equal a 16-bit packet index, so the first packet of the next
                    // recording always passes the repeat check.
                    lastNotifyIndex = -1
                }
            }

            // cmd_phone_receiver_recording_protocol
            -125 -> {
                EventDispatcher.getDefault()
                    .post(SoldeLioCommandAck((-125).toByte(), data[0]))

                if (data[0] == 0x00.toByte()) {
                    GlobalScope.launch(Dispatchers.Main) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(
                                Log.INFO, null, null,
                                "[EVER_BUDS] - cmd_phone_receiver_recording_protocol cmd_ever_pods_protocol_start"
                            )
                        }

                        // Unlike the earbud branch, this path leaves isRecording unchanged and
                        // passes 2, not 1, to createRealTimeFileName.
                        if (!SoldeLioUtils.isSoldeLioServiceRunning()) {
                            SoldeLioController.bind(
                                SoldeLioUtils.createRealTimeFileName(2)
                            )
                        } else {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(
                                    Log.INFO, null, null,
                                    "[EVER_BUDS] - cmd_phone_receiver_recording_protocol cmd_ever_pods_protocol_start  isRecordServiceRunning"
                                )
                            }
                            SoldeLioCoreActivity.launchPageType(
                                context!!,
                                "ever_pods_audio_detail"
                            )
                        }
                    }
                    recordStartTime = System.currentTimeMillis()
                } else if (data[0] == 0x01.toByte()) {
                    // The start time used here is set on the calling thread when the start command
                    // arrives.
                    recordStartTime = System.currentTimeMillis() - recordStartTime
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[EVER_BUDS] - " + "音视频录音时长为: $recordStartTime")
                    }
                    lastNotifyIndex = -1
                }
            }

            // notify_ever_pods_audio_stream: two index bytes, one more byte, then 160 audio bytes
            112 -> {
                // Guards copyOfRange below, which needs at least the three header bytes.
                if (data.size < 3) {
                    return
                }
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        Log.INFO, null, null,
                        "[EVER_BUDS] - " + "Soldelio manager:" + instance + "  notify_ever_pods_audio_stream " + data[0] + " " + data[1]
                    )
                }
                val audio_data: ByteArray = data.copyOfRange(3, data.size)
                // Only packets of exactly 163 bytes (3 header + 160 audio) go on; any other length
                // is logged and dropped.
                if (audio_data.size != 160) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            Log.INFO, null, null,
                            "[EVER_BUDS] - " + "notify_ever_pods_audio_stream 音频流不符合160的长度 : " + audio_data.size
                        )
                    }
                    return
                }
                // This counts the bytes before the repeat check, so a repeated packet still adds
                // 160.
                byteCount += audio_data.size

                // Little-endian 16-bit index: data[0] = 0x34 and data[1] = 0x12 give 0x1234 =
                // 4660; masking with 0xff keeps a byte such as -1 as 255.
                val notifyIndex: Int = (data[0].toInt() and 0xff) or ((data[1].toInt() and 0xff) shl 8)
                // Only a packet repeating the one just before is dropped; an older index arriving
                // later is accepted again.
                if (lastNotifyIndex == notifyIndex) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(
                            Log.INFO, null, null,
                            "[EVER_BUDS] - " + "notify_ever_pods_audio_stream 数据重复 : notifyIndex($lastNotifyIndex)"
                        )
                    }
                    return
                }
                lastNotifyIndex = notifyIndex
                if (logEnabled) {

                    // hex dump of the packet header followed by the audio bytes
                    var sb: StringBuilder = StringBuilder()
                    // Each line starts with the index in parentheses followed by hex bytes; the
                    // length byte for a 163-byte packet prints as A3.
                    sb.append("(" + notifyIndex + ") ")
                    sb.append("%02X".format((-96).toByte()))
                    sb.append("%02X".format(112.toByte()))
                    sb.append("%02X".format(data.size.toByte()))
                    sb.append("%02X".format(data[0]))
                    sb.append("%02X".format(data[1]))
                    sb.append("%02X".format(data[2]))

                    // Outside a call the 160 bytes become two 80-byte frames; during a call they
                    // become four 40-byte frames.
                    if (!AudioRecordManager.isCalling) {
                        for (i in 0..159 step 80) {
                            val frame_data: ByteArray =
                                audio_data.copyOfRange(i, i + 80)
                            // Each frame in the dump is preceded by the same eight fixed bytes;
                            // only the frame bytes go to the hex line and to AudioRecordManager.
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(80.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            for (b: Byte in frame_data) {
                                audioBuffer.add(b)
                                sb.append("%02X".format(b))
                            }
                            AudioRecordManager.addAudioData(frame_data)
                        }
                    } else {
                        for (i in 0..159 step 40) {
                            val frame_data: ByteArray =
                                audio_data.copyOfRange(i, i + 40)
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(80.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            audioBuffer.add(0.toByte())
                            for (b: Byte in frame_data) {
                                audioBuffer.add(b)
                                sb.append("%02X".format(b))
                            }
                            AudioRecordManager.addAudioData(frame_data)
                        }
                    }
                    // One text line per accepted packet, written out with the audio dump when an
                    // earbud recording stops.
                    logBuffer += sb.toString()
                    logBuffer += '\n'
                } else {
                    // Same frame split as the logging path, without the dumps.
                    if (!AudioRecordManager.isCalling) {
                        for (i in 0..159 step 80) {
                            AudioRecordManager.addAudioData(
                                audio_data.copyOfRange(
                                    i,
                                    i + 80
                                )
                            )
                        }
                    } else {
                        for (i in 0..159 step 40) {
                            AudioRecordManager.addAudioData(
                                audio_data.copyOfRange(
                                    i,
                                    i + 40
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    fun addListener(listener: SoldeLioListener?) {
        // Duplicate registrations are ignored, so each listener is called at most once per state
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Clears the cached device without touching the stored JSON, so the next soldeLioDevice read
     * loads it again from preferences. The new holder is not posted.
     */
    fun reset() {
        soldeLioInfo = SoldeLioInfo()
        device = null
        soldeLioInfo.batteryRemainingInfo.reset()
        state = SoldeLioIntHolder(0)
    }

    /**
     * Posts the same holder object each time, so subscribers read the new value from that shared
     * object.
     */
    fun setState(state: Int) {
        this.state.setValue(state)
        EventDispatcher.getDefault().post(this.state)
    }

    /**
     * Changes the cached device (loaded or created by the getter), fixes vendor and type to
     * constant values, then stores the whole object as JSON.
     */
    fun saveDeviceInfo(address: String, name: String, activeTimestamp: String?, expireTimestamp: String?) {
        val device: SoldeLioDevice = soldeLioDevice
        device.equipmentName = name
        device.equipmentId = address
        device.vendor = "AISPEECH"
        device.type = "3"
        device.activeTime = activeTimestamp
        device.expireTime = expireTimestamp

        // The soldeLioDevice read above has already set device, so the save always happens.
        if (this.device != null) {
            AccountPrefs.putString(
                Evernote.getAppContext(),
                "ever_pods_device_data",
                this.device?.let { Gson().toJson(it) }
            )
        }
    }

    /**
     * The string is stored before parsing, so it stays saved even if Gson rejects it and the
     * exception leaves this method.
     */
    fun setSoldeLioDeviceData(data: String?) {
        AccountPrefs.putString(Evernote.getAppContext(), "ever_pods_device_data", data)
        // A null result leaves device null; the next soldeLioDevice read rebuilds it.
        device = Gson().fromJson(data, object : TypeToken<SoldeLioDevice>() {
        }.type)
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    fun removeListener(listener: SoldeLioListener?) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * Replaces the contents in place; null just empties the list.
     */
    fun setBluetoothDevices(devices: List<BluetoothDevice>?) {
        bluetoothDevices.clear()
        if (devices != null) {
            bluetoothDevices.addAll(devices)
        }
    }


    /**
     * A device with an empty equipmentId is left unchanged and nothing is saved.
     */
    fun recycleDevice() {
        if (!TextUtils.isEmpty(soldeLioDevice.equipmentId)) {
            soldeLioDevice.recycled = true
            AccountPrefs.putString(
                Evernote.getAppContext(),
                "ever_pods_device_data",
                Gson().toJson(soldeLioDevice)
            )
        }
    }

    /**
     * The JVM builds this holder, and so the single instance, on first access, which calls
     * Evernote.getAppContext() and AppPreferences from the field initializers.
     */
    private object InstanceHolder {
        val instance: SoldeLioManager = SoldeLioManager()
    }

    companion object {
        internal val instance: SoldeLioManager = InstanceHolder.instance

        @JvmStatic
        fun getInstance(): SoldeLioManager {
            return instance
        }
    }
}
