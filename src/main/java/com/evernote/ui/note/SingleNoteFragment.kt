/*
 * Drives a screen that shows one note. It opens a one-row cursor helper on the note, first with
 * the current guid, then with a guid fetched from the server, then with the linked flag flipped.
 * The helper is handed to a subclass and a header view, and the option menu, dialogs, sharing,
 * deleting, restoring and reminders are derived from that row. Subclasses supply the content view,
 * dialog ids, lock check type and the reactions to decrypting, picking a notebook and a missing
 * helper. Database and network work runs on threads or async tasks, and results return through
 * mHandler or task callbacks. A self-reposting runnable polls the note's lock status; message 1
 * restarts it and onPause stops it.
 */
package com.evernote.ui.note

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.text.Html
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import app.errors.RetryHandler
import com.obnevio.retrofit.error.ApiErrors
import share.ShareManager as ShareConfig
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao as SpaceNoteRepository
import com.obnevio.velvitra.request.VelviTraNoteRequest as SpaceSyncApi
import com.obnevio.utils.AccountPrefs as SharedPrefs
import app.ext.getThemeColor
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.room.types.ItemType as ShortcutType
import com.evernote.android.state.State
import com.evernote.asynctask.CallableTask
import com.evernote.asynctask.VelviTraRestoreNoteAsyncTask
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.asynctask.MultiNoteAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.asynctask.RestoreNoteAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.billing.ServiceLevelNames
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.client.Account2 as AppAccount
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest
import com.evernote.client.tracker.Tracker as Analytics
import com.evernote.clipper.ClipperUtil
import com.evernote.common.util.MarketUtils
import com.evernote.context.ContextFeature
import com.evernote.deletion.DeletionTracker
import com.evernote.eninkcontrol.InkUtils
import com.caverock.androidsvg.g as ErrorToast
import com.evernote.messaging.MessageComposerIntent
import com.evernote.note.Reminder
import com.evernote.note.composer.Attachment
import lock.DraftLockManager as DraftLock
import com.evernote.publicinterface.ProviderContract as EvernoteContract
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.publicinterface.PublicNoteUrl
import app.component.ComponentResolver
import logging2.Logger2 as Logger
import com.evernote.android.edam.EdamEncoder
import app.sync.NoteLockManager
import app.sync.SyncResult2 as LockResponse
import com.evernote.service.edit.lock.client.RemoteNoteFetcher as NoteFetcher
import com.evernote.shared.engine.notes.lock.status.LockOperation
import com.evernote.shared.engine.notes.lock.status.LockResult
import com.evernote.shared.engine.notes.lock.status.LockStatusType
import messaging.AttachmentType as MessageAttachmentType
import app.image.LinkedNotebook
import app.image.NotebookRestrictions
import app.image.ServiceLevel
import com.evernote.ui.ContextActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.HomeDrawerFragment
import com.evernote.ui.NoteHeaderView
import com.evernote.ui.NoteListDialogHelper
import com.evernote.ui.avatar.AvatarEntry as AvatarItem
import space.SpaceRole as VelviTraRole
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.AttachmentQueries
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.AbstractCursorList as HelperUtils
import com.evernote.ui.helper.Permissions as NotePermissions
import com.evernote.ui.helper.NotePermissionHelper as NotebookSyncHelper
import com.evernote.ui.helper.NoteListCursor as NotesHelper
import com.evernote.ui.helper.UpsellUtils
import com.evernote.ui.phone.ActivityNavigator
import com.evernote.ui.phone.ShareTracker
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.util.CollectionUtil
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.HomeShortcuts
import com.evernote.util.StatusBarUtils as MenuUtils
import com.evernote.util.BillingCycleUtil as QuotaUtils
import com.evernote.util.ShortcutAdditionTask
import com.evernote.util.StringUtils
import com.evernote.util.ShortcutUtil
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import androidx.core.util.Consumer
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.R
import com.obnevio.login.LoginHelper
import com.obnevio.rxbus.RxBus
import com.obnevio.share.dialog.ShareNoteDialog
import com.obnevio.share.dialog.SharePlatform
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Base fragment for screens that show a single note.
 */
abstract class SingleNoteFragment : EvernoteFragment(), Handler.Callback, ProgressAsyncTask.TaskResultListener {

    /**
     * Set by setNoteStoreUrl; when it is empty, noteStoreUrl2 works out a URL from the note's
     * permission session or from the account instead.
     */
    private var noteStoreUrl: String? = null

    /**
     * Chooses between the linked and the non-linked notes URI when the helper is built, and is
     * passed to lock, shortcut and conflict calls. createNotesHelper flips it when the note is
     * found only under the other value.
     */
    @JvmField
    var isLinkedFlag: Boolean = false

    /**
     * Whether the note is read from the deleted notes URI. It is mirrored into the header by
     * setDeletedNote and setPendingIntent, and onNotesExpunged uses it when a whole trash was
     * emptied.
     */
    private var deleted: Boolean = false

    /**
     * Role code read from the CO_SPACE_ROLE intent extra; isSharedNonOwner treats -1, ROLE_NONE
     * and OWNER as not being a shared non-owner.
     */
    private var velviTraRoleValue: Int = 0

    /**
     * Set under lockMonitor in onDestroy; reloadNote checks it on the handler so a helper built
     * after destruction is closed instead of kept.
     */
    private var destroyed: Boolean = false

    /**
     * Note permissions; a null value puts no limit on the share item in updateShareMenuItem or on
     * the delete item in prepareOptionItem.
     */
    @JvmField
    var linkedFlagHelper: NotePermissions? = null

    @JvmField
    protected var notebookRestrictions: NotebookRestrictions? = null

    @JvmField
    var linkedNotebookGuid: String? = null

    @JvmField
    protected var linkedNotebook: LinkedNotebook? = null

    /**
     * One-row cursor over the note; every read in this class uses row 0. reloadNote swaps it for a
     * fresh one and onDestroy closes it.
     */
    @JvmField
    var notesHelper: NotesHelper? = null

    @JvmField
    var notebookGuid: String? = null

    /**
     * Time in milliseconds that showConflictBanner formats into the banner description.
     */
    @JvmField
    var noteLastModified: Long = 0

    @JvmField
    protected var topLayout: LinearLayout? = null
    @JvmField
    protected var bannerLayout: LinearLayout? = null
    @JvmField
    protected var presenceLayout: ViewPresenceLayout? = null
    @JvmField
    protected var lockBannerContainer: ViewGroup? = null
    @JvmField
    protected var lockBanner: NoteUpdateBanner? = null
    @JvmField
    var titleView: EvernoteEditText? = null
    @JvmField
    protected var tagsLayout: LinearLayout? = null
    @JvmField
    var infoView: TextView? = null
    /**
     * Started from the export_res menu item; cancelling dialog 306 cancels it with interruption.
     */
    @JvmField
    protected var exportTask: AsyncTask<Void, Void, String?>? = null

    /** A dialog may be put up now: the screen has not exited and its activity is started (its state not saved). */
    fun isDialogAllowed(): Boolean = !mbIsExited && mActivity?.isActivityStarted == true
    @JvmField
    var bannerContainer: FrameLayout? = null
    /**
     * Built on first use by showConflictBanner and reused afterwards.
     */
    @JvmField
    protected var conflictDateFormat: DateFormat? = null

    /**
     * Cache for the public URL taken from the intent; once it exists the intent is not parsed
     * again, even when it held no public URL.
     */
    private var publicNoteHolder: PublicNoteHolder? = null
    /**
     * Cache filled by getPublicNoteData on first call.
     */
    private var publicNoteData: PublicNoteData? = null

    @JvmField
    var velviTraGuid: String? = null
    @JvmField
    var velviTraName: String? = null

    /**
     * Set in onCreate before super.onCreate; createOverQuotaDialog dereferences it with !!, so
     * that dialog needs onCreate to have run.
     */
    private var pluralsHelper: PluralFormatter? = null

    /**
     * The guid every lookup uses. refreshGuidFromServer can replace it through setGuid, and it is
     * written to and read back from the saved instance state.
     */
    @JvmField
    internal var guid: String? = null

    /**
     * Market search text for createAppMissingDialog; when it is empty that method returns no
     * dialog.
     */
    @JvmField
    var fallbackUrl: String? = null

    /**
     * Holds the lockable flag that gates lock polling and the last editor and time that
     * showLockBanner and loadLockHolder use.
     */
    @JvmField
    val noteLockStatus = NoteLockState("note_lock")

    /**
     * Passed to the message composer as the original guid when sharing.
     */
    @JvmField
    var originalGuid: String? = null
    @JvmField
    var alternateGuid: String? = null

    /**
     * Passed to the lock manager, the restore tasks and the context screen alongside isLinkedFlag.
     */
    @JvmField
    var isBusinessFlag: Boolean = false

    /**
     * onDestroy holds this while it sets destroyed and closes the helper, so those two steps
     * happen together.
     */
    @JvmField
    protected val lockMonitor = Any()

    /**
     * The note's reminder; a null dueDate means no date is set, which pickReminderDate and request
     * code 6 both check.
     */
    @JvmField
    var reminder: Reminder = Reminder()

    /**
     * At most one is kept: showProgress dismisses the previous dialog before building a new one,
     * and the reminder callbacks dismiss it when their task ends.
     */
    @JvmField
    protected var progressDialog: Dialog? = null

    @JvmField
    var headerView: NoteHeaderView? = null

    @JvmField
    protected var pendingRequest: Int = -1

    /**
     * Saved with the instance state. Request code 6 sets it to true when a first reminder date
     * arrives, and it makes handleReminderDatePicked send split-test events instead of the usual
     * reminder events.
     */
    @State
    @JvmField
    protected var mSetUsingFirstReminder: Boolean = false

    /**
     * Polls the note lock. Each run removes any queued copy of itself, asks NoteLockManager for a
     * verify or a status check when canCheckLock allows, and then queues itself again after
     * lockCheckDelay. The chain ends on the first run where canCheckLock says no, and only a new
     * post (see handleLockMessage) starts it again.
     */
    @JvmField
    protected val lockCheckTask: Runnable = object : Runnable {
        override fun run() {

            // Removing queued copies first keeps a single pending run, so extra posts of this
            // runnable do not start a second polling chain.
            mHandler.removeCallbacks(this)

            // the check is re-posted unless the lock check was not allowed to run
            var reset = true
            // An exception from the lock manager is only logged; reset stays true, so the check is
            // still queued again.
            try {
                if (canCheckLock()) {
                    LOGGER.debug("lock:runnable invoking lock status", null)
                    val lockManager = NoteLockManager.forAccount(account)
                    // lockStatusType comes from the subclass and decides whether the lock is
                    // verified or only its status is read.
                    if (lockStatusType == LockStatusType.VERIFY) lockManager.verifyLock(guid, isLinkedFlag, isBusinessFlag, null) else lockManager.getLockStatus(guid, isLinkedFlag, isBusinessFlag)
                    LOGGER.debug("lock:runnable invoked lock status", null)
                } else {
                    reset = false
                }
            } catch (e: Throwable) {
                LOGGER.error("lock:", e)
            } finally {
                if (!reset) {
                    LOGGER.debug("lock:runnable NOT reset", null)
                } else {
                    LOGGER.debug("lock:runnable reset", null)
                    // With LOCK_CHECK_LONG_DELAY off, the next run comes 15,000 ms later; with it
                    // on, 3,600,000 ms later.
                    mHandler.postDelayed(this, lockCheckDelay())
                }
            }
        }
    }

    /**
     * Get the public url from the intent. The value is cached to avoid
     * frequent creation of PublicNoteUrl objects.
     *
     * @return The url (may be null).
     */
    private val publicNoteUrlFromIntent: PublicNoteUrl?
        get() {
            // A holder made by an earlier call answers from cache, with a null URL when the intent
            // had none.
            val holder = publicNoteHolder
            if (holder != null) {
                return holder.publicNoteUrl
            }

            // The holder is stored before the intent is checked, so an intent without a public
            // note URL is examined just once and later calls return null from the cache.
            val newHolder = PublicNoteHolder()
            publicNoteHolder = newHolder
            val intent = mActivity.intent
            // Only intent data recognised as a public note URL is parsed; any other data leaves
            // the cached URL null.
            if (intent != null && PublicNoteUrl.isPublicNoteUrl(intent.data)) {
                newHolder.publicNoteUrl = PublicNoteUrl.parse(intent.data)
                return newHolder.publicNoteUrl
            }
            return null
        }

    /**
     * Posts the change to mHandler so it runs in a later handler turn. An oldDate of 0 means the
     * note had no reminder, so the update counts as an add; a newDate of 0 or less removes the
     * reminder with auto-clear and the date-removed message.
     */
    private fun scheduleReminder(oldDate: Long, newDate: Long) {
        val isAdd = oldDate == 0L
        mHandler.post(object : Runnable {
            override fun run() {
                if (newDate > 0L) {
                    // clear seconds and milliseconds, they have nothing to do with the reminder
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = newDate
                    // The time is cut to whole minutes before saving; for example 10:30:45.123
                    // becomes 10:30:00.000.
                    cal[Calendar.SECOND] = 0
                    cal[Calendar.MILLISECOND] = 0
                    val date = cal.time
                    LOGGER.debug("reminder: adding = $isAdd $date", null)
                    updateReminderDate(date, isAdd)
                } else {
                    Analytics.trackEvent("reminder", "reminder_action", "remove_date", 0L)
                    removeReminder(true, R.string.reminder_date_removed)
                }
            }
        })
    }

    /** The note's link: the public link it was opened from, else its in-app link; null without a note. */
    protected open fun getNoteUrl(): String? {
        // A public URL from the intent takes precedence over the note's own link.
        val publicUrl = publicNoteUrlFromIntent
        if (publicUrl != null) {
            return publicUrl.getOriginalUri().toString()
        }
        val noteGuid = guid ?: return null
        // Without a guid there is no link; otherwise the account's note data builds it.
        return account.noteData().getNoteLink(noteGuid, null)
    }

    /**
     * Records the delete action and shows the two dialog ids that buildDialog answers with the
     * same delete confirmation branch.
     */
    protected open fun confirmDeleteNote() {
        Analytics.trackEvent("note", "note_action", "delete", 0L)
        betterShowDialog(303)
        betterShowDialog(3422)
    }

    /**
     * Creates the banner on first call inside lockBannerContainer, which onCreateView looks up,
     * and wires its two buttons to listeners holding this fragment. Later calls reuse the banner
     * and only show it again with fresh text.
     */
    protected fun showLockBanner() {
        if (lockBanner == null) {
            LOGGER.debug("inflateNoteLockBanner(): start", null)
            val banner = NoteUpdateBanner(lockBannerContainer)
            banner.onRefresh = LockBannerPrimaryListener(this)
            banner.onRefreshLater = LockBannerSecondaryListener(this)
            lockBanner = banner
        }
        // The last-edited text is HTML, so it is parsed before it is shown.
        lockBanner!!.show(Html.fromHtml(noteLockStatus.getLastEditedText(mActivity)))
    }

    /**
     * Reacts only to multi-note task summaries while the fragment is attached; any other result
     * object, or a detached fragment, is ignored.
     */
    override fun onTaskFinished(rawResults: Any?, syncRequired: Boolean) {
        if (rawResults is MultiNoteAsyncTask.TaskSummary && isAttachedToActivity()) {
            val result = rawResults
            // statuses are compared by their position in the status enum
            when (result.getMode().ordinal) {
                // This branch undoes the deleted state on screen, the stored intent and the
                // subclass, but only when the summary lists at least one succeeded note.
                3 -> {
                    // The screen is refreshed, and onDeletedStateChanged(false) called, only
                    // when at least one note succeeded.
                    if (!result.getSucceededItems().isEmpty()) {
                        // Refresh note
                        setDeletedNote(false)
                        // The stored intent's DELETED_NOTE extra is cleared as well, so
                        // setPendingIntent reading that intent later does not mark the note
                        // deleted again.
                        val fragmentIntent = pendingIntent
                        if (fragmentIntent != null) {
                            fragmentIntent.putExtra("DELETED_NOTE", false)
                        }
                        mActivity.invalidateOptionsMenu()
                        headerView!!.setIsDeletedNote(false)
                        refreshHeader()
                        result.showSummarySnackbar(mActivity, view)
                        onDeletedStateChanged(false)
                    }
                }
                // A summary in this mode closes the screen.
                6 -> finishNoteActivity()
            }
        }
    }

    /**
     * Compares the old and new times by formatting both, first as hours down to milliseconds and
     * then as year, month and day, in the default time zone. For example, with old 09:00 and new
     * 10:00 on the same day, only timeIsDifferent is true, so only change_time is tracked. These
     * comparisons only choose analytics events; the reminder itself is always passed to
     * scheduleReminder.
     */
    protected open fun handleReminderDatePicked(data: Intent) {
        val oldDate = data.getLongExtra("EXTRA_RESULT_ORIGINAL_DATE", 0L)
        val newDate = data.getLongExtra("EXTRA_RESULT_DATE", 0L)
        if (newDate != 0L) {
            val formatT = SimpleDateFormat("HHmmssSS")
            val timeIsDifferent = formatT.format(Date(oldDate)) != formatT.format(Date(newDate))
            val formatD = SimpleDateFormat("yyyyMMdd")
            val dateIsDifferent = formatD.format(Date(oldDate)) != formatD.format(Date(newDate))
            // After a first reminder set through request code 6, changes are tracked as split-test
            // events instead of the usual reminder events.
            if (mSetUsingFirstReminder) {
                LOGGER.debug("handleReminderDatePicked(): " + oldDate + "->" + newDate + " " + dateIsDifferent + "/" + timeIsDifferent, null)
                if (dateIsDifferent) {
                    Analytics.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_change_date", 0L)
                }
                if (timeIsDifferent) {
                    Analytics.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_change_time", 0L)
                }
            } else if (oldDate == 0L) {
                if (timeIsDifferent || dateIsDifferent) {
                    Analytics.trackEvent("reminder", "reminder_action", "set_date", 0L)
                    Analytics.trackEvent("reminder", "reminder_action", "set_time", 0L)
                }
            } else {
                if (timeIsDifferent) {
                    Analytics.trackEvent("reminder", "reminder_action", "change_time", 0L)
                }
                if (dateIsDifferent) {
                    Analytics.trackEvent("reminder", "reminder_action", "change_date", 0L)
                }
            }
        }
        // Runs even when newDate is 0, and in that case scheduleReminder removes the reminder.
        scheduleReminder(oldDate, newDate)
    }

    /**
     * True when the database now reports more shares for the note than the helper row does, which
     * means the row is out of date. Without a helper it is false.
     */
    protected open fun isHelperStale(): Boolean {
        val helper = notesHelper
        return helper != null && helper.getSharedCount(0) < account.noteData().getSharedCount(guid, isLinkedFlag)
    }

    /**
     * Show a "please wait" progress dialog, replacing any that is showing.
     */
    open fun showProgress() {
        // Any showing dialog is dismissed first so that the old one is not left on screen once the
        // field holds the new one.
        dismissProgressDialog()
        progressDialog = mActivity.buildProgressDialog(mActivity.getString(R.string.please_wait), false)
    }

    open fun hideBannerContainer() {
        // Only acts when the container is not already gone; it hides the container and drops all
        // banners in it.
        val container = bannerContainer
        if (container != null && container.visibility != View.GONE) {
            container.visibility = View.GONE
            container.removeAllViews()
        }
    }

    protected open fun showQuotaNotice(@Nullable account: AccountInfo?) {
        // The dialog is shown only when the quota is reached and the default preferences do not
        // yet record that it was shown; the shown flag is then set through AccountInfo.
        if (account != null && com.evernote.ui.helper.QuotaInfo.of(account).isQuotaReached(account) && !PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", false)) {
            betterShowDialog(quotaDialogId)
            AccountInfo.setProQuotaReachedDialogShown(true)
        } else if (!mActivity.isDialogShowing(quotaDialogId)) {
            // Show the banner if the dialog is not already showing
            EvernoteBanner.showQuotaBanner(mActivity, this, bannerContainer, false)
        }
    }

    /**
     * Does nothing while no banner has been made; otherwise hides it with its animation.
     */
    protected fun hideLockBanner() {
        if (lockBanner != null) {
            lockBanner!!.hideAnimated()
        }
    }

    protected open fun showQuotaNoticeIfNeeded(@Nullable account: AccountInfo?) {
        // Tablets always get the notice; phones only when the choice screen test is off.
        if (!QuotaChoiceScreenTest.showChoiceScreen() || DisplayUtils.isTablet(mActivity)) {
            // Whether the quota is reached is decided in showQuotaNotice, not here.
            showQuotaNotice(account)
        }
    }

    override fun setupToolbar(toolbar: Toolbar?) {
        // The toolbar title is cleared before the base toolbar setup runs.
        setToolbarTitle("")
        super.setupToolbar(toolbar)
    }

    /**
     * Dismiss the progress dialog if it is showing.
     */
    open fun dismissProgressDialog() {
        val dialog = progressDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Reads the note again from the database (a fresh helper, made off the main thread) and shows it: the header
     * and what the subclass shows of the content.
     */
    open fun reloadNote() {
        Thread {
            // createNotesHelper can query the database and, through refreshGuidFromServer, the
            // network, so it runs on a plain thread. A null result means onHelperMissing already
            // ran on that thread and nothing is posted.
            val helper = createNotesHelper() ?: return@Thread
            mHandler.post {
                // When onDestroy has already run, the new helper is closed at once instead of
                // replacing the closed one.
                if (destroyed) {
                    helper.close()
                    return@post
                }
                val old = notesHelper
                notesHelper = helper
                // The old cursor is closed only after the swap, and the identity check keeps the
                // new helper from being closed if the same object came back.
                if (old != null && old !== helper) {
                    old.closeCursor()
                }
                // A detached fragment still keeps the new helper but skips the header and content
                // refresh.
                if (isAttachedToActivity()) {
                    refreshHeader()
                    onContentRefreshed()
                }
            }
        }.start()
    }

    /**
     * The server's copy of the note is the one shown (checked off the main thread): the banner telling of a newer
     * version goes.
     */
    open fun onNoteUpToDate() {
        LOGGER.debug("smartNoteUpdate: note $guid is up to date", null)
        // This may be called off the main thread, so hiding the banner is posted to mHandler.
        mHandler.post { hideLockBanner() }
    }

    /** The server changed the note's info but not its content: the header shows the info again. */
    open fun refreshNoteInfo() {
        // The info is redrawn only while attached; the menu is invalidated so prepareOptionItem
        // runs again on the new state.
        if (isAttachedToActivity()) {
            refreshHeader()
            mActivity.invalidateOptionsMenu()
        }
    }

    /** Whether the note's row carries any of the state bits of mask (its state_mask, such as edits not synced yet). */
    open fun hasUnsavedChanges(mask: Int): Boolean {
        val helper = notesHelper
        // Example: with a mask of 4 and a state_mask of 6, 6 and 4 is 4, so the result is true; a
        // mask of 1 gives false. An empty or closed helper gives false.
        return !HelperUtils.isNullOrEmpty(helper) && !helper!!.isClosed && (helper.getStateMask(0) and mask) != 0
    }

    protected open fun updateHeaderReminder() {
        // Needs headerView, which createNoteHeaderView sets.
        headerView!!.updateReminderMenu(reminder)
    }

    @CallSuper
    internal open fun runSyncInBackground(needsUiNotifications: Boolean) {
        // The update task runs on its own thread and gets this fragment and whether UI notices are
        // wanted; overrides must call this.
        Thread(SmartNoteUpdateTask(this, needsUiNotifications)).start()
    }

    open fun shareNote(platform: SharePlatform) {
        // Once the attachment notice has been shown, the share dialog opens straight away with no
        // attachment scan.
        if (SharedPrefs.getBoolean(mActivity, "share_note_with_attachment_file", false)) {
            ShareNoteDialog.show(mActivity, guid, noteStoreUrl2, getNoteUrl(), headerView!!.getShareContent(), platform)
            return
        }
        Observable.create(object : ObservableOnSubscribe<Boolean> {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                // Runs on the io scheduler because queryAttachments reads the content provider.
                val attachments = ArrayList<Attachment>()
                val hashes = ArrayList<AttachmentQueries.ResourceHash>()
                queryAttachments(attachments, hashes)
                var result = false
                for (i in attachments.indices) {
                    when (attachments[i].mType) {
                        // Any attachment whose type is in this list makes the result true. For
                        // example, types 1 and 4 give false, while 1 and 2 give true.
                        0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12 -> result = true
                    }
                }
                emitter.onNext(result)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                // Called on the main thread. True shows the notice once and records it in the
                // preferences; false opens the share dialog.
                override fun onNext(t: Boolean) {
                    if (t) {
                        AlertDialog.Builder(mActivity)
                                .setMessage(R.string.note_share_attachments_type_file)
                                .setPositiveButton(R.string.got_it, ShareAttachmentNoticeListener(this)).create().show()
                        // Setting the flag here means later shares skip both the scan and the
                        // notice.
                        SharedPrefs.putBoolean(mActivity, "share_note_with_attachment_file", true)
                    } else {
                        ShareNoteDialog.show(mActivity, guid, noteStoreUrl2, getNoteUrl(), headerView!!.getShareContent(), platform)
                    }
                }

                override fun onComplete() {
                }

                // An error from the scan ends the flow with nothing shown.
                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * Handles any message associated with the note lock status.
     */
    protected open fun handleLockMessage(@NonNull msg: Message): Boolean {
        // 1 is the "reset note lock status runnable" message
        if (msg.what != 1) {
            // Messages other than 1 are left unhandled, so handleMessage passes on their result.
            return false
        }
        // The queued check is removed before a new post, so a restart does not run two polling
        // chains.
        mHandler.removeCallbacks(lockCheckTask)
        if (noteLockStatus.lockable) {
            LOGGER.debug("handleMessage:MSG_RESET_NOTELOCK_STATUS_RUNNABLE: post(mNotelockCheckRunnable) for guid: $guid", null)
            // Polling restarts right away, not after the delay, and only while the note is
            // lockable; message 1 is consumed either way.
            mHandler.post(lockCheckTask)
        }
        return true
    }

    /**
     * Get the guid from the server to account for changes with an idle sync. Requires a network connection.
     *
     * @return True if the guid changed.
     */
    @WorkerThread
    protected open fun refreshGuidFromServer(): Boolean {
        // Without a guid there is nothing to look up and no change is reported.
        if (guid == null) {
            return false
        }
        // The old guid is kept so the lock is released under the same key it was taken with, even
        // when setGuid changes guid.
        val previousGuid = guid

        try {
            DraftLock.getInstance().lock(previousGuid)
            // Example: guid a that the server now calls b becomes b and the method returns true. A
            // null answer also counts as a change, since null and a differ.
            val newGuid = EvernoteService.getCurrentGuid(account, guid, 0)
            if (guid != newGuid) {
                setGuid(newGuid)
            }
            return !TextUtils.equals(guid, previousGuid)
        } finally {
            try {
                // Runs even when the lookup throws, so the draft lock on the old guid is not left
                // held; an unlock failure is only logged.
                DraftLock.getInstance().unlock(previousGuid)
            } catch (e1: IOException) {
                LOGGER.error("IOException while trying to unlock guid", null)
            }
        }
    }

    open fun updateLockHolder(lockHolder: String?) {
        // Stores the holder for the current guid through the account's note locker.
        account.noteLocker().setLockHolder(lockHolder, guid).execute()
    }

    protected open fun isHelperModifiable(): Boolean {
        // Guards the later notesHelper!! reads in the menu code: true only for a helper with a row
        // that is not closed.
        return !HelperUtils.isNullOrEmpty(notesHelper) && !notesHelper!!.isClosed
    }

    protected fun loadLockHolder(operation: LockOperation, result: LockResult, response: LockResponse) {
        // Acts only on a successful status read that shows the note locked with no holder id set.
        if (result == LockResult.SUCCESS && operation == LockOperation.GET_LOCK_STATUS
                && !response.note.isSetLockHolderUserId && response.note.isLocked()) {
            try {
                val noteData = account.noteData()
                // The old editor and time are cleared first, so a failed fetch leaves them empty
                // instead of stale.
                noteLockStatus.lastEditedUser = null
                noteLockStatus.lastEditedTime = 0L
                // The note is fetched from the server to learn its last editor.
                val note = NoteFetcher.getInstance().fetchNote(account, guid)
                val attributes = note.attributes
                if (attributes.isSetLastEditorId) {
                    noteLockStatus.lastEditedUser = noteData.findContact(attributes.lastEditorId)
                }
                // A time is stored only once an editor contact is found: the fetched updated time
                // when it is set, otherwise the local one.
                if (noteLockStatus.lastEditedUser != null) {
                    noteLockStatus.lastEditedTime =
                            if (note.isSetUpdated) note.updated else noteData.getUpdatedTime(guid, isLinkedFlag)
                }
            } catch (e: Throwable) {
                LOGGER.error(e, null)
            }
        }
    }

    open fun isDeletedNote(): Boolean {
        return deleted
    }

    fun canSendNote(): Boolean {
        // An empty helper allows sending; otherwise row 0 decides whether the note can be shared.
        return HelperUtils.isNullOrEmpty(notesHelper) || notesHelper!!.canShare(0)
    }

    fun isReadOnly(): Boolean {
        // True only when the helper has a row and canUpdateContent(0) is true; the shortcut and
        // share menu items are enabled by it.
        return !HelperUtils.isNullOrEmpty(notesHelper) && notesHelper!!.canUpdateContent(0)
    }

    open fun isActivityRunning(): Boolean {
        // canCheckLock stops the lock polling chain whenever this is false.
        return lifecycleState == 2
    }

    protected open fun isHelperValid(@Nullable helper: NotesHelper?, msg: String): Boolean {
        // Rejects a helper that is missing, has no row, or whose row is for another guid, logging
        // the reason together with msg.
        if (HelperUtils.isNullOrEmpty(helper)) {
            LOGGER.error("isHelperValid($msg)::null or empty helper", null)
            return false
        }
        if (guid != helper!!.getGuid(0)) {
            LOGGER.error("isHelperValid($msg)::helper is for the wrong guid", null)
            return false
        }
        return true
    }

    /**
     * Any role other than -1, ROLE_NONE and OWNER counts; for example MEMBER_READ gives true.
     */
    open fun isSharedNonOwner(): Boolean {
        val role = velviTraRoleValue
        return role != -1 && role != VelviTraRole.ROLE_NONE.role && velviTraRoleValue != VelviTraRole.OWNER.role
    }

    override fun setPendingIntent(intent: Intent?): Boolean {
        // The base class keeps the intent; a null intent stops here, leaving the deleted and role
        // fields as they were.
        super.setPendingIntent(intent)
        intent ?: return true
        setDeletedNote(intent.getBooleanExtra("DELETED_NOTE", false))
        // A missing role extra becomes ROLE_NONE.
        velviTraRoleValue = intent.getIntExtra("CO_SPACE_ROLE", VelviTraRole.ROLE_NONE.role)
        val view = headerView
        if (view != null) {
            view.setIsDeletedNote(deleted)
        }
        return true
    }

    /**
     * Check if it's a URL note viewed using a public share key.
     *
     * @return True if this is a public only note, not a shared note
     */
    protected open val isPublicSharedNote: Boolean
        get() {
            // Only a public share account can be viewing a public note.
            val am = account
            if (!am.isPublicShareAccount()) {
                return false
            }
            // make sure that this shared key doesn't refer to a note we already have
            try {
                // A note the local data already knows, with an existence in ordinals 1 through 5,
                // is not treated as public-only. A failed lookup is logged and the check goes on
                // to the URL test.
                if (guid != null) {
                    val ordinal = am.noteData().getNoteExistence(guid).ordinal
                    if (ordinal in 1..5) {
                        return false
                    }
                }
            } catch (e: Exception) {
                LOGGER.warn("isViewPublicSharedNote():", e)
            }

            val url = publicNoteUrlFromIntent
            // True only with a public URL in the intent, unless that URL is on this account's
            // shard and names a note stored locally.
            return url != null && !(TextUtils.equals(url.getShardId(), am.getInfo().getShardId()) && am.noteData().hasNote(url.getNoteGuid(), false))
        }

    protected open fun onNotebookPickedFlow() {
        // The share context is gathered before identity verification and is captured by the
        // callback below.
        val shareLinkEnabled = InkUtils.isEnabledFor(account)
        val numShares = headerView!!.memberCount
        var shared = true
        // One member or fewer counts as unshared: for example, memberCount 1 tracks
        // Click_Share_unshared and 3 tracks Click_Share_shared.
        if (numShares <= 1) {
            shared = false
        }
        val notebookShared = headerView!!.notebookShared
        Analytics.trackEvent("SHARING_NOTE", "Sharing_note_page", if (shared) "Click_Share_shared" else "Click_Share_unshared", null)
        LoginHelper.checkIdentityVerified(getHostActivity(), object : LoginHelper.VerificationCallback {
            override fun onVerified() {
                // The helper can be emptied while verification is running, so an empty helper
                // cancels the share here.
                if (HelperUtils.isNullOrEmpty(notesHelper)) {
                    return
                }
                val builder = MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                builder.setSingleNote(true)
                builder.setAttachmentType(MessageAttachmentType.NOTE.value)
                builder.setAttachmentGuid(guid)
                builder.setNotebookGuid(notesHelper!!.getGuid(0))
                builder.setOriginalGuid(originalGuid)
                builder.setAttachmentTitle(notesHelper!!.getTitle(0))
                builder.setLinked(isLinkedFlag)
                builder.setBusiness(isBusinessFlag)
                builder.setShowRecipients(true)
                builder.setShowLink(true)
                builder.setFragmentId(3825)
                builder.setShareLinkEnabled(shareLinkEnabled)
                builder.setShared(shared)
                builder.setNotebookShared(notebookShared)
                val intent = builder.build()
                intent.putExtra("NOTE_STOREURL", noteStoreUrl2)
                // Request code 5 is handled in onActivityResult together with 116.
                startActivityForResult(intent, 5)
                Analytics.trackEvent("share", "click_share", "share_entrance", 1L)
            }

            override fun onUnverified() {
                // An unverified identity shows the dialog for binding a mobile number instead of
                // sharing.
                LoginHelper.showDefaultBindMobileDialog(mActivity)
            }
        })
    }

    protected open fun onReminderClicked() {
        // With a reminder already set, only the header and its reminder menu are redrawn.
        if (reminder.isSet()) {
            updateHeaderReminder()
            refreshHeader()
        } else {
            Analytics.trackEvent("reminder", "reminder_action", "add_reminder", 0L)
            LOGGER.debug("reminder: creating default reminder", null)
            val currentTimeMillis = System.currentTimeMillis()
            // Example: clicking at time T creates a reminder due at T + 86,400,000 ms, one day
            // later.
            val dueTime = TimeUnit.DAYS.toMillis(1L) + currentTimeMillis
            createDefaultReminder(Date(dueTime))
        }
    }

    protected open fun createPresenceDialog(): Dialog? {
        // Without a presence layout there is no dialog; an avatar picked in it goes to
        // updatePresence.
        val layout = presenceLayout ?: return null
        return layout.createPresenceDialog(mActivity, R.string.view_presence, object : Consumer<AvatarItem> {
            override fun accept(item: AvatarItem) {
                updatePresence(item)
            }
        })
    }

    protected open fun createPresenceLayout(collapsedToolbarLayout: Int): ViewPresenceLayout {
        val layout = ViewPresenceLayout(mActivity)
        // Tablets and phones use different avatar and collapsed toolbar templates.
        if (DisplayUtils.isTablet()) {
            layout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar_tablet, R.layout.view_presence_collapsed_toolbar_tablet)
        } else {
            layout.setAvatarTemplates(R.layout.view_presence_avatar_toolbar, R.layout.view_presence_collapsed_toolbar)
        }

        layout.setOwner(object : ViewPresenceLayout.Owner {})

        return layout
    }

    protected fun pickReminderDate() {
        // Does nothing when detached. The picker is started prefilled with the current due date
        // when one is set, with request code 2.
        if (!isAttachedToActivity()) {
            return
        }
        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        val dueDate = reminder.dueDate
        if (dueDate != null) {
            intent.putExtra("EXTRA_DATE", dueDate.time)
        }
        startActivityForResult(intent, 2)
    }

    /**
     * Update the requirement to check the note lock. This may access the local database so do not use it on the UI thread.
     */
    @WorkerThread
    protected open fun updateLockRequirement() {
        val helper = notesHelper
        // Prefers the helper's share count and falls back to the database when no helper exists
        // yet.
        val sharedCount = if (helper != null) helper.getSharedCount(0) else account.noteData().getSharedCount(guid, isLinkedFlag)
        // Lockable only when the note has shares and is either a shared note or in a shared
        // notebook; a count of 0 gives false whatever the other checks say.
        noteLockStatus.lockable = sharedCount > 0 && (account.noteData().isSharedNote(guid, isLinkedFlag)
                || account.noteData().isInSharedNotebook(guid))
    }

    protected open fun prepareOptionItem(menu: Menu, item: MenuItem) {
        // Called for every menu item from onPrepareToolbarMenu; each branch sets visibility or
        // enabled state for one item id.
        when (item.itemId) {
            R.id.context -> {
                val helper = notesHelper
                // The context item is shown only when the feature is on for the account and the
                // note is not external.
                val visible = ContextFeature.getInstance().isEnabled(account) && helper != null && !helper.isExternal(0)
                item.isVisible = visible
                item.isEnabled = visible
            }

            R.id.create_android_shortcut -> item.isEnabled = isReadOnly()

            R.id.create_shortcut, R.id.remove_shortcut -> {
                val shortcutMap = account.getSettingsProvider().getShortcuts()
                item.isEnabled = isReadOnly()
                // Both items share one check: remove_shortcut is shown when the note's shortcut
                // key, the NOTE type value, an underscore and the guid, is in the shortcut map,
                // and create_shortcut is shown when it is not.
                item.isVisible = (item.itemId == R.id.remove_shortcut) == shortcutMap.containsKey("${ShortcutType.NOTE.value}_$guid")
            }

            R.id.debug_sync -> item.isVisible = AppPrefs.TestPrefs.SHOW_DEBUG_SYNC.value

            R.id.delete -> {
                val permissions = linkedFlagHelper
                // The delete item is disabled when the permissions report noSetIsActive, when the
                // helper is unusable, or when there is no guid.
                val permissionsNoNetwork = permissions != null && permissions.noSetIsActive
                item.isEnabled = !permissionsNoNetwork && isHelperModifiable() && guid != null
            }

            R.id.goto_source ->
                // Show goto source only if the source url is not empty
                item.isVisible = isHelperModifiable() && !TextUtils.isEmpty(notesHelper!!.getSourceUrl(0))

            R.id.note_permissions -> {
                if (guid != null && isHelperModifiable() && notesHelper!!.canUpdateContent(0)) {
                    // The item is shown first, and a background check may hide it afterwards.
                    item.isVisible = true
                    GenericAsyncTask(object : CallableTask<Boolean> {
                        override fun call(): Boolean? {
                            return try {
                                // A failing check counts as false, which hides the item.
                                account.noteData().canModifySharePermissions(guid)
                            } catch (ex: Exception) {
                                LOGGER.error("Disable note permission menu due to error in canModifySingleNoteSharePermissions", ex)
                                java.lang.Boolean.FALSE
                            }
                        }

                        override fun onPostExecute(ex: Exception?, result: Boolean?) {
                            // The answer is applied only while the screen has not exited and the
                            // check threw nothing.
                            if (!mbIsExited && ex == null && result != null) {
                                item.isVisible = result
                            }
                        }

                        override fun onPreExecute() {}
                    }).execute(null)
                } else {
                    item.isVisible = false
                }
            }

            R.id.note_share_count -> {
                // hide it if the note is not shared on the platform
                if (guid != null && !TextUtils.isEmpty(guid) && SpaceNoteRepository().getActiveStateOfNote(guid).blockingFirst(-1) == 0) {
                    item.isVisible = false
                } else {
                    val shareCount = headerView!!.memberCount
                    // Example: memberCount 3 shows the item with the text 3. A count of 1 with
                    // sharing enabled shows the item with the number hidden.
                    if (isShareEnabled() && (shareCount > 1 || headerView!!.isSharedEnabled())) {
                        item.isVisible = true
                        val actionView = item.actionView!!
                        val shareView = actionView.findViewById<TextView>(R.id.textView_note_share_count)
                        shareView.text = shareCount.toString()
                        shareView.visibility = if (shareCount <= 1) View.GONE else View.VISIBLE
                        // Tapping the action view goes through onOptionsItemSelected, so it
                        // behaves like choosing the item.
                        actionView.setOnClickListener { onOptionsItemSelected(item) }
                    } else {
                        item.isVisible = false
                    }
                }
            }

            R.id.note_view_share -> {
                if (ShareConfig.getInstance().isShareEnabled()) {
                    updateShareMenuItem(item, false)
                } else {
                    item.isVisible = false
                }
                if (getHostActivity() != null) {
                    // A missing role extra counts as OWNER here, so the item stays enabled; every
                    // other role disables it.
                    val velviTraRole = getHostActivity().intent.getIntExtra("CO_SPACE_ROLE", VelviTraRole.OWNER.role)
                    item.isEnabled = velviTraRole == VelviTraRole.OWNER.role
                }
            }

            R.id.note_view_work_chat, R.id.share -> {
                updateShareMenuItem(item, false)
                val shareCount = headerView!!.memberCount
                // Hidden when sharing is enabled and the note is shared, has several members, or
                // was not shared by the current user.
                if (isShareEnabled() && (shareCount > 1 || headerView!!.isSharedEnabled() || !headerView!!.isSharedByCurrentUser())) {
                    item.isVisible = false
                }

                if (getHostActivity() != null) {
                    val velviTraRole = getHostActivity().intent.getIntExtra("CO_SPACE_ROLE", VelviTraRole.ROLE_NONE.role)
                    // Without a role extra, the enabled state set by updateShareMenuItem is kept;
                    // otherwise only MEMBER_READ disables the item.
                    if (velviTraRole != VelviTraRole.ROLE_NONE.role) {
                        item.isEnabled = velviTraRole != VelviTraRole.MEMBER_READ.role
                    }
                }
            }
        }
    }

    /**
     * Build the dialogs owned by this fragment.
     *
     * @param dialogId dialog ID from the main activity
     * @return Dialog
     */
    override fun buildDialog(dialogId: Int, titleId: Int): Dialog? {
        // This id comes from the subclass, so it is checked before the fixed ids below.
        if (dialogId == enmlTooLongDialogId) {
            return ENAlertDialogBuilder(mActivity)
                    .setMessage(R.string.enml_length_too_long)
                    .setTitle(R.string.enml_length_too_long_title)
                    .setPositiveButton(R.string.ok) { _, _ -> betterRemoveDialog(dialogId) }
                    .create()
        }
        when (dialogId) {
            303, 3422 -> {
                // Both ids build the same confirmation. There is no dialog without a helper, and
                // the note title is used as the dialog title when it is not empty.
                val helper = notesHelper ?: return null
                val nTitle = helper.getTitle(0)
                val builder = AlertDialog.Builder(mActivity)
                        .setMessage(R.string.delete_note_confirmation)
                if (!StringUtils.isEmpty(nTitle)) {
                    builder.setTitle(mActivity.resources.getString(R.string.delete_note, nTitle))
                }
                val dlg = builder.setPositiveButton(R.string.ok) { _, _ ->
                    betterRemoveDialog(dialogId)

                    try {
                        val noteGuid = notesHelper!!.getGuid(0)
                        // Waits up to 1000 ms for the note's space id. An empty result means the
                        // note is in no space; a timeout throws, and the catch below shows
                        // operation_failed without deleting.
                        val spaceGuid = SpaceNoteRepository().getSpaceIdForNote(noteGuid)
                                .timeout(1000L, TimeUnit.MILLISECONDS)
                                .blockingFirst("")
                        if (!StringUtils.isEmpty(spaceGuid)) {
                            // notes in a space are deleted through the space service
                            if (SpaceSyncApi.getInstance() == null) {
                                synchronized(SpaceSyncApi::class.java) {
                                    SpaceSyncApi.setInstance(SpaceSyncApi())
                                }
                            }
                            val api = SpaceSyncApi.getInstance()!!
                            api.deleteNotes(spaceGuid, arrayOf(noteGuid), object : RetryHandler {
                                // This handler's cancel() is where this code treats the space
                                // deletion as done: it shows the done toast and closes the screen.
                                // Failures show an error by code and drop the progress dialog.
                                override fun cancel() {
                                    LOGGER.debug("Deleting note: " + notesHelper!!.getGuid(0), null)
                                    Analytics.trackEvent("SPACE", "Move_Note_to_Trash", "Success", null)
                                    val noteDeactivationToast = ToastUtils.Builder(R.string.delete_done, 0)
                                    noteDeactivationToast.build()
                                    noteDeactivationToast.show()
                                    finishNoteActivity()
                                }

                                override fun onError(error: ApiErrors.ApiError) {
                                    ErrorToast.d(error.code)
                                    dismissProgressDialog()
                                    LOGGER.debug("Deleting note failed : " + error.message, null)
                                }
                            })
                        } else {
                            // A note outside any space is moved to the trash in the local data,
                            // and the deletion is recorded with its title.
                            notesHelper!!.moveToTrash(0)
                            LOGGER.debug("Deleting note: " + notesHelper!!.getGuid(0), null)
                            DeletionTracker.track("from overflow menu", nTitle)
                            val noteDeactivationToast = ToastUtils.Builder(R.string.delete_done, 0)
                            noteDeactivationToast.build()
                            noteDeactivationToast.show()
                            finishNoteActivity()
                        }
                    } catch (e: Exception) {
                        // a failed deletion leaves the note in place
                        LOGGER.error("Deleting note failed", e)
                        ToastUtils.show(R.string.operation_failed, 1, 0)
                    }
                }
                        .setNegativeButton(R.string.cancel) { _, _ ->
                            betterRemoveDialog(dialogId)
                            dismissProgressDialog()
                        }
                        .setCancelable(false)
                        .create()

                // The dialog is shown here, before being returned, because its buttons can be
                // fetched to recolour only once it is shown.
                dlg.show()

                // Change the text color of the buttons
                val buttonTextColor = mActivity.getThemeColor(R.attr.dialogBoxButton)
                dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonTextColor)
                dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor)

                return dlg
            }

            // An indeterminate loading dialog; cancelling it cancels the export task, interrupting
            // it.
            306 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.loading))
                dialog.isIndeterminate = true
                dialog.setCancelable(true)
                dialog.setOnCancelListener {
                    val task = exportTask
                    if (task != null) {
                        task.cancel(true)
                    }
                }
                return dialog
            }

            // Null when there is no fallback URL.
            311 -> return createAppMissingDialog()

            321, 3417 -> {
                // Not cancelable, so OK is the only way out, and OK also closes the screen while
                // attached.
                val alert = ENAlertDialogBuilder(mActivity)
                        .setMessage(mActivity.getString(R.string.note_view_image_size_over_limit))
                        .setPositiveButton(R.string.ok) { _, _ ->
                            if (isAttachedToActivity()) {
                                betterRemoveDialog(dialogId)
                                finishActivity()
                            }
                        }
                        .setCancelable(false)
                        .create()

                alert.show()
                val buttonTextColor = mActivity.getThemeColor(R.attr.dialogBoxButton)
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonTextColor)
                return alert
            }

            315, 3420 -> {
                val dialog = AlertDialog.Builder(mActivity)
                        .setTitle(R.string.cant_clip_login_title)
                        .setMessage(R.string.cant_clip_login_message)
                        .setPositiveButton(R.string.done) { _, _ ->
                            val clipNotebookGuid = if (isLinkedFlag) linkedNotebookGuid else notesHelper!!.getGuid(0)
                            try {
                                // A failure is only logged, and the dialog is removed either way.
                                ClipperUtil.reclipAfterLogin(account, mActivity, notesHelper!!.getGuid(0), clipNotebookGuid,
                                        isLinkedFlag, notesHelper!!.getSourceUrl(0))
                            } catch (e: Exception) {
                                LOGGER.error("error reformatting login required clip", null)
                            }
                            betterRemoveDialog(dialogId)
                        }
                        .create()
                dialog.show()
                val buttonTextColor = mActivity.getThemeColor(R.attr.dialogBoxButton)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonTextColor)
                return dialog
            }

            314, 3419 -> {
                Analytics.trackPageView("/webclipper_reclip_dialog")
                val menuItems = mActivity.resources.getStringArray(R.array.clip_again_items)
                // Example: with three clip-again strings and a real titleId, the list becomes four
                // items with the title string first; a titleId of -424242 adds no leading item.
                var expandedMenuItems: Array<String?> = menuItems.copyOf()
                if (titleId != -424242) {
                    val updateItems = arrayOfNulls<String>(menuItems.size + 1)
                    System.arraycopy(menuItems, 0, updateItems, 1, menuItems.size)
                    updateItems[0] = mActivity.getString(titleId)
                    expandedMenuItems = updateItems
                }
                val fExpandedMenuItems = expandedMenuItems
                return AlertDialog.Builder(mActivity)
                        .setTitle(R.string.clip_again_title)
                        .setItems(expandedMenuItems) { _, i ->
                            val item = fExpandedMenuItems[i]
                            // Items are matched by their text: the leading title item only closes
                            // the dialog, the login item chains to the login dialogs, and any
                            // other item reclips with reclip_bad or reclip_other.
                            if (titleId != -424242 && item == mActivity.getString(titleId)) {
                                betterRemoveDialog(dialogId)
                            } else if (item == mActivity.getString(R.string.clip_again_requires_login)) {
                                betterRemoveDialog(dialogId)
                                betterShowDialog(315)
                                betterShowDialog(3420)
                            } else {
                                val reason = if (item == mActivity.getString(R.string.clip_again_bad_article)) {
                                    "reclip_bad"
                                } else {
                                    "reclip_other"
                                }
                                reclip(reason)
                            }
                        }.create()
            }

            else -> return super.buildDialog(dialogId, titleId)
        }
    }

    /**
     * Mark the note reminder as complete and update the UI.
     */
    protected open fun markReminderComplete() {
        try {
            // The progress dialog is shown before the task starts, and ReminderCallback dismisses
            // it when the task ends. A synchronous failure here dismisses it at once and shows
            // operation_failed.
            showProgress()
            createReminderTask(ReminderCompleteCallback(this)).completeReminder(true, true)
            Analytics.trackEvent("internal_android_click", analyticsKey, "done_reminder", 0L)
        } catch (e: Exception) {
            dismissProgressDialog()
            ToastUtils.show(R.string.operation_failed, 1, 0)
            LOGGER.error("reminder could not be marked complete:", e)
        }
    }

    protected open fun createDecryptDialog(hint: String?): AlertDialog {
        val view = LayoutInflater.from(mActivity).inflate(R.layout.decrypt_password_dialog, null)
        val passwordEdit = view.findViewById<EditText>(R.id.password_edit)
        passwordEdit.imeOptions = EditorInfo.IME_ACTION_DONE
        val hintView = view.findViewById<TextView>(R.id.passphrase_hint)
        // The hint line is hidden when the hint is null, empty or the text null.
        if (hint != null && hint.length > 0 && hint != "null") {
            hintView.text = mActivity.getString(R.string.passphrase_hint) + " " + hint
        } else {
            hintView.visibility = View.GONE
        }
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(mActivity.getString(R.string.decrypt_selection))
        builder.setView(view)
        // Both OK and the keyboard's done action dismiss the dialog and hand the typed text to
        // decryptWithPassword; cancel and back go to onDecryptCancelled with the field.
        builder.setPositiveButton(mActivity.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            decryptWithPassword(passwordEdit.text.toString())
        }
        builder.setNegativeButton(mActivity.getString(R.string.cancel)) { _, _ -> onDecryptCancelled(passwordEdit) }
        builder.setOnCancelListener { onDecryptCancelled(passwordEdit) }
        val dialog = builder.create()
        passwordEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dialog.dismiss()
                decryptWithPassword(passwordEdit.text.toString())
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs
            // after the decrypt starts.
            false
        }
        return dialog
    }

    /**
     * Save a new reminder at the given date.
     */
    protected open fun createDefaultReminder(date: Date) {
        try {
            // No progress dialog is shown for this call; a failure when starting the task is only
            // logged.
            createReminderTask(ReminderAddCallback(this, date)).setReminderDate(date.time, true, true, true)
        } catch (e: Exception) {
            LOGGER.error("createDefaultReminder()", e)
        }
    }

    @CallSuper
    protected open fun createNoteHeaderView() {
        LOGGER.debug("createNoteHeaderView()", null)
        // The header owns the title, tags and info views, and the fields below take them from it.
        // Overrides must call this so those fields are set.
        val header = NoteHeaderView(mActivity, this, account, NoteClickListener())
        headerView = header
        titleView = header.getTitleEditText()
        tagsLayout = header.getTagsLayout()
        infoView = header.getInfoView()
        header.setTagButtonClickListeners()
        header.setReminderMenuItemClickListener(ReminderMenuClickListener())
        header.setInfoButtonClickListeners(View.OnClickListener {
            LOGGER.debug("Info button clicked", null)
            onInfoClicked()
        })
        header.setReminderButtonClickListener(View.OnClickListener {
            LOGGER.debug("Reminder button clicked", null)
            onReminderClicked()
        })
        // The header starts with the deleted state already known to the fragment.
        header.setIsDeletedNote(deleted)
    }

    protected open fun refreshHeader() {
        // Needs headerView, which createNoteHeaderView sets.
        headerView!!.refresh(linkedFlagHelper, reminder)
    }

    /**
     * Create a [NotesHelper] using the current account, deleted state and guid. If the construction of the helper
     * fails, try refreshing the guid from the server and then switching the linked flag.
     *
     * @return A helper on success, null otherwise.
     */
    protected fun createNotesHelper(): NotesHelper? {
        LOGGER.debug("createNotesHelper()", null)
        val linked = isLinkedFlag
        // First try: the current guid under the current deleted and linked flags.
        var newHelper: NotesHelper? = NotesHelper.create(account, EvernoteContract.notesUri(deleted, linked), guid)
        if (!isHelperValid(newHelper, "first try")) {
            LOGGER.info("Didn't find the guid passed in, let's see if it changed!", null)
            // The guid may have changed on the server; this needs network access, so callers run
            // this off the main thread.
            refreshGuidFromServer()
            newHelper = NotesHelper.create(account, EvernoteContract.notesUri(deleted, linked), guid)

            if (!isHelperValid(newHelper, "updated guid")) {
                LOGGER.info("helper construction failed with linked=$linked, switching", null)
                // Last try: the same guid under the opposite linked flag.
                val attemptedLinked = !linked
                newHelper = NotesHelper.create(account, EvernoteContract.notesUri(deleted, attemptedLinked), guid)

                if (isHelperValid(newHelper, "switching linked value")) {
                    // The flipped flag is kept only when the helper then validates; on failure
                    // isLinkedFlag was never changed.
                    isLinkedFlag = attemptedLinked
                } else {
                    LOGGER.info("helper construction still failing, revert linked=$isLinkedFlag", null)
                    newHelper = null
                }
            }
        }
        LOGGER.debug("createNotesHelper() buildNotesHelper() done", null)

        if (newHelper == null) {
            LOGGER.error("createNotesHelper()::Failed to create a helper", null)
            // The subclass is told on the calling thread, which in reloadNote is a worker thread.
            onHelperMissing()
            return null
        }

        // The subclass copies its data from the helper before it is returned, so its state matches
        // the helper the caller gets.
        initDataFromHelper(newHelper)
        LOGGER.debug("createNotesHelper() initDataFromHelper() done", null)

        return newHelper
    }

    protected open fun updateShareMenuItem(shareMenuItem: MenuItem, permissionsUnknown: Boolean) {
        val permissions = linkedFlagHelper
        // Enabled with no permissions, or when the note may be shared and, if permissions are
        // unknown, sharing is allowed then too; it also needs a helper row, isReadOnly true and a
        // guid. Example: permissionsUnknown true with cannotShareWhenUnknown true gives disabled.
        shareMenuItem.isEnabled = (permissions == null || !permissions.noShare && (!permissionsUnknown || !permissions.cannotShareWhenUnknown))
                && !HelperUtils.isNullOrEmpty(notesHelper) && isReadOnly() && guid != null
    }

    protected open fun createOverQuotaDialog(): Dialog {
        val METRIC = Analytics.getCategory(account.accountType)

        Analytics.trackEvent(METRIC, "saw_dialog", "ctxt_overquota_dialog_hardlimit", null)

        // A value of 0 selects the message with the quota reset time; any other value fills N in
        // the plural message, so 3 becomes N = 3.
        val dueHour = QuotaUtils.getDaysRemainingInCycle(mActivity.getAccount())
        val message = if (dueHour == 0) {
            // Less than 1 hr = show quota reset time
            String.format(
                    mActivity.resources.getString(R.string.premium_quota_alert_with_reset_time),
                    QuotaUtils.getBillingDateText(mActivity, account.info()))
        } else {
            pluralsHelper!!.format(
                    R.string.plural_premium_quota_reached_alert_msg,
                    "N",
                    Integer.toString(dueHour))
        }

        return ENAlertDialogBuilder(mActivity)
                .setTitle(getString(R.string.premium_quota_reached_alert_title, ServiceLevelNames.getDisplayName(ServiceLevel.PRO)))
                .setMessage(message)
                .setPositiveButton(R.string.learn_more) { _, _ ->
                    if (isAttachedToActivity()) {
                        // Both buttons act only while attached, and each removes the quota dialog
                        // before moving on.
                        Analytics.trackEvent(METRIC, "accepted_learn_more", "ctxt_overquota_dialog_hardlimit", null)
                        betterRemoveDialog(quotaDialogId)
                        UpsellUtils.openUpgrade(mActivity)
                    }
                }
                .setNegativeButton(R.string.ok) { _, _ ->
                    if (isAttachedToActivity()) {
                        Analytics.trackEvent(METRIC, "dismissed_dialog", "ctxt_overquota_dialog_hardlimit", null)
                        betterRemoveDialog(quotaDialogId)
                    }
                }
                .setCancelable(true)
                .create()
    }

    protected open fun createReminderTask(callback: ReminderCallback): ReminderAsyncTask {
        // The task is bound to the guid and linked notebook guid that are current when it is
        // built.
        return ReminderAsyncTask(Evernote.getAppContext(), account, guid, linkedNotebookGuid, callback)
    }

    final override fun handleMessage(@NonNull msg: Message): Boolean {
        LOGGER.info("handleMessage()::${msg.what}", null)
        // when finishing, don't bother handling this stuff
        return !isAttachedToActivity() || mActivity.isFinishing || handleLockMessage(msg)
    }

    protected open fun removeReminder(autoClear: Boolean, @StringRes messageId: Int) {
        try {
            // The progress dialog is shown before the task, and a synchronous failure dismisses
            // it. autoClear is passed both to the callback and to the task.
            showProgress()
            createReminderTask(ReminderRemoveCallback(this, autoClear, messageId)).clearReminder(true, true, autoClear)
        } catch (e: Exception) {
            dismissProgressDialog()
            ToastUtils.show(R.string.operation_failed, 1, 0)
            LOGGER.error("reminder could not be removed:", e)
        }
    }

    internal open fun disableLockCheck() {
        // The next run of lockCheckTask then fails canCheckLock and ends the polling chain.
        noteLockStatus.lockable = false
    }

    protected open fun requestLockCheck() {
        // Ends in handleLockMessage through handleMessage.
        mHandler.sendEmptyMessage(1)
    }

    /**
     * Finish the screen when the note was expunged or is one of the synced guids.
     */
    open fun handleSyncedNotes(@Nullable guids: List<String>?, expunged: Boolean) {
        // An expunge closes the screen whatever the guid list holds.
        if (expunged) {
            finishNoteActivity()
            return
        }
        // A null or empty list changes nothing; the screen closes when any guid in it equals the
        // current guid.
        if (!CollectionUtil.isCollectionEmpty(guids)) {
            for (eachGuid in guids!!) {
                if (eachGuid == guid) {
                    finishNoteActivity()
                    return
                }
            }
        }
    }

    override fun onPrepareToolbarMenu(menu: Menu) {
        // Each item in the menu goes through prepareOptionItem.
        for (item in MenuUtils.getMenuItems(menu)) {
            prepareOptionItem(menu, item)
        }
    }

    protected open fun finishNoteActivity() {
        // Subclasses can replace how the screen closes; every close in this class goes through
        // here.
        finishActivity()
    }

    protected open fun restoreNote() {
        // A note in a space, with both guids present, is restored through the space API; any other
        // note goes through the local restore task.
        if (!TextUtils.isEmpty(velviTraGuid) && !TextUtils.isEmpty(guid)) {
            val results = HashMap<String?, Boolean>()
            if (SpaceSyncApi.getInstance() == null) {
                synchronized(SpaceSyncApi::class.java) {
                    SpaceSyncApi.setInstance(SpaceSyncApi())
                }
            }
            val api = SpaceSyncApi.getInstance()!!
            api.restoreNote(velviTraGuid, guid, object : RetryHandler {
                override fun cancel() {
                    // The task runs on success and on failure alike, with the result recorded per
                    // guid, but a sync is requested only after a success.
                    results[guid] = true
                    VelviTraRestoreNoteAsyncTask(this@SingleNoteFragment, account, results, isBusinessFlag).executeMultiNoteTask()
                    SyncService.requestSync(SyncService.SyncOptions(), "Restore note.")
                }

                override fun onError(error: ApiErrors.ApiError) {
                    results[guid] = false
                    VelviTraRestoreNoteAsyncTask(this@SingleNoteFragment, account, results, isBusinessFlag).executeMultiNoteTask()
                    ErrorToast.d(error.code)
                }
            })
        } else {
            RestoreNoteAsyncTask(this, account, guid, isBusinessFlag).executeMultiNoteTask()
        }
    }

    protected open fun showNoteDialog() {
        NoteListDialogHelper.show(this, guid, isLinkedFlag)
    }

    /**
     * Update the details of the note from the server.
     *
     * @return The first member is true if the task is successful. The second member is true if the missing note
     * handler was posted.
     */
    protected open fun updateNoteFromServer(
            @NonNull account: AppAccount, guid: String?,
            intent: Intent, missingNoteHandler: Runnable
    ): Pair<Boolean, Boolean> {
        // Returns a pair: whether the note synced, and whether missingNoteHandler was posted.
        // Example: syncNote throws not found, the space repository does not report the note
        // active, and the note is not public: the note is marked expunged, the handler is posted,
        // and the result is false and true.
        val syncer = account.noteSyncer()
        var result = false
        var noteDeexpunged: Boolean
        try {
            result = syncer.syncNote(guid, true)
            noteDeexpunged = false
        } catch (e: Exception) {
            // A missing answer from the space repository counts as not active.
            if (syncer.isNoteNotFound(e) && !SpaceNoteRepository().isNoteActive(guid).blockingFirst(false)) {
                // Mark the note as expunged.
                getAccount().noteData().markExpunged(guid)

                // Execute this handler only if viewing is not an anonymous experience.
                if (!isPublicSharedNote) {
                    mHandler.post(missingNoteHandler)
                    noteDeexpunged = true
                } else {
                    noteDeexpunged = false
                }
            } else {
                LOGGER.error("failed to update note from server.", e)
                noteDeexpunged = false
            }
        }

        // A public note gets a second try through its public URL when the normal sync failed and
        // the handler was not posted.
        if (!result && !noteDeexpunged) {
            var handlerPosted = true
            try {
                result = isPublicSharedNote && account.noteSyncer().syncPublicNote(intent.data)
                // A successful public sync, or a plain false, reports the handler as not posted.
                handlerPosted = noteDeexpunged
            } catch (e: Exception) {
                if (syncer.isNoteNotFound(e)) {
                    // A not-found error here posts the handler, and handlerPosted stays true.
                    mHandler.post(missingNoteHandler)
                } else {
                    LOGGER.error("failed to update note from server.", e)
                    handlerPosted = noteDeexpunged
                }
            }
            return Pair.create(result, handlerPosted)
        }

        // Reached when the first sync succeeded, giving true and false, or when the handler was
        // already posted, giving false and true.
        return Pair.create(result, noteDeexpunged)
    }

    @Nullable
    open fun getVelviTraGuid(): String? {
        return velviTraGuid
    }

    protected open fun setVelviTraRole(velviTraRole: Int) {
        velviTraRoleValue = velviTraRole
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 6 brings a first reminder date, 5 and 116 come back from sharing, and 1001
        // retries sharing; any other code goes to the base class.
        when (requestCode) {
            6 -> {
                // No data counts as date 0, and a date of 0 or less changes nothing.
                val newDate = if (data == null) 0L else data.getLongExtra("EXTRA_NEW_REMINDER_DATE", 0L)
                val dueDate = reminder.dueDate
                val oldDate = if (dueDate != null) dueDate.time else 0L
                LOGGER.debug("onActivityResult(): REQUEST_FIRST_REMINDER $oldDate -> $newDate", null)
                if (newDate > 0L) {
                    scheduleReminder(oldDate, newDate)
                    // The flag is set after scheduling, but scheduleReminder runs its work later
                    // on the handler, so that work already sees the flag.
                    mSetUsingFirstReminder = true
                    AppPrefs.FIRST_REMINDER_SET.setValue(true)
                }
            }

            5, 116 -> {
                // Result 7 saves the note, result 8 goes back, and any other result refreshes the
                // header's sharing data.
                if (resultCode == 7) {
                    try {
                        onSaveNote()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else if (resultCode == 8) {
                    mActivity.onBackPressed()
                } else {
                    LOGGER.debug("onActivityResult(): REQUEST_CODE_SHARE", null)
                    if (headerView != null) {
                        LOGGER.debug("onActivityResult(): REQUEST_CODE_SHARE refreshSharing", null)
                        headerView!!.refreshSharing()
                    }
                }
            }

            // Sharing starts again only if the current account now has a phone number.
            1001 -> if (!TextUtils.isEmpty(AccountUtils.accountManager().getCurrentAccount().info().getPhoneNumber())) {
                shareNote(SharePlatform.ALL)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // An open share dialog is dismissed when the configuration changes; any error doing so
            // is printed and ignored.
            if (ShareNoteDialog.currentDialog == null) {
                return
            }
            val dialog = ShareNoteDialog.currentDialog!!
            if (dialog.isShowing) ShareNoteDialog.currentDialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fetched before super.onCreate, which the over-quota dialog depends on.
        pluralsHelper = ComponentResolver.getFromFragment(this, PluralFormatterProvider::class.java).getFormatter()

        if (savedInstanceState != null) {
            // The guid is restored before super.onCreate, so code run by the base class already
            // sees it.
            guid = savedInstanceState.getString(SAVE_INSTANCE_STATE_KEY_GUID)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Let subclasses create their own content, and then perform some common
     * functions/behaviors.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base view is ignored; the subclass builds the content.
        super.onCreateView(inflater, container, savedInstanceState)
        Analytics.trackEvent("SHARING_NOTE", "Sharing_note_page", "ShowPage", null)
        val view = createContentView(inflater, container, savedInstanceState)

        // Looked up in the subclass's view; showLockBanner inflates into this container.
        lockBannerContainer = view.findViewById<ViewGroup>(R.id.note_lock_banner_container)

        // On re-creation the header, if one already exists, gets the deleted state again.
        if (savedInstanceState != null) {
            val header = headerView
            if (header != null) {
                header.setIsDeletedNote(deleted)
            }
        }

        return view
    }

    override fun onDestroy() {
        if (headerView != null) {
            // The header is taken off the event bus before the fragment goes away.
            RxBus.getDefault().unregister(headerView!!)
        }

        // Marking destroyed and closing the helper under one lock pairs with the destroyed check
        // in reloadNote.
        synchronized(lockMonitor) {
            destroyed = true
            if (notesHelper != null) {
                notesHelper!!.close()
            }
        }

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true; any other id goes to the base class.
        when (item.itemId) {
            R.id.context -> {
                val intent = Intent(mActivity, ContextActivity::class.java)
                intent.putExtra("EXTRA_GUID", guid)
                intent.putExtra("EXTRA_IS_LINKED", isLinkedFlag)
                intent.putExtra("EXTRA_IS_BUSINESS", isBusinessFlag)
                intent.putExtra("EXTRA_IS_DELETED", deleted)
                // The context screen gets the guid and the linked, business and deleted flags.
                startActivity(intent)
                return true
            }

            R.id.create_android_shortcut -> {
                if (isHelperModifiable()) {
                    Analytics.trackEvent("action bar", analyticsKey, "createShortcut", 0L)
                    // Does nothing without a usable helper, but the item still counts as handled.
                    HomeShortcuts.create(notesHelper, 0, mActivity, account, isLinkedFlag, true)
                }
                return true
            }

            R.id.create_shortcut -> {
                if (!isHelperModifiable()) {
                    return true
                }
                // The shortcut intent carries the note guid, linked notebook guid, type and title;
                // the menu is rebuilt when the shortcuts change.
                val shortcutIntent = Intent(Evernote.getAppContext(), HomeDrawerFragment::class.java)
                shortcutIntent.putExtra("guid", notesHelper!!.getGuid(0))
                shortcutIntent.putExtra("linked_notebook_guid", linkedNotebookGuid)
                shortcutIntent.putExtra("TYPE", ShortcutType.NOTE.value)
                shortcutIntent.putExtra("title", notesHelper!!.getTitle(0))
                Analytics.trackEvent("note-shortcutted", "note_overflow", "add_to_shortcuts", 0L)
                LOGGER.debug("attempting to add shortcut...", null)
                ShortcutAdditionTask(
                        mActivity,
                        account,
                        shortcutIntent,
                        object : ShortcutUtil.ShortcutsListener {
                            override fun onShortcutsChanged() {
                                if (isAttachedToActivity()) {
                                    mActivity.invalidateOptionsMenu()
                                }
                            }
                        }).execute()
                return true
            }

            R.id.debug_sync -> {
                SyncService.startSync(mActivity, null, "debug-option-in-editor")
                return true
            }

            R.id.delete -> {
                confirmDeleteNote()
                return true
            }

            R.id.export_res -> {
                Analytics.trackEvent("action bar", analyticsKey, "exportRes", 0L)
                val task = ExportTask(this)
                exportTask = task
                // Runs on the thread pool executor, so it does not wait for other async tasks; the
                // field lets dialog 306 cancel it.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                return true
            }

            R.id.goto_source -> {
                Analytics.trackEvent("action bar", analyticsKey, "goToSource", 0L)
                try {
                    val sourceUrl = notesHelper!!.getSourceUrl(0)
                    val uri = if (!sourceUrl.startsWith("http")) "http://$sourceUrl" else sourceUrl
                    startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri)))
                } catch (e: Exception) {
                    LOGGER.error("Got to source error:=$e", e)
                }
                return true
            }

            R.id.note_permissions, R.id.note_share_count, R.id.note_view_work_chat, R.id.share -> {
                // The work chat item is tracked as an action bar share, and the other three items
                // as an overflow share.
                val code = if (item.itemId == R.id.note_view_work_chat) "action-bar-share-workchat" else "overflow-share-workchat"
                ShareTracker.trackShare(mActivity, code, "action.tracker.share.note.workchat")
                onNotebookPickedFlow()
                return true
            }

            R.id.note_view_share -> {
                shareNote(SharePlatform.SINGLE_NOTE)
                return true
            }

            R.id.remove_shortcut -> {
                if (!isHelperModifiable()) {
                    return true
                }
                Analytics.trackEvent("note-shortcutted", "note_overflow", "remove_from_shortcuts", 0L)
                // Removes the note's shortcut, keyed by type, guid and linked notebook, then
                // rebuilds the menu if still attached.
                ShortcutDeletionTask(
                        mActivity,
                        account,
                        ShortcutType.NOTE,
                        guid,
                        linkedNotebookGuid,
                        isLinkedFlag,
                        object : ShortcutUtil.ShortcutsListener {
                            override fun onShortcutsChanged() {
                                if (isAttachedToActivity()) {
                                    mActivity.invalidateOptionsMenu()
                                }
                            }
                        }).execute()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Queued lock checks are dropped while paused.
        if (noteLockStatus.lockable) {
            mHandler.removeCallbacks(lockCheckTask)
        }
    }

    override fun onResume() {
        super.onResume()
        // The share dialog class is given the note guid every time the screen resumes.
        ShareNoteDialog.setNoteGuid(guid)
        Analytics.trackEvent("SHARING_NOTE", "Sharing_note_page", "ShowPage", null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate reads this key back.
        outState.putString(SAVE_INSTANCE_STATE_KEY_GUID, guid)
    }

    @Nullable
    open fun getVelviTraName(): String? {
        return velviTraName
    }

    protected open fun setDeletedNote(deletedNote: Boolean) {
        // Keeps the field and the header in step; the header can be absent before
        // createNoteHeaderView runs.
        deleted = deletedNote
        val view = headerView
        if (view != null) {
            view.setIsDeletedNote(deletedNote)
        }
    }

    protected open fun getVelviTraRole(): Int {
        return velviTraRoleValue
    }

    protected open fun setGuid(@Nullable newGuid: String?) {
        LOGGER.debug("setGuid()::$newGuid ", null)
        // Only the field changes here; the helper keeps the row it already holds.
        guid = newGuid
    }

    open fun getNoteHash(): ByteArray? {
        val helper = notesHelper
        if (helper != null) {
            // Reads column 18 of row 0 as bytes; without a helper the result is an empty array,
            // not null.
            return helper.getBlob(0, 18)
        }
        return ByteArray(0)
    }

    protected open fun setNoteStoreUrl(@Nullable newUrl: String?) {
        LOGGER.debug("setNoteStoreUrl()::$newUrl ", null)
        noteStoreUrl = newUrl
    }

    /**
     * Updates the permissions of this fragment and of the header.
     */
    protected open fun setPermissions(permissions: NotePermissions?) {
        // Both the old and new permissions are logged before the swap, and the header gets the
        // same object.
        LOGGER.debug("setPermissions(), old = ${if (linkedFlagHelper != null) linkedFlagHelper!!.toString() else null}, new = ${if (permissions != null) permissions.toString() else null}", null)
        linkedFlagHelper = permissions
        val view = headerView
        if (view != null) {
            view.setPermissions(permissions)
        }
    }

    open fun getNoteGuid(): String {
        // An empty string stands in for a missing guid.
        return guid ?: ""
    }

    /**
     * Update the reminder date and store it in the database
     */
    protected open fun updateReminderDate(date: Date, isReminderAdd: Boolean) {
        // The progress dialog is shown here and dismissed by ReminderCallback when the task ends.
        showProgress()
        createReminderTask(ReminderSetCallback(this, date, isReminderAdd))
                .setReminderDate(date.time, true, true, false)
    }

    @get:Nullable
    protected open val noteStoreUrl2: String?
        get() {
            // An explicit URL takes precedence.
            if (!TextUtils.isEmpty(noteStoreUrl)) {
                return noteStoreUrl
            }
            try {
                // Otherwise the URL is taken from the session that matches the note's read
                // permission for the current account. Any failure, including a null session, falls
                // back to the account's own note store URL.
                return NotebookSyncHelper.getSessionForType(
                        NotebookSyncHelper.getNotePermissions(AccountUtils.accountManager().getCurrentAccount(), guid).readSession,
                        guid,
                        AccountUtils.accountManager().getCurrentAccount())!!.noteStoreUrl
            } catch (e: Exception) {
                e.printStackTrace()
                return AccountUtils.accountManager().getCurrentAccount().info().getNoteStoreUrl()
            }
        }

    /**
     * Query the info of all the attachment resources of the note.
     */
    protected open fun queryAttachments(
            @NonNull attachments: ArrayList<Attachment>,
            @NonNull hashes: ArrayList<AttachmentQueries.ResourceHash>
    ) {
        var cursor: Cursor? = null
        try {
            // Notes outside a linked notebook query the resources table by note guid alone; linked
            // notes query the linked table by note and notebook guid.
            if (linkedNotebookGuid == null) {
                cursor = account.contentProvider().query(
                        EvernoteContract.Resources.CONTENT_URI,
                        AttachmentQueries.RESOURCE_PROJECTION,
                        "note_guid=?",
                        arrayOf(guid), null)

                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        // Columns are read by position: guid, file name, MIME type, size, local
                        // hash and dirty flag. A dirty value above 0 means true.
                        val resourceGuid = cursor.getString(0)
                        val resourceFileName = cursor.getString(1)
                        val resourceMime = cursor.getString(2)
                        val resourceSize = cursor.getInt(3)
                        val resLocalHash = cursor.getBlob(4)
                        val resBodyHash = EdamEncoder.bytesToHex(resLocalHash)
                        val isDirty = cursor.getInt(5) > 0

                        // Each row adds one attachment and one resource hash at the same index of
                        // the two lists.
                        val path = InkUtils.resourceUri(account.info().getUserId(), false, guid, resBodyHash)
                        val attachment = Attachment(mActivity, path, 0, resourceFileName, resourceMime, resourceSize.toLong(), null, resLocalHash)
                        attachments.add(attachment)
                        val des = InkUtils.resourceFileUri(account.info().getUserId(), isLinkedFlag, resourceGuid)
                        hashes.add(AttachmentQueries.ResourceHash(des.toString(), resourceSize, isDirty))
                        cursor.moveToNext()
                    }
                }
            } else {
                // the note is from a linked notebook
                cursor = account.contentProvider().query(
                        EvernoteContract.LinkedResources.CONTENT_URI,
                        AttachmentQueries.LINKED_RESOURCE_PROJECTION,
                        "note_guid=? AND linked_notebook_guid=?",
                        arrayOf(guid, linkedNotebookGuid), null)

                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        val resourceGuid = cursor.getString(0)
                        val resourceFileName = cursor.getString(1)
                        val resourceMime = cursor.getString(2)
                        val resourceSize = cursor.getInt(3)
                        val resLocalHash = cursor.getBlob(4)
                        val resBodyHash = EdamEncoder.bytesToHex(resLocalHash)
                        val isDirty = cursor.getInt(5) > 0

                        // This resource URI is built with linked set to true, while the file URI
                        // below uses isLinkedFlag.
                        val path = InkUtils.resourceUri(account.info().getUserId(), true, guid, resBodyHash)
                        val attachment = Attachment(mActivity, path, 0, resourceFileName, resourceMime, resourceSize.toLong(), null, resLocalHash)
                        attachments.add(attachment)
                        val des = InkUtils.resourceFileUri(account.info().getUserId(), isLinkedFlag, resourceGuid)
                        hashes.add(AttachmentQueries.ResourceHash(des.toString(), resourceSize, isDirty))
                        cursor.moveToNext()
                    }
                }
            }
        } catch (e: Exception) {
            // A failure is logged, and the lists keep the rows added before it.
            LOGGER.error("Query Failed", e)
        } finally {
            // The cursor is closed in every case.
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    protected open fun switchAccount(account: AppAccount?): Boolean {
        // Nothing happens when the account is null or already current.
        if (account != null && getAccount() != account) {
            if (mActivity is TabletMainActivity) {
                // On the tablet main activity the screen closes instead of switching, and true is
                // returned; otherwise the activity's account changes and false is returned.
                mHandler.post(object : Runnable {
                    override fun run() {
                        finishActivity()
                    }
                })
                return true
            }
            (mActivity as EvernoteFragmentActivity).setAccount(account, false)
        }
        return false
    }

    /**
     * Public note data initialized from the intent. If the intent has no public
     * note url, the data is built from a null key.
     */
    open fun getPublicNoteData(): PublicNoteData? {
        // Built once and then cached.
        val data = publicNoteData
        if (data != null) {
            return data
        }

        val publicNoteUrl = publicNoteUrlFromIntent
        if (publicNoteUrl == null) {
            // Without a public URL the data is still built, from a null key, so the cache is
            // filled and null is not returned.
            publicNoteData = PublicNoteData.fromKey(null)
        } else {
            publicNoteData = PublicNoteData.fromKey(publicNoteUrl.getShareKey())
        }
        return publicNoteData
    }

    protected open fun canCheckLock(): Boolean {
        // Checked in this order: attached, then lockable, then running; the first failing check is
        // logged.
        if (!isAttachedToActivity()) {
            LOGGER.debug("lock:runnable fragment not attached ", null)
            return false
        }
        if (!noteLockStatus.lockable) {
            LOGGER.debug("lock:runnable note lockable check disabled", null)
            return false
        }
        if (!isActivityRunning()) {
            LOGGER.debug("lock:runnable activity is not running", null)
            return false
        }
        return true
    }

    @Nullable
    open fun createAppMissingDialog(): Dialog? {
        // No fallback URL means no dialog.
        if (TextUtils.isEmpty(fallbackUrl)) {
            return null
        }

        // The message depends on whether the default market app is present.
        val messageId = if (MarketUtils.hasPlayStore(mActivity) && MarketUtils.marketType == MarketUtils.DEFAULT_MARKET) R.string.check_for_apps_on_play else R.string.check_for_apps_on_market
        val deepLinkMissingDialog = AlertDialog.Builder(mActivity)
                .setTitle(R.string.no_app_found)
                .setMessage(messageId)
                .setPositiveButton(R.string.launch) { _, _ ->
                    betterRemoveDialog(311)
                    try {
                        // Slashes become spaces for the market search; for example a/b is searched
                        // as a b. An exception when starting the search is ignored.
                        val market = MarketUtils.getSearchIntent(mActivity, fallbackUrl!!.replace("/", " "))
                        if (market != null) {
                            startActivity(market)
                        } else {
                            ToastUtils.show(R.string.no_app_found, 0, 0)
                        }
                    } catch (e: Exception) {
                        // no market app could be launched
                    }
                }
                .setNegativeButton(R.string.cancel) { _, _ -> betterRemoveDialog(311) }
                .create()
        deepLinkMissingDialog.show()
        val buttonTextColor = mActivity.getThemeColor(R.attr.dialogBoxButton)
        deepLinkMissingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonTextColor)
        deepLinkMissingDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonTextColor)

        return deepLinkMissingDialog
    }

    protected open fun showEnmlTooLong() {
        betterShowDialog(enmlTooLongDialogId)
    }

    protected open fun showConflictBanner() {
        // bannerContainer must be set before this is called.
        val banner = EvernoteBanner(bannerContainer!!.context)
        banner.showUpperBanner()
        banner.showLowerBanner()
        banner.setUpperDismissButton(0, R.drawable.ic_banner_close)
        banner.setTitle(mActivity.getString(R.string.note_conflict_title))
        banner.setImage(R.drawable.vd_note_conflict_image)

        val actionListener = object : EvernoteBanner.ActionListener {
            override fun onAction(v: View) {
                when (v.id) {
                    // Dismissing the upper part hides it and shows the lower part's not-now text.
                    R.id.dismiss -> {
                        banner.setUpperBannerVisibility(View.GONE)
                        banner.setLowerBannerSecondaryTextVisibility(View.VISIBLE)
                    }

                    R.id.dismiss_lower, R.id.lower_secondary_text_button -> {
                        // remove conflict status from note
                        val task = GenericAsyncTask(object : CallableTask<Void> {
                            @WorkerThread
                            override fun call(): Void? {
                                account.noteData().clearConflict(guid, isLinkedFlag, null, true)
                                return null
                            }

                            override fun onPreExecute() {
                                if (!isAttachedToActivity()) {
                                    return
                                }
                                dismissProgressDialog()
                            }

                            override fun onPostExecute(thrown: Exception?, result: Void?) {
                                if (isAttachedToActivity()) {
                                    dismissProgressDialog()
                                    if (thrown != null) {
                                        ToastUtils.show(R.string.operation_failed, 1, 0)
                                        LOGGER.error(thrown, null)
                                    }
                                }
                            }
                        })
                        // The banner is hidden and the progress dialog is shown before the task
                        // runs.
                        hideBannerContainer()
                        showProgress()

                        try {
                            task.execute(null)
                        } catch (e: Throwable) {
                            ToastUtils.show(R.string.operation_failed, 1, 0)
                            LOGGER.error(e, null)
                        }
                    }

                    R.id.lower_positive_text_button -> {
                        val viewIntent = Intent()
                        // Opens the note view for notebookGuid and linkedNotebookGuid, carrying
                        // the note's source when it can be read.
                        viewIntent.setClass(mActivity.applicationContext, ActivityNavigator.getNoteViewActivity())
                        try {
                            viewIntent.putExtra("SOURCE", notesHelper!!.getSource(0))
                        } catch (e: Exception) {
                            // the source is optional
                        }
                        viewIntent.data = EvernoteLinks.buildNoteViewUriForAccount(account, notebookGuid, linkedNotebookGuid)
                        startActivity(viewIntent)
                    }
                }
            }
        }

        banner.setLowerBannerSecondaryAction(mActivity.getString(R.string.banner_not_now_text), actionListener, R.style.banner_grey_action_text, true)
        // The not-now text stays hidden until the upper part is dismissed.
        banner.setLowerBannerSecondaryTextVisibility(View.GONE)

        if (conflictDateFormat == null) {
            conflictDateFormat = SimpleDateFormat("MMM d yyyy h:m a")
        }

        // Example: a 3:45 PM modification is formatted with MMM d yyyy h:m a, ending in 3:45 PM.
        val modifiedDateString = conflictDateFormat!!.format(Date(noteLastModified))
        banner.setDescription(mActivity.getString(R.string.note_conflict_detailed, modifiedDateString))

        banner.setBannerClickListener(actionListener)
        banner.setLowerBannerAction(mActivity.getString(R.string.view_original_note), actionListener)

        ViewUtil2.addBannerView(bannerContainer, banner)
    }

    /**
     * Use this method to handle the case when the current notes helper could not be created.
     */
    protected abstract fun onHelperMissing()

    /**
     * Returning false hides the share count item and leaves the share and work chat items as
     * updateShareMenuItem set them.
     */
    protected open fun isShareEnabled(): Boolean {
        return true
    }

    /**
     * Called when the header's note click listener fires.
     */
    protected abstract fun onNotebookPicked()

    /**
     * The content view returned here must hold the lock banner container that onCreateView looks
     * up.
     */
    protected abstract fun createContentView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): ViewGroup

    /**
     * Subclasses initialize their data from the helper here.
     *
     * @param helper The helper with data.
     */
    protected abstract fun initDataFromHelper(@NonNull helper: NotesHelper)

    /**
     * Receives reclip_bad or reclip_other from the clip-again dialog; this default does nothing.
     */
    protected open fun reclip(reason: String) {}

    /**
     * This default waits for nothing and returns false.
     */
    @WorkerThread
    @Throws(InterruptedException::class)
    protected open fun awaitPendingWork(timeout: Int): Boolean {
        return false
    }

    /**
     * Called with the avatar chosen in the presence dialog.
     */
    protected abstract fun updatePresence(current: AvatarItem)

    /**
     * Decides whether lockCheckTask verifies the lock or only reads its status.
     */
    protected abstract val lockStatusType: LockStatusType

    /**
     * Called from the decrypt dialog's cancel button and from backing out of it.
     */
    protected abstract fun onDecryptCancelled(passwordEdit: EditText)

    /**
     * Called when the header's info button is clicked.
     */
    protected abstract fun onInfoClicked()

    /**
     * The dialog id showQuotaNotice shows and the over-quota dialog's buttons remove.
     */
    protected abstract val quotaDialogId: Int

    /**
     * Called after reloadNote has swapped in a fresh helper and refreshed the header.
     */
    protected open fun onContentRefreshed() {}

    protected abstract fun onNoteStateChangedAbstract()

    /**
     * Receives the text typed into the decrypt dialog.
     */
    protected abstract fun decryptWithPassword(password: String)

    /**
     * Called with false when a restore succeeds in onTaskFinished, and with true from
     * onNotesExpunged.
     */
    protected open fun onDeletedStateChanged(deleted: Boolean) {}

    /**
     * Notes were expunged elsewhere (the list beside this pane): the open note, when it is one of
     * them, is marked deleted, and its screen closes when finish is set. A null list means the
     * trash was emptied: the open note is gone when it was in the trash.
     */
    open fun onNotesExpunged(expungedGuids: List<String>?, finish: Boolean) {
        // Without a guid nothing happens.
        val current = guid ?: return
        // Example: for guids a and b with the current guid b, the note counts as expunged; a null
        // list uses the deleted flag instead.
        val expunged = if (expungedGuids == null) deleted else expungedGuids.contains(current)
        if (!expunged) {
            return
        }
        onDeletedStateChanged(true)
        if (finish) {
            finishNoteActivity()
        }
    }

    /**
     * Default does nothing.
     */
    protected open fun onLockStatusChanged() {}

    /**
     * Default does nothing.
     */
    internal open fun onReminderAdded() {}

    internal fun updateReminderView() {
        // The header's reminder menu is updated before the header is redrawn.
        updateHeaderReminder()
        refreshHeader()
    }

    /**
     * Get the id of the dialog used when the ENML is too long.
     */
    protected abstract val enmlTooLongDialogId: Int

    /**
     * @return The analytics key of this screen.
     */
    protected abstract val analyticsKey: String

    /**
     * Called when the share screen returns result code 7; an IOException is printed and ignored
     * there.
     */
    @Throws(IOException::class)
    protected open fun onSaveNote() {}

    inner class NoteClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Tracks the picker page view and leaves the picking itself to the subclass.
            Analytics.trackPageView("/notebookPicker")
            onNotebookPicked()
        }
    }

    /**
     * Base for the reminder task callbacks; each one holds the fragment and finishes its work in
     * onResult.
     */
    abstract class ReminderCallback(private val owner: SingleNoteFragment) : TaskCallback<Void> {
        final override fun onPreExecute() {
            if (!owner.isAttachedToActivity()) {
                return
            }
            owner.dismissProgressDialog()
            ToastUtils.show(R.string.operation_failed, 1, 0)
        }

        override fun onPostExecute(e: Exception?, rawResult: Void?) {
            // The progress dialog is dismissed and onResult called only while attached; a result
            // that arrives after detaching is dropped.
            if (owner.isAttachedToActivity()) {
                owner.dismissProgressDialog()
                onResult(e)
            }
        }

        protected abstract fun onResult(e: Exception?)
    }

    private inner class ReminderMenuClickListener : PopupMenu.OnMenuItemClickListener {

        /**
         * Clear removes without auto-clear, done marks the reminder complete, and set date opens
         * the picker; other items are not handled.
         */
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.clear_reminder -> {
                    Analytics.trackEvent("reminder", "reminder_action", "clear_reminder", 0L)
                    removeReminder(false, R.string.reminder_removed)
                    return true
                }
                R.id.mark_as_done -> {
                    Analytics.trackEvent("reminder", "reminder_action", "mark_done", 0L)
                    markReminderComplete()
                    return true
                }
                R.id.set_date -> {
                    pickReminderDate()
                    return true
                }
            }
            return false
        }
    }

    /**
     * Its existence tells a URL already parsed, which may be null, apart from one never looked up.
     */
    private class PublicNoteHolder {
        var publicNoteUrl: PublicNoteUrl? = null
    }

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.forClass(SingleNoteFragment::class.java)

        /**
         * 1 hour is 3,600,000 ms and 15 seconds is 15,000 ms.
         */
        protected val LONG_LOCK_CHECK_DELAY = TimeUnit.HOURS.toMillis(1L)
        protected val SHORT_LOCK_CHECK_DELAY = TimeUnit.SECONDS.toMillis(15L)

        /**
         * Key under which the guid is saved and restored.
         */
        protected const val SAVE_INSTANCE_STATE_KEY_GUID = "save_instance_state_key_guid"

        /**
         * @return The delay between two note lock checks in milliseconds.
         */
        @JvmStatic
        protected fun lockCheckDelay(): Long {
            // The test preference picks the long delay; otherwise checks repeat every 15 seconds.
            return if (AppPrefs.TestPrefs.LOCK_CHECK_LONG_DELAY.value) LONG_LOCK_CHECK_DELAY else SHORT_LOCK_CHECK_DELAY
        }
    }
}
