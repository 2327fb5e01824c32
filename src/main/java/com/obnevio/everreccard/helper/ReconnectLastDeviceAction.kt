/*
 * Loads the last saved device from account preferences and decides how to resume the card
 * connection. With no usable device, the helper is torn down and, if a connection is live or
 * pending, a message is shown instead. Otherwise a coroutine on the default dispatcher reads the
 * connection state: a connected card gets a sync request unless one is already running, and a
 * disconnected or failed card is reconnected automatically when nearby permission is granted, then
 * the card is dismissed.
 */
package com.obnevio.everreccard.helper

import androidx.lifecycle.lifecycleScope
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.manager.ConnectionState
import com.obnevio.everreccard.manager.ResumeOffsetManager
import kotlinx.coroutines.delay
import com.obnevio.utils.AccountPrefs
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

internal class ReconnectLastDeviceAction(
    private val helper: EverRecCardHomeCardHelper
) : () -> Unit {
    override fun invoke() {
        // A failed read or cast is logged and treated as no saved device, so it takes the teardown
        // path below.
        val savedDevice = try {
            AccountPrefs.getSerializable(
                Evernote.getAppContext(),
                "everreccard_last_device"
            ) as ResumeOffsetManager.SavedDevice?
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("Preferences: 获取设备信息失败", e)
            null
        }
        val device = savedDevice?.toDevice()
        if (device == null) {
            helper.onDestroy()
            val state = helper.cardManager?.connectionState?.value
            if (state is ConnectionState.Connected || state is ConnectionState.Connecting) {
                helper.cardManager?.showMessage("没有绑定设备")
            }
            return
        }

        helper.lifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            val cardManager = helper.cardManager

            when (cardManager?.connectionState?.value) {
                is ConnectionState.Connected -> {
                    // A null sync helper counts as not syncing, since the check is against !=
                    // true.
                    if (helper.offlineSyncHelper?.isSyncing() != true) {
                        delay(1000L)
                        helper.requestSync()
                    }
                }

                is ConnectionState.Disconnected, is ConnectionState.Error -> {
                    if (EvernoteUtils.hasNearbyPermission()) {
                        helper.cardManager?.connect(
                            device = device,
                            userTriggered = false,
                            reason = "首页可见了， 自动连接"
                        )
                    }
                    // The card is dismissed even when permission is missing and no connect was
                    // attempted.
                    helper.dismissCard()
                }

                else -> {}
            }
        }
    }
}
