package com.obnevio.everscan.ui.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import com.evernote.audio.AudioPlayerService

/**
 * A controller for managing audio playback. Loads and holds an instance of the AudioPlayerService.
 *
 * @param listener the playback listener to notify of state changes
 */
class AudioPlaybackController(private val repeat: Boolean, private val listener: AudioPlayerService.PlaybackStateCallback?) {

    private var connection: ServiceConnection? = null
    private var service: AudioPlayerService? = null

    /** Returns true if audio is currently playing. */
    var isPlaying = false
        private set

    /**
     * Starts a new service if there is not currently one running, then plays the given source.
     */
    fun play(context: Context, audioSource: Uri, materialName: String?) {
        // The first call binds the service. Playback starts only in onServiceConnected, so this
        // call returns before audio begins.
        if (service == null) {
            val logger = logging3.Timber
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "[SCAN_PEN] - Starting service")
            }
            connection?.let { context.unbindService(it) }
            connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                    setService((binder as AudioPlayerService.PlayerBinder).service)
                    startPlayback(audioSource, materialName)
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    // Clearing the service makes checkService reject later calls.
                    setService(null)
                }
            }
            // BIND_AUTO_CREATE creates the service if it is not already running.
            context.bindService(Intent(context, AudioPlayerService::class.java), connection!!, Context.BIND_AUTO_CREATE)
        } else {
            startPlayback(audioSource, materialName)
        }
    }

    protected fun startPlayback(audioSource: Uri, materialName: String?) {
        val logger = logging3.Timber
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "[SCAN_PEN] - Playing audio source: $audioSource")
        }
        // The listener is set again before every play.
        service!!.addCallback(listener)
        service!!.play(audioSource, materialName, repeat)
    }

    protected fun setService(service: AudioPlayerService?) {
        this.service = service
    }

    /** Stops audio playback and unbinds the underlying service. */
    fun stop(context: Context) {
        if (checkService("stop()")) {
            service!!.releaseAndStop()
            connection?.run {
                context.unbindService(this)
            }
            connection = null
            setService(null)
        }
    }

    fun seekTo(position: Int) {
        if (checkService("seekTo()")) {
            service!!.seekTo(position)
        }
    }

    /** Toggles playback state between play and pause. */
    fun togglePlay() {
        if (checkService("togglePlay()")) {
            // isPlaying changes only here, and it takes the value returned by the service.
            isPlaying = service!!.togglePlay()
        }
    }

    /**
     * Calls made while no service is connected are logged and ignored.
     */
    private fun checkService(action: String): Boolean {
        val serviceExists = service != null
        if (!serviceExists) {
            val logger = logging3.Timber
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "[SCAN_PEN] - $action called while service is null")
            }
        }
        return serviceExists
    }
}
