/*
 * Hosts only the private lock paywall: onCreate shows it through PrivateLockManager on this
 * activity's fragment manager and finishes from the supplied callback.
 */
package com.obnevio.privatelock.ui.activity

import android.os.Bundle
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.privatelock.PrivateLockManager

class PayWallActivity : EvernoteFragmentActivity() {
    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrivateLockManager.showPrivacyLockPaywall(this, supportFragmentManager) {
            finish()
        }
    }
}
