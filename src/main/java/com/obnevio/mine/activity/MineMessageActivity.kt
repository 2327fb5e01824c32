/*
 * Hosts a message screen. onCreate reads the id extra that newIntent sets, picks either a profile
 * message container or a thread list fragment depending on a debug flag, and puts it in the
 * layout's container. Back-stack changes refresh the toolbar, and both back and home finish the
 * activity.
 */
package com.obnevio.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.evernote.messaging.MessageThreadListFragment
import com.evernote.sharing.profile.ProfileMyMessageContainerFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import debug.DebugLogger
import java.util.logging.Logger

class MineMessageActivity : BaseActivity(), FragmentManager.OnBackStackChangedListener {

    val LOG = Logger.getLogger(MineMessageActivity::class.java.simpleName)

    override fun getLayoutId(): Int {
        return R.layout.activity_redesign_my_message
    }

    override fun onBackStackChanged() {
        // Re-reads the fragment tagged as main after every back-stack change, so the toolbar
        // reflects whichever fragment is now current.
        mMainFragment = supportFragmentManager.findFragmentByTag("EVERNOTE_MAIN_FRAGMENT") as EvernoteFragment
        refreshToolbar()
    }

    override fun onBackPressed() {
        // Finishes outright instead of popping the back stack, so back leaves the screen rather
        // than removing the root fragment.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the account extra is already on the intent when base
        // setup runs.
        AccountUtils.accountManager().putAccountExtra(intent, account)
        super.onCreate(savedInstanceState)
        // Missing extras give 0. Only 3750, the value newIntent writes, picks a fragment. Any
        // other value leaves className null, and nothing is added.
        val args = intent.getIntExtra("FRAGMENT_ID", 0)
        var className: String? = null

        if (args == 3750) {
            if (DebugLogger.isProfileMessageEnabled(account)) {
                className = ProfileMyMessageContainerFragment::class.java.name
            } else {
                className = MessageThreadListFragment::class.java.name
            }
        }

        var rootFragment: EvernoteFragment? = null

        if (className == ProfileMyMessageContainerFragment::class.java.name)
            rootFragment = ProfileMyMessageContainerFragment()
        else if (className == MessageThreadListFragment::class.java.name)
            rootFragment = MessageThreadListFragment()

        if (rootFragment != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.redesign_message_fragment_container, rootFragment)
            transaction.addToBackStack("")
            // Commits even if state was already saved, accepting that this transaction may be lost
            // on restore.
            transaction.commitAllowingStateLoss()
        }
    }


    override fun onActionBarHomeIconClicked() {
        finish()
    }

    companion object {

        /**
         * Lets Java callers use MineMessageActivity.newIntent without going through Companion.
         */
        @JvmStatic
        fun newIntent(context: Context): Intent {
            val it = Intent(context, MineMessageActivity::class.java)
            it.putExtra("FRAGMENT_ID", 3750)
            return it
        }
    }
}
