/*
 * Shows the private lock settings screen. onCreate registers the activity on the RxBus and wires
 * the four rows to their handlers. onResume re-reads the stored lock and face/fingerprint flags
 * every time the screen comes back, so the switches and visible rows match what child screens
 * saved. Tapping the lock row never flips the switch directly; the verifier's callback resets it
 * from isPrivateLockEnabled. The registration made in onCreate is undone in onDestroy, and an
 * unlocked event that carries no notebook id closes the screen.
 */
package com.obnevio.privatelock.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.privatelock.bean.PrivateLockRxEvent
import com.obnevio.privatelock.util.BiometricVerifier
import com.obnevio.privatelock.util.isFaceFingerPrintEnabled
import com.obnevio.privatelock.util.isPrivateLockEnabled
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBusThreadMode
import app.image.LockState
import com.obnevio.rxbus.RxBus as EventBus

class PLSettingActivity : EvernoteFragmentActivity() {
    companion object {
        /** The "update password" row's click, as the activity's own listener handles it. */
        @JvmStatic
        fun onUpdatePasswordClick(activity: PLSettingActivity, view: View) = activity.onUpdatePasswordClick(view)

        const val DEFAULT_CODE = 0
    }

    override fun getLayoutId(): Int {
        supportFragmentManager
        return R.layout.activity_private_lock_setting
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.private_lock_setting_title)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.yxcommon_day_ff333333_7))
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_back_green)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_bar))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy; privacyLockStatus is subscribed only between
        // these two calls.
        EventBus.getDefault().register(this)
        Tracker.trackEvent("privacy_lock", "click", "privacy_lock_settings", null)
        // Routes through the private handler, the same one the companion's static wrapper calls,
        // so both entry points open the same screen.
        findViewById<AppCompatTextView>(R.id.update_password).setOnClickListener {
            onUpdatePasswordClick(
                it
            )
        }
        findViewById<AppCompatTextView>(R.id.valid_time).setOnClickListener { onValidTimeClick(it) }
        findViewById<ConstraintLayout>(R.id.switch_lock).setOnClickListener { onSwitchLockClick(it) }
        // This row opens PayWallActivity rather than toggling its switch; the switch only changes
        // when onResume reads isFaceFingerPrintEnabled again.
        findViewById<ConstraintLayout>(R.id.face_finger).setOnClickListener { onPayWallIntent() }
    }

    private fun onUpdatePasswordClick(view: View) {
        startActivity(Intent(view.context, UpdateLockPwdActivity::class.java))
    }

    private fun onValidTimeClick(view: View) {
        startActivity(Intent(view.context, PLValidTimePickerActivity::class.java))
    }

    private fun onSwitchLockClick(view: View) {
        val verifier = BiometricVerifier
        // When this returns true, the only result is a non-cancelable notice with a single dismiss
        // button, and the lock setting is not touched.
        if (verifier.isNoneEnrolledBiometricVerify()) {
            AlertDialog.Builder(view.context)
                .setTitle(resources.getString(R.string.private_lock_reset_password_password_notice_title))
                .setMessage(resources.getString(R.string.private_lock_verify_password_notice))
                .setCancelable(false)
                .setNegativeButton(resources.getString(R.string.private_lock_reset_password_confirm)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        } else {
            // The callback does not invert the switch; it re-reads isPrivateLockEnabled, so the
            // switch shows whatever state the verification left stored.
            verifier.startVerify(this, null, PwdVerifyCallback {
                findViewById<SwitchCompat>(R.id.lock_switcher).isChecked = isPrivateLockEnabled()
            })
        }
    }

    private fun onPayWallIntent() {
        startActivity(Intent(this, PayWallActivity::class.java))
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, undoing the registration from onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the time picker, password or paywall
        // screens, so the views follow the stored flags rather than earlier taps.
        val isLockEnable = isPrivateLockEnabled()
        findViewById<SwitchCompat>(R.id.lock_switcher).isChecked = isLockEnable
        findViewById<Group>(R.id.lock_group).visibility =
            if (isLockEnable) View.VISIBLE else View.GONE
        // Needs both device support and an enabled lock, e.g. a supported device with the lock off
        // still hides the row.
        findViewById<ConstraintLayout>(R.id.face_finger).visibility =
            if (BiometricVerifier.isSupportFaceOrFingerPrints() && isLockEnable) View.VISIBLE else View.GONE
        findViewById<SwitchCompat>(R.id.face_finger_switcher).isChecked =
            isFaceFingerPrintEnabled()
    }

    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    @Keep
    fun privacyLockStatus(event: PrivateLockRxEvent) {
        // Only a global event (null or empty noteBookId) with an UN_LOCKED status closes the
        // screen; an event that carries a notebook id is ignored whatever its status.
        if (event.noteBookId.isNullOrEmpty() && event.lockStatus == LockState.UN_LOCKED.value) {
            finish()
        }
    }
}
