/*
 * Runs the forgot-password flow as two fragments in content_container. PLForgetPwdFragment comes
 * first, and showResetPwdFragment then shows PLResetPwdFragment with a verification code. A
 * fragment's first add is pushed onto the back stack, so Back from the reset step returns to the
 * first step. Back with only one entry left finishes the activity.
 */
package com.obnevio.privatelock.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.privatelock.ui.fragment.PLForgetPwdFragment
import com.obnevio.privatelock.ui.fragment.PLResetPwdFragment

class PLForgetPasswordActivity : EvernoteFragmentActivity() {

    override fun isPinLockable(): Boolean = false

    private var forgetPwdFragment: PLForgetPwdFragment? = null
    private var resetPwdFragment: PLResetPwdFragment? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Records the tracking event before launching the activity.
            Tracker.trackEvent("privacy_lock", "click", "forget_password", null)
            val intent = Intent(context, PLForgetPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pl_forget_pwd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (forgetPwdFragment == null) {
            forgetPwdFragment = PLForgetPwdFragment()
        }
        // Added only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(forgetPwdFragment!!)
        }
    }

    override fun onBackPressed() {
        // Popping the last entry would leave an empty container, so the activity finishes instead.
        if(supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A fragment already added is replaced in place with no new back-stack entry. A new one is
     * added and recorded under its class's simple name. commitAllowingStateLoss lets the
     * transaction run after state is saved, but it can be lost if that state is restored.
     */
    private fun showFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (fragment.isAdded) {
            transaction.replace(R.id.content_container, fragment)
        } else {
            transaction.add(R.id.content_container, fragment)
            transaction.addToBackStack(fragment::class.java.simpleName)
        }
        transaction.commitAllowingStateLoss()
    }

    fun showResetPwdFragment(verifyCode: String) {
        if (resetPwdFragment == null) {
            resetPwdFragment = PLResetPwdFragment()
        }
        // The arguments are set on every call, so the fragment receives the latest code under
        // KEY_VERIFY_CODE.
        resetPwdFragment!!.arguments = Bundle().also {
            it.putString("KEY_VERIFY_CODE", verifyCode)
        }
        showFragment(resetPwdFragment!!)
    }
}
