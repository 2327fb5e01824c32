/*
 * Base activity that routes sync broadcasts to the visible fragments and swaps fragments in one
 * container by hiding the current one and adding or showing the next. currentFragment tracks what
 * addFragment last showed, and handleSyncEvent forwards events to it and to the main fragment.
 */
package com.obnevio.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.landing.AuthLaunchUtils
import com.evernote.util.StatusBarUtils
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.home.fragment.HomeFragment
import org.jetbrains.anko.AnkoLogger
import screen.isLandscape

abstract class BaseActivity : EvernoteFragmentActivity(), AnkoLogger {
    var currentFragment: EvernoteFragment? = null

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        // A sync-error intent while mVisibleState is 2 or higher tries to open sign-in, and the
        // activity finishes if that launch succeeds; the fragments are notified either way.
        if (mVisibleState >= 2 && intent != null && "com.obnevio.action.SYNC_ERROR" == intent.action) {
            val launched = AuthLaunchUtils.launchAuthForIntent(this, intent)
            if (launched) {
                finish()
            }
        }
        currentFragment?.handleSyncEvent(context, intent)
        mMainFragment?.handleSyncEvent(context, intent)
        return false
    }

    open fun addFragment(fragment: EvernoteFragment?) {
        if (fragment == null) return
        val transaction = supportFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            val screenName = fragment.getScreenName()
            val tag = fragment.tag
            // A fragment whose existing tag already contains its screen name is ignored, and the
            // opened transaction is dropped without a commit.
            if (!TextUtils.isEmpty(screenName) && tag != null && tag.contains(screenName)) {
                return
            }
            currentFragment?.let { transaction.hide(it) }
            val intentBundle = intent.extras
            // Intent extras are copied into the fragment's arguments, overwriting any keys they
            // share.
            intentBundle?.let {
                val bundle = fragment.arguments ?: Bundle()
                bundle.putAll(it.clone() as Bundle)
                fragment.arguments = bundle
            }
            if (TextUtils.isEmpty(screenName)) {
                transaction.add(R.id.main_frame, fragment)
            } else {
                transaction.add(R.id.main_frame, fragment, screenName)
            }
        } else {
            currentFragment?.let { transaction.hide(it) }
            transaction.show(fragment)
            // On large screens in landscape, re-showing the home fragment also re-shows its first
            // NewNoteFragment child in the landscape note container.
            if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && isLandscape(this)) {
                if (fragment is HomeFragment) {
                    fragment.childFragmentManager.fragments?.let {
                        for (item in it) {
                            if (item is NewNoteFragment<*>) {
                                fragment.showNoteChildFragment(item, R.id.mTableLandNoteContainer)
                                break
                            }
                        }
                    }
                }
            }
        }
        currentFragment = fragment
        // Allows the commit after state is saved, at the cost that the change may be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss()
    }

    override fun setStatusBarGrayBg() {
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fcfcfc))
    }

    fun setStatusBarWhite() {
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.white))
    }

    /**
     * Every activity except ClipperNoteActivity can be PIN locked.
     */
    override fun isPinLockable() = (this !is ClipperNoteActivity)
}
