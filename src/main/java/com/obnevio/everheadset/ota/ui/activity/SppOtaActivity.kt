package com.obnevio.everheadset.ota.ui.activity

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.Formatter
import android.util.Log
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.R
import com.obnevio.utils.WithoutAccountPrefs
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The headset's firmware upgrade over the Bluetooth serial port (SPP). SoldeLioSettingActivity
 * downloads the firmware and hands its path on under the "ota_file" pref key; this screen shows
 * the paired headset and the file, and on "start" streams the file to the headset, showing the
 * progress. Success offers to close the screen (FinishOtaListener), failure to start over with a
 * fresh screen (RestartOtaListener).
 */
class SppOtaActivity : AppCompatActivity() {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val upgrading = AtomicBoolean(false)

    private lateinit var deviceNameView: TextView
    private lateinit var deviceAddressView: TextView
    private lateinit var fileView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var statusView: TextView
    private lateinit var startButton: Button

    private var device: BluetoothDevice? = null
    private var firmware: File? = null
    @Volatile
    private var socket: BluetoothSocket? = null

    private val profileListener = object : BluetoothProfile.ServiceListener {
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            // The last connected headset of the profile is the one upgraded.
            val connected = try {
                proxy.connectedDevices
            } catch (e: SecurityException) {
                Log.w(TAG, "no Bluetooth permission to list the headsets", e)
                emptyList()
            }
            device = connected.lastOrNull()
            showDevice(device)
            android.bluetooth.BluetoothAdapter.getDefaultAdapter()?.closeProfileProxy(profile, proxy)
        }

        override fun onServiceDisconnected(profile: Int) {
            Log.i(TAG, "profile proxy $profile disconnected")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spp_ota)
        setTitle(R.string.soldelio_ota_title)
        deviceNameView = findViewById(R.id.spp_ota_device_name)
        deviceAddressView = findViewById(R.id.spp_ota_device_address)
        fileView = findViewById(R.id.spp_ota_file)
        progressBar = findViewById(R.id.spp_ota_progress)
        statusView = findViewById(R.id.spp_ota_status)
        startButton = findViewById(R.id.spp_ota_start)

        firmware = WithoutAccountPrefs.getString(applicationContext, KEY_OTA_FILE)
            ?.takeIf { it.isNotEmpty() }?.let { File(it) }?.takeIf { it.isFile }
        val file = firmware
        fileView.text = if (file == null) {
            getString(R.string.soldelio_ota_no_file)
        } else {
            getString(R.string.soldelio_ota_file, file.name, Formatter.formatFileSize(this, file.length()))
        }
        showDevice(null)
        android.bluetooth.BluetoothAdapter.getDefaultAdapter()
            ?.getProfileProxy(this, profileListener, BluetoothProfile.A2DP)
        startButton.setOnClickListener { startUpgrade() }
    }

    override fun onDestroy() {
        closeSocket()
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun showDevice(device: BluetoothDevice?) {
        if (device == null) {
            deviceNameView.text = "--"
            deviceAddressView.setText(R.string.soldelio_ota_no_device)
        } else {
            deviceNameView.text = try {
                device.name ?: "--"
            } catch (e: SecurityException) {
                "--"
            }
            deviceAddressView.text = device.address
        }
        startButton.isEnabled = device != null && firmware != null && !upgrading.get()
    }

    private fun startUpgrade() {
        val target = device ?: return
        val file = firmware ?: return
        if (!upgrading.compareAndSet(false, true)) return
        startButton.isEnabled = false
        progressBar.progress = 0
        statusView.setText(R.string.soldelio_ota_connecting)
        Thread({ sendFirmware(target, file) }, "spp-ota").start()
    }

    /** Runs off the main thread: opens the serial port and writes the file in chunks. */
    private fun sendFirmware(target: BluetoothDevice, file: File) {
        try {
            val opened = target.createRfcommSocketToServiceRecord(SPP_UUID)
            socket = opened
            opened.connect()
            val total = file.length().coerceAtLeast(1L)
            var sent = 0L
            val out = opened.outputStream
            FileInputStream(file).use { input ->
                val buffer = ByteArray(CHUNK_SIZE)
                var read = input.read(buffer)
                var lastPercent = -1
                while (read > 0) {
                    out.write(buffer, 0, read)
                    sent += read
                    val percent = (sent * 100 / total).toInt()
                    if (percent != lastPercent) {
                        lastPercent = percent
                        mainHandler.post { showProgress(percent) }
                    }
                    read = input.read(buffer)
                }
            }
            out.flush()
            mainHandler.post { onUpgradeFinished() }
        } catch (e: IOException) {
            Log.e(TAG, "firmware upgrade failed", e)
            mainHandler.post { onUpgradeFailed(e.message ?: e.javaClass.simpleName) }
        } catch (e: SecurityException) {
            Log.e(TAG, "no Bluetooth permission for the upgrade", e)
            mainHandler.post { onUpgradeFailed(e.message ?: e.javaClass.simpleName) }
        } finally {
            closeSocket()
            upgrading.set(false)
        }
    }

    private fun showProgress(percent: Int) {
        progressBar.progress = percent
        statusView.text = getString(R.string.soldelio_ota_progress, percent)
    }

    private fun onUpgradeFinished() {
        if (isFinishing) return
        showProgress(100)
        statusView.setText(R.string.soldelio_ota_success)
        // The firmware is spent once the headset has it.
        firmware?.takeIf { it.exists() }?.delete()
        WithoutAccountPrefs.remove(applicationContext, KEY_OTA_FILE)
        AlertDialog.Builder(this)
            .setMessage(R.string.soldelio_ota_success)
            .setCancelable(false)
            .setPositiveButton(R.string.soldelio_ota_done, FinishOtaListener(this))
            .show()
    }

    private fun onUpgradeFailed(reason: String) {
        if (isFinishing) return
        statusView.text = getString(R.string.soldelio_ota_failed, reason)
        startButton.isEnabled = device != null && firmware != null
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.soldelio_ota_failed, reason))
            .setPositiveButton(R.string.soldelio_ota_retry, RestartOtaListener(this))
            .setNegativeButton(R.string.soldelio_ota_done, FinishOtaListener(this))
            .show()
    }

    private fun closeSocket() {
        val open = socket ?: return
        socket = null
        try {
            open.close()
        } catch (e: IOException) {
            Log.w(TAG, "closing the serial port failed", e)
        }
    }

    companion object {
        private const val TAG = "SppOtaActivity"

        /** The pref key SoldeLioSettingActivity stores the downloaded firmware's path under. */
        const val KEY_OTA_FILE = "ota_file"

        /** The well-known Serial Port Profile service id. */
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        private const val CHUNK_SIZE = 512
    }
}
