/*
 * Builds and drives the header at the top of a note screen: the editable title, the notebook or
 * workspace line with its icon, the tag button with its count, the portrait strip and the graph
 * and link entries. The constructor inflates a phone or tablet layout, finds every child view, and
 * groups the notebook and tag views under two VisibilityHelper objects whose enabled state follows
 * the note's permissions and deleted flag. Callers feed in state through setPermissions,
 * setNotebookInfo, applyTags and refresh, and each setter re-derives the visible state from the
 * shared fields. Sharing state arrives asynchronously from repository streams and from RxBus
 * events. Several checks also do blocking database reads on the calling thread.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import broadcast.ContentClass
import com.obnevio.rxbus.RxBus
import com.evernote.AppPrefs
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.collect.UriConverters
import com.evernote.client.Account2
import com.evernote.client.MessageSyncService
import com.evernote.help.ThresholdTimer
import com.evernote.note.Reminder
import com.evernote.ui.helper.Permissions
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.note.NoteRtePortraitFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.note.widget.NoteDetailTitleView
import com.evernote.ui.widget.EvernoteTextView
import com.evernote.util.AccountUtils
import com.evernote.util.HandlerUtil
import com.evernote.util.LocaleUtils2
import com.evernote.util.StringUtils2
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteRepository
import com.obnevio.velvitra.request.VelviTraMemberRequestManager
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.FoldScreenUtils
import content.ContentUtils
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.single.SingleCreate
import logging2.Logger2
import rx.android.AndroidSchedulers
import messaging.AttachmentType
import messagestore.MessageAttachment
import app.image.NotebookRestrictions
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.internal.functions.Functions as IoSchedulers
import schedulers.RxSchedulers
import sharing.SharingService
import visibility.VisibilityHelper
import java.text.SimpleDateFormat
import java.util.ArrayList

@SuppressLint("ViewConstructor")
open class NoteHeaderView(
    activity: Activity,
    fragment: EvernoteFragment,
    account: Account2,
    listener: View.OnClickListener
) :
    AbstractNoteTagsView(activity, fragment, account) {

    /**
     * Holds the title field; the constructor's watcher strips every newline typed or pasted into
     * it, so the title stays one logical line.
     */
    private val titleView: NoteDetailTitleView

    private val vocabularyCard: LinearLayout

    /**
     * Host view for the portrait fragment; its id is the container id used by the fragment
     * transaction in the constructor.
     */
    private val portraitFrame: FrameLayout
    /**
     * Stays null unless the context is a FragmentActivity, in which case updatePortraitData has
     * nowhere to send data and only logs.
     */
    private var portraitFragment: NoteRtePortraitFragment? = null
    /**
     * Nullable because only some layouts contain it; updateVelviTraViews shows it to keep
     * alignment when the business or shared-note line takes the space.
     */
    private val alignmentStub: View?
    private val locationThumbnail: ImageView
    private val businessName: TextView
    /**
     * Business name and its divider, always shown or hidden together by updateVelviTraViews.
     */
    private val businessViews: Array<View?>
    private val tagButton: EvernoteTextView
    private val smartTagView: FrameLayout
    private val tagCount: TextView
    protected val notebookInfo: View?

    /**
     * 协作指南条
     */
    private val sharedNoteView: TextView?

    /**
     * 图谱入口
     */
    private val graphEnterView: TextView

    /**
     * 关联入口
     */
    private val linkEnterView: TextView
    /**
     * Groups notebookInfo (clickable) and locationThumbnail (state view) so one enabled flag and
     * one click listener cover both.
     */
    private val notebookVisibility: VisibilityHelper
    /**
     * Groups the tag button, tag count and smart tag view so they share enabled state, visibility
     * and one click listener.
     */
    private val tagVisibility: VisibilityHelper
    /**
     * One timer shared by every throttled tap in the header, so taps on different entries also
     * gate each other.
     */
    private val clickThrottle: ThresholdTimer = ThresholdTimer(1000)

    /**
     * Created only by setReminderMenuItemClickListener; updateReminderMenu and dismissReminderMenu
     * dereference it with !!, so that setter must run first.
     */
    private var reminderMenu: PopupMenu? = null
    private var isDeletedNote = false
    /**
     * Number of memberships last reported by the privilege-list event; notebookShared treats more
     * than one as shared.
     */
    var memberCount = 0
    var shouldRefresh = false
        set

    /**
     * Chooses which of the two tag views is shown when tags are visible: true shows the smart tag
     * view, false shows the plain tag button.
     */
    private var tagButtonVisible = false

    /**
     * Move restrictions consulted by updateVisibility; refreshSharing resets it to null, which
     * leaves only permissions and the deleted flag deciding.
     */
    private var moveInfo: NotebookRestrictions? = null
    /**
     * Kept so refreshSharing can dispose the previous refresh before starting another, leaving at
     * most one in flight.
     */
    private var refreshDisposable: Disposable? = null
    /**
     * Defaults to true so a note counts as the user's own until a privilege list names another
     * sharer.
     */
    private var sharedByCurrentUser = true

    // Only logs the call; no result is emitted.
    protected val refreshObservable: Single<RefreshResult> =
        ObservableFactory.onAssembly(
            SingleCreate(
                SingleOnSubscribe<RefreshResult> { emitter ->
                    try {
                        LOG.debug("mRefreshObservable.call()", null)
                    } catch (t: Exception) {
                        emitter.tryOnError(t)
                    }
                }
            )
        ).subscribeOn(RxSchedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Carries no data; it only gives the refresh Single its element type.
     */
    class RefreshResult

    /**
     * The time-format choice reads the system 12/24-hour setting: "24" picks a 24-hour pattern,
     * otherwise tablets get a one-line pattern and phones a two-line one.
     */
    init {
        SimpleDateFormat("MMM dd\nyyyy", LocaleUtils2.getLocale())
        SimpleDateFormat("MMM\ndd", LocaleUtils2.getLocale())
        SimpleDateFormat("MMM dd yyyy", LocaleUtils2.getLocale())
        SimpleDateFormat("MMM dd", LocaleUtils2.getLocale())
        if ("24" == Settings.System.getString(
                activity.contentResolver, Settings.System.TIME_12_24
            )
        ) {
            SimpleDateFormat("HH:mm", LocaleUtils2.getLocale())
        } else if (TabletUtils.isTablet()) {
            SimpleDateFormat("h:mm a", LocaleUtils2.getLocale())
        } else {
            SimpleDateFormat("h:mm\na", LocaleUtils2.getLocale())
        }
        val inflater = activity.layoutInflater
        // Foldables use the phone layout even when they report as tablets.
        if (TabletUtils.isTablet() && !FoldScreenUtils.isFoldDevice()) {
            inflater.inflate(R.layout.note_header_layout_tablet, this)
        } else {
            inflater.inflate(R.layout.note_header_layout, this)
        }
        titleView = findViewById(R.id.note_detail_title_view)
        vocabularyCard = findViewById(R.id.go_vocabulary_card)
        portraitFrame = findViewById(R.id.portraitFrame)
        alignmentStub = findViewById(R.id.alignment_stub)
        notebookNameView = findViewById(R.id.notebook_name)
        locationThumbnail = findViewById(R.id.note_location_thumbnail)
        businessName = findViewById(R.id.business_name)
        businessViews = arrayOf<View?>(businessName, findViewById(R.id.business_name_divider))
        tagButton = findViewById(R.id.tag_button)
        smartTagView = findViewById(R.id.smart_tag)
        tagCount = findViewById(R.id.tag_count)
        notebookInfo = findViewById(R.id.notebook_info)
        sharedNoteView = findViewById(R.id.shared_note)
        graphEnterView = findViewById(R.id.note_graph_enter)
        linkEnterView = findViewById(R.id.note_link_enter)
        // Title watcher: removes line breaks after each edit.
        titleView.addTitleTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Scans from the end so a deletion never shifts characters not yet visited; for
                // "ab\ncd\n" it deletes index 5, then index 2, leaving "abcd".
                var i = editable.length - 1
                while (i >= 0) {
                    try {
                        if (editable[i] == '\n') {
                            editable.delete(i, i + 1)
                        }
                    } catch (e: IndexOutOfBoundsException) {
                        i = editable.length - 1
                        Logger2.logWarn(e)
                    }
                    i -= 1
                }
            }
        })
        // Wrapping on with a 10000-line cap lets a long title flow over many lines instead of
        // scrolling sideways.
        titleView.setHorizontallyScrolling(false)
        titleView.setMaxLines(10000)
        // The portrait fragment is only attached when the host can hold fragments; a
        // VersionDetailFragment host marks it as showing a history note.
        if (context is FragmentActivity) {
            var isHistoryNote = false
            if (fragment is VersionDetailFragment) {
                isHistoryNote = true
            }
            portraitFragment = NoteRtePortraitFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("EXTRA_IS_HISTORY_NOTE", isHistoryNote)
                }
            }
            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                .replace(portraitFrame.id, portraitFragment!!).commitAllowingStateLoss()
        }
        titleView.let {
            // A positive test override is shifted up by 10 sp, so an override of 8 gives an 18 sp
            // title; zero or less keeps the layout size.
            if (AppPrefs.TestPrefs.overrideNoteTitleSize.value > 0) {
                it.setTitleTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.TestPrefs.overrideNoteTitleSize.value + 10.toFloat())
            }
        }
        // Same override rule for the notebook name: value plus 10 sp when the value is positive.
        if (AppPrefs.TestPrefs.overrideNotebookNameSize.value > 0) {
            notebookNameView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                AppPrefs.TestPrefs.overrideNotebookNameSize.value + 10.toFloat()
            )
        }
        val visibilityHelper = VisibilityHelper()
        visibilityHelper.addClickableView(notebookInfo)
        visibilityHelper.addStateView(locationThumbnail)
        notebookVisibility = visibilityHelper
        val visibilityHelper2 = VisibilityHelper()
        visibilityHelper2.addClickableViews(tagButton, tagCount, smartTagView)
        visibilityHelper2.addStateView(tagButton)
        tagVisibility = visibilityHelper2
        // The constructor's listener handles taps on the notebook group; the group starts disabled
        // until updateVisibility decides from permissions.
        notebookVisibility.setOnClickListener(listener)
        notebookVisibility.setEnabled(false)
        // Registration lets the @RxBusSubscribe handler below receive privilege-list events for
        // this view.
        RxBus.getDefault().register(this@NoteHeaderView)
    }

    /**
     * Skips all lookups when there is no velviTraId and the note is not active. Otherwise velviTraId
     * is filled in from the note with a blocking read. The result is true unless deleteRelated
     * reports true.
     */
    private fun isSharedInVelviTra(): Boolean {
        // Blocking read on the calling thread; a missing value counts as not active.
        val isNoteActive = VelviTraNoteDao().isNoteActive(noteGuid).blockingFirst(false)
        if (TextUtils.isEmpty(velviTraId) && !isNoteActive) {
            return false
        }
        if (TextUtils.isEmpty(velviTraId)) {
            velviTraId = VelviTraNoteDao().getSpaceIdForNote(noteGuid).blockingFirst() as String
        }
        return !(VelviTraDbHelper().deleteRelated(velviTraId).blockingFirst(false) as Boolean)
    }

    /**
     * Null cursor, deleted note, null permissions, or a ban on tags or note attributes each count
     * as restricted.
     */
    private fun isRestricted(perms: Permissions?): Boolean {
        return noteCursor == null || isDeletedNote || perms == null || perms.noSetTags || perms.noSetNoteAttributes
    }

    /**
     * Recomputes the enabled state of both groups; setPermissions, setIsDeletedNote and
     * refreshSharing all route through it.
     */
    private fun updateVisibility() {
        val perms = permissions
        // The notebook group locks on a deleted note, a layout without notebookInfo, a ban on
        // changing notebooks, or move restrictions that forbid moving.
        val notebookLocked = isDeletedNote || notebookInfo == null ||
            (perms != null && perms.noSetNotebook) ||
            moveInfo?.isNoCanMoveNote() == true
        notebookVisibility.setEnabled(!notebookLocked)
        val tagPerms = permissions
        // Unlike isRestricted, null permissions leave the tag group enabled here; only a deleted
        // note or an explicit tag ban disables it.
        tagVisibility.setEnabled(!isDeletedNote && (tagPerms == null || !tagPerms.noSetTags))
    }

    fun getVocabularyCard(): LinearLayout? {
        return vocabularyCard
    }

    /**
     * Returns false once the timer's threshold is reached and calls touch() in that case; the
     * throttled listeners in this class forward a tap only when this returns false.
     */
    protected fun isClickAllowed(): Boolean {
        if (!clickThrottle.isThresholdReached()) {
            return true
        }
        clickThrottle.touch()
        return false
    }

    fun isSharedEnabled(): Boolean {
        return isPublicSharedNote
    }

    fun isSharedByCurrentUser(): Boolean {
        return sharedByCurrentUser
    }

    fun refreshSharing() {
        // First reads the note's sharing state, then its shared text; each result goes to a
        // consumer holding this view, and errors go to the default error consumer.
        VelviTraNoteRepository.getVelviTraState(noteGuid).subscribe(
            ShareStateConsumer(this),
            IoSchedulers.ERROR_CONSUMER,
            IoSchedulers.EMPTY_ACTION,
            IoSchedulers.emptyConsumer()
        )
        if (!TextUtils.isEmpty(noteGuid)) {
            VelviTraNoteRepository.getVelviTraText(noteGuid).subscribe(
                ShareGuidConsumer(this),
                IoSchedulers.ERROR_CONSUMER,
                IoSchedulers.EMPTY_ACTION,
                IoSchedulers.emptyConsumer()
            )
        }
        // Deleted or unidentified notes skip the local refresh; the repository reads above still
        // start.
        if (isDeletedNote || noteGuid == null) {
            return
        }
        refreshDisposable?.dispose()

        // On success this re-derives tag visibility, notebook and tag enabled state and the
        // notebook line, then asks the fragment to refresh its toolbar.
        refreshDisposable = refreshObservable.subscribe { _, e ->
            if (e != null) {
                LOG.error("mRefreshObservable.onErrorResumeNext() Failed to refresh sharing", e)
            } else {
                LOG.debug("mRefreshObservable.apply(): shouldRefresh:false", null)
                if (isRestricted(permissions)) {
                    setTagButtonVisibility(View.GONE)
                }
                moveInfo = null
                updateVisibility()
                updateVelviTraViews()
                invalidate()
                fragment?.refreshToolbarState()
            }
        }
    }

    /**
     * With VISIBLE, exactly one of smart tag view and tag button shows, chosen by
     * tagButtonVisible; any other value hides the smart tag view and leaves the tag button to the
     * helper.
     */
    protected fun setTagButtonVisibility(visibility: Int) {
        tagVisibility.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            smartTagView.visibility = if (tagButtonVisible) View.VISIBLE else View.GONE
            tagButton.visibility = if (tagButtonVisible) View.GONE else View.VISIBLE
        } else {
            smartTagView.visibility = View.GONE
        }
    }

    /**
     * Restricted notes are not editable; otherwise editable only when isSharedInVelviTra returns
     * false, which may block on database reads.
     */
    fun isTagEditable(perms: Permissions?): Boolean {
        return if (isRestricted(perms)) {
            false
        } else {
            !isSharedInVelviTra()
        }
    }

    fun updateReminderMenu(reminder: Reminder) {
        // Done and clear items appear only for an active reminder; the date item reads "change
        // date" when a date exists, "set date" otherwise.
        val menu = reminderMenu!!.menu
        menu.findItem(R.id.mark_as_done).isVisible = reminder.isActive()
        menu.findItem(R.id.clear_reminder).isVisible = reminder.isActive()
        menu.findItem(R.id.set_date).setTitle(
            if (reminder.hasDate()) R.string.change_date else R.string.set_date
        )
        reminderMenu!!.show()
    }

    fun setNotebookInfo(
        noteAccount: Account2,
        guid: String?,
        name: String?,
        workspace: String?,
        linked: Boolean,
        role: Int
    ) {
        // A null guid keeps the previous notebook guid, while the name, workspace, link flag,
        // account and role are always overwritten, even with null.
        if (guid != null) {
            notebookGuid = guid
        }
        notebookName = name
        workspaceName = workspace
        isLinkedNotebook = linked
        account = noteAccount
        shareRole = role
        updateVelviTraViews()
    }

    @SuppressLint("SetTextI18n")
    protected override fun refreshUi() {
        // Nothing is drawn until a tag list has been applied.
        val tags = tagList
        tags ?: return
        if (isRestricted(permissions)) {
            setTagButtonVisibility(View.GONE)
            return
        } else {
            setTagButtonVisibility(View.VISIBLE)
        }
        // With three tags the count reads "3", is shown and selected; with none it is blank and
        // hidden and the button uses the plain label.
        val hasTags = tags.isNotEmpty()
        tagButton.isSelected = hasTags
        val resId = if (hasTags) R.string.puck_tag_new_edited else R.string.puck_tag_new
        tagCount.apply {
            text = "${if (hasTags) tags.size else ""}"
            visibility = if (hasTags) View.VISIBLE else View.GONE
            isSelected = hasTags
        }
        context?.let { ctx ->
            tagButton.setText(ctx.getString(resId))
        }
        // Same blocking check as isSharedInVelviTra: when the note has or gets a velviTraId and
        // deleteRelated is not true, the tag views are hidden.
        val isNoteActive = VelviTraNoteDao().isNoteActive(noteGuid).blockingFirst(false)
        if (!TextUtils.isEmpty(velviTraId) || isNoteActive) {
            if (TextUtils.isEmpty(velviTraId)) {
                velviTraId = VelviTraNoteDao().getSpaceIdForNote(noteGuid).blockingFirst() as String
            }
            if (!(VelviTraDbHelper().deleteRelated(velviTraId).blockingFirst(false) as Boolean)) {
                setTagButtonVisibility(View.GONE)
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun fetchValidSharedPrivilegeList(fetchValidSharedPrivilegeList: FetchValidSharedPrivilegeList) {
        // Only a 200 response with data is used; anything else leaves the sharer flag and member
        // count unchanged.
        if (fetchValidSharedPrivilegeList.getCode() == 200) {
            val data = fetchValidSharedPrivilegeList.getData()
            if (data != null) {
                val size = data.getMemberships().size
                // No memberships means the current user is the sharer; otherwise the first
                // membership's sharer id is compared, as a string, with the signed-in account's
                // user id.
                sharedByCurrentUser = if (data.getMemberships().isEmpty()) {
                    true
                } else {
                    TextUtils.equals(
                        data.getMemberships()
                            .get(0).getSharerUserId(),
                        java.lang.String.valueOf(AccountUtils.accountManager().getAccount().userId)
                    )
                }
                // The toolbar refreshes only when the count changes; e.g. a list of 3 when
                // memberCount is 1 sets it to 3, which makes notebookShared true.
                if (size != memberCount) {
                    memberCount = if (size <= 0) 0 else size
                    fragment?.refreshToolbarState()
                }
            }
        }
    }

    /**
     * Replacing the list redraws the tag views immediately.
     */
    override fun applyTags(w: ArrayList<String>?) {
        tagList = w
        refreshUi()
    }

    /**
     * Receives the note's shared text: empty means the note is not in a space, so the share state
     * is re-read from the server; otherwise the space is loaded with a count callback.
     */
    class ShareGuidConsumer(val noteHeaderView: NoteHeaderView) : Consumer<String> {
        override fun accept(str: String?) {
            if (TextUtils.isEmpty(str)) {
                noteHeaderView.shouldRefresh = false
                updateSyncNote(noteHeaderView) //同步笔记
            } else {
                // The request manager is created on first use and then reused.
                if (VelviTraMemberRequestManager.instance == null) {
                    synchronized(VelviTraMemberRequestManager::class.java) {
                        VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                    }
                }
                val requestManager = VelviTraMemberRequestManager.instance!!
                requestManager.loadSpaceWithData(str!!, VelviTraCountCallback(this))//协作笔记
            }
        }
    }

    override fun onLoaded() {
        val perms = permissions
        // The entries qualify only when the note is loaded, tags and attributes are allowed, the
        // converters are enabled, the content is neither markdown nor a special or known source,
        // and the note is not shared in a space; if any check fails both entries are hidden.
        if (!(noteCursor != null && perms != null && !perms.noSetTags && !perms.noSetNoteAttributes &&
                UriConverters.isEnabled() &&
                ContentClass.MARKDOWN.contentClass != contentClass.contentClass &&
                !ContentUtils.isSpecialSource(contentClass) &&
                !ContentUtils.isKnownSource(contentClass) && !isSharedInVelviTra())
        ) {
            if (!UriConverters.isEnabled()) {
                graphEnterView.visibility = View.GONE
                linkEnterView.visibility = View.GONE
            } else {
                graphEnterView.visibility = View.GONE
                linkEnterView.visibility = View.GONE
            }
        }
    }

    protected override fun updateVelviTraViews() {
        // Chooses the text and icon of the notebook line, then the shared-note, alignment and
        // business lines from the same two emptiness flags.
        val hasNotebookName = !StringUtils2.isEmpty(notebookName)
        val hasWorkspaceName = !StringUtils2.isEmpty(workspaceName)
        if (hasNotebookName) {
            // The workspace label wins only when a workspace name exists and the blocking
            // workspace lookup returns a row.
            val res = if (hasWorkspaceName
                // A notebook of a workspace has a row in workspaces_to_notebook under its own guid
                // (for a linked notebook, the guid of the notebook behind the link).
                && account.getNoteStoreProvider().getWorkspaceGuids(
                    if (isLinkedNotebook) account.getNoteStoreProvider().getNotebookRecord(notebookGuid)?.notebookGuid ?: notebookGuid
                    else notebookGuid
                ).blockingGet() != null
            ) {
                locationThumbnail.setImageResource(R.drawable.vd_and_nav_spaces)
                workspaceName
            } else {
                // Without the workspace label, a nonzero share role gets the notebook icon and
                // role 0 gets the spaces icon; the notebook name is shown either way.
                val icon = if (shareRole != 0) {
                    R.drawable.redesign_vd_notebook
                } else {
                    R.drawable.vd_and_nav_spaces
                }
                locationThumbnail.setImageResource(icon)
                notebookName
            }
            notebookNameView.text = res
            locationThumbnail.visibility = View.VISIBLE
            notebookNameView.visibility = View.VISIBLE
        } else {
            locationThumbnail.visibility = View.GONE
            notebookNameView.visibility = View.GONE
        }
        // The shared-note line takes the place of the notebook line when there is no notebook
        // name.
        sharedNoteView?.visibility = if (!hasNotebookName) View.VISIBLE else View.GONE
        alignmentStub?.visibility = if ((account.isExpired && !hasWorkspaceName)
            || sharedNoteView!!.visibility != View.GONE
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Business name shows only for a notebook outside any workspace on an account whose
        // isExpired flag is set.
        val visibility = if (hasNotebookName && !hasWorkspaceName && account.isExpired) {
            businessName.text = account.accountInfo.businessName
            View.VISIBLE
        } else {
            View.GONE
        }
        businessViews.forEach { it?.visibility = visibility }
    }

    fun updatePortraitData(list: List<UserInfo>?, s: String?) {
        // Null inputs become an empty list and an empty string, so the fragment always receives
        // non-null values.
        portraitFragment?.refreshPortraits(list.orEmpty().toMutableList(), s.orEmpty()) ?: LOG.error("!!!!NoteHeaderView changePortraitData fragment maybe is null or is not added", null)
    }

    fun setTagButtonVisible(visible: Boolean) {
        tagButtonVisible = visible
        // Reapplies the split using the current overall state: shown when the smart tag view is
        // shown, otherwise the tag button's visibility.
        setTagButtonVisibility(if (smartTagView.visibility == View.VISIBLE) View.VISIBLE else tagButton.visibility)
    }

    /**
     * Enabled state is recomputed at once so a deleted note stops accepting notebook and tag taps.
     */
    fun setIsDeletedNote(isDeleted: Boolean) {
        isDeletedNote = isDeleted
        updateVisibility()
    }

    /**
     * Taps on the graph entry reach listener only through the shared throttle.
     */
    fun setJalnoLixClickListener(listener: View.OnClickListener) {
        graphEnterView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isClickAllowed()) {
                    listener.onClick(v)
                }
            }
        })
    }

    /**
     * Same throttle gate as the graph entry, applied to the link entry.
     */
    fun setNoteLinkClickListener(listener: View.OnClickListener) {
        linkEnterView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isClickAllowed()) {
                    listener.onClick(v)
                }
            }
        })
    }

    /**
     * The field changes at once, while the visibility update is posted to the main thread, so a
     * caller on another thread never touches views directly.
     */
    fun setPermissions(newPermissions: Permissions?) {
        permissions = newPermissions
        HandlerUtil.runOnMainThread { updateVisibility() }
    }

    /**
     * Each call builds a new popup anchored on the notebook name and drops the previous one.
     */
    fun setReminderMenuItemClickListener(listener: PopupMenu.OnMenuItemClickListener?) {
        reminderMenu = PopupMenu(activity, notebookNameView)
        reminderMenu?.apply {
            inflate(R.menu.note_info_reminder_menu)
            setOnMenuItemClickListener(listener)
        }
    }

    /**
     * Installed on the tag group, so taps on the tag button, count or smart tag view all reach the
     * tag edit listener through the throttle.
     */
    fun setTagButtonClickListeners() {
        tagVisibility.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isClickAllowed()) {
                    tagEditClickListener.onClick(v)
                }
            }
        })
    }

    /**
     * Throws if setReminderMenuItemClickListener has not run.
     */
    fun dismissReminderMenu() {
        reminderMenu!!.dismiss()
    }

    fun getTitleView(): NoteDetailTitleView {
        return titleView
    }

    val titleText: String
        get() {
            // An empty original title falls back to the localized untitled-note string, so the
            // result is never empty.
            var title = titleView.getOriginTitle()
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.untitled_note)
            }
            return title
        }

    /** The text a share of the note goes out with: its title. */
    fun getShareContent(): String = titleText

    /** The title's edit field. */
    fun getTitleEditText(): EvernoteEditText = titleView.titleView as EvernoteEditText

    /** The layout that holds the note's tag views (tag button, tag count, smart tags): the header itself. */
    fun getTagsLayout(): LinearLayout = this

    /** The line telling where the note is (its notebook's name), which opens the note's info. */
    fun getInfoView(): TextView? = notebookNameView

    /** A tap on the note's info line (the notebook's name) goes to listener, throttled like the header's other taps. */
    fun setInfoButtonClickListeners(listener: View.OnClickListener) {
        // Each tap goes through isClickAllowed first, like the other header entries.
        notebookNameView?.setOnClickListener { v ->
            if (!isClickAllowed()) {
                listener.onClick(v)
            }
        }
    }

    /** A tap on the note's location and reminder mark (the thumbnail beside the notebook) goes to listener. */
    fun setReminderButtonClickListener(listener: View.OnClickListener) {
        // Gated by the same shared throttle as the other entries.
        locationThumbnail.setOnClickListener { v ->
            if (!isClickAllowed()) {
                listener.onClick(v)
            }
        }
    }

    /**
     * Shows the note's state again: what its permissions allow (tags, notebook), its sharing, and its reminder in
     * the reminder menu when that menu exists.
     */
    fun refresh(newPermissions: Permissions?, reminder: Reminder) {
        // Permissions come first so the sharing refresh and refreshUi read the new values; the
        // visibility part of setPermissions is posted and may run later.
        setPermissions(newPermissions)
        refreshSharing()
        // Unlike updateReminderMenu, a missing menu or item is skipped here, and the date title is
        // left as it is.
        reminderMenu?.menu?.let { menu ->
            menu.findItem(R.id.mark_as_done)?.isVisible = reminder.isActive()
            menu.findItem(R.id.clear_reminder)?.isVisible = reminder.isActive()
        }
        refreshUi()
    }

    /** The note's notebook is shared with others: a linked notebook, or one of the user's that has members. */
    val notebookShared: Boolean
        get() = isLinkedNotebook || memberCount > 1

    fun getNotebookNameView(): TextView? {
        return notebookNameView
    }

    fun getPortraitFrame(): FrameLayout? {
        return portraitFrame
    }

    fun getGraphEnterId(): Int {
        return graphEnterView.id
    }

    companion object {
        protected val LOG: Logger2 = Logger2.forTag("NoteHeaderView")

        /**
         * Rebuilds the note's share state from the server: it fills a message attachment with the
         * note's guid, title and type, lets the account's message utility complete it, then
         * requests the privilege list by note guid and the attachment's shard id.
         */
        internal fun updateSyncNote(noteHeaderView: NoteHeaderView) {
            // The sharing service is created on first use and shared afterwards.
            if (SharingService.instance == null) {
                synchronized(SharingService::class.java) {
                    SharingService.instance = SharingService()
                }
            }
            val sharingService = SharingService.instance!!
            val noteGuid = noteHeaderView.noteGuid
            val account = AccountUtils.accountManager().getAccount()
            // 通过消息获取共享笔记的shardId
            val guid = noteHeaderView.noteGuid
            val title = noteHeaderView.noteTitle
            val att: MessageAttachment = MessageSyncService.PermissionException()
            att.setGuid(guid)
            att.setTitle(title)
            att.setType(AttachmentType.NOTE)
            account.getMessageUtil().populateAttachment(att, guid)
            // 服务端返回是否共享笔记
            sharingService.fetchValidSharedPrivilegeList(noteGuid, att.getShardId())
        }
    }
}
