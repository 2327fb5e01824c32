/*
 * Shows a toast telling the user that offline recording sync is paused.
 */
package com.obnevio.everreccard.manager

import com.evernote.util.ToastUtils
import com.obnevio.R

/**
 * 离线录音同步暂停
 *
 */
class OfflineSyncPausedToast {
  suspend operator fun invoke() {
    ToastUtils.show(R.string.everreccard_device_recording_sync_paused)
  }
}
