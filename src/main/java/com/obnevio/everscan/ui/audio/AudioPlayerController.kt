/*
 * Plays audio through AudioPlayerService, binding to the service only when none is held yet.
 * play() reuses a held service directly; otherwise it binds, and playback starts from
 * onServiceConnected once the binder arrives. seekTo, togglePlay and stop go through checkService
 * and do nothing, apart from a log line, while no service is set. stop() releases the service,
 * unbinds and clears both the connection and the service, so the next play() binds again.
 */
package com.obnevio.everscan.ui.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import com.evernote.audio.AudioPlayerService
import logging3.Timber as AppLogger

class AudioPlayerController(isEncrypted: Boolean, private val listener: AudioPlayerService.PlaybackStateCallback?) {

  private var service: AudioPlayerService? = null
  private var playing = false
  private var connection: ServiceConnection? = null

  /**
   * apply returns the service itself, so the result is true exactly when a service is held; a
   * missing one is only logged.
   */
  private fun checkService(methodName: String): Boolean = service.apply {
    if (this == null) {
      if (AppLogger.isLoggable(4, null)) {
        AppLogger.log(4, null, null, "[SCAN_PEN] - $methodName called while service is null")
      }
    }
  } != null

  fun isPlaying(): Boolean {
    return playing
  }

  fun play(context: Context, audioSource: Uri, title: String?) {
    service?.let {
      playSource(audioSource, title)
      return
    }

    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "[SCAN_PEN] - Starting service")
    }

    // A connection left over from an earlier play() that never reached stop() is unbound first, so
    // only one binding is active.
    connection?.let { context.unbindService(it) }
    connection = object : ServiceConnection {

      override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        setService((binder as AudioPlayerService.PlayerBinder).service)

        playSource(audioSource, title)
      }

      override fun onServiceDisconnected(name: ComponentName) {
        setService(null)
      }
    }

    context.bindService(
      Intent(context, AudioPlayerService::class.java),
      connection!!,
      Context.BIND_AUTO_CREATE
    )
  }

  protected fun playSource(audioSource: Uri, title: String?) {
    if (AppLogger.isLoggable(4, null)) {
      AppLogger.log(4, null, null, "[SCAN_PEN] - Playing audio source: $audioSource")
    }
    // Needs a held service. Both callers run only after service is set: the early branch of
    // play(), and onServiceConnected after setService.
    service!!.addCallback(listener)
    service!!.play(audioSource, title, true)
  }

  fun seekTo(percent: Int) {
    if (checkService("seekTo()")) {
      service!!.seekTo(percent)
    }
  }

  protected fun setService(service: AudioPlayerService?) {
    this.service = service
  }

  fun stop(context: Context) {
    if (checkService("stop()")) {
      service!!.releaseAndStop()
      connection?.let { context.unbindService(it) }
      connection = null
      setService(null)
    }
  }

  fun togglePlay() {
    if (checkService("togglePlay()")) {
      // playing copies whatever the service reports after toggling. play() never sets it, so it
      // stays false until the first toggle.
      playing = service!!.togglePlay()
    }
  }
}
