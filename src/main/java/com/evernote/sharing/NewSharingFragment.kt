/*
 * Drives the share screen for a single note or notebook. It reads the attachment type and ids from
 * the fragment arguments, then builds a view model holding two presenters: index 0 manages
 * existing shares and links, and index 1 sends new invitations. The fragment renders their
 * callbacks as the view. A RecyclerView shows a header row with the recipient field, message box
 * and default-permission spinner, then one row per person or group with access, then a trailing
 * row bound by C2tUtils. The public-link and private-link sections are inflated from view stubs
 * only when the presenter first asks for them. Errors and confirmations go through numbered
 * dialogs built in buildDialog, and a confirmed contact problem is handed back to the send
 * presenter through pendingAction.
 */
package com.evernote.sharing

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Html
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.RotateAnimation
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.c2t.C2tUtils
import app.ext.sendAppBroadcast
import com.evernote.Evernote
import com.evernote.ShareError
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.plurals.PluralFormatter as PluralsFormatter
import com.evernote.client.MessageSyncService
import com.evernote.client.SyncService
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.messaging.ChatEvent
import com.evernote.messaging.MessageComposerIntent
import com.evernote.messaging.MessageService as MessagingRepository
import com.evernote.messaging.MessageUtil as ParticipantFormatter
import com.evernote.messaging.recipient.RecipientItem
import contacts.ContactCache as RecipientSource
import com.evernote.messaging.ui.NewShareRecipientField
import com.evernote.messaging.ui.RecipientField
import messagestore.MessageAttachment as ShareAttachment
import messaging.AttachmentType as ShareAttachmentType
import messagestore.Message2 as ShareResult
import app.image.SharePrivilege as Privilege
import app.model2.UserMembership as SharedNotebookMember
import app.model2.EmailInvitation as UserShare
import app.image.ContactType as UserType
import app.image.SharePrivilege
import com.evernote.publicinterface.ClipboardUtils
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramShare
import com.evernote.sharing.NoteSharePresenter as NoteSharingPresenter
import com.evernote.sharing.MessageSender as ItemBuilder
import com.evernote.sharing.PermissionSpinnerAdapter as PermissionsAdapter
import app.component.ComponentResolver
import logging2.Logger2 as Logger
import com.evernote.lifecycle.LifecycleTransformers
import com.evernote.thirtyinch.TiEvernoteFragment
import mvp.PresenterViewModel
import net.grandcentrix.thirtyinch.TiView
import com.evernote.ui.EmailActivityResult
import com.evernote.ui.InterceptableLinearLayout
import com.evernote.ui.TouchEventInterceptor as TouchInterceptor
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.DisplayUtils as ActivityHelper
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteListCursor as EntityHelper
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.notebook.NotebookSharingSession as NotebookDataSource
import com.evernote.ui.notebook.NotebookPublishedActivity
import com.evernote.util.CollectionUtil
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardUtils
import com.evernote.util.MutableValue
import com.evernote.util.SnackbarUtil
import com.evernote.util.StackTraceUtils
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import java.util.concurrent.TimeUnit

/**
 * Serves as the view for both presenters, as the send-result listener and as the recipient-change
 * listener. The recipient callbacks only refresh the toolbar so the share action's enabled state
 * follows the recipient list.
 */
open class NewSharingFragment : TiEvernoteFragment<PresenterViewModel<TiView>, TiView>(), NewSharingView, SharingResultListener, RecipientField.RecipientChangeListener {

    /**
     * Set in onCreate to the note or notebook title string. It stays null for any other attachment
     * type, and getToolbarTitle returns it as is.
     */
    private var actionBarTitle: String? = null
    private var rootView: View? = null
    /**
     * Holds the header spinner's original popup drawable. Every inset built by
     * createPopupBackground wraps this original rather than an already inset drawable, so the
     * padding does not pile up on repeated touches.
     */
    private var popupBackground: Drawable? = null
    /**
     * Assigned in onCreateView from the header layout. Any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var messageInput: EditText
    private var recipientField: NewShareRecipientField? = null
    private var headerLayout: InterceptableLinearLayout? = null
    private var recipientArea: View? = null
    private var noSharePermissionsDetails: TextView? = null
    private var shareWithinEvernoteText: TextView? = null
    private var scrollView: StretchScrollView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Inflated at most once, by showPublicLink. A ViewStub cannot be inflated a second time, which
     * is why publicLinkContainer is checked for null first.
     */
    protected var publicLinkStub: ViewStub? = null
    private var privateLinkStub: ViewStub? = null
    private var publicLinkContainer: ViewGroup? = null
    /**
     * Stays null until setPrivateLinkPermissionsText inflates the private link stub. While it is
     * null, setRowVisibility hides the divider of the first list row.
     */
    private var privateLinkView: View? = null
    private var privateLinkPermissionsText: TextView? = null
    /**
     * The drawable level of this icon encodes the public link state: 0 means off and 1 means on.
     * showPublicLink sets it, and updatePublicLinkState and the settings dialog read it.
     */
    @JvmField internal var publicLinkIcon: ImageView? = null
    private var publicLinkText: View? = null
    private var publicLinkEnabledText: TextView? = null
    private var publicLinkPermissionsText: TextView? = null
    @JvmField internal var publicLinkActionText: TextView? = null
    /**
     * The last contact problem passed to showPendingAction. The confirm buttons of the matching
     * dialogs pass it back to messagePresenter.resolvePendingAction, and buildDialog reads it to
     * fill in names.
     */
    private var pendingAction: ItemBuilder.ContactException? = null
    /**
     * For notes, this is set to notebookGuid only when the note is linked. For notebooks, it comes
     * from its own argument. onCreate resets it to null first.
     */
    private var linkedNotebookGuid: String? = null
    /**
     * For notebook shares, this holds the notebook's own guid, or the linked notebook guid when
     * the notebook is linked, and not a note guid.
     */
    private var noteGuid: String? = null
    private var notebookGuid: String? = null
    private var notebookTitle: String? = null
    private var attachmentTitle: String? = null
    /**
     * Defaults to an empty string when the argument is absent. It is passed only to the
     * mini-program share built in finishActivity.
     */
    private var storeUrl: String? = null
    private var attachmentType: ShareAttachmentType? = null
    private var linked: Boolean = false
    private var business: Boolean = false
    /**
     * Read from the FRAGMENT_ID argument. onPrepareToolbarMenu hides the QQ zone item when it
     * equals 2100.
     */
    private var fragmentId: Int = 0
    private var permissionsSpinner: Spinner? = null
    /**
     * Created on the first finishActivity call and reused by later ones.
     */
    private var miniProgramShare: WeChatMiniProgramShare? = null
    /**
     * Resolved first thing in onCreate. createPresenter and the business-sharing dialog both
     * depend on it.
     */
    private lateinit var plurals: PluralsFormatter

    /**
     * Intentionally empty, so starting a send has no UI effect here.
     */
    override fun onSendStarted() {}

    /**
     * Starts with no items, so it renders only the header row and the trailing row until
     * showPeopleWithAccess supplies data.
     */
    private var adapter: MyRecyclerViewAdapter? = MyRecyclerViewAdapter(null)
    /**
     * Shared by the header spinner and every access-row spinner, so each one rebuilds its popup
     * inset before opening.
     */
    private var spinnerTouchListener: View.OnTouchListener? = null
    private var spinnerItemListener: AdapterView.OnItemSelectedListener? = null

    /**
     * Handles clicks on the three public link views once showPublicLink has wired them.
     */
    private val publicLinkClickListener = View.OnClickListener { view ->
        val id = view.id
        // The action text and the link text both fall through to the share flow below. The icon
        // toggles the link instead, and any other id is ignored.
        if (id != R.id.public_link_action_text) {
            if (id == R.id.public_link_icon) {
                togglePublicLink(this@NewSharingFragment)
                return@OnClickListener
            }
            if (id != R.id.public_link_text) {
                return@OnClickListener
            }
        }
        val presenter = sharingPresenter
        // The flow runs only for note sharing, and only after the public link section has been
        // inflated.
        if (publicLinkContainer != null && presenter is NoteSharingPresenter) {
            // Both controls stay disabled while the request runs, so a second request cannot
            // start. The callback re-enables them whether it succeeds or fails.
            publicLinkIcon!!.setEnabled(false)
            publicLinkActionText!!.setEnabled(false)

            // Only spin the icon while the link still has to be fetched.
            val animateLinkIcon: RotateAnimation? = if (presenter.getPublicLinkUrl() == null) {
                val animation = createRotateAnimation()
                publicLinkIcon!!.startAnimation(animation)
                animation
            } else {
                null
            }

            // Waits at most REQUEST_TIMEOUT_MS. A timeout reaches the callback as the throwable,
            // so it is handled like any other failure and shows the offline toast.
            presenter.createPublicLink().timeout(NewSharingPresenter.REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .compose(LifecycleTransformers.bindMaybeView(presenter))
                    .subscribe(object : io.reactivex.functions.BiConsumer<String?, Throwable?> {
                        // Exactly one of publicLink and throwable is non-null in a BiConsumer
                        // subscription.
                        override fun accept(publicLink: String?, throwable: Throwable?) {
                            publicLinkIcon!!.setEnabled(true)
                            publicLinkActionText!!.setEnabled(true)
                            if (throwable != null) {
                                LOG.error("mPublicLinkIcon: error()", throwable)
                                // A repeat count of 0 lets the running half-turn finish instead of
                                // spinning forever. animateLinkIcon is null when no animation was
                                // started.
                                if (animateLinkIcon != null) {
                                    animateLinkIcon.setRepeatCount(0)
                                }
                                ToastUtils.show(R.string.offline_check_your_connection)
                            } else {
                                if (animateLinkIcon != null) {
                                    // Attaches the end listener with finalState false and stops
                                    // the repeat, so the spin ends after the current cycle.
                                    setRotationListener(this@NewSharingFragment, animateLinkIcon, false)
                                }

                                // A plain-text ACTION_SEND intent that carries the link. It is
                                // used as the template for one explicit intent per target app.
                                val shareIntent = Intent("android.intent.action.SEND")
                                shareIntent.setType("text/plain")
                                shareIntent.putExtra("android.intent.extra.TEXT", publicLink)

                                try {
                                    val packManager = mActivity.getPackageManager()
                                    val resInfo = packManager.queryIntentActivities(shareIntent, 0)

                                    val appList = ArrayList<LabeledIntent>()
                                    // Each resolving activity whose package name does not contain
                                    // the checked string becomes an explicit copy of the template.
                                    // The copy is labelled with that app's name and icon.
                                    for (resolve in resInfo) {
                                        val packName = resolve.activityInfo.packageName
                                        if (!packName.contains("com.evernote")) {
                                            val intent = Intent(shareIntent)
                                            intent.setComponent(ComponentName(packName, resolve.activityInfo.name))
                                            appList.add(LabeledIntent(intent, packName, resolve.loadLabel(packManager), resolve.icon))
                                        }
                                    }

                                    // The last collected intent becomes the chooser's target, and
                                    // the rest are shown as extra initial choices. For example,
                                    // with apps A, B and C, C is the target and A and B go into
                                    // EXTRA_INITIAL_INTENTS. With no eligible app, removeAt
                                    // throws, and the catch below shows the no-activity toast.
                                    val labeledIntent = appList.removeAt(appList.size - 1)

                                    // convert intent list to array
                                    val labeledIntentArray = appList.toTypedArray()

                                    val openInChooser = Intent.createChooser(labeledIntent, mActivity.getString(R.string.share_note_link))
                                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntentArray)
                                    startActivity(openInChooser)

                                    // Tracked only after the chooser has started without throwing.
                                    AccountUtils.tracker().trackEvent("sharing", "share_note", "share_public_url")
                                } catch (ex: Exception) {
                                    ToastUtils.show(R.string.no_activity_found)
                                }

                            }
                        }
                    })
        }
    }

    override fun getFragmentName(): String {
        return "NewSharingFragment"
    }

    /**
     * Returns the id this fragment is registered under. openMessageComposer passes the same
     * numeric value as its fragment id.
     */
    override fun getDialogId(): Int {
        return DIALOG_NEW_SHARING
    }

    /**
     * The second presenter in the view model, in the order createPresenter builds them.
     * presenter!! throws if the view model does not exist yet.
     */
    val messagePresenter: MessageSendPresenter
        get() = presenter!!.presenters[1] as MessageSendPresenter

    override fun onChatEvent(chatEvent: ChatEvent) {
    }

    /**
     * The first presenter in the view model: a note presenter or a notebook presenter, depending
     * on the attachment type.
     */
    val sharingPresenter: NewSharingPresenter
        get() {
            return presenter!!.presenters[0] as NewSharingPresenter
        }

    /**
     * Builds both presenters from fields that onCreate fills from the arguments. All of them must
     * be set before this runs, or attachmentType!! and noteGuid!! throw.
     */
    override fun createPresenter(): PresenterViewModel<TiView> {
        // Describes the item being shared: the note guid (or the notebook guid, for notebook
        // shares), the title and the type. The send presenter attaches it to outgoing invitations.
        val shareRequest = ShareAttachment()
        shareRequest.setGuid(noteGuid)
        shareRequest.setTitle(attachmentTitle)
        shareRequest.setType(attachmentType)
        val context = Evernote.getAppContext()
        val itemBuilder = ItemBuilder(
                account,
                RecipientSource(),
                MessagingRepository(context, account)
        )
        val messageSendPresenter = MessageSendPresenter(
                Logger.forClass(MessageSendPresenter::class.java),
                itemBuilder, shareRequest, ActivityHelper(mActivity), linkedNotebookGuid)
        // Ordinal 0 is the note case and ordinal 1 is the notebook case, matching the branches in
        // onCreate. Any other value gets a note presenter.
        val sharing: NewSharingPresenter = when (attachmentType!!.ordinal) {
            0 ->
                NoteSharingPresenter(
                    LOG, ShareUtils(mActivity, account),
                    ActivityHelper(mActivity),
                    plurals,
                    account.getSessionHelper(), account, noteGuid!!,
                    notebookGuid, linkedNotebookGuid, linked, business
                )
            // The notebook data source is keyed by the linked notebook guid when linked, and
            // otherwise by noteGuid, which holds the notebook guid for this type.
            1 ->
                try {
                    NotebookSharingPresenter(
                        LOG, ShareUtils(mActivity, account),
                        ActivityHelper(mActivity), NotebookDataSource(
                            mActivity, account, if (linked) linkedNotebookGuid else noteGuid,
                            linked
                        ),
                        noteGuid,
                        linkedNotebookGuid,
                        linked,
                        business,
                        account
                    )
                } catch (e: Exception) {
                    // If the notebook presenter cannot be built, the error is logged and a note
                    // presenter is used instead. That fallback still needs a non-null noteGuid.
                    LOG.error("createPresenter(): error encountered", e)
                    NoteSharingPresenter(
                        LOG, ShareUtils(mActivity, account),
                        ActivityHelper(mActivity),
                        plurals,
                        account.getSessionHelper(), account, noteGuid!!,
                        notebookGuid, linkedNotebookGuid, linked, business
                    )
                }
            else ->
                NoteSharingPresenter(
                    LOG, ShareUtils(mActivity, account),
                    ActivityHelper(mActivity),
                    plurals,
                    account.getSessionHelper(), account, noteGuid!!,
                    notebookGuid, linkedNotebookGuid, linked, business
                )
        }

        // The argument order fixes the indices that sharingPresenter (0) and messagePresenter (1)
        // read back.
        return PresenterViewModel<TiView>(sharing, messageSendPresenter)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.new_sharing_fragment, container, false)

        val toolbar = rootView!!.findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        recyclerView = rootView!!.findViewById(R.id.list)
        // Inflated separately and handed to WhoHasAccessViewHolder as its item view. All header
        // widgets therefore live inside the RecyclerView and scroll with it.
        headerLayout = inflater.inflate(R.layout.new_sharing_header, container, false) as InterceptableLinearLayout
        headerLayout!!.setTouchInterceptor(object : TouchInterceptor {
            override fun intercept(event: MotionEvent): Boolean {
                // When the recipient bubble scroll view can scroll in either direction, a
                // down-press asks the parent not to intercept, so the bubble field keeps the drag
                // instead of the list. Returning false leaves the event unconsumed.
                if (scrollView != null && (scrollView!!.canScrollVertically(-1) || scrollView!!.canScrollVertically(1)) && event.action == MotionEvent.ACTION_DOWN) {
                    headerLayout!!.getParent().requestDisallowInterceptTouchEvent(true)
                }
                return false
            }
        })
        recipientArea = headerLayout!!.findViewById(R.id.recipient_area)
        noSharePermissionsDetails = headerLayout!!.findViewById(R.id.no_share_permissions_details)
        shareWithinEvernoteText = headerLayout!!.findViewById(R.id.share_within_evernote_text)
        messageInput = headerLayout!!.findViewById(R.id.message_input)
        recipientField = headerLayout!!.findViewById(R.id.recipient_field)
        recipientField!!.setAnchorView(recipientArea)
        recipientField!!.setActivityInterface(this)
        scrollView = headerLayout!!.findViewById(R.id.bubble_field_scroll_view)
        privateLinkStub = headerLayout!!.findViewById(R.id.private_link_stub)
        recyclerView!!.setLayoutManager(LinearLayoutManager(mActivity))
        // The list's own size does not depend on its contents, so item changes do not trigger a
        // full relayout of the RecyclerView.
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.setAdapter(adapter)
        recyclerView!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            // Returning false means the list still handles the gesture itself. Only the parent's
            // interception is blocked.
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, e: MotionEvent): Boolean {
                // Keep the parent from intercepting moves that start on the list.
                if (e.action == MotionEvent.ACTION_MOVE) {
                    recyclerView.parent.requestDisallowInterceptTouchEvent(true)
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                // ignore
            }
        })

        permissionsSpinner = headerLayout!!.findViewById(R.id.permissions_spinner)
        // Captured before any touch replaces the popup drawable. See createPopupBackground.
        popupBackground = permissionsSpinner!!.popupBackground
        val permissionsAdapter = PermissionsAdapter(mActivity, false)
        // The header spinner is always editable. Row spinners are frozen when the presenter
        // refuses edits.
        permissionsAdapter.setFrozen(false)
        permissionsSpinner!!.setAdapter(permissionsAdapter)
        spinnerTouchListener = View.OnTouchListener { v, event ->
            if (v is Spinner) {
                // The inset is recomputed on every touch because the root view's position on
                // screen can change between touches. Returning false lets the spinner open
                // normally.
                v.setPopupBackgroundDrawable(createPopupBackground(this@NewSharingFragment, popupBackground))
            }
            return@OnTouchListener false
        }
        permissionsSpinner!!.setOnTouchListener(spinnerTouchListener)
        spinnerItemListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }

            // Spinner positions map to privilege levels in reverse: position 0 gives 2, 1 gives 1,
            // and 2 gives 0. Any other position leaves the level unchanged.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                when (pos) {
                    0 -> messagePresenter.mPrivilegeLevel = 2
                    1 -> messagePresenter.mPrivilegeLevel = 1
                    2 -> messagePresenter.mPrivilegeLevel = 0
                }
            }
        }
        permissionsSpinner!!.setOnItemSelectedListener(spinnerItemListener)
        // The initial selection comes from level 2. The level is then assigned directly, so
        // messagePresenter holds the default whether or not the selection callback has fired yet.
        permissionsSpinner!!.setSelection(sharingPresenter.getSpinnerPosition(2))
        messagePresenter.mPrivilegeLevel = 2

        publicLinkStub = headerLayout!!.findViewById(R.id.public_link_stub)
        // notebookGuid is filled only in the note branch of onCreate. A non-empty value is
        // therefore reported as a single-note share, and an empty one as a notebook share.
        if (!StringUtils.isEmpty(notebookGuid)) {
            AnalyticsTracker.trackAction("share_note", "share_single_note", "", null)
        } else {
            AnalyticsTracker.trackAction("share_note", "share_single_notebook", "", null)
        }

        return rootView
    }

    /**
     * Fills every argument-derived field before super.onCreate runs, because createPresenter reads
     * them. arguments!! requires the fragment to have been given arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this@NewSharingFragment.plurals = ComponentResolver.getFromFragment(this, PluralFormatterProvider::class.java).getFormatter()
        val arguments = arguments!!
        // Defaults to -1 when the argument is missing. That skips the type branch and leaves
        // attachmentType null.
        val attachmentTypeValue = arguments.getInt("ExtraAttachmentType", -1)
        fragmentId = arguments.getInt("FRAGMENT_ID")
        var screenIdentifier: String? = null
        linkedNotebookGuid = null
        storeUrl = arguments.getString("NOTE_STOREURL", "")
        if (attachmentTypeValue >= 0) {
            attachmentType = ShareAttachmentType.findByValue(attachmentTypeValue)
            // Ordinal 0 sets up a note share and ordinal 1 a notebook share. Any other type logs
            // an error and finishes the activity.
            when (attachmentType!!.ordinal) {
                0 -> {
                    actionBarTitle = mActivity.getString(R.string.share_note_actionbar)
                    screenIdentifier = "note"
                    noteGuid = arguments.getString("ExtraAttachmentGuid")
                    notebookGuid = arguments.getString("EXTRA_NOTEBOOK_GUID")
                    notebookTitle = arguments.getString("ExtraNotebookTitle")
                    linked = arguments.getBoolean("EXTRA_IS_LINKED", false)
                    // For a linked note, the containing notebook's guid doubles as the linked
                    // notebook guid that the presenters and dialogs use.
                    if (linked) {
                        linkedNotebookGuid = notebookGuid
                    }

                    business = arguments.getBoolean("EXTRA_IS_BUSINESS", false)
                }
                1 -> {
                    actionBarTitle = mActivity.getString(R.string.share_notebook_actionbar)
                    screenIdentifier = "notebook"
                    linked = arguments.getBoolean("EXTRA_IS_LINKED", false)
                    linkedNotebookGuid = arguments.getString("ExtraAttachmentLinkedNBGuid")
                    // For a notebook, noteGuid carries the notebook's own guid, or the linked guid
                    // when linked. createPresenter and the share request rely on this.
                    noteGuid = if (!linked) arguments.getString("ExtraAttachmentGuid") else linkedNotebookGuid
                }
                else -> {
                    LOG.error("onCreate(): incorrect attachment type. finishing activity", null)
                    finishActivity()
                }
            }
        }
        // Screen loads are tracked only on a fresh start, not when the fragment is recreated from
        // saved state.
        if (screenIdentifier != null && savedInstanceState == null) {
            AnalyticsTracker.trackEvent("sharing", "load_share_screen", screenIdentifier, 0L)
        }
        attachmentTitle = arguments.getString("ExtraAttachmentTitle")
        // Reread for every type, which overwrites whatever the branches above set for these two
        // flags.
        linked = arguments.getBoolean("EXTRA_IS_LINKED", false)
        business = arguments.getBoolean("EXTRA_IS_BUSINESS", false)
        val offlineValue = DisplayUtils.isNetworkUnreachable(mActivity)
        // When offline, a toast is shown and the activity finishes, but execution continues.
        // super.onCreate still runs afterward.
        if (offlineValue) {
            ToastUtils.show(R.string.new_sharing_offline_error)
            finishActivity()
        }

        // Called last, so the fields above are already set by the time the base fragment proceeds.
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A sync is requested every time this screen is destroyed, whether or not anything was
        // changed.
        SyncService.requestSync(SyncService.SyncOptions(), "NewSharingFragment Sync")
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the screen loses the foreground.
        KeyboardUtils.hideKeyboard(mActivity)
    }

    /**
     * Sets item visibility and enabled state for each item in the shared sharing menu. It runs
     * again whenever refreshToolbarState is triggered by recipient or sharing changes.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        var item: MenuItem
        for (i in 0 until menu.size()) {
            item = menu.getItem(i)
            when (item.getItemId()) {
                R.id.copy_private_link -> item.setVisible(attachmentType == ShareAttachmentType.NOTE)
                // Copying to email requires a note share and an account with email available.
                R.id.copy_to_email -> item.setVisible(attachmentType == ShareAttachmentType.NOTE && account.getAccountInfo().isEmailAvailable())
                // These items come from a shared menu resource and never apply to this screen.
                R.id.profile_clear_unread, R.id.profile_config_link, R.id.profile_add_contact, R.id.profile_message_sync, R.id.profile_message_setting, R.id.velvitra_stop_share_space -> item.setVisible(false)
                R.id.public_link_settings -> item.setVisible(sharingPresenter.canCreatePublicLink())
                // The share action is enabled only while the recipient field holds at least one
                // recipient.
                R.id.share -> item.setEnabled(!CollectionUtil.isCollectionEmpty(recipientField!!.getRecipients()))
                R.id.stop_sharing -> item.setEnabled(sharingPresenter.isUnshareEnabled)
                R.id.share_to_qqzone -> {
                    // Hidden when fragmentId is 2100 and shown otherwise.
                    if (fragmentId == 2100) {
                        item.setVisible(false)
                    } else {
                        item.setVisible(true)
                    }
                }
            }
        }
    }

    /**
     * Builds the dialog for each id passed to betterShowDialog. Unknown ids are passed to the base
     * class.
     */
    override fun buildDialog(dialogId: Int): Dialog? {
        when (dialogId) {
            // A non-cancelable, indeterminate progress dialog. showShareUpdateProgress shows it
            // and hideShareUpdateProgress removes it.
            DIALOG_NEW_SHARING_SYNC_PROGRESS -> {
                val progressDialog = ProgressDialog(mActivity)
                progressDialog.setMessage(mActivity.getString(R.string.updating_share_settings))
                progressDialog.setIndeterminate(true)
                progressDialog.setCancelable(false)
                return progressDialog
            }
            DIALOG_NEW_SHARING_ERROR -> {
                return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.new_sharing_error_title)
                        .setMessage(R.string.new_sharing_error_body)
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // Each OK button removes its own dialog id, so the same dialog can
                                // be shown again later.
                                betterRemoveDialog(dialogId)
                            }
                        })
                        .create()
            }
            DIALOG_NEW_SHARING_ERROR_NO_VALID_CONTACTS -> {
                return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(R.string.no_valid_contacts_message)
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                betterRemoveDialog(dialogId)
                            }
                        })
                        .create()
            }
            DIALOG_REMINDER_ERROR_CHAT_WITH_SELF -> {
                return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.trying_to_chat_with_self_title)
                        .setMessage(R.string.trying_to_chat_with_self_message)
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                betterRemoveDialog(dialogId)
                            }
                        })
                        .create()
            }
            DIALOG_NEW_SHARING_ERROR_TOO_MANY_CONTACTS -> {
                return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(String.format(mActivity.getString(R.string.too_many_contacts_message), 49))
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                betterRemoveDialog(dialogId)
                            }
                        })
                        .create()
            }
            DIALOG_NEW_SHARING_BUSINESS_SHARING_FREE_USERS_EXIST -> {
                // The message stays empty unless the pending action is an ExternalUsersException.
                // Otherwise it is the question, an HTML line break, and a plural statement with N
                // set to the count and USERLIST set to the formatted names. For example, two
                // external users give N "2".
                var msg = ""
                val action = pendingAction
                if (action is ItemBuilder.ExternalUsersException) {
                    val namesOfExternalUsers = action.getNamesOfExternalUsers()
                    msg = StringBuilder(mActivity.getString(R.string.business_chat_share_question))
                            .append("<br/>")
                            .append(plurals!!.format(R.string.plural_business_chat_share_statement, "N", namesOfExternalUsers.size.toString(),
                                    "USERLIST", ParticipantFormatter.formatNames(mActivity, namesOfExternalUsers)))
                            .toString()
                }
                val spanned = Html.fromHtml(msg)
                return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.business_chat_share_title)
                        .setMessage(spanned)
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // Confirming resolves the stored pending action before the dialog
                                // is removed. Cancel only removes the dialog and leaves the action
                                // unresolved.
                                messagePresenter.resolvePendingAction(this@NewSharingFragment.pendingAction)
                                betterRemoveDialog(dialogId)
                            }
                        })
                        .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                betterRemoveDialog(dialogId)
                            }
                        })
                        .create()
            }
            DIALOG_SHARE_TO_BLOCKED_CONTACT -> {
                val builder = ENAlertDialogBuilder(mActivity)
                builder.setTitle(R.string.unblock_contact_on_send_title)
                val action = pendingAction

                // When the stored action is not a blocked-contact problem, the generic error
                // dialog is built in its place.
                if (action !is ItemBuilder.BlockedContactException) {
                    return buildDialog(DIALOG_NEW_SHARING_ERROR)
                }

                val contact = action.mBlockedContact
                builder.setMessage(Html.fromHtml(mActivity.getString(R.string.unblock_contact_on_send_body, contact.contact.getName())))
                builder.setPositiveButton(R.string.send, object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        // Here the dialog is removed first and then the pending action is
                        // resolved, which is the reverse of the other confirm buttons.
                        betterRemoveDialog(dialogId)
                        messagePresenter.resolvePendingAction(this@NewSharingFragment.pendingAction)
                    }
                })
                builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        betterRemoveDialog(dialogId)
                    }
                })
                return builder.create()
            }
            DIALOG_PRIVILEGE_WARNING -> {
                val builder = ENAlertDialogBuilder(mActivity)
                builder.setTitle(R.string.privilege_warning_dialog_title)
                // With no recipient names available, the generic error dialog is built instead.
                // Otherwise the warning text lists the names, as in buildPermissionMessage.
                if (buildPermissionMessage() == null) {
                    return buildDialog(DIALOG_NEW_SHARING_ERROR)
                }
                builder.setMessage(buildPermissionMessage())
                builder.setPositiveButton(R.string.btn_continue, object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        messagePresenter.resolvePendingAction(this@NewSharingFragment.pendingAction)
                        betterRemoveDialog(dialogId)
                    }
                })
                builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        betterRemoveDialog(dialogId)
                    }
                })
                return builder.create()
            }
            DIALOG_SHARE_TOO_LONG -> {
                return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.new_sharing_too_long_title)
                        .setMessage(mActivity.getString(R.string.new_sharing_too_long_body, messagePresenter.getMaxMessageLength()))
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                betterRemoveDialog(dialogId)
                            }
                        })
                        .create()
            }
            DIALOG_STOP_SHARING_CONFIRMATION -> {
                // The recipients to unshare are computed and stored when the dialog is built, not
                // when the user confirms. Cancel has no listener and leaves them stored.
                val selectedRecipientsList = sharingPresenter.
                        filterRecipients(sharingPresenter.getItems())
                sharingPresenter.setRecipientsToUnshare(
                        selectedRecipientsList)

                val isNote = attachmentType == ShareAttachmentType.NOTE
                return ENAlertDialogBuilder(mActivity)
                        .setTitle(if (isNote) R.string.unshare_all_note_title else R.string.unshare_all_notebook_title)
                        .setMessage(if (isNote) R.string.unshare_all_note_message else R.string.unshare_all_notebook_message)
                        .setPositiveButton(R.string.stop_sharing, object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                val presenter = sharingPresenter
                                // The analytics label depends on whether a note or a notebook is
                                // being unshared. Then every share is removed through the
                                // presenter.
                                if (presenter is NoteSharingPresenter) {
                                    AnalyticsTracker.trackEvent("sharing", "share_note", "stop_share_everyone", 0L)
                                } else {
                                    AnalyticsTracker.trackEvent("sharing", "share_notebook", "stop_share_everyone", 0L)
                                }
                                presenter.unshareAll()
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
            }
            DIALOG_PUBLIC_LINK_SETTINGS -> {
                // The title and description arrays are indexed in parallel, one entry per row, so
                // they must have the same length.
                val titles = mActivity.getResources().getStringArray(R.array.public_link_settings_title)
                val descs = mActivity.getResources().getStringArray(R.array.public_link_settings_desc)

                // Row 0 stands for the link being enabled and row 1 for disabled. The initial
                // check follows the presenter's current state.
                val selected = MutableValue<Int>(if (sharingPresenter.isPublicLinkEnabled) 0 else 1)
                val adapter = object : BaseAdapter() {

                    override fun getCount(): Int {
                        return titles.size
                    }

                    override fun getItem(position: Int): Any? {
                        return null
                    }

                    override fun getItemId(position: Int): Long {
                        return position.toLong()
                    }

                    // Reuses a recycled row view when one is given, and otherwise inflates a new
                    // row.
                    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                        var convertView = convertView
                        if (convertView == null) {
                            convertView = mActivity.getLayoutInflater().inflate(
                                    R.layout.sharing_public_settings_row, parent, false)
                        }
                        val title = convertView!!
                                .findViewById<TextView>(R.id.title)
                        title.setText(titles[position])
                        val desc = convertView
                                .findViewById<TextView>(R.id.desc)
                        val titleLayoutParams = title.getLayoutParams() as RelativeLayout.LayoutParams
                        // A row with a description shows it and adds the vertical-centering rule
                        // to the title. A row without one hides the description and drops that
                        // rule.
                        if (!StringUtils.isEmpty(descs[position])) {
                            desc.setText(descs[position])
                            desc.setVisibility(View.VISIBLE)
                            titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1)
                        } else {
                            desc.setVisibility(View.GONE)
                            titleLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
                        }
                        title.setLayoutParams(titleLayoutParams)
                        val checkView = convertView
                                .findViewById<CheckedTextView>(R.id.check)
                        // Only the row whose position equals the current selection is checked.
                        checkView.setChecked(selected.value == position)
                        return convertView
                    }
                }

                // Wraps the activity in the FitsSystemWindowsFalse style for this dialog only.
                val builder = ENAlertDialogBuilder(ContextThemeWrapper(mActivity, R.style.FitsSystemWindowsFalse))
                builder.setSingleChoiceItems(adapter, selected.value, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, pos: Int) {
                        // A tap only records the choice and redraws the check marks. Nothing is
                        // applied until OK is pressed.
                        selected.value = pos
                        adapter.notifyDataSetChanged()
                    }
                })
                builder.setTitle(R.string.shareable_link)
                builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // The icon exists only after showPublicLink has inflated the section.
                        // Until then, OK does nothing except log a warning.
                        if (publicLinkIcon == null) {
                            // The link icon is only inflated once showPublicLink() has been called.
                            LOG.warn("Link icon is null, showPublicLink() not called, background thread too slow", null)
                            return
                        }
                        // The toggle runs only when the chosen row differs from the current state.
                        // For example, with the link on (level 1), keeping row 0 compares 1 with 0
                        // and does nothing, while choosing row 1 compares 1 with 1 and turns the
                        // link off.
                        if (this@NewSharingFragment.publicLinkIcon!!.getDrawable().getLevel() == selected.value) {
                            togglePublicLink(this@NewSharingFragment)
                        }
                    }
                })
                builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                    }
                })
                return builder.create()
            }
            else -> return super.buildDialog(dialogId)
        }
    }

    /**
     * Handles menu actions. Each handled action returns true, except QQ zone, which falls through
     * to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item != null) {
            when (item.getItemId()) {
                R.id.copy_to_email -> {
                    val presenter = sharingPresenter
                    val subjectUnencoded = attachmentTitle
                    // The presenter's view is null while detached, in which case nothing is
                    // opened.
                    val view = presenter.view as NewSharingView?
                    if (view != null) view.openEmailComposer(subjectUnencoded, presenter.getNoteGuid(), presenter.getLinkedNotebookGuid() != null, presenter.getLinkedNotebookGuid())
                    return true
                }
                R.id.copy_private_link -> {
                    AnalyticsTracker.trackEvent("sharing", "share_note", "share_internal_url", 0L)
                    // Asks the sharing presenter for the private link.
                    sharingPresenter.requestPrivateLink()
                    return true
                }
                R.id.public_link_settings -> {
                    betterShowDialog(DIALOG_PUBLIC_LINK_SETTINGS)
                    return true
                }
                R.id.share -> {
                    if (sharingPresenter is NoteSharingPresenter) {
                        AnalyticsTracker.trackEvent("sharing", "share_note", "share_invite", 0L)
                    } else {
                        AnalyticsTracker.trackEvent("sharing", "share_notebook", "share_invite", 0L)
                    }
                    // Sends the typed message to the selected recipients, then hides the keyboard.
                    // Results come back through onSendResult, showError or showPendingAction.
                    messagePresenter.send(messageInput.getText().toString())
                    KeyboardUtils.hideKeyboard(mActivity)
                    return true
                }
                R.id.stop_sharing -> {
                    betterShowDialog(DIALOG_STOP_SHARING_CONFIRMATION)
                    return true
                }
                R.id.share_to_qqzone -> {
                    // Ends the host activity with result code 7 and records the click.
                    getHostActivity().setResult(7)
                    getHostActivity().finish()
                    AnalyticsTracker.trackCustomEvent("share", "click_share_qzone", "share_qzone", 1L)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getToolbarTitle(): String? {
        return actionBarTitle
    }

    @SuppressLint("CheckResult")
    private fun createRotateAnimation(): RotateAnimation {
        // Rotates from 0 to 180 degrees around the view's centre; type 1 is RELATIVE_TO_SELF, with
        // pivots at 0.5.
        val animation = RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f)
        // A repeat count of -1 repeats indefinitely, 500 ms per half-turn, until a caller sets the
        // count to 0.
        animation.setRepeatCount(-1)
        animation.setDuration(500L)
        return animation
    }

    /**
     * Builds the privilege warning text from the pending action's recipient names. It returns null
     * when the action carries no names.
     */
    private fun buildPermissionMessage(): String? {
        val action = pendingAction
        val recipients: List<*>? = if (action is ItemBuilder.RecipientNamesException) {
            action.getRecipients()
        } else {
            null
        }
        if (recipients != null && !recipients.isEmpty()) {
            val resources: Resources = mActivity.getResources()
            // One name fills the single-name string and two names fill the two-name string. For
            // example, three names use the group string, which takes no names.
            if (recipients.size == 1) {
                return resources.getString(R.string.msg_attachment_does_not_have_permission_one,
                        recipients[0])
            }
            if (recipients.size == 2) {
                return resources.getString(R.string.msg_attachment_does_not_have_permission_two,
                        recipients[0], recipients[1])
            }
            return resources.getString(R.string.msg_attachment_does_not_have_permission_group)
        }
        return null
    }

    /**
     * Syncs the status and description text with the icon level. It does nothing before the
     * section is inflated.
     */
    protected fun updatePublicLinkState() {
        if (publicLinkContainer != null) {
            val enabledTextLayout = publicLinkEnabledText!!.getLayoutParams() as RelativeLayout.LayoutParams
            val level = publicLinkIcon!!.getDrawable().getLevel()
            // Level 0 shows the off texts and level 1 the on texts. Any other level leaves the
            // current text as it was.
            if (level == 0) {
                // Public link off
                publicLinkEnabledText!!.setText(R.string.shareable_link_off)
                publicLinkPermissionsText!!.setText(R.string.shareable_link_off_desc)
            } else if (level == 1) {
                // Public link on
                publicLinkEnabledText!!.setText(R.string.shareable_link_on)
                publicLinkPermissionsText!!.setText(R.string.shareable_link_on_desc)
            }
            publicLinkEnabledText!!.setLayoutParams(enabledTextLayout)
        }
    }

    /**
     * Moves the header spinner to the given privilege level. The listener is detached during the
     * change so that this programmatic selection is not written back into messagePresenter.
     */
    override fun setPrivilegeSelection(privilege: Int) {
        if (this.permissionsSpinner != null) {
            this@NewSharingFragment.permissionsSpinner!!.setOnItemSelectedListener(null)
            this@NewSharingFragment.permissionsSpinner!!.setSelection(sharingPresenter.getSpinnerPosition(privilege))
            this@NewSharingFragment.permissionsSpinner!!.setOnItemSelectedListener(spinnerItemListener)
        }
    }

    override fun showMessage(message: String) {
        SnackbarUtil.showSnackbarWithAction(null, message, null, null, 0)
    }

    override fun isActive(): Boolean {
        return isAttachedToActivity
    }

    override fun showStringToast(@StringRes resId: Int) {
        SnackbarUtil.showStringSnackbar(resId)
    }

    /**
     * Broadcasts the error's message through the activity. It is skipped when no activity is
     * attached.
     */
    override fun showNoteError(error: ShareError) {
        val activity = this.mActivity
        if (activity != null)
            activity.sendAppBroadcast(DisplayUtils.getErrorMessage(error))
    }

    override fun onShareSent(share: ShareAttachment) {
        // The toast text depends on whether the shared item is a note or a notebook. The screen
        // then closes.
        ToastUtils.show(mActivity.getString(if (share.getType() == ShareAttachmentType.NOTE) R.string.sending_after_online_note else R.string.sending_after_online_notebook), 1)
        finishActivity()
    }

    /**
     * A missing result, or one without attachments, shows the generic error. Otherwise the toast
     * text is chosen from the first attachment's type.
     */
    override fun onSendResult(code: Long, result: ShareResult?) {
        if (result == null || CollectionUtil.isCollectionEmpty(result.getAttachments())) {
            betterShowDialog(DIALOG_NEW_SHARING_ERROR)
        } else {
            val share = result.getAttachments().get(0) as ShareAttachment
            val shareType = share.getType()
            ToastUtils.show(mActivity.getString(if (shareType == ShareAttachmentType.NOTE) R.string.sending_note else R.string.sending_notebook), 1)

            // Kick off a sync right away.
            val syncOptions = SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL)
            // The sync tag includes the fragment's class name.
            val tag = "auto sync after sending share " + NewSharingFragment::class.java.getName()
            SyncService.requestSync(syncOptions, tag)

            finishActivity()
        }
    }

    override fun onSendError(e: Exception) {
        betterShowDialog(DIALOG_NEW_SHARING_ERROR)
    }

    override fun showPendingAction(action: ItemBuilder.ContactException?) {
        // Stored first because the dialog builder and its buttons read pendingAction. Unrecognized
        // actions fall back to the generic error dialog.
        pendingAction = action
        when (action) {
            is ItemBuilder.ExternalUsersException -> betterShowDialog(DIALOG_NEW_SHARING_BUSINESS_SHARING_FREE_USERS_EXIST)
            is ItemBuilder.BlockedContactException -> betterShowDialog(DIALOG_SHARE_TO_BLOCKED_CONTACT)
            is ItemBuilder.RecipientNamesException -> betterShowDialog(DIALOG_PRIVILEGE_WARNING)
            else -> betterShowDialog(DIALOG_NEW_SHARING_ERROR)
        }
    }

    override fun showError(error: ItemBuilder.RecipientException?) {
        // Maps each recipient problem to its dialog. Null or unrecognized errors show the generic
        // error.
        when (error) {
            is ItemBuilder.EmptyRecipientsException -> betterShowDialog(DIALOG_NEW_SHARING_ERROR_NO_VALID_CONTACTS)
            is ItemBuilder.NoValidRecipientsException -> betterShowDialog(DIALOG_REMINDER_ERROR_CHAT_WITH_SELF)
            is ItemBuilder.TooManyParticipantsException -> betterShowDialog(DIALOG_NEW_SHARING_ERROR_TOO_MANY_CONTACTS)
            is ItemBuilder.MessageTooLargeException -> betterShowDialog(DIALOG_SHARE_TOO_LONG)
            else -> betterShowDialog(DIALOG_NEW_SHARING_ERROR)
        }
    }

    override fun showOperationFailed() {
        ToastUtils.show(R.string.operation_failed)
    }

    /**
     * Shows the email outcome in a snackbar. If the fragment's root view is gone, the activity's
     * content view is used instead.
     */
    override fun onEmailResult(failed: Boolean) {
        var contentView = rootView
        if (contentView == null) {
            val activity = this.mActivity
            if (activity != null)
                contentView = activity.findViewById(android.R.id.content)
        }
        SnackbarUtil.showViewSnackbar(contentView, if (failed) R.string.email_failed else R.string.email_success, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // 849 is the request code used by openNotebookPublished. Either result reloads the
            // share data.
            839, 849 -> sharingPresenter.fetchData()
            EMAIL_NOTE_REQUEST -> {
                var result = data?.getParcelableExtra<EmailActivityResult>("EXTRA_RESULT")
                // A missing or absent result falls back to EmailActivityResult's default.
                if (result == null) {
                    result = EmailActivityResult.getDefault()
                }
                val presenter = sharingPresenter
                if (result!!.isSuccess) {
                    AccountUtils.tracker().trackEvent("sharing", "share_note", "share_email")
                }
                val view = presenter.view as NewSharingView?
                if (view != null) {
                    // Success reports not-failed and a send failure reports failed. Any other
                    // outcome shows no snackbar.
                    if (result.isSuccess) {
                        view.onEmailResult(false)
                    } else if (result.isSendFailed) {
                        view.onEmailResult(true)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onFocusChanged(open: Boolean) {
        // do nothing
    }

    /**
     * Intentionally empty.
     */
    override fun onSendComplete(complete: Boolean) {
        // do nothing
    }

    override fun getOptionsMenuResId(): Int {
        return R.menu.new_sharing_menu
    }

    /**
     * Lays out the list as a fixed header, the presenter's items and a fixed trailing row. The
     * constructor argument is ignored; items starts null until setItems is called.
     */
    inner class MyRecyclerViewAdapter(list: List<NewSharingPresenter.PublishItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items: List<NewSharingPresenter.PublishItem>? = null

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setItems(items: List<NewSharingPresenter.PublishItem>?) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // Counts the items plus the header and trailing rows. For example, 3 items give 5
            // rows: the header at 0, items at 1 to 3, and the trailing row at 4. An empty or null
            // list still gives 2.
            var adapterItemCount: Int = if (items != null) items!!.size else 0
            adapterItemCount++
            return adapterItemCount + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                2 -> {
                    // WhoHas access
                    WhoHasAccessViewHolder((headerLayout)!!)
                }
                1 -> {
                    // Published or Invited Note
                    val publishedView = LayoutInflater.from(parent.context).inflate(R.layout.sharing_published_settings_row, parent, false)
                    PublishedViewHolder(publishedView)
                }
                3 -> {
                    // parent notebook row
                    val parentNotebookView = LayoutInflater.from(parent.context).inflate(R.layout.new_sharing_parent_notebook_layout, parent, false)
                    ParentNotebookViewHolder(parentNotebookView)
                }
                5 -> {
                    val c2tView = LayoutInflater.from(parent.context).inflate(R.layout.layout_c2t, parent, false)
                    C2tViewHolder(c2tView)
                }
                else -> {
                    // Normal Access row
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.sharing_access_row, parent, false)
                    AccessViewHolder(view)
                }
            }
        }

        /**
         * The last position is always type 5 and position 0 is type 2. Every other position takes
         * the itemType of the item one index earlier.
         */
        override fun getItemViewType(position: Int): Int {
            return if (itemCount > 0 && position == itemCount - 1) {
                5
            } else {
                if (position == 0) 2 else items!![position - 1].itemType
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The header and trailing rows have no entry, so entry and row are null for them and
            // only the holder checks below apply.
            val entry = if (position == 0 || position == itemCount - 1) null else items!![position - 1]
            val row = entry?.value

            // A published business notebook row, matched only when the holder is also a
            // published-row holder.
            if (entry is BusinessPublishItem && holder is PublishedViewHolder) {
                val noteEntry = entry
                val vh = holder
                setRowVisibility(position, vh.divider)
                if (noteEntry.isPublished) {
                    vh.icon.setVisibility(View.VISIBLE)
                    val accessLevel = noteEntry.sharedPrivilegeLevel
                    var role = R.string.anyone_in_x_can_view
                    if (accessLevel != null) {
                        // Ordinal 1 selects the edit wording, and ordinals 4 and 5 select
                        // edit-and-invite. Everything else, including a null level, keeps
                        // view-only.
                        when (accessLevel.ordinal) {
                            1 -> role = R.string.anyone_in_x_can_edit
                            4, 5 -> role = R.string.anyone_in_x_can_edit_and_invite
                        }
                    }
                    vh.primaryText.setText(mActivity.getString(role, noteEntry.businessName))
                    vh.secondaryText.setText(noteEntry.notebookDesc)
                    vh.actionText.setText(R.string.edit)
                }
                // The visibility of the edit action depends on the notebook presenter's canEdit
                // check. INVISIBLE keeps the space reserved.
                vh.actionText.setVisibility(if ((sharingPresenter as NotebookSharingPresenter).canEdit(noteEntry)) View.VISIBLE else View.INVISIBLE)
                vh.actionText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Clicks open the published-notebook screen only when the notebook is
                        // published.
                        if (noteEntry.isPublished) {
                            openNotebookPublished(this@NewSharingFragment)
                        }
                    }
                })

            } else if (row is EntityHelper.ShareRecipient && holder is AccessViewHolder) {
                // Person, these are contacts.
                val contact = row
                val vh = holder
                setRowVisibility(position, vh.divider)
                // A contact row: avatar, full formatted name, and an email line only for
                // email-type contacts.
                vh.avatar.loadAvatar(contact.contact.getPhotoUrl())
                vh.name.setText(ParticipantFormatter.formatName(contact.contact.getName(), ParticipantFormatter.NameFormat.FULL))
                val rl = vh.name.getLayoutParams() as RelativeLayout.LayoutParams
                // For email contacts, the contact id is shown as the second line and the name is
                // no longer centered. Other contacts get a centered name only.
                if (UserType.EMAIL == contact.contact.getType()) {
                    vh.email.setText(contact.contact.getId())
                    vh.email.setVisibility(View.VISIBLE)
                    rl.removeRule(RelativeLayout.CENTER_VERTICAL)
                } else {
                    vh.email.setVisibility(View.GONE)
                    rl.addRule(RelativeLayout.CENTER_VERTICAL, -1)
                }
                vh.name.setLayoutParams(rl)
                // The old listener is removed before the selection is restored. A recycled row
                // would otherwise report the restored value as a user change. Passing false skips
                // the selection animation.
                val enabled = sharingPresenter.canEditPrivilege(entry!!)
                vh.spinner.setOnItemSelectedListener(null)
                vh.spinner.setEnabled(enabled)
                vh.spinner.setClickable(enabled)
                vh.spinner.setSelection(sharingPresenter.indexOfPrivilege(SharePrivilege.findByValue(contact.privilege)), false)
                vh.permissionsAdapter.setFrozen(!enabled)
                vh.spinner.setOnTouchListener(spinnerTouchListener)
                vh.spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                        // Converts the chosen position back to a privilege, updates it through the
                        // presenter, and requests an immediate sync.
                        val privilegeLevel = NewSharingPresenter.privilegeFromIndex(pos)
                        sharingPresenter.updatePrivilege(entry, privilegeLevel)
                        // Kick off a sync right away.
                        val syncOptions = SyncService.SyncOptions()
                        SyncService.requestSync(syncOptions, "NewSharingFragment Sync")
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {
                        // Do nothing
                    }
                })

                val permissionsAdapter = vh.permissionsAdapter
                val options = sharingPresenter.getPrivilegeOptions(entry)
                // Options are replaced, and the adapter notified, only when they differ from those
                // already shown.
                if (permissionsAdapter.privilegeOptions != options) {
                    permissionsAdapter.privilegeOptions = options
                    permissionsAdapter.notifyDataSetChanged()
                }
                vh.pending.setVisibility(View.GONE)
            } else if (row is ShareUtils.ShareRecipient && holder is AccessViewHolder) {
                // Notebook members and note shares.
                val vh = holder
                setRowVisibility(position, vh.divider)
                val shareEntry = row
                // A notebook member or invitation row. Its spinner is editable only when the
                // presenter allows it for this entry.
                val enabled = sharingPresenter.canEditPrivilege(entry!!)

                val displayName: String?
                val privilege: Privilege?

                if (shareEntry.isUser) {
                    val member = shareEntry.shareObject as SharedNotebookMember
                    displayName = shareEntry.name
                    privilege = member.getBestPrivilege()
                } else {
                    val share = shareEntry.shareObject as UserShare
                    displayName = share.getDisplayName()
                    privilege = share.getPrivilege()
                }

                // The privilege is normalized to a level, and its ordinal picks the spinner
                // position.
                val privilegeLevel = NotebookSharingPresenter.toPrivilegeLevel(privilege).ordinal
                vh.avatar.loadAvatar(shareEntry.avatarUrl)
                vh.name.setText(ParticipantFormatter.formatName(displayName, ParticipantFormatter.NameFormat.FULL))
                val rl = vh.name.getLayoutParams() as RelativeLayout.LayoutParams
                vh.email.setVisibility(View.GONE)
                rl.addRule(RelativeLayout.CENTER_VERTICAL, -1)
                vh.name.setLayoutParams(rl)
                vh.spinner.setOnItemSelectedListener(null)
                vh.spinner.setEnabled(enabled)
                vh.spinner.setClickable(enabled)
                vh.spinner.setSelection(sharingPresenter.getSpinnerPosition(privilegeLevel), false)
                val permissionsAdapter = vh.permissionsAdapter
                val options = sharingPresenter.getPrivilegeOptions(entry)
                if (permissionsAdapter.privilegeOptions != options) {
                    permissionsAdapter.privilegeOptions = options
                    permissionsAdapter.notifyDataSetChanged()
                }
                // The pending label appears only on invitations, not on existing members.
                vh.pending.setVisibility(if (shareEntry.isUser) View.GONE else View.VISIBLE)
                vh.permissionsAdapter.setFrozen(!enabled)
                vh.spinner.setOnTouchListener(spinnerTouchListener)
                vh.spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                        val level = NewSharingPresenter.privilegeFromIndex(pos)
                        sharingPresenter.updatePrivilege(entry, level)
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {
                        // Do nothing
                    }
                })
            } else if (row is NoteSharingPresenter.AnonymousUsersGroup && holder is AccessViewHolder) {
                // An anonymous-users group row: text only, with a disabled spinner showing its
                // privilege and no pending label.
                val vh = holder
                setRowVisibility(position, vh.divider)
                val pending = row
                vh.name.setText(pending.text)
                val rl = vh.name.getLayoutParams() as RelativeLayout.LayoutParams
                vh.email.setVisibility(View.GONE)
                rl.addRule(RelativeLayout.CENTER_VERTICAL, -1)
                vh.name.setLayoutParams(rl)
                vh.spinner.setOnItemSelectedListener(null)
                vh.spinner.setEnabled(false)
                vh.spinner.setClickable(false)
                vh.spinner.setSelection(sharingPresenter.indexOfPrivilege(SharePrivilege.findByValue(pending.privilege)), false)
                vh.pending.setVisibility(View.GONE)
            } else if (row is NoteSharingPresenter.ParentNotebookInfo && holder is ParentNotebookViewHolder) {
                val vh = holder
                val notebookRow = row
                vh.text.setText(notebookRow.text)
                setRowVisibility(position, vh.divider)
                // The action opens the message composer for the parent notebook.
                vh.action.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        openMessageComposer(this@NewSharingFragment)
                    }
                })
            } else if (holder is WhoHasAccessViewHolder) {
                // The header's who-has-access label is hidden when there are no items. For
                // example, itemCount 2 means header plus trailing row only.
                holder.whoHasAccess.setVisibility(if (itemCount <= 2) View.GONE else View.VISIBLE)
            } else if (holder is C2tViewHolder) {
                // When the bound text ends up visible, the row height is adjusted using the list's
                // top and bottom padding dimensions.
                C2tUtils.bindView("shareNotebookPage", holder.textView, mActivity)
                if (holder.textView.getVisibility() == View.VISIBLE && holder is C2tViewHolder) {
                    val topDpiValue = mActivity.getResources().getDimensionPixelSize(R.dimen.share_notebook_list_padding_top)
                    val bottomDpiValue = mActivity.getResources().getDimensionPixelSize(R.dimen.share_notebook_list_padding_bottom)
                    C2tUtils.adjustLayoutHeight(mActivity, recyclerView!!, holder.container, holder.textView, topDpiValue, bottomDpiValue)
                }
            }
        }

        /**
         * Hides the divider of the first item row (position 1) while no private link view has been
         * inflated above it. Every other row shows its divider.
         */
        fun setRowVisibility(pos: Int, rowView: View) {
            rowView.setVisibility(if (pos == 1 && privateLinkView == null) View.GONE else View.VISIBLE)
        }

        inner class PublishedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var icon: View = itemView.findViewById(R.id.published_icon)
            var primaryText: TextView = itemView.findViewById(R.id.primary_text)
            var secondaryText: TextView = itemView.findViewById(R.id.secondary_text)
            var actionText: TextView = itemView.findViewById(R.id.action_text)
            var divider: View = itemView.findViewById(R.id.horizontal_rule)
        }

        inner class WhoHasAccessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var whoHasAccess: View = itemView.findViewById(R.id.who_has_access)
        }

        inner class AccessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var avatar: AvatarImageView = itemView.findViewById(R.id.avatar)
            var name: TextView = itemView.findViewById(R.id.name)
            var email: TextView = itemView.findViewById(R.id.email)
            var spinner: Spinner = itemView.findViewById(R.id.permissions_spinner)
            /**
             * Each row has its own permissions adapter, attached to that row's spinner, so options
             * and frozen state are tracked per row.
             */
            var permissionsAdapter: PermissionsAdapter = PermissionsAdapter(mActivity, true)
            var pending: TextView = itemView.findViewById(R.id.permissions_pending)
            var divider: View = itemView.findViewById(R.id.horizontal_rule)

            init {
                permissionsAdapter.attachSpinner(spinner)
                spinner.setAdapter(permissionsAdapter)
            }
        }

        inner class ParentNotebookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var text: TextView = itemView.findViewById(R.id.parent_notebook_shared_text)
            var action: View = itemView.findViewById(R.id.parent_notebook_shared_action)
            var divider: View = itemView.findViewById(R.id.horizontal_rule)
        }

        inner class C2tViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var container: RelativeLayout = itemView.findViewById(R.id.c2t_container)
            internal var textView: TextView = itemView.findViewById(R.id.tv_c2t_text)

            init {
                // Left and right padding come from c2t_tv_padding_8_dp, and top and bottom padding
                // from c2t_tv_padding_top.
                val paddingLens = mActivity.resources.getDimensionPixelSize(R.dimen.c2t_tv_padding_top)
                val paddingBottom = mActivity.resources.getDimensionPixelSize(R.dimen.c2t_tv_padding_8_dp)
                textView.setPadding(paddingBottom, paddingLens, paddingBottom, paddingLens)
            }
        }

    }

    override fun showPeopleWithAccess(recipients: List<NewSharingPresenter.PublishItem>?) {
        // Filters twice: first with the presenter's filterRecipients, then with
        // SharableRecipientFilter. Only the result of both filters reaches the adapter.
        val filtered = sharingPresenter.filterRecipients(recipients)
        LOG.debug("showPeopleWithAccess(): " +
                "adapter != null " + (adapter != null).toString() +
                ", recipients " + (if (recipients != null) recipients.size else null) +
                ", filtered recipients " + filtered.size, null)
        adapter?.let {
            val presenter = sharingPresenter
            // blockingGet returns at once because fromIterable emits synchronously on the calling
            // thread.
            @Suppress("UNCHECKED_CAST")
            it.setItems(
                io.reactivex.Observable.fromIterable(filtered)
                    .filter(SharableRecipientFilter(presenter))
                    .toList().blockingGet() as List<NewSharingPresenter.PublishItem>
            ) }
    }

    /**
     * Inflates the public link section on the first call and wires the same click listener to the
     * icon, the text and the action text. Later calls only update the state.
     */
    override fun showPublicLink(enable: Boolean) {
        if (publicLinkContainer == null) {
            publicLinkContainer = publicLinkStub!!.inflate() as ViewGroup
            publicLinkIcon = publicLinkContainer!!.findViewById(R.id.public_link_icon)
            publicLinkText = publicLinkContainer!!.findViewById(R.id.public_link_text)
            publicLinkIcon!!.setOnClickListener(publicLinkClickListener)
            publicLinkText!!.setOnClickListener(publicLinkClickListener)
            publicLinkEnabledText = publicLinkContainer!!.findViewById(R.id.public_link_enabled_text)
            publicLinkPermissionsText = publicLinkContainer!!.findViewById(R.id.public_link_permissions_text)
            publicLinkActionText = publicLinkContainer!!.findViewById(R.id.public_link_action_text)
            publicLinkActionText!!.setOnClickListener(publicLinkClickListener)
        }
        // Level 1 means enabled and level 0 disabled. updatePublicLinkState then matches the text
        // to it.
        publicLinkIcon!!.setImageLevel(if (enable) 1 else 0)
        updatePublicLinkState()
    }

    /**
     * Shows or hides the controls for adding recipients. When they are hidden, the no-permission
     * explanation appears only for notebooks.
     */
    override fun setRecipientAreaVisible(isVisible: Boolean) {
        if (isVisible) {
            noSharePermissionsDetails!!.setVisibility(View.GONE)
            recipientArea!!.setVisibility(View.VISIBLE)
            messageInput.setVisibility(View.VISIBLE)
            shareWithinEvernoteText!!.setVisibility(View.VISIBLE)
        } else {
            if (attachmentType == ShareAttachmentType.NOTEBOOK) {
                noSharePermissionsDetails!!.setVisibility(View.VISIBLE)
            } else {
                noSharePermissionsDetails!!.setVisibility(View.GONE)
            }
            recipientArea!!.setVisibility(View.GONE)
            messageInput.setVisibility(View.GONE)
            shareWithinEvernoteText!!.setVisibility(View.GONE)
        }
    }

    override fun showShareUpdateProgress() {
        // Logs the five nearest callers to show which code path requested the progress dialog.
        LOG.debug("showShareUpdateProgressDialog(): ${StackTraceUtils.getCallers(5)}", null)
        betterShowDialog(DIALOG_NEW_SHARING_SYNC_PROGRESS)
    }

    override fun hideShareUpdateProgress() {
        betterRemoveDialog(DIALOG_NEW_SHARING_SYNC_PROGRESS)
    }

    /**
     * Read by the send flow. It throws if called before onCreateView has set recipientField.
     */
    override fun getSelectedRecipients(): List<RecipientItem> {
        return recipientField!!.getRecipients()
    }

    override fun onSharingChanged() {
        refreshToolbarState()
    }

    /**
     * Runs the mini-program share and then closes the activity.
     */
    override fun finishActivity() {
        if (miniProgramShare == null) {
            val miniSendPresenters = presenter
            val sharingTipText = if (miniSendPresenters != null) {
                // Uses the guid from presenter 0, or an empty string when there is no view model
                // or presenter list yet, as when onCreate calls this before super.onCreate.
                if (!miniSendPresenters.presenters.isEmpty()) {
                    (miniSendPresenters.presenters[0] as NewSharingPresenter).getNoteGuid() ?: ""
                } else {
                    ""
                }
            } else {
                ""
            }
            miniProgramShare = WeChatMiniProgramShare(context, sharingTipText, business, storeUrl)
        }
        // share runs on every finish, including error and offline exits.
        miniProgramShare!!.share()
        if (mActivity != null)
            mActivity.finish()
    }

    override fun onRecipientRemoved(item: RecipientItem) {
        refreshToolbarState()
    }

    override fun onRecipientsAdded(items: List<RecipientItem>) {
        refreshToolbarState()
    }

    /**
     * Copies the link as given and confirms with a snackbar on the root view.
     */
    override fun copyInternalLink(link: String) {
        ClipboardUtils.copyToClipboard(link, false)
        SnackbarUtil.showViewSnackbar(rootView, R.string.internal_link_copy_success, 0)
    }

    override fun openEmailComposer(subjectUnencoded: String?, message: String?, hasMessage: Boolean, storeUrl: String?) {
        // Called with (title, note guid, is linked, linked notebook guid): the email screen for the note.
        val intent = com.evernote.ui.EmailActivity.createIntent(mActivity, attachmentTitle, message, if (hasMessage) storeUrl else null)
        // The email screen is asked not to show its own result toast; the result arrives in
        // onActivityResult under EMAIL_NOTE_REQUEST.
        intent.putExtra("EXTRA_SHOW_RESULT_TOAST", false)
        startActivityForResult(intent, EMAIL_NOTE_REQUEST)
    }

    override fun showStringToastRes(@StringRes resId: Int) {
        ToastUtils.show(resId)
    }

    /**
     * Inflates the private link row on the first call; from then on, setRowVisibility shows the
     * first row's divider. A tap on the row requests the private link.
     */
    override fun setPrivateLinkPermissionsText(@StringRes resId: Int) {
        if (privateLinkView == null) {
            privateLinkView = privateLinkStub!!.inflate()
            privateLinkPermissionsText = privateLinkView!!.findViewById(R.id.private_link_permissions_text) as TextView
            privateLinkView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    sharingPresenter.requestPrivateLink()
                }
            })
        }
        privateLinkPermissionsText!!.setText(resId)
    }

    companion object {

        protected val LOG = Logger.forClass(NewSharingFragment::class.java)

        /**
         * The request code whose result onActivityResult turns into an email snackbar.
         */
        private const val EMAIL_NOTE_REQUEST = 235

        /**
         * Dialog ids are distinct values from 5475 to 5486, and buildDialog switches on them.
         */
        private const val DIALOG_NEW_SHARING = 5475
        private const val DIALOG_PUBLIC_LINK_SETTINGS = 5476
        private const val DIALOG_NEW_SHARING_SYNC_PROGRESS = 5477
        private const val DIALOG_NEW_SHARING_ERROR = 5478
        private const val DIALOG_NEW_SHARING_ERROR_NO_VALID_CONTACTS = 5479
        private const val DIALOG_REMINDER_ERROR_CHAT_WITH_SELF = 5480
        private const val DIALOG_NEW_SHARING_ERROR_TOO_MANY_CONTACTS = 5481
        private const val DIALOG_NEW_SHARING_BUSINESS_SHARING_FREE_USERS_EXIST = 5482
        private const val DIALOG_SHARE_TO_BLOCKED_CONTACT = 5483
        private const val DIALOG_PRIVILEGE_WARNING = 5484
        private const val DIALOG_SHARE_TOO_LONG = 5485
        private const val DIALOG_STOP_SHARING_CONFIRMATION = 5486

        @JvmStatic
        fun togglePublicLink(fragment: NewSharingFragment) {
            val presenter = fragment.sharingPresenter
            if (fragment.publicLinkContainer != null && presenter is NoteSharingPresenter) {
                fragment.publicLinkActionText!!.setEnabled(false)
                fragment.publicLinkIcon!!.setEnabled(false)
                val animation = fragment.createRotateAnimation()
                fragment.publicLinkIcon!!.startAnimation(animation)
                // Times out after REQUEST_TIMEOUT_MS. Completion and errors go to the two
                // handlers, each given the fragment and the running animation.
                val completable = presenter.ensurePublicLink().timeout(NewSharingPresenter.REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .compose(LifecycleTransformers.bindCompletableView(presenter))
                val onComplete = LinkToggleAnimationTask(fragment, animation)
                val onError = PublicLinkErrorHandler(fragment, animation)
                io.reactivex.internal.functions.ObjectHelper.requireNonNull(onError, "onError is null")
                io.reactivex.internal.functions.ObjectHelper.requireNonNull(onComplete, "onComplete is null")
                completable.subscribe(onComplete, onError)
            }
        }

        @JvmStatic
        fun createPopupBackground(fragment: NewSharingFragment, popupBackground: Drawable?): InsetDrawable {
            // Inset the popup on the right so it lines up with the end of the anchored spinner.
            val location = IntArray(2)
            fragment.rootView!!.getLocationOnScreen(location)

            val screenWidth = DisplayUtils.getScreenWidth()
            val left = location[0]
            // Right inset = screen width − (root left + root width) + dropdown padding. For
            // example, with a 1080 px screen, the root at x = 100 and 800 px wide, and 16 px
            // padding, the inset is 196 px.
            val padding = screenWidth - (fragment.rootView!!.width + left) +
                    fragment.mActivity.getResources().getDimension(R.dimen.new_sharing_permissions_dropdown_left_right_padding).toInt()

            return InsetDrawable(popupBackground, 0, 0, padding, 0)
        }

        @JvmStatic
        fun setRotationListener(fragment: NewSharingFragment, animation: RotateAnimation, finalState: Boolean) {
            animation.setAnimationListener(PublicLinkAnimationListener(fragment, finalState))
            animation.setRepeatCount(0)
        }

        @JvmStatic
        fun openNotebookPublished(fragment: NewSharingFragment) {
            val intent = Intent()
            intent.setClass(fragment.mActivity, NotebookPublishedActivity::class.java)
            intent.putExtra("EXTRA_NOTEBOOK_GUID", fragment.linkedNotebookGuid)
            intent.putExtra("EXTRA_IS_LINKED", fragment.linked)
            fragment.startActivityForResult(intent, 849)
        }

        @JvmStatic
        fun openMessageComposer(fragment: NewSharingFragment) {
            val builder = MessageComposerIntent.MessageComposerIntentBuilder(fragment.mActivity)
            builder.setShared(true)
            builder.setAttachmentType(ShareAttachmentType.NOTEBOOK.value)
            builder.setNotebookGuid(fragment.notebookGuid)
            builder.setLinked(fragment.linked)
            builder.setBusiness(fragment.business)
            val title = fragment.notebookTitle
            builder.setAttachmentTitle(title ?: fragment.mActivity.getResources().getString(R.string.share_notebook_actionbar))
            builder.setAutoSend(false)
            builder.setFragmentId(5475)
            fragment.startActivity(builder.build())
        }
    }
}
