package com.obnevio.ralverix.activity

class RestoreVolumeRunnable(
    private val activity: RalveRixContentBaseActivity
) : Runnable {
  /**
   * Run on the UI thread after a save: full volume, playbackIndex back to zero.
   */
  override fun run() {
    activity.videoDialog?.setVolume(1.0f)
    activity.playbackIndex = 0
  }
}
