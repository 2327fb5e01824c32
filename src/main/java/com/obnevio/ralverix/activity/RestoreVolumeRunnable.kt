package com.obnevio.ralverix.activity

class RestoreVolumeRunnable(
    private val activity: RalveRixContentBaseActivity
) : Runnable {
  /**
   * Run on the UI thread after a save: progress set to 1 (the save dialog closes), playbackIndex back to zero.
   */
  override fun run() {
    activity.videoDialog?.setProgress(1.0f)
    activity.playbackIndex = 0
  }
}
