/*
 * Base activity that hosts one main EvernoteFragment and passes lifecycle, input, sync, SD card
 * and dialog events on to it. onCreate creates the main fragment, or restores it by the
 * EVERNOTE_MAIN_FRAGMENT tag, and registers the sync and SD card receivers, which onDestroy
 * unregisters. mVisibleState moves through the STATE_ constants in onStop, onStart, onPause and
 * onResume. SD card events that arrive outside the foreground only set mNeedsRefresh, which
 * onResume later acts on. Dialog ids are built here for the SD card and progress ids; other ids go
 * to the main fragment when isSameFragmentGroup matches. As a MessageHost, it shows full-screen
 * messages through CommEngineMessageActivity.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.permission.sharing.isSameFragmentGroup
import com.evernote.client.SyncService
import com.evernote.engine.comm.CommEngineMessageActivity
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTrigger
import com.evernote.task.ui.presenter.DialogChoiceListener
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.ThreadHelper
import com.evernote.ui.landing.AuthLaunchUtils
import com.evernote.ui.skittles.SkittlesHost
import com.evernote.util.AccountUtils
import com.evernote.util.DialogClickListener
import com.evernote.util.ViewUtil2
import com.obnevio.login.LoginHelper
import com.obnevio.R
import logging2.Logger2 as Logger
import messaging.MessageHost
import placement.PlacementCallback
import placement.PlacementType
import app.provider.SdCardUtil
import java.util.Arrays

/**
 * Subclasses supply the main fragment through createFragment. They can also change its arguments,
 * the layout, the sync actions and the login requirement by overriding the open hooks.
 */
abstract class EvernoteFragmentActivity : BetterFragmentActivity(), MessageHost {

    /**
     * Set in onCreate and also created lazily by getLocalBroadcastManager. dismissMessage uses it
     * to send its local broadcast.
     */
    @JvmField
    protected var mLocalBroadcastManager: LocalBroadcastManager? = null

    /**
     * The filter that will be registered for the sync intent
     */
    @JvmField
    var mSyncIntent = IntentFilter()

    /**
     * Passed to MessageManager.showDialog on each onResume that gets past the login, SD card and
     * auth checks. Defaults to OTHER.
     */
    @JvmField
    protected var mShowDialogCallOrigin = MessageTrigger.TriggerPoint.OTHER

    /**
     * Created by createFragment on a fresh start, or found by tag after recreation. It stays null
     * when createFragment returns null, so every use checks for null first.
     */
    @JvmField
    protected var mMainFragment: EvernoteFragment? = null

    /**
     * STATE_NOT_VISIBLE after onStop, STATE_VISIBLE after onStart and onPause, and
     * STATE_FOREGROUND after onResume. handleSDCardEvent touches dialogs only in STATE_FOREGROUND.
     */
    @JvmField
    var mVisibleState = 0

    /**
     * Set when an SD card event arrives while the activity is not in the foreground. onResume then
     * calls refreshActivity and clears it, unless an SD card state makes onResume return early, in
     * which case it stays set.
     */
    @JvmField
    protected var mNeedsRefresh = false

    /**
     * Set by showingContextMenu. onCreateDialog asks it for a dialog only when the main fragment
     * is absent or not in the id's group.
     */
    @JvmField
    var mContextMenuFragment: EvernoteFragment? = null

    /**
     * True from onPause until onResume clears it.
     */
    @JvmField
    protected var mPaused = false
    @JvmField
    protected var mTrackStartPageView = true
    @JvmField
    protected var mHandler = Handler()
    /**
     * Runs posted work on the background looper from ThreadHelper. onCreate uses it for the
     * delayed sync at process start.
     */
    @JvmField
    protected var mWorkerHandler = Handler(ThreadHelper.getBackgroundLooper())

    /**
     * Names longer than 17 characters are cut at the first "Activity" that is not at index 0. For
     * example, EvernotePreferenceActivity (26 characters) becomes EvernotePreference. Shorter
     * names, names with no "Activity" and names starting with it are returned whole.
     */
    override fun getGAName(): String {
        var cname = javaClass.simpleName
        try {
            if (cname.length > 17) {

                val pos = cname.indexOf("Activity")
                if (pos > 0) {
                    cname = cname.substring(0, pos)
                }
            }

        } catch (e: Exception) {
        }

        return cname
    }

    /**
     * Returns whether this activity is exited.
     */
    override fun isExited(): Boolean = mbIsExited

    /**
     * Follows getMainFragment, so a subclass override of that method changes the focused fragment
     * too.
     */
    override fun getFocusedEvernoteFragment(): EvernoteFragment? = getMainFragment()

    /**
     * Sync broadcast receiver
     */
    @JvmField
    protected var mSyncBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Finds the account the intent names, falling back to the active or default account. The
        // event reaches handleSyncEvent only for this activity's account, or when the intent is a
        // note save after a move.
        override fun onReceive(context: Context,
                               intent: Intent) {
            val accountManager = AccountUtils.accountManager()
            var intentAccount = accountManager.getAccountFromIntent(intent)

            if (intentAccount == null) {
                // Fall back to the default account when the intent names none
                intentAccount = accountManager.activeAccountOrDefault
            }

            // Drops every event once the activity is finishing or the resolved account is not
            // usable.
            if (isFinishing || !intentAccount.isUsable) {
                LOGGER.error("mSyncBroadcastReceiver()::finishing or not logged in", null)
                return
            }

            // Events for other accounts are ignored, except a note saved after being moved
            if (!isSavingNoteAfterMove(intent) && intentAccount!!.userId != account.userId) {
                // An event for a different user is only logged, never handled.
                LOGGER.debug("mSyncBroadcastReceiver()::intent user="
                        + intentAccount + "::getAccount() =" + account, null)

            } else {
                handleSyncEvent(context, intent)
            }
        }
    }

    /**
     * Forwards view creation only for EvernoteFragment instances. It is registered non-recursively
     * in onCreate, so fragments in child fragment managers are not reported; onDestroy unregisters
     * it.
     */
    private var mFragmentCallbackListener: FragmentManager.FragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            if (f is EvernoteFragment) {
                this@EvernoteFragmentActivity.onFragmentViewCreated(fm, f, v, savedInstanceState)
            }
        }
    }

    /**
     * Registered through SdCardUtil in onCreate and unregistered in onDestroy. All its events go
     * to handleSDCardEvent.
     */
    private var mSDCardBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context,
                               intent: Intent) {
            handleSDCardEvent(intent)
        }
    }

    /**
     * Checks if the intent suggests that a note is being saved after a note move operation
     *
     * @param intent
     * @return if the intent suggests that a note is being saved after a note move operation
     */
    private fun isSavingNoteAfterMove(intent: Intent): Boolean {
        // True only for the save-done action whose note_type extra equals 4. An intent without the
        // extra reads as 0 and yields false.
        return ("com.obnevio.action.SAVE_NOTE_DONE" == intent.action
                && intent.getIntExtra("note_type", 0) == 4)
    }

    /**
     * onCreate calls this after setSyncIntentFilterInternal has added two actions, so the filter
     * it passes is never empty. The sync receiver is registered only here, so an override that
     * skips super leaves it unregistered.
     */
    open fun setSyncIntentFilter(filter: IntentFilter) {
        //don't register this if filter is empty.
        if (filter.countActions() > 0) {
            // A normal, non-local registration. onDestroy unregisters it and swallows any failure.
            registerReceiver(mSyncBroadcastReceiver, filter)
        }
    }

    /**
     * Adds internal listeners that should be triggered in the case of a sync event
     *
     * @param filter
     */
    private fun setSyncIntentFilterInternal(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.LOGOUT_DONE.V2")
        filter.addAction("com.obnevio.action.NOTE_UPLOADED")
    }

    /**
     * Returns false when there is no main fragment; otherwise it returns the fragment's own
     * result. The sync receiver ignores the return value.
     */
    protected open fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        return if (mMainFragment != null) {
            mMainFragment!!.handleSyncEvent(context, intent)
        } else false

    }

    /**
     * An attached main fragment opens search in place. Otherwise SearchActivity is started with
     * CLEAR_TOP, so an instance already in the task is brought forward with the activities above
     * it closed.
     */
    protected open fun handleSearchClick() {
        if (mMainFragment != null && mMainFragment!!.isAttachedToActivity) {
            mMainFragment!!.openSearch()
        } else {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.setClass(this, SearchActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * In the foreground, a UMS connect shows checking dialog 829. A still-mounted event removes
     * both SD dialogs and refreshes. Any other SD event recognised by SdCardUtil swaps 829 for
     * error dialog 826. Outside the foreground only mNeedsRefresh is set. Always returns false.
     */
    protected open fun handleSDCardEvent(intent: Intent): Boolean {
        LOGGER.info("handleSDCardEvent - Action: " + intent.action, null)
        if (mVisibleState == STATE_FOREGROUND) {
            if (Intent.ACTION_UMS_CONNECTED == intent.action) {
                LOGGER.debug("handleSDCardEvent - trying to show checking sd card dialog", null)
                LOGGER.debug("showing Dialog=829", null)
                betterShowDialog(829)

            } else if ("com.evernote.SD_CARD_STILL_MOUNTED" == intent.action) {
                betterRemoveDialog(829)
                betterRemoveDialog(826)
                refreshActivity()

            } else if (SdCardUtil.isSdCardEvent(intent)) {
                LOGGER.debug("showing Dialog=826", null)
                betterRemoveDialog(829)
                betterShowDialog(826)
            }
        } else {
            mNeedsRefresh = true
        }

        return false

    }

    open fun handleFragmentAction(target: Fragment?, intent: Intent) {
        handleFragmentAction(target, intent, -1, null)
    }

    open fun handleFragmentAction(target: Fragment?, intent: Intent, options: Bundle?) {
        handleFragmentAction(target, intent, -1, options)
    }

    /**
     * ACTION_FRAGMENT_FINISHED finishes the activity, first copying the main fragment's result
     * code and data so the caller receives them. Other intents start from the target fragment, so
     * the result returns to it, or else from this activity; a request code of -1 asks for no
     * result. Any exception is logged and swallowed.
     */
    open fun handleFragmentAction(target: Fragment?, intent: Intent, requestCode: Int, options: Bundle?) {
        try {
            if (ACTION_FRAGMENT_FINISHED == intent.action) {
                // Intercept for propagating Fragment result to parent activity.
                if (mMainFragment != null) {
                    setResult(mMainFragment!!.getResultCode(), mMainFragment!!.getResultData())
                }
                finish()

            } else if (target != null) {
                startActivityFromFragment(target, intent, requestCode, options)
            } else {
                startActivityForResult(intent, requestCode)
            }
        } catch (e: Exception) {
            LOGGER.error("handleFragmentAction failed with:", e)
        }

    }

    /**
     * RIGHT stays on the physical right even in right-to-left layouts, which is why the lint
     * warning is suppressed.
     */
    protected open fun addCustomView(toolbar: Toolbar, view: View) {
        @SuppressLint("RtlHardcoded")
        val layoutParams = Toolbar.LayoutParams(Gravity.RIGHT)
        toolbar.addView(view, layoutParams)
    }

    /**
     * Adds customView to the main fragment's toolbar only when it is not already a child there. It
     * is detached from any earlier parent first, because a view with a parent cannot be added
     * again.
     */
    override fun refreshActionBarInternal(force: Boolean) {
        val mainFragment = getMainFragment()
        if (mainFragment != null) {
            val toolbar = mainFragment.toolbar
            if (toolbar != null) {
                val view = customView

                if (view != null && toolbar.indexOfChild(view) == -1) {
                    ViewUtil2.removeFromParent(view)
                    addCustomView(toolbar, view)
                }
            }
        }
    }

    /**
     * Open so subclasses can choose another fragment. Focus, touch, action bar, home-click and
     * user-interaction handling all go through it.
     */
    open fun getMainFragment(): EvernoteFragment? {
        return mMainFragment
    }

    /** Keyboard changes go on to the visible fragments that asked for them. */
    override fun onSoftKeyboardStateChanged(isVisible: Boolean): Boolean {
        // Always returns false, whatever the fragments do with the event.
        super.onSoftKeyboardStateChanged(isVisible)
        for (fragment in getVisibleFragments()) {
            if (fragment != null && fragment.mInterestedInKeyboardEvents && fragment.isAttachedToActivity) {
                fragment.onSoftKeyboardStateChanged(isVisible)
            }
        }
        return false
    }

    /**
     * A one-element list that holds null when there is no main fragment. Callers skip null
     * entries.
     */
    open fun getVisibleFragments(): List<EvernoteFragment?> {
        return Arrays.asList(mMainFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        super.onCreate(savedInstanceState)
        val window = window
        window?.setFormat(PixelFormat.RGBA_8888)


        // The layout must contain R.id.fragment_container, because the main fragment is added into
        // it below.
        setContentView(getLayoutId())

        //Register a LifecycleListener to track Fragments in this Activity
        supportFragmentManager
                .registerFragmentLifecycleCallbacks(
                        mFragmentCallbackListener, false)

        // On a process start that has not yet initialised, with a usable account, a sync is
        // requested after a 3000 ms delay on the worker handler.
        if (!Evernote.isInitialized() && account.isUsable) {
            LOGGER.debug("Starting process launch sync operation", null)
            mWorkerHandler.postDelayed(Runnable {
                SyncService.requestSync(applicationContext, null,
                        "Process start sync" + EvernoteFragmentActivity::class.java.name) }, 3000)
        }

        // The filter is rebuilt on each create before the internal and subclass actions are added.
        mSyncIntent = IntentFilter()

        // Only a fresh start creates the fragment. After recreation the FragmentManager has
        // already restored it, so it is looked up by tag, and adding it again would create a
        // duplicate.
        if (savedInstanceState == null) {
            mMainFragment = createFragment()
            // Arguments are filled only if the fragment set none. The intent extras are merged
            // with provideExtraFragmentArgs on a clone; for example, {a=1} and {b=2} give {a=1,
            // b=2}. On equal keys the extra arguments win, and either bundle alone is used as it
            // is.
            if (mMainFragment != null && mMainFragment!!.arguments == null && intent != null) {
                var extras = intent.extras
                val fragmentArgs = provideExtraFragmentArgs()
                if (extras != null && fragmentArgs != null) {
                    extras = extras.clone() as Bundle
                    extras.putAll(fragmentArgs)
                }
                mMainFragment!!.arguments = extras ?: fragmentArgs
            }

            if (mMainFragment != null) {
                val transaction = supportFragmentManager
                        .beginTransaction()
                transaction.add(R.id.fragment_container, mMainFragment!!,
                        EVERNOTE_MAIN_FRAGMENT)
                // Allows the commit even after state has been saved, instead of throwing.
                transaction.commitAllowingStateLoss()
            }
        } else {
            mMainFragment = supportFragmentManager
                    .findFragmentByTag(EVERNOTE_MAIN_FRAGMENT) as EvernoteFragment?
        }


        // The internal actions must be added before the open hook registers the filter.
        setSyncIntentFilterInternal(mSyncIntent)
        setSyncIntentFilter(mSyncIntent)
        SdCardUtil.registerSdCardReceiver(this, mSDCardBroadcastReceiver)

        IntentFilter("com.obnevio.action.ACTION_PROMO_ENABLED").addAction("com.obnevio.action.ACTION_PROMO_DISABLED")

        mLocalBroadcastManager = getLocalBroadcastManager()

        Evernote.resetSyncAlarm(this)
    }

    /**
     * True when login is required and LoginHelper reports it is not satisfied; onResume then
     * finishes the activity. onActivityResult logs results that come back with REQUEST_CODE_LOGIN.
     */
    fun checkIfLoginNeeded(): Boolean {
        return isLoginRequired() && !LoginHelper.isLoginSatisfied(this, REQUEST_CODE_LOGIN, mInvokedFromThirdParty, intent)
    }

    /**
     * Returning false skips the login check in onResume.
     */
    protected open fun isLoginRequired(): Boolean = true


    open fun isInvokefromThirdParty() = mInvokedFromThirdParty

    /**
     * Created from the application context on first use and reused after that.
     */
    protected open fun getLocalBroadcastManager(): LocalBroadcastManager {
        if (null == mLocalBroadcastManager) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        }
        return mLocalBroadcastManager!!
    }

    /**
     * An attached main fragment decides the touch result; otherwise the default handling applies.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val mainFragment = getMainFragment()
        return if (mainFragment != null && mainFragment.isAttachedToActivity) {
            mainFragment.handleTouchEvent(event)
        } else super.onTouchEvent(event)
    }

    /**
     * Ctrl+N is always consumed. The first visible fragment whose skittles controller allows a new
     * note opens one, and if the activity is not a SkittlesHost nothing opens. Other keys go to an
     * attached main fragment first, then to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_N && event.isCtrlPressed) {
            LOGGER.debug("onKeyUp(): CTRL+N is pressed", null)
            for (fragment in getVisibleFragments()) {
                if (this is SkittlesHost && fragment != null) {
                    val controller = (this as SkittlesHost)
                            .getSkittlesController(fragment)
                    if (controller != null && controller.canOpenNewNote()) {
                        LOGGER.debug("onKeyUp(): Opening new note", null)
                        fragment.openNewNote()
                        break
                    }
                }
            }

            return true
        }

        return if (mMainFragment != null && mMainFragment!!.isAttachedToActivity && mMainFragment!!.handleKeyDown(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    /*
     * Implementation of MessageHost
     */
    override fun self(): Activity {
        return this
    }

    /**
     * A null placement is treated as FULLSCREEN. The HTML and the placement value are passed as
     * extras, and every other placement returns false.
     */
    override fun show(placement: PlacementType?, html: String?, callback: PlacementCallback?): Boolean {
        if (placement == null || placement == PlacementType.FULLSCREEN) {
            val messageActivityIntent = Intent(this,
                    CommEngineMessageActivity::class.java)
            messageActivityIntent.putExtra("EXTRA_HTML_CONTENT", html)
            messageActivityIntent.putExtra("EXTRA_PLACEMENT", (placement ?: PlacementType.FULLSCREEN).value)
            startActivity(messageActivityIntent)
            return true
        }

        LOGGER.warn("show - show requested for unsupported placement = " + placement, null)

        return false
    }

    /**
     * Unlike show, this treats a null placement as unsupported. Only FULLSCREEN sends the local
     * dismiss broadcast.
     */
    override fun dismissMessage(placement: PlacementType?): Boolean {
        if (placement != null && placement == PlacementType.FULLSCREEN) {
            getLocalBroadcastManager().sendBroadcast(Intent("DISMISS_FULLSCREEN_COMM_ENGINE_MSG"))
            return true
        }

        LOGGER.warn("dismissMessage - removal requested for unsupported placement = $placement", null)

        return false
    }

    /*
     * End of implementation of MessageHost
     */

    open fun createFragment(): EvernoteFragment? {
        // stub: to be overridden in subclass
        return null
    }

    /**
     * Merged over the intent extras in onCreate when a new main fragment has no arguments. Null
     * adds nothing.
     */
    protected open fun provideExtraFragmentArgs(): Bundle? {
        // stub: to be overridden in subclass
        return null
    }

    /**
     * Reached through mFragmentCallbackListener for each EvernoteFragment view created in this
     * activity's fragment manager.
     */
    protected open fun onFragmentViewCreated(fm: FragmentManager, f: EvernoteFragment, v: View, savedInstanceState: Bundle?) {
        // stub: to be overridden in subclass
    }

    /**
     * An override must still provide R.id.fragment_container, which onCreate adds the main
     * fragment into.
     */
    protected open fun getLayoutId(): Int = R.layout.fragment_shell


    /**
     * Both SD card dialogs are dismissed on pause; onResume shows them again if the card state
     * still calls for one.
     */
    override fun onPause() {
        super.onPause()
        mPaused = true
        betterRemoveDialog(829)
        betterRemoveDialog(826)
        mVisibleState = STATE_VISIBLE
    }

    open fun isDrawerOpened(): Boolean = false

    override fun invalidateOptionsMenu() {
        super.invalidateOptionsMenu()
    }

    /**
     * When the OPTION_MENU_CONTROL_ACTION_BAR preference is true, returns true without calling
     * super.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return if (AppPreferences.getAppPreferences(this).getBoolean("OPTION_MENU_CONTROL_ACTION_BAR", false)) {
            true
        } else super.onPrepareOptionsMenu(menu)
    }

    /**
     * Registers with TutorialManager only when the activity implements Tutorial.HelpListener;
     * onStop unregisters it.
     */
    override fun onStart() {
        super.onStart()
        mVisibleState = STATE_VISIBLE
        if (null != this as? Tutorial.HelpListener) {
            TutorialManager.tutorialHandlerStarted(this as Tutorial.HelpListener)
        } else if (TutorialManager.DEBUG) {
            LOGGER.warn("onStart - EvernoteFragmentActivity is not instance of TutorialHandler", null)
        }
    }

    /**
     * Returns false, so the default search UI is not started.
     */
    override fun onSearchRequested(): Boolean {
        handleSearchClick()
        return false
    }

    open fun isDrawerEnabled(): Boolean {
        return false
    }

    /**
     * Paired with the tutorial registration in onStart.
     */
    override fun onStop() {
        super.onStop()
        mVisibleState = STATE_NOT_VISIBLE

        if (null != this as? Tutorial.HelpListener) {
            TutorialManager.tutorialHandlerStopped(this as Tutorial.HelpListener)
        }
    }

    override fun onResume() {
        super.onResume()
        // Stops here before any SD card, refresh or auth work.
        if (checkIfLoginNeeded()) {
            LOGGER.debug("finishing activity to start landing activity", null)
            finish()
            return
        }

        LOGGER.info("Checking SDcard", null)
        // A non-null state shows dialog 829 when it equals the checking_sdcard text and 826
        // otherwise. It then returns early, which leaves mNeedsRefresh set and skips the auth and
        // message steps.
        val mountStatus = SdCardUtil.getSdCardState(applicationContext)

        if (mountStatus != null) {
            if (mountStatus == getString(R.string.checking_sdcard)) {
                LOGGER.debug("showing Dialog=829", null)
                betterShowDialog(829)
            } else {
                LOGGER.debug("showing Dialog=826", null)
                betterRemoveDialog(829)
                betterShowDialog(826)
            }
            mVisibleState = STATE_FOREGROUND
            mPaused = false
            return
        }

        if (mNeedsRefresh) {
            refreshActivity()
        }
        mNeedsRefresh = false
        mVisibleState = STATE_FOREGROUND
        mPaused = false

        // When this returns true, another non-business account becomes active if there are
        // several; otherwise the activity finishes. Only when it returns false does MessageManager
        // get a chance to show a dialog.
        if (AuthLaunchUtils.launchAuthActivityIfNeeded(applicationContext, account)) {
            if (AccountUtils.accountManager().hasMultipleNonBusinessAccounts()) {
                val account2 = AccountUtils.accountManager().getNextAccount(account)
                AccountUtils.accountManager().setActiveAccount(account2)

            } else {
                finish()
            }

        } else {
            MessageManager.getInstance().showDialog(this, account, null, mShowDialogCallOrigin)
        }


    }

    /**
     * Refreshes the main fragment.
     */
    protected open fun refreshActivity() {
        // Does nothing when there is no main fragment.
        mMainFragment?.refreshForAccountChange()
    }

    /**
     * mbIsExited is set first, so isExited is already true while teardown runs. Failures to
     * unregister either receiver are swallowed, for example when a setSyncIntentFilter override
     * never registered it.
     */
    override fun onDestroy() {
        mbIsExited = true
        try {
            unregisterReceiver(mSDCardBroadcastReceiver)
        } catch (e: Exception) {
        }

        betterRemoveAllDialogs()
        try {
            if (null != mSyncBroadcastReceiver) {
                unregisterReceiver(mSyncBroadcastReceiver)
            }
        } catch (e: Exception) {
        }

        // Matches the registration in onCreate.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(mFragmentCallbackListener)
        super.onDestroy()
    }

    /**
     * Only logs the login result; the result still goes on to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == EvernoteFragmentActivity.REQUEST_CODE_LOGIN) {
            LOGGER.debug("onActivityResult()::came back from Login::loggedIn="
                    + AccountUtils.accountManager().hasActiveAccount(), null)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Saves a reference to the calling fragment of a contextual menu (for an
     * item in a list), so that dialogs can be created by that fragment.
     *
     * @param caller The calling fragment.
     */
    open fun showingContextMenu(caller: EvernoteFragment) {
        // Kept until another caller replaces it.
        mContextMenuFragment = caller
    }

    override fun onUserInteraction() {
        val mainFragment = getMainFragment()
        if (mainFragment != null) {
            mainFragment.isAttachedToActivity
        }
        super.onUserInteraction()
    }

    /**
     * Delegates the home click to the main fragment's handleClose; does nothing without one.
     */
    override fun onActionBarHomeIconClicked() {
        if (getMainFragment() != null)
            getMainFragment()!!.handleClose()
    }

    /**
     * Pop up when client side defined action performed
     */
    override fun buildDialog(id: Int, param: Int): Dialog? {
        var dialog: Dialog? = null
        val mainFragment = mMainFragment
        if (mainFragment != null && isSameFragmentGroup(id, mainFragment)) {
            dialog = mainFragment.buildDialog(id, param)
            if (dialog != null) {
                return dialog
            }
        }

        return super.buildDialog(id, param)
    }

    override fun buildDialog(id: Int): Dialog? {
        val fragment: Dialog
        val builder: AlertDialog.Builder
        var dialog: Dialog? = null
        when (id) {
            // The SD card dialogs come from SdCardUtil and are returned at once, without asking
            // the fragment.
            826 -> {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog", null)
                fragment = SdCardUtil.createSdErrorDialog(this)
                return fragment
            }
            829 -> {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog", null)
                fragment = SdCardUtil.createSdCardDialog(this)
                return fragment
            }
            // Positive and negative buttons get listeners tagged 0 and 1 with this activity.
            6610 -> {
                builder = ENAlertDialogBuilder(this)
                builder.setTitle(R.string.real_time_note_sync_start)
                builder.setMessage(R.string.real_time_note_desc)
                builder.setPositiveButton(R.string.real_time_note_new, DialogClickListener(this, 0))
                builder.setNegativeButton(R.string.real_time_note_choose, DialogChoiceListener(this, 1))
                // The main fragment's dialog for this id takes precedence below
                dialog = builder.create()
            }

            // Indeterminate, cancelable progress dialog returned at once. 7052 differs only in its
            // message.
            828 -> {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_PROGRESS dialog", null)
                dialog = ProgressDialog(this)
                (dialog as ProgressDialog).setMessage(getString(R.string.processing))
                dialog.setIndeterminate(true)
                dialog.setCancelable(true)
                return dialog
            }

            7052 -> {
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_PROGRESS dialog", null)
                dialog = ProgressDialog(this)
                (dialog as ProgressDialog).setMessage(getString(R.string.order_query_tip))
                dialog.setIndeterminate(true)
                dialog.setCancelable(true)
                return dialog
            }
        }

        // Only 6610 and unlisted ids reach here. An unlisted id that the main fragment cannot
        // build returns null.
        val fragment1 = mMainFragment
        if (fragment1 != null && isSameFragmentGroup(id, fragment1)) {
            val fragmentDialog = fragment1.buildDialog(id)
            if (fragmentDialog != null) {
                return fragmentDialog
            }
        }
        return dialog
    }

    /**
     * The fragment prepares first, then super, so both get to change the dialog.
     */
    override fun onPrepareDialog(id: Int, dialog: Dialog) {
        val mainFragment = mMainFragment
        if (mainFragment != null && isSameFragmentGroup(id, mainFragment)) {
            mainFragment.onPrepareDialog(id, dialog)
        }

        super.onPrepareDialog(id, dialog)
    }

    /**
     * The context-menu fragment is tried only when the main fragment is null or not in the id's
     * group. A matching main fragment that returns null does not fall back to it. Id 828 gets a
     * progress dialog; other ids go to super.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        var dialog: Dialog?
        val mainFragment = mMainFragment
        if (mainFragment != null && isSameFragmentGroup(id, mainFragment)) {
            dialog = mainFragment.onCreateDialog(id)
            if (dialog != null) {
                return dialog
            }
        } else if (mContextMenuFragment != null && isSameFragmentGroup(id, mContextMenuFragment!!)) {
            dialog = mContextMenuFragment!!.onCreateDialog(id)
            if (dialog != null) {
                return dialog
            }
        }

        if (id == 828) {
            dialog = ProgressDialog(this)
            (dialog as ProgressDialog).setMessage(getString(R.string.processing))
            dialog.setIndeterminate(true)
            dialog.setCancelable(true)
            return dialog
        }
        return super.onCreateDialog(id)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    companion object {

        @JvmField
        val LOGGER: Logger = Logger.forClass(EvernoteFragmentActivity::class.java)
        private const val DEBUG = false
        /**
         * Request code that onActivityResult checks after login; it is also passed to LoginHelper.
         */
        protected const val REQUEST_CODE_LOGIN = 0
        /**
         * Visibility levels stored in mVisibleState, in rising order up to STATE_FOREGROUND.
         */
        const val STATE_NOT_VISIBLE = 0
        const val STATE_VISIBLE = 1
        const val STATE_FOREGROUND = 2
        /**
         * Tag used to add the main fragment and to find it again after recreation.
         */
        const val EVERNOTE_MAIN_FRAGMENT = "EVERNOTE_MAIN_FRAGMENT"
        /**
         * An intent with this action makes handleFragmentAction pass on the main fragment's result
         * and finish.
         */
        const val ACTION_FRAGMENT_FINISHED = "ACTION_FRAGMENT_FINISHED"
    }

}
