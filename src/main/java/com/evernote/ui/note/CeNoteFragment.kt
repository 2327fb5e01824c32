/*
 * A note screen over the rich-text composer (RichTextComposerCe) that switches between reading and
 * editing, saves and syncs the note's draft, and keeps its toolbar, right-drawer menu, floating
 * undo/redo bar and edit skittle in step with the note's state. Sync broadcasts, resumes and
 * reloads ask for a refresh through asyncRefreshNote, which sends message 101 to mHandler: a
 * worker thread loads a fresh NotesHelper cursor and NoteInfo, then the main thread swaps the
 * cursor under lockMonitor and sends 102, which reloads the editor. Saves go through
 * saveIntermediateWithLock, usually with a SaveAndSyncCallback, while takeDraft and setDraft3 hand
 * the draft out and back under draftLock; draftLocked turns saves into no-ops in between. Edit
 * mode is kept in inEditMode, which isVisibleToUser reports, and in fullScreenMode, which
 * setIsUserEditing sets. Find in note lives in FindInNoteControl, which keeps its open state in
 * mIsLoadingDraft.
 */
package com.evernote.ui.note

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import interceptor.AppEventBusHolder as HttpClient
import app.ai.TooltipPopup
import app.sync.SyncResult2
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.asynctask.CipherAsyncTask
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.ui.avatar.AvatarEntry as AvatarItem
import com.evernote.audio.AudioController
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.help.DebouncedValue
import com.evernote.help.ThresholdTimer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.note.composer.richtext.formatbar.FormatBarState
import com.evernote.sharing.qzone.QzoneDialogHost
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.loading.YxLoadingView
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryNoteRequest
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.note.nativehistory.NativeHistoryListActivity
import com.evernote.ui.note.nativehistory.NativeHistoryPreviewDelegate
import com.evernote.ui.skittles.SkittleController
import com.evernote.util.AccountUtils
import com.evernote.util.CrashReporter
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.everheadset.widget.TTSControllerView
import app.summary.ContentCallback
import app.summary.NoteSummary
import app.summary.SummaryCallback
import crashlog.CrashLog
import oa.AnimationAdapter
import org.json.JSONObject
import space.SpaceRole
import s5.ContentConverter
import app.account.DropListener
import longshot.LongScreenshot
import broadcast.ContentClass
import com.evernote.android.ce.EditorMode
import logging2.Logger2 as Logger
import logging3.Timber as LogUtil
import java.util.ArrayList
import android.text.TextUtils
import lock.DraftLockManager
import android.util.Log
import android.util.Patterns
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.CheckResult
import androidx.appcompat.widget.AppCompatImageButton
import messaging.AttachmentType
import com.evernote.AppPrefs
import com.evernote.client.AccountComponent
import com.evernote.client.MessageSyncService
import com.evernote.ui.helper.NoteHelper
import com.evernote.ui.helper.NoteListCursor as NotesHelper
import com.evernote.ui.long_image.LongImagePreviewActivity
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.MimeTypeResolver as MimeUtil
import com.obnevio.R
import com.obnevio.velvitra.bean.VelviTraFinishRxBean
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.utils.PdfExporter
import com.obnevio.utils.DarkModeUtils as ThemeUtil
import io.reactivex.Maybe
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.template.TemplateEndpoint
import com.obnevio.rxbus.RxBus
import draft.ComposerDraftSource
import app.component.ComponentResolver
import y6.MeasureException
import java.io.File
import java.util.concurrent.Callable
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.ActionBar
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.config2.ConfigManager
import com.evernote.util.ViewUtil2.isLandscape
import app.ext.isLandscape
import com.evernote.asynctask.NoteLinkAsyncTask
import com.evernote.client.LinkedNotebookInfo
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.publicinterface.ClipboardUtils
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.util.StringUtils2
import com.evernote.util.TabletUtils
import com.evernote.util.ViewUtil2
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.tts.TtsManager
import com.obnevio.main.activity.MainActivity
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.utils.DarkModeUtils
import app.account.DragDropHelper
import logging2.Logger2
import draft.DraftStatus
import java.io.IOException
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Message
import android.view.ViewStub
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.clipper.ClipDraftThread
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.util.HandlerUtil as ThreadUtils
import com.obnevio.share.dialog.ShareNoteDialog
import logging2.Logger2 as LogHolder
import com.evernote.ui.helper.Permissions
import com.evernote.ui.note.nativehistory.NoteHistoryRepository
import com.evernote.ui.datetimepicker.materialcalendarview.PickerSelectionForwarder
import analytics.AnalyticsDimension
import com.obnevio.note.composer.richtext.ce.event.ConvertRteResult
import com.obnevio.utils.QuickNoteHelper
import com.evernote.util.ViewUtil2 as ScreenUtils
import app.ext.getThemeColor
import com.evernote.ui.NewNoteFragment.ComposerListener
import launch.IntentCleaner
import android.content.ClipDescription
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.cardscan.CardscanNoteFragment
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.draft.DraftResourceLoader
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity.MenuItemState
import com.evernote.ui.helper.DisplayUtils as UiHelper
import com.evernote.ui.note.nativehistory.NativeHistoryBubbles
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.NoteCountLimitBanner
import com.evernote.util.KeyboardUtils
import com.evernote.util.StatusBarUtils as MenuUtils
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.mindmap.MindMapMode2
import component.NoteComponent
import flags.FeatureFlags
import limits.NoteLimitChecker
import limits.NoteLimitState
import material.MaterialType
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import com.evernote.database.type.Resource
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.FeatureGate
import com.obnevio.c2t.C2tUtils
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.peltelio.note.AIMediaNoteFragment
import share.ShareManager
import account.AccountType
import callbacks.FragmentRunnable
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.util.TaskAsyncCallback
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.history.UpgradePaywallDialog
import com.obnevio.peltelio.paywall.view.PelteLioPaywallActivity
import com.evernote.ui.note.nativehistory.NativeHistoryPaywallDialog
import com.evernote.ui.note.noteversion.HistoryListActivity
import com.obnevio.c2t.C2tExporter
import com.obnevio.login.LoginHelper
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.paywall.dialog.PayWallFeature
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.WebViewPdfPrinter
import dialogs.AlertDialogs
import paywall.PayWallDiscountHelper
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import schedulers.RxSchedulers
import tracking.EventParams
import kotlin.Pair
import kotlin.Pair as Pair2
import java.util.HashMap
import java.util.Objects
import android.content.res.Configuration
import android.text.Html
import android.view.MenuInflater
import android.view.MotionEvent
import android.webkit.WebView
import com.obnevio.rxbus.RxBus as AppEventBus
import client.CeClientType
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.audio.AudioPlayerUI
import com.evernote.client.Account2
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.everscan.NotifyType
import com.obnevio.everscan.sync.SyncLogBuffer
import app.sync.NoteLockManager
import notestate.NoteFlags
import broadcast.BroadcastActions
import android.content.IntentFilter
import androidx.annotation.Keep
import interceptor.AppEventBusHolder
import com.evernote.android.collect.image.CallbackAdapter
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.ui.note.nativehistory.NativeHistoryFragmentTracker
import com.evernote.util.HandlerUtil
import com.obnevio.everscan.bean.RealTimeEvent
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.peltelio.note.presenter.BlogNoteRepositoryImpl
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import io.reactivex.internal.functions.Functions as IoSchedulers
import logging2.Logger2 as LoggerFactory
import noteevent.NoteEventObserver
import java.util.Arrays
import java.util.Collections
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.annotation.UiThread
import callbacks.PendingResult
import androidx.core.util.Consumer as ValueConsumer
import com.evernote.android.ce.event.NodeChangedEvent
import com.evernote.android.ce.event.NodeRemarkEditing
import com.evernote.android.ce.event.UserInfo
import com.evernote.crypto.DecryptionRequest
import com.evernote.note.composer.richtext.NoteFinder
import com.evernote.note.composer.richtext.ce.TabletRightDrawerCeMenuActivity
import com.evernote.ui.note.nativehistory.NativeHistoryUtils
import com.evernote.ui.note.nativehistory.OneShotChoice
import com.evernote.ui.note.widget.NoteDetailTitleView
import com.evernote.util.StatusBarUtils
import com.obnevio.everheadset.bean.PlayStateInfo
import app.playback.PlayState
import app.callback2.DraftUploadListener
import decryption.PendingDecryption
import com.evernote.validation.NoteValidationResult
import java.lang.ref.WeakReference

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.OnStretchListener, QzoneDialogHost {

    /**
     * Registered with the host activity in onCreate for connectivity changes and unregistered in
     * onDestroy; its only effect is to refresh the auto-summary menu item.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // The receiver is tied to the activity, so a broadcast can arrive after this fragment
            // has been detached; in that case it does nothing.
            if (!this@CeNoteFragment.isAdded) {
                return
            }
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connManager = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetInfo = connManager.activeNetworkInfo
                // The summary item is refreshed on every connectivity broadcast, whether or not a
                // network is now available.
                updateAutoSummaryMenuItem()
                if (activeNetInfo != null && activeNetInfo.isAvailable) {

                }
            }
        }
    }

    /**
     * Built once by showNoAccessDialog and kept, so repeated space-access failures reuse the same
     * dialog instead of stacking new ones.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * The undo/redo container found in onCreateView. It is lateinit, so bottomBar checks
     * isInitialized and code that runs before the view exists must go through bottomBar.
     */
    lateinit var floatingBar: View

    /**
     * The editor's format bar came up or went away: the floating undo/redo bar makes way while it
     * stands, and comes back (then fades after its delay) once it is gone.
     */
    open fun onFormatBarVisibilityChanged(oldState: FormatBarState?, newState: FormatBarState?) {
        val bar = bottomBar ?: return
        if (newState == FormatBarState.SHOWN) {
            // With show false and no hide scheduled, showFloatingBar only removes a pending
            // hideBarRunnable, so a delayed fade cannot start on the bar that is made GONE next.
            showFloatingBar(false, false)
            bar.visibility = View.GONE
        } else if (oldState == FormatBarState.SHOWN) {
            // Shows the bar again and schedules its fade after AppPrefs.FLOATING_BAR_HIDE_DELAY,
            // so undo and redo are reachable for that delay after the format bar goes away.
            showFloatingBar(true, true)
        }
    }

    /** The bar at the bottom of the note (undo and redo); null before the view is made. */
    val bottomBar: View?
        get() = if (this::floatingBar.isInitialized) floatingBar else null
    /**
     * Both buttons are found inside floatingBar in onCreateView. Their enabled states are copied
     * from the toolbar's undo and redo items in prepareMenuItem and in handleMenuItem, so the
     * floating bar mirrors the menu.
     */
    internal lateinit var undoButton: View
    internal lateinit var redoButton: View

    /** Whether a redo is at hand: the floating redo button copies the enabled state of the redo menu item. */
    val isRedoEnabled: Boolean
        get() = this::redoButton.isInitialized && redoButton.isEnabled
    /**
     * Created in onCreateView right after super.onCreateView. Its init hands a find listener to
     * the composer, so the composer must exist by then.
     */
    protected lateinit var editListener: FindInNoteControl
    /**
     * Created lazily by shareToQzone. Dialog 3440 in onCreateDialog casts this field, so that
     * dialog can only be built after a share has created the presenter.
     */
    private var qzonePresenter: QzonePresenter? = null
    /**
     * Plays audio attachments inside the note (viewAttachment). It is built around the layout's
     * AudioPlayerUI in onCreateView and stopped in onDestroy.
     */
    private var audioPlayer: AudioController? = null
    /**
     * One reusable runnable for the delayed icon refresh in getIconDrawable. Reusing it lets
     * removeCallbacks drop the previous request, so a burst of calls ends in a single refresh.
     */
    private var pendingRunnable: Runnable? = null
    // The navigation icon, built on first use by getIconDrawable.
    protected var materialMenu: MaterialMenuDrawable? = null
    /**
     * Inflated in inflateContentView and added to animatedContainer; updateEditSkittleAppearance
     * decides whether it shows an edit button, a lock or a read-only message.
     */
    protected lateinit var editSkittle: EditSkittle
    /**
     * Built in inflateContentView; onScrollChanged feeds it the scroll positions and it answers
     * whether the skittle should show.
     */
    protected lateinit var skittleController: SkittleController
    /**
     * The global-layout listener that captureOverflowButton puts on the decor view. While it is
     * non-null a listener is already waiting, so repeated calls from onResume and
     * onConfigurationChanged do not stack listeners.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The skittle container. fadeOutListener slides it while the floating bar hides, and it is
     * hidden while the text-to-speech controls are shown.
     */
    @JvmField
    protected var animatedContainer: ViewGroup? = null
    /**
     * Kept so onDestroy can unregister exactly the receiver that onCreate registered.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null
    /**
     * The non-cancelable "converting" dialog. showConvertingProgress builds it once and shows it
     * again on later calls; hideConvertingProgress dismisses it.
     */
    protected var progressDialog2: ProgressDialog? = null
    /**
     * The text-to-speech controls. They are found in inflateContentView and driven by ttsPlayState
     * and by the tts menu item.
     */
    protected lateinit var ttsControllerView: TTSControllerView
    /**
     * A tooltip that fullScreenHelper closes together with the guide tooltips when full-screen
     * mode is left.
     */
    internal var optionPanelA: TooltipPopup? = null
    @JvmField
    var optionPanelB: TooltipPopup? = null
    /**
     * Cursor over the open note; every read uses row 0. Message 101 and handleUploadedGuid replace
     * it under lockMonitor and close the old cursor only after the swap, so readers never hold a
     * closed cursor.
     */
    @JvmField
    var noteHelper: NotesHelper? = null
    /** The open note's co-space info, loaded with its cursor (message 101); null until then. */
    @Volatile
    internal var noteInfo: NoteInfo? = null

    /**
     * Exposes noteInfo to the base class; it is null until message 101 has loaded it and while a
     * reload is under way.
     */
    override val noteMeta: NoteInfo?
        get() = noteInfo
    /**
     * Content set by setSnapshotAndInvoke. loadContentThen serves it directly while it is
     * non-empty and fetches it again otherwise.
     */
    private var cachedHtml: String? = null
    /**
     * The centred title view that obtainHeaderTextView builds once and then returns on every call.
     */
    private var headerText: TextView? = null
    /**
     * Created on first use by getNativeHistoryDelegate; onPause, onResume and onDestroy forward to
     * it only when it exists.
     */
    private var historyPreview: NativeHistoryPreviewDelegate? = null
    /**
     * Inflated from its ViewStub the first time setLoadingVisible(true) runs; before that, hiding
     * does nothing.
     */
    private var loadingView: YxLoadingView? = null
    /**
     * The create_summary toolbar item captured in prepareMenuItem, so updateAutoSummaryMenuItem
     * can update it later, for example from the connectivity receiver.
     */
    private var menuItem: MenuItem? = null
    /**
     * Set by showNotebookNotSyncedError. While true, hasUnsavedChanges answers true, onResumeNote
     * may re-enter edit mode, and the read-only reason becomes notebook_not_synced_error.
     */
    protected var editingLocked: Boolean = false
    /**
     * When true, the next NOTE_UPLOADED broadcast for this note reopens it and a SYNC_ERROR
     * broadcast shows a save-failed toast; both paths clear it first.
     */
    protected var editorLocked: Boolean = false
    /**
     * Converts stored content to the editor's format in loadNoteContent; onTitleChanged keeps its
     * title current.
     */
    var contentConverter = ContentConverter()
    /**
     * Set only through setIsUserEditing and saved as CE_USER_IS_EDITING. isSynced answers with it,
     * so every menu rule that asks isSynced follows full-screen mode.
     */
    protected var fullScreenMode = false
    private var draftSaveRequested = false
    private var exitRequested = false

    /** An auto-save waits on the composer (set when a note opens from a link and when acceptValue defers its answer). */
    private var pendingAutoSave = false

    /** The note is being converted to the rich-text format from a draft (startEditingFromDraft): its saves then go through. */
    internal var convertFromKollector = false

    /**
     * True while an auto-save is scheduled; scheduleRteConversion sets it and cancelAutoSave
     * clears it. The timeout clears it 3000 ms after the last set even though the runnable waits
     * 5000 ms. A call at 0 ms schedules the save for 5000 ms; a second call at 4000 ms finds it
     * false, cancels, and reschedules the save for 9000 ms.
     */
    private var autoSaveDebounce = object : DebouncedValue<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            // On timeout the value goes back to false, which lets the next scheduleRteConversion
            // call through.
            setValue(false)
        }
    }

    /**
     * Set when a save starts (auto-save or the CHECK button); while it holds, a tap on the note
     * does not start editing again. It falls back to false 3000 ms after the last set, as
     * autoSaveDebounce; a finished custom save settles it at once.
     */
    private val clickGuard = object : DebouncedValue<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            setValue(false)
        }

        // A value that was never set (null) counts as false.
        fun get(): Boolean = getValue() == true
    }

    /** The note is published as a blog note (the blog check on resume tells). */
    internal var published = false

    private var noteLocked = false
    private var autoFocusRequested = false
    private var isDirtyCheck = false
    private var draftLocked = false
    private var pendingNativeHistory = false
    private var isAutoSaveEnabled = false
    private var throttle = ThresholdTimer(1000L)
    protected var hasPendingSave = false
    protected var hasAutoTurnedToRte = false
    var isLocked2: Boolean = false

    /**
     * The long screenshot under way. isEditorActive reports it while it captures, dismissTooltip
     * cancels it, and onDestroy cancels it too.
     */
    @Nullable
    private var contentCapture: LongScreenshot? = null

    /**
     * Records whether dark mode was on when startContentCapture began, so the capture result can
     * be matched to the theme it was taken in.
     */
    @JvmField
    var isFlagged: Boolean = false

    /** Set once a save of the edited note finished (SaveAndSyncCallback). */
    internal var isEdit = false

    /**
     * Posted 2000 ms after onViewCreated when the new-user prompt applies, and removed in
     * onDestroy. It shows the title guide only if the fragment is still attached by then.
     */
    private val attachCheckRunnable = object : Runnable {
        override fun run() {
            if (isAttachedToActivity()) {
                showEditTitleGuide(this@CeNoteFragment)
            }
        }
    }

    /**
     * Set by onCommentChanged; forceSaveIfNoteSaved does nothing until it is true.
     */
    private var commentChanged = false

    /**
     * Posted by scheduleRteConversion 5000 ms ahead. It runs only while the activity exists, has
     * not exited and the note is not in full-screen mode, and saves only when the navigation icon
     * shows CHECK. onEditingStateChanged(false) then cancels any further auto-save and resets the
     * start time.
     */
    private var autoSaveRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mActivity != null && !(mActivity as EvernoteFragmentActivity).isExited() && !fullScreenMode) {
                LOG.info("AUTO SAVE RUNNABLE STARTING ", null)
                // Reference comparison is enough here because IconState is an enum.
                if (getMenuIcon() === MaterialMenuDrawable.IconState.CHECK) {
                    clickGuard.setValue(true)
                    resetStartTime()
                    if (isSaveAndContinueEnabled()) {
                        CrashLog.log("AUTO SAVE IN PROGRESS")
                        LOG.info("AUTO SAVE IN PROGRESS", null)
                        onEditingStateChanged(false)
                    }
                }
                CrashLog.log("AUTO SAVE DONE")
                LOG.info("AUTO SAVE DONE", null)
            }
        }
    }

    /**
     * After the fade-out the bar becomes INVISIBLE, so it still takes its space, and the container
     * slides by the bar's height over 200 ms. At the end the translation is reset as the bar turns
     * GONE, so the layout change lands where the animation already took the container.
     */
    protected val fadeOutListener = object : AnimationAdapter() {
        override fun onAnimationFinished(animation: Animation) {
            floatingBar.visibility = View.INVISIBLE

            if (animatedContainer != null) {
                animatedContainer!!.animate()
                        .setDuration(200)
                        .translationY(floatingBar.height.toFloat())
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {

                            }

                            override fun onAnimationEnd(animator: Animator) {
                                animatedContainer!!.translationY = 0f
                                floatingBar.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animator: Animator) {

                            }

                            override fun onAnimationRepeat(animator: Animator) {

                            }
                        }).start()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {

        }
    }

    /** The timeout of a progress dialog of a server operation (refresh from server): it closes the dialog. */
    private val progressTimeoutRunnable = Runnable { hideProgressDialog() }

    /**
     * Posted by showFloatingBar when a hide is scheduled. It fades the bar only if the bar is
     * still visible, so a bar already hidden by another path is left as it is.
     */
    private val hideBarRunnable = object : Runnable {
        override fun run() {
            if (floatingBar.visibility != View.VISIBLE) {
                return
            }
            val out = AnimationUtils.loadAnimation(appContext, com.obnevio.R.anim.fade_out_slow)
            out.setAnimationListener(fadeOutListener)
            floatingBar.startAnimation(out)
        }
    }

    /**
     * Posted 2000 ms after onResume for notes that are neither outline nor linked. Once no uploads
     * are pending it removes itself and turns the progress off; while uploads remain it does
     * nothing and is not reposted here.
     */
    protected val checkStateRunnable = object : Runnable {
        override fun run() {
            if (!hasPendingUploads()) {
                mHandler.removeCallbacks(this)
                setProgressWhenFocused(false)
            }
        }
    }

    /**
     * Registered on the editor view in refreshContent for "text/uri-list" drags from other
     * windows. Each URI is attached, named by the item's text or, without text, by the current
     * time in milliseconds. hasDragged keeps only the last item's result: with three URIs where
     * the last one fails, the drop reports false.
     */
    private val multiWindowDropListener = DropListener { list ->
        LOG.info("mDragListener.onDropEvent():: $list", null)
        var hasDragged = false

        for (item in list) {
            if (item.uri != null) {
                LOG.info("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri, null)
                val title =
                    if (item.text != null) item.text.toString() else "" + System.currentTimeMillis()
                // The item's MIME type goes in as sourceMime and the title as sourceName.
                hasDragged = handleDragAndDropUri(item.mimeType, title, item.uri)
            } else {
                LOG.info(
                    "mDragListener.onDropEvent():: URI is null, not attaching anything.",
                    null
                )
            }
        }

        LOG.info("mDragListener.onDropEvent():: returning $hasDragged", null)
        if (hasDragged) {
            Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
        }
        return@DropListener hasDragged
    }

    /**
     * Registered on the composer itself. Drops are refused until onRichTextLoaded sets
     * autoTitleReady. If any item holds non-blank text, only the last such text is inserted and
     * every URI is ignored; otherwise each URI is attached and the result of the last one is
     * returned.
     */
    private val editBoxDropListener = DropListener { list ->
        val logKey = "mEditBoxDragListener.onDropEvent():: "
        LOG.info(logKey + list, null)
        if (!autoTitleReady) {
            LOG.info(logKey + "editing complex rich text, can't handle drop event.", null)
            return@DropListener false
        }

        var text: String? = null
        val uris = ArrayList<Uri>()
        val titles = ArrayList<String?>()

        // trim { it <= ' ' } strips spaces and control characters, so text made only of whitespace
        // falls through to the URI branch.
        for (item in list) {
            // check for plain-text first
            if (!(item.text == null || item.text.toString().trim { it <= ' ' }.isEmpty())) {
                LOG.info(logKey + "found text", null)
                // last one overrides
                text = item.text.toString()
            } else if (item.uri != null) {
                LOG.info(logKey + "found URI.", null)
                // titles holds each item's MIME type, parallel to uris by index, and is later
                // passed as the source MIME.
                titles.add(item.mimeType)
                uris.add(item.uri)
            }
        }

        var handled = false
        if (text != null) {
            composer.insertText(text)
            handled = true
            LOG.info("${logKey}attaching text", null)
        } else if (!uris.isEmpty()) {
            for (i in uris.indices) {
                val title = titles[i]
                val uri = uris[i]
                // Each URI is attached under the fixed name "attachment", whatever the item
                // carried.
                handled = handleDragAndDropUri(title, "attachment", uri)
                LOG.info("${logKey}attaching uri", null)
            }
        } else {
            LOG.info("mEditBoxDragListener.onDropEvent():: nothing to attach", null)
        }

        if (handled) {
            Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
        }
        LOG.info("mEditBoxDragListener.onDropEvent():: returning $handled", null)
        handled
    }

    /**
     * Gives the base class this screen's note listener from the moment the fragment is
     * constructed.
     */
    init {
        noteListener = CeNoteListener(this)
    }

    /**
     * Called by refreshVelviTraState with the linked flag and the space's two strings. On success
     * the result's first string is opened as a linked note, after NEW_NOTE_SKIP_VIEW_MODE has been
     * set on the host intent (allowsSharing reads it back) and showRealTimeNoteDialog has run. A
     * failure in that step is only logged.
     */
    private fun duplicateNote(duplicateFlag: Boolean, targetName: String?, targetGuid: String?) {
        val task = DuplicateNoteAsyncTask(this, getNoteGuid(), notebookGuid, isLinkedNote(), notebookGuid,
                duplicateFlag, targetName, targetGuid, object : TaskCallback<Any?> {
            override fun onPreExecute() {
                LOG.info("cancelled - called", null)
            }

            override fun onPostExecute(e: Exception?, result: Any?) {
                if (!this@CeNoteFragment.isAttachedToActivity()) {
                    return
                }
                if (e != null) {
                    ToastUtils.show(com.obnevio.R.string.create_error, 0, 0)
                    return
                }
                if (result != null) {
                    try {
                        if (this@CeNoteFragment.getHostActivity() != null && this@CeNoteFragment.getHostActivity().intent != null) {
                            this@CeNoteFragment.getHostActivity().intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                        }

                        this@CeNoteFragment.showRealTimeNoteDialog()
                        val ret = (result as Array<String>)[0]
                        TaskNoteUtil.openLinkedNote(this@CeNoteFragment.getContext(), ret, this@CeNoteFragment.childFragmentManager)

                    } catch (e2: Exception) {
                        LOG.info("make copy error " + e2.message, null)
                    }

                }
            }
        })
        // Marks the task as making a copy of the note.
        task.setMakeCopy(true)
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queueing
        // it on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Needs both a host activity and a guid; without either nothing opens. The history list
     * receives the guid as the "GUID" extra.
     */
    fun openNativeHistory() {
        if (getHostActivity() != null && getNoteGuid() != null) {
            val activity: Activity = getHostActivity()
            val guid: String? = getNoteGuid()
            val intent = Intent(activity, NativeHistoryListActivity::class.java)
            intent.putExtra("GUID", guid)
            activity.startActivity(intent)
        }
    }

    /**
     * Called by the native_note_history item and by openHistoryIfEnabled. An empty note has
     * nothing to save, so the history opens at once.
     */
    private fun checkBeforeExit() {
        if (isEmptyNote()) {
            openNativeHistory()
            return
        }
        // The handler hears the save's outcome and tells NativeHistoryFragmentTracker about the
        // guid through its one-shot choice.
        val handler = ExitSaveHandler(this)
        val clearCut = isNewNote()
        val autoSave = draft != null
        val fullScreen = fullScreenMode
        val speechMode = isInSpeechMode()
        val timer = autoSaveTimer.isIdle()
        // A save is needed when the note is new, has a draft, is in full-screen mode, is being
        // read aloud, or still has an auto-save waiting. The save syncs and does not close the
        // screen.
        if (clearCut || autoSave || fullScreen || speechMode || !timer) {
            saveAndExit(false, true, handler)
        } else {
            // Nothing to save: the handler takes the same branch as a failed save (flushHistory).
            handler.flushHistory()
        }
    }

    /**
     * The reminder is read from row 0 first, so the menu rebuilt by invalidateOptionsMenu sees the
     * current value.
     */
    private fun updateOptionsMenu() {
        noteHelper?.also {
            reminder = it.getReminder(0)
        }
        mActivity.invalidateOptionsMenu()
    }

    /**
     * Runs only after a comment changed (commentChanged) and only for a draft whose content class
     * is PESO_RTE. It saves with force and waitForLock, has the composer verify and clear its
     * dirty state, and resets the auto-save timer so no second save follows. Errors are only
     * logged.
     */
    private fun forceSaveIfNoteSaved() {
        LOG.info("dsfs forceSaveIfNoteSaved commendChanged$commentChanged", null)
        if (!commentChanged) {
            return
        }
        LOG.info("dsfs forceSaveIfNoteSaved 1", null)
        try {
            val currentDraft = this.draft
            if (currentDraft != null && currentDraft.getDraftNote() != null
                    && currentDraft.getDraftNote().getContentClass() == ContentClass.PESO_RTE) {
                LOG.info("dsfs forceSaveIfNoteSaved 2", null)
                saveDrafts(true, false, null, true)
                composer.verifyDirtyState(ClearDirtyStatusLogger.INSTANCE::accept)
                autoSaveTimer.reset()
            }
        } catch (e: Exception) {
            LOG.info("dsfs forceSaveIfNoteSaved error", e)
        }

    }

    /**
     * Asks for a summary only while a network is reachable. The private generateSummary yields a
     * string (a space guid, or a shard id from the note-attachment lookup); it is sent with the
     * note guid and the linked notebook's share key, and a returned summary is inserted by
     * composer.createSummary.
     */
    fun generateSummary() {
        if (DisplayUtils.isNetworkUnreachable(mActivity)) {
            ToastUtils.show(com.obnevio.R.string.toast_generate_summary_failed)
        } else {
            generateSummary(object : ContentCallback {

                override fun onContent(result: String?) {

                    // A null lookup result is sent as "".
                    val username = if (result == null) "" else result
                    // The notebook record is looked up by the linked notebook guid; when the
                    // account has none, the share key sent is null.
                    val book = getAccount().getNotebookHelper().getNotebookRecord(getLinkedNotebookGuid())
                    val shareKey: String? = if (book != null) book.shareKey else null
                    NoteSummary.requestSummary(getNoteGuid(), username, shareKey, object : SummaryCallback {
                        override fun onFailure() {
                            ToastUtils.show(com.obnevio.R.string.toast_generate_summary_failed)
                        }

                        override fun onSuccess(summary: String) {
                            composer.createSummary(summary)
                        }

                    })
                }

            })
        }
    }

    /**
     * Picks the reason a tap cannot edit, checking in order. Content the editor cannot edit, or
     * content holding ink, gives created_in_another_app. Then come: needs permission, shared with
     * a non-owner, deleted, and version or preview. Then noteLocked gives text_size_over_limit and
     * editingLocked gives notebook_not_synced_error, followed by the read-only space member.
     * Text-to-speech gives unknown_error. When no rule applies, an IllegalStateException is
     * reported and unknown_error is still returned.
     */
    @StringRes
    private fun getReadonlyReasonResId(): Int {

        if (createBanner()!!.isEditable(false, getAccount().getInfo().supportsRte())
                && !hasInk) {
            if (shareState.needsPermission) {
                return com.obnevio.R.string.note_readonly_ask_permission
            } else if (isSharedNonOwner()) {
                return com.obnevio.R.string.note_readonly_another_user
            } else if (isDeletedNote()) {
                return com.obnevio.R.string.note_editor_cannot_modify_deleted_file
            } else if (this !is VersionDetailFragment && !isHistoryPreview()) {
                if (noteLocked) {
                    return com.obnevio.R.string.note_editor_text_size_over_limit
                } else if (editingLocked) {
                    return com.obnevio.R.string.notebook_not_synced_error
                } else {
                    if (getVelviTraRole() == SpaceRole.MEMBER_READ.role) {
                        return com.obnevio.R.string.co_space_note_readonly_ask_permission
                    } else if (TtsManager.isSpeakingNote(getNoteGuid())) {
                        return com.obnevio.R.string.unknown_error
                    }
                    CrashReporter.handleRuntimeException(IllegalStateException("The note can be edited"))
                    return com.obnevio.R.string.unknown_error
                }
            } else {
                // A version-detail screen or history preview gets the same message as a deleted
                // note.
                return com.obnevio.R.string.note_editor_cannot_modify_deleted_file
            }
        } else {
            return com.obnevio.R.string.note_readonly_created_in_another_app
        }
    }
    /** A tap that would edit a note that cannot be edited: tells why (the reason the skittle shows). */
    fun showNotEditableWarning() = showToastResource(getReadonlyReasonResId())

    /** A panel over the editor holds the input (PelteLioFragment: the note directory is open); a plain note has none. */
    open fun isInkEnabled(): Boolean = false

    /**
     * Set by showEditTitleGuide, showContentGuide and showSaveNoteGuide; handleTitleGuideAction
     * clears titleTooltip when the title guide is dismissed.
     */
    var titleTooltip: TooltipPopup? = null
    var contentTooltip: TooltipPopup? = null
    var saveTooltip: TooltipPopup? = null

    /** The native history bubble waits while one of the note's own guides has been put up on this screen. */
    fun isBubbleBlocked(): Boolean = titleTooltip != null || contentTooltip != null || saveTooltip != null
    private var lastMenuItem: MenuItem? = null

    /**
     * The only writer of fullScreenMode. Icon and layout work must run on the main thread, so from
     * another thread it is posted to mHandler. The tablet work runs only while the keyboard area
     * is not shown, and the posted variant skips it once the fragment has exited.
     */
    private fun setIsUserEditing(
        isFullScreen: Boolean, finalSoftKeyboardAreaShown: Boolean,
        isSoftKeyboardAreaShown: Boolean
    ) {
        fullScreenMode = isFullScreen
        LOG17.debug("setIsUserEditing(): " + isFullScreen + "/" + finalSoftKeyboardAreaShown + "/" + isSoftKeyboardAreaShown, null)
        if (materialMenu != null) {
            if (DisplayUtils.isMainThread()) {
                refreshMaterialMenu()
            } else {
                mHandler.post(Runnable {
                    refreshMaterialMenu()
                })
            }
        }
        // Reapplying the tablet's current layout mode and setting the toolbar up again rebuilds
        // them for the new editing state.
        if (!isSoftKeyboardAreaShown && mActivity is TabletMainActivity) {
            if (DisplayUtils.isMainThread()) {
                (mActivity as TabletMainActivity).setLayoutMode((mActivity as TabletMainActivity).getLayoutMode())
                setupToolbar(toolbar)
            } else {
                mHandler.post(Runnable {
                    if (mbIsExited) {
                        return@Runnable
                    }
                    (mActivity as TabletMainActivity).setLayoutMode(
                        (mActivity as TabletMainActivity).getLayoutMode())
                    setupToolbar(this.toolbar)
                })
            }
        }
        // onCreateView restores state with finalSoftKeyboardAreaShown true before
        // super.onCreateView has built the skittle, so the skittle is not touched then.
        if (!finalSoftKeyboardAreaShown) {
            updateEditSkittleAppearance()
        }
    }

    /**
     * Needs the attachment manager and the header view; without either it shows the failure toast.
     * With headerView.shouldRefresh, the note's space guid is read on the io scheduler, and a
     * lookup error becomes "" so the callback still runs.
     */
    private fun generateSummary(callback: ContentCallback) {
        if (attachmentManager == null || headerView == null) {
            ToastUtils.show(R.string.toast_generate_summary_failed)
            return
        }

        if (headerView!!.shouldRefresh) {
            VelviTraDbHelper().getSpaceGuid(getNoteGuid2())
                .subscribeOn(
                    Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
                .subscribe({ summary ->
                    callback.onContent(summary)
                }, { throwable ->
                    ToastUtils.show(R.string.toast_generate_summary_failed)
                    LOG17.error(throwable, null)
                })
        } else {
            // Otherwise a MessageSyncService.PermissionException object serves as a carrier. It is
            // given the guid, a title (getNoteGuid3, which returns the guid as well) and type
            // NOTE, the account's message helper fills it for the note, and its shard id is
            // emitted.
            Single.create<String> {
                val account = AccountUtils.accountManager().currentAccount()
                val guid = getNoteGuid2()
                val title = getNoteGuid3()
                val exception = MessageSyncService.PermissionException()
                exception.setGuid(guid)
                exception.setTitle(title)
                exception.setType(AttachmentType.NOTE)
                account.messageHelper.fillNoteAttachment(exception, guid)
                it.onSuccess(exception.getShardId())

            }.subscribeOn(
                Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ summary ->
                    callback.onContent(summary)

                }, { throwable ->
                    ToastUtils.show(R.string.toast_generate_summary_failed)
                    LOG17.error(throwable, null)
                })
        }

    }

    /**
     * Lazy creation means the delegate is non-null after any call, which is what
     * requireHistoryPreview's !! relies on.
     */
    private fun getNativeHistoryDelegate(): NativeHistoryPreviewDelegate? {
        if (historyPreview == null) {
            historyPreview = NativeHistoryPreviewDelegate(this)
        }
        return historyPreview
    }

    /** A saved version opened from the device history list (NativeHistoryListFragment sets the extra). */
    fun isHistoryPreviewMode(): Boolean =
        getHostActivity()?.intent?.getBooleanExtra("native_history_preview", false) == true

    /**
     * Both names answer the same preview-mode check as isHistoryPreviewMode.
     */
    fun isHistoryPreview(): Boolean = isHistoryPreviewMode()

    fun isNativeHistoryView(): Boolean = isHistoryPreviewMode()

    private fun requireHistoryPreview(): NativeHistoryPreviewDelegate = getNativeHistoryDelegate()!!

    /** Brings the navigation icon to the state the editor is in now. */
    private fun refreshMaterialMenu() {
        materialMenu?.setIconState(getMenuIcon())
    }

    /** Find in note is open: FindInNoteControl keeps that in mIsLoadingDraft (expand sets it, collapse clears it). */
    val isMFindingInNote: Boolean
        get() = mIsLoadingDraft

    /** Being removed, or its activity is finishing: NativeHistoryFragmentTracker then keeps no hold on it. */
    val isClosing: Boolean
        get() = isRemoving || activity?.isFinishing == true

    /** The editor shows no soft keyboard when it takes the focus while a hardware keyboard is attached. */
    fun shouldSuppressKeyboard(): Boolean = composer.hasHardwareKeyboard()

    /** The editor's top margin follows the note header only while the header's title is shown. */
    open fun canUpdateMargin(): Boolean = isTitleShown()

    /** A screen that is going away lets the activity take the back key. */
    fun shouldIgnoreBackKey(): Boolean = isClosing

    /** In the history preview the version's content is put in by the preview, not the note's. */
    fun shouldShowRawHtml(): Boolean = isHistoryPreviewMode()

    /** The attachments' recognition data (search in images and documents) may be used. */
    fun isOcrAllowed(): Boolean =
        AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.DOCUMENT_PDF_SEARCH, account)

    /** Set once the editor reported the note's content loaded; later loads go to the editor at once. */
    @JvmField
    var ceContentLoaded = false

    /** The encrypted blocks the editor last asked for (cryptInfo of its content answer). */
    @JvmField
    val cryptInfoHandler = CryptInfoHandler()

    /**
     * The setter is private, so only setCryptInfo writes the array; readers get the latest one or
     * null.
     */
    class CryptInfoHandler {
        var cryptInfo: org.json.JSONArray? = null
            private set

        fun setCryptInfo(cryptInfo: org.json.JSONArray) {
            this.cryptInfo = cryptInfo
        }
    }

    /**
     * One key listener is shared by the composer and the title, so Search or Ctrl+F opens find in
     * note from either field.
     */
    private fun bindKeyListeners() {
        val keyListener = View.OnKeyListener { _, keyCode, event ->
            if (isShortcutKey(keyCode, event)) {
                startFindInNote()
                return@OnKeyListener true
            }
            false
        }
        composer.setOnKeyListener(keyListener)
        noteDetailTitleView?.setOnTitleKeyListener(keyListener)
    }

    /**
     * Only for a signed-in account with a context. hasOnlyDoodle decides whether the note may
     * become a template. In handwriting mode it is true when no resource has the ink MIME type.
     * Otherwise it is true for a note with no resources, or with no ink and at least one resource
     * MimeUtil supports. A PNG next to an ink drawing gives false.
     */
    fun updateMenuItems(fileMenuItem: MenuItem, isHandWriting: Boolean) {
        val logined: Boolean = account.isLoggedIn()
        if (logined) {
            val context = context ?: return
            val cpSdk = ComponentResolver.getFromContext(
                context,
                AccountComponent::class.java).getEndpoint()
            val hasOnlyDoodle: Boolean = if (isHandWriting) {
                var hasDoodle = false
                val manager = attachmentManager
                if (manager != null) {
                    try {
                        val drafts = manager.resources
                        if (drafts != null && drafts.size != 0) {
                            for (draft in drafts) {
                                if (TextUtils.equals(draft.mMime, "application/vnd.evernote.ink")) {
                                    hasDoodle = true
                                    break
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
                !hasDoodle
            } else {
                val manager = attachmentManager
                if (manager != null) {
                    try {
                        val drafts = manager.resources
                        if (drafts == null || drafts.size == 0) {
                            true
                        } else {
                            var hasBody = false
                            var hasDoodle = false
                            for (draft in drafts) {
                                if (TextUtils.equals(draft.mMime, "application/vnd.evernote.ink")) {
                                    hasDoodle = true
                                    continue
                                }
                                if (MimeUtil.isSupported(draft.mMime)) {
                                    hasBody = true
                                }
                            }
                            !hasDoodle && hasBody
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        false
                    }
                } else {
                    false
                }
            }
            // Business notes get the team-template title. The item is always visible but enabled
            // only with team-template permission, no auto-save, an editable composer, a production
            // endpoint and hasOnlyDoodle.
            if (isBusinessFlag) {
                fileMenuItem.setTitle(R.string.save_as_template_team)
                if (hasTeamTemplatePermission() && !canAutoSave() && composer.isEditable() && cpSdk.isProduction && hasOnlyDoodle) {
                    fileMenuItem.setEnabled(true)
                    fileMenuItem.setVisible(true)
                } else {
                    fileMenuItem.setEnabled(false)
                    fileMenuItem.setVisible(true)
                }
            } else {
                updateSaveAsTemplateItem(fileMenuItem, cpSdk, hasOnlyDoodle)
            }
            // The drawer shows a snapshot of the menu, so it is sent the new item states.
            refreshRightDrawerMenu()
        }
    }

    /**
     * A failed template-note lookup counts as not a shared template. The item stays visible in
     * every branch and is disabled without an endpoint.
     */
    private fun updateSaveAsTemplateItem(item: MenuItem, cpSdk: TemplateEndpoint?, hasOnlyDoodle: Boolean) {
        val isSharedTemplate: Boolean = try {
            account.getUiHelper().isTemplateNote(
                getNoteGuid())
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        item.setTitle(R.string.save_as_template)
        if (cpSdk != null) {
            val bMenuOn3 = isSharedTemplate
            var canUse = true
            val accountInfo = account
            Log.d("create_template menu", "account type is:" + accountInfo.accountType + " and isSharedTemplate is:" + bMenuOn3)
            // An account signed in through a third party and not bound cannot save templates.
            if (!accountInfo.isBoundAccount() && accountInfo.isThirdPartyLogin()) {
                canUse = false
            }
            if (canUse && !isSharedTemplate && !isPublicSharedNote && !canAutoSave() && composer.isEditable() && cpSdk.isProduction && hasOnlyDoodle) {
                item.setEnabled(true)
                item.setVisible(true)
            } else {
                item.setEnabled(false)
                item.setVisible(true)
            }
        } else {
            item.setEnabled(false)
            item.setVisible(true)
        }
    }

    /**
     * A space the user lost access to. The OK button posts VelviTraFinishRxBean on the bus and
     * finishes the host activity.
     */
    private fun showNoAccessDialog() {
        if (alertDialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.setPositiveButton(R.string.space_ok) { dialog, which ->
                dialog.dismiss()
                RxBus.getDefault().post(VelviTraFinishRxBean())
                if (hostActivity != null) {
                    hostActivity!!.finish()
                }
            }
            builder.setTitle(R.string.space_no_access)
            builder.setMessage(R.string.space_no_permission_or_deleted)
            alertDialog = builder.create()
        }
        // Showing only when not already showing keeps repeated calls from showing the dialog
        // twice.
        if (!alertDialog!!.isShowing) {
            alertDialog!!.show()
        }
    }

    /**
     * The reminder prompt has had its turn today for this note: the first ask of a day is recorded
     * (per note) and answers false; later asks that day answer true.
     */
    private fun dailyTaskFumo(): Boolean {
        val prefs = appContext.getSharedPreferences("note_reminder_prompt", Context.MODE_PRIVATE)
        val key = "shown_day_" + getNoteGuid2()
        // Days are counted since the epoch in UTC, so the day changes at midnight UTC and not at
        // local midnight. Two calls at 09:00 and 21:00 UTC on the same day: the first stores the
        // day and returns false, the second returns true.
        val today = System.currentTimeMillis() / android.text.format.DateUtils.DAY_IN_MILLIS
        if (prefs.getLong(key, -1L) == today) {
            return true
        }
        prefs.edit().putLong(key, today).apply()
        return false
    }

    /** The note sits in a shared (linked or business) notebook, whose restrictions limit what may be done with it. */
    private val restricted: Boolean
        get() = isLinkedNote()

    /** The guide tooltips put over the note: leaving full screen takes down those still up. */
    private val fullScreenHelper = object {
        // The list is built on each read, and null tooltips are left out.
        private val tooltips: List<TooltipPopup>
            get() = listOfNotNull(titleTooltip, contentTooltip, saveTooltip, optionPanelA, optionPanelB)

        val isShowing: Boolean
            get() = tooltips.any { it.isShowing() }

        fun hide() {
            tooltips.forEach { it.dismiss() }
        }
    }

    /** The note's tool bar: its menu is rebuilt when whether the note may be edited changes. */
    private val noteActionBar = object {
        // Starts null, so the first setCanEdit call always rebuilds the menu.
        private var canEdit: Boolean? = null

        fun setCanEdit(canEdit: Boolean) {
            if (this.canEdit != canEdit) {
                this.canEdit = canEdit
                updateOptionsMenu()
            }
        }
    }

    /**
     * The conditions are joined with &&, so dailyTaskFumo (the only one that writes) runs, and
     * records the day, only when the other three already allow the prompt.
     */
    private fun canShowReminderPrompt(): Boolean {
        val accountInfo = AccountUtils.accountManager().currentAccount()
        return !(accountInfo.getUiHelper().hasReminder(
            getNoteGuid2(), false))
                && !handwritingFirst()
                && !isSaveAndContinueEnabled()
                && !dailyTaskFumo()
    }

    private fun isFirstRowUrl(): Boolean {
        val helper = noteHelper ?: return false
        val paragraph = helper.getSnippet(0) ?: return false
        // matches() needs the whole first snippet to be a URL; a URL followed by other words does
        // not count.
        return Patterns.WEB_URL.matcher(paragraph).matches()
    }

    // JVM name apart from the open isNotMindMap() below, whose signature its getter would clash with.
    private val isNotMindMap: Boolean
        @JvmName("isNotMindMapClass") get() = !(this is MindMapFragment || this is MindMapBlockEditorFragment)

    /**
     * In multi-window mode the layout counts as large from a width of 336 dp: a 320 dp split gives
     * false, a 400 dp one true. A MeasureException also gives false. Outside multi-window,
     * TabletUtils decides.
     */
    private val isLargeScreenLayout: Boolean
        get() {
            if (DisplayUtils.isMultiWindow(mActivity)) {
                var result = false
                try {
                    if (DisplayUtils.screenWidthDp() >= 336) {
                        result = true
                    }
                } catch (ignore: MeasureException) {
                }
                return result
            }
            return TabletUtils.isLargeScreenLayout()
        }

    /**
     * Swaps the editor over to the guid the note received on upload. Emits null when the editor
     * has moved on to another note meanwhile.
     */
    @CheckResult
    private fun handleUploadedGuid(noteGuid: String?, uploadedGuid: String?): Maybe<Boolean> {
        // A guid other than the editor's means the upload concerns another note, so nothing is
        // emitted.
        if (!TextUtils.equals(noteGuid, getNoteGuid2())) {
            return Maybe.empty()
        }

        // Returning null from the callable completes the Maybe without a value, so subscribers
        // hear nothing when the editor moved on while the work waited for the io thread.
        val callable: Callable<Boolean?> = Callable<Boolean?> {
            var uploadFinished: Boolean? = null

            val editorGuid = getNoteGuid2()

            LOG17.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = $uploadedGuid, oldGuid = $noteGuid, editorGuid = $editorGuid", null)

            // Checked again inside the callable, because it runs later on another thread.
            if (TextUtils.equals(noteGuid, getNoteGuid2())) {
                // Only a changed guid needs a swap. The note stops being new, takes the uploaded
                // guid, gets a cursor for that guid, and has its draft dropped and rebuilt so
                // later saves write under the new guid.
                if (!TextUtils.equals(uploadedGuid, noteGuid)) {
                    setIsNewNote(false)

                    setGuid(uploadedGuid)

                    val noteHelper = noteHelper
                    val uri = ProviderContract.notesUri(
                        false,
                        isLinkedNote())
                    val tmpNoteHelper: NotesHelper? = NotesHelper.create(
                        account,
                        uri,
                        uploadedGuid)
                    // The cursor is swapped under lockMonitor, and the old one is closed only
                    // afterwards, so a reader holding lockMonitor never sees a closed cursor.
                    synchronized(lockMonitor) {
                        this.noteHelper = tmpNoteHelper
                    }
                    noteHelper?.close()
                    replaceDraft(null)
                    draft = null
                    try {
                        createDraftObject(false)
                    } catch (e: Exception) {
                        LOG17.error("saveAndSync::Create draft object", e)
                    }
                    // The attachment manager follows the new draft; when the draft could not be
                    // created, the old manager stays.
                    if (draft != null) {
                        attachmentManager =
                            ComposerDraftSource(mActivity, draft)
                    }

                    uploadFinished = java.lang.Boolean.TRUE
                } else {
                    // Same guid: the note keeps its state and false is emitted.
                    uploadFinished = java.lang.Boolean.FALSE
                }
            }

            uploadFinished
        }

        // The work runs on the io scheduler; callers switch back to the main thread before
        // touching views.
        return Maybe.fromCallable<Boolean>(callable).subscribeOn(
            Schedulers.io())

    }

    /**
     * Safe to call from worker threads: the toast is posted to the UI thread. Without an activity
     * nothing is shown.
     */
    protected fun showToastResource(resId: Int) {
        if (mActivity != null) {
            (mActivity as EvernoteFragmentActivity).runOnUiThread { ToastUtils.show(resId) }
        }
    }

    /**
     * The drawer gets fresh item states only when it is the visible top activity.
     */
    private fun refreshRightDrawerMenu() {
        val topActivity: Activity? = AccountUtils.visibility().getCurrentActivity()
        if (topActivity is RightDrawerCeMenuActivity) {
            topActivity.submitItems(this.getRightDrawerMenuStates())
        }
    }

    /**
     * Acts as a toggle. With find open, the bound find item is collapsed. Otherwise find opens
     * from the last bound item, marked as started by the shortcut; before any menu has bound an
     * item, it only logs.
     */
    private fun startFindInNote() {
        val listener = editListener ?: return
        if (mIsLoadingDraft) {
            if (listener.lastFindItem != null) {
                listener.lastFindItem!!.collapseActionView()
            }
            return
        }
        listener.isShortcutTriggered = true
        if (listener.lastFindItem != null) {
            listener.startFind(listener.lastFindItem)
        } else {
            LOG17.warn("No last known find in note item, cannot start find in note", null)
        }
    }

    /**
     * Only starts the check; BlogCallback receives the answer, and the "" returned says nothing
     * about it.
     */
    private fun fetchBlogExists(): String? {
        blogNoteRepository.checkBlogExists(
            getNoteGuid2(),
            BlogCallback(this)
        )
        return ""
    }

    /**
     * A failed user-id lookup leaves "", and the request is still sent.
     */
    private fun unpublishBlogNote() {
        var accountId: String? = ""
        try {
            val accountInfo = AccountUtils.accountManager().currentAccount()
            accountId = accountInfo.info().userId().toString()
        } catch (ignore: Exception) {
        }
        blogNoteRepository.unpublish(
            accountId, getNoteGuid2(),
            UnpublishCallback(this),
            BlogUnpublishErrorHandler.INSTANCE)
    }
    /**
     * Set from NEW_NOTE_SKIP_VIEW_MODE by allowsSharing, and set by handleCustomSave when the icon
     * is not CHECK.
     */
    internal var customSaveRequested = false

    /** Asks the service whether the note is published as a blog note, and unpublishes it. */
    private val blogNoteRepository: com.obnevio.peltelio.note.presenter.BlogNoteRepository = BlogNoteRepositoryImpl()

    /**
     * The check runs on a new thread because hasNewerVersion queries the database.
     */
    private fun asyncRefreshNote(reason: String, force: Boolean) {
        LOG17.debug("asyncRefreshNote(): request to refresh note because of: $reason", null)
        Thread(object : Runnable {
            override fun run() {
                // Forced refreshes always reload. Otherwise a reload needs a newer USN in the
                // database and no unsaved edit, so a sync never overwrites what the user is
                // typing.
                if (force || hasNewerVersion() && !isDirty) {
                    if (!force) {
                        LOG17.debug("Newer version downloaded, refreshing note", null)
                    }
                    mHandler.sendEmptyMessage(101)
                }
            }
        }).start()
    }

    /**
     * Built once and cached. Gravity 17 is Gravity.CENTER, text size unit 2 is COMPLEX_UNIT_SP,
     * and -1 is MATCH_PARENT. The side padding is 64 dp: at density 3 that is 192 px on each side.
     */
    private fun obtainHeaderTextView(): TextView? {
        val existing = headerText
        if (existing != null) {
            return existing
        }
        val context = context ?: return null
        val view = TextView(context)
        view.gravity = 17
        view.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_ff333333_1))
        view.setTextSize(2, 16.0f)
        view.setSingleLine(true)
        view.ellipsize = TextUtils.TruncateAt.END
        val padding = (context.resources.displayMetrics.density * 64.0f).toInt()
        view.setPadding(padding, 0, padding, 0)
        val params: ActionBar.LayoutParams = Toolbar.LayoutParams(-1, -1)
        params.gravity = 17
        view.layoutParams = params
        headerText = view
        return view
    }

    /**
     * Built for dialog 3378 (createEditLockDialog, handleAlreadyLocked on a clean note, the
     * skittle's lock tap) and for 3428 (buildDialog, handleAlreadyLocked on a dirty note). Only
     * the owner of a personal note, meaning an empty linked notebook guid, outside
     * PelteLioFragment can override the lock.
     */
    private fun createNoteLockDialog(dialogId: Int): Dialog {
        LOG17.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog", null)
        val isOwner = TextUtils.isEmpty(linkedNotebookGuid)
        val builder: AlertDialog.Builder = AlertDialog.Builder(mActivity)
            .setTitle(R.string.note_in_use)
            .setMessage(R.string.dlg_show_lock_desc_user)
            .setCancelable(false)

        val listener: DialogInterface.OnClickListener
        val topListener : DialogInterface.OnClickListener
        // Owners outside PelteLioFragment can override the lock. Dialog 3428 gets only an
        // override button, while other ids also get a button that saves. Everyone else gets a
        // single save button. The dialog is not cancelable, so one button must be pressed.
        if (isOwner && this !is PelteLioFragment) {
            if (dialogId == 3428) {
                topListener = object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        Tracker.trackEvent("note", "note_action", "edit_anyway", 0L)
                        betterRemoveDialog(dialogId)
                        noteLocked = false
                        updateEditableState(false)
                    }
                }
                // Overriding clears noteLocked and refreshes the editor's editability.
                builder.setPositiveButton(R.string.ok, topListener)
            } else {
                topListener = object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        Tracker.trackEvent("note", "note_action", "edit_anyway", 0L)
                        betterRemoveDialog(dialogId)
                        noteLocked = false
                        updateEditableState(false)
                    }
                }
                listener = object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        try {
                            // saveNoteContent drops the unsaved edits and reloads the stored note,
                            // then leaves edit mode; errors are only logged.
                            saveNoteContent()
                        } catch (e: Throwable) {
                            LOG17.error(e, e)
                        }
                    }
                }
                // The override sits on the negative button and the reload on the positive one.
                builder.setNegativeButton(R.string.dlg_show_lock_action_now, topListener)
                    .setPositiveButton(R.string.cancel, listener)
            }
        } else {
            listener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    try {
                        saveNoteContent()
                    } catch (e: Throwable) {
                        LOG17.error(e, e)
                    }
                }
            }
            builder.setPositiveButton(
                R.string.scheme_dialog_ok,
                listener,
            )
        }
        return builder.create()
    }

    /**
     * Needs the item captured by prepareMenuItem and an attachment manager. It is hidden when the
     * account disables auto-summary or is invalid, and for markdown or special content classes.
     * Otherwise it is visible but disabled in multi-window, read-only, locked, deleted, linked
     * read-only or expired-business notes.
     */
    private fun updateAutoSummaryMenuItem() {
        val autoSummaryItem = menuItem ?: return

            val accountInfo = AccountUtils.accountManager().getCurrentAccount()
            val attachmentManager = attachmentManager ?: return
            if (!accountInfo.accountInfo.isAutoSummaryEnabled() || !accountInfo.isValid()) {
                autoSummaryItem.isVisible = false
                autoSummaryItem.isEnabled = false
            } else {
                val richTextBanner = createBanner()
                if (richTextBanner != null && (richTextBanner.contentClass == ContentClass.MARKDOWN.contentClass || ContentClass.isSpecialType(
                        richTextBanner
                    ))
                ) {
                    autoSummaryItem.isVisible = false
                    autoSummaryItem.isEnabled = false
                } else {
                    autoSummaryItem.isVisible = true
                    if (DisplayUtils.isMultiWindow(mActivity)
                        || isReadOnly()
                        || noteLocked
                        || isDeletedNote()
                        || isLinkedReadOnly()
                        || isBusinessRestricted()
                    ) {
                        autoSummaryItem.isEnabled = false
                        refreshUiState(this@CeNoteFragment)
                        return
                    }
                    // Without draft metadata, the item's enabled state is left as it was.
                    val draftMeta = attachmentManager.getDraft()
                    if (draftMeta != null) {
                        val summaryText = draftMeta.getSource()
                        val trigger = draftMeta.getSourceUrl()
                        val aligned = NoteSummary.isSummarySupported(summaryText)
                        // The item starts disabled and is enabled when summaries support the
                        // note's source or the note has a source URL.
                        autoSummaryItem.isEnabled = false
                        if (aligned || !StringUtils2.isEmpty(trigger)) {
                            Tracker.trackEvent(
                                "auto_summary",
                                "generate_summary",
                                "show_generate_summary",
                                null
                            )
                            autoSummaryItem.isEnabled = true
                            refreshUiState(this@CeNoteFragment)
                        } else {
                            // Only enabled once the note reaches the configured word count
                            val minWords: Int = ConfigManager.getInstance()
                                .getValue("note_summary_words_min", Integer.valueOf(500))
                            // Otherwise the word count is computed asynchronously, and the item is
                            // enabled once it reaches the "note_summary_words_min" config value
                            // (default 500). With the default, 320 words leave it disabled and 640
                            // words enable it.
                            val composer = composer
                            if (composer != null) {
                                (composer as RichTextComposerCe).updateCount(object : Runnable {
                                    override fun run() {
                                        if ((this@CeNoteFragment.composer as RichTextComposerCe).wordCount >= minWords) {
                                            Tracker.trackEvent(
                                                "auto_summary",
                                                "generate_summary",
                                                "show_generate_summary",
                                                null
                                            )
                                            autoSummaryItem.isEnabled = true
                                            refreshUiState(this@CeNoteFragment)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
        refreshUiState(this@CeNoteFragment)
    }

    /**
     * The overflow button has no id, so it is found by its content description; flag 2 is
     * FIND_VIEWS_WITH_CONTENT_DESCRIPTION. The listener stays until it finds a usable button,
     * which retries on every layout pass, and then removes itself.
     */
    private fun captureOverflowButton() {
        if (layoutListener == null) {
            val overflowDescription = mActivity.getString(R.string.abc_action_menu_overflow_description)
            val decorView = mActivity.window.decorView as ViewGroup
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val list = ArrayList<View>()
                    decorView.findViewsWithText(list, overflowDescription, 2)
                    if (!isAttachedToActivity) {
                        return
                    }
                    // ActionMenuItemView matches are menu items that share the description, not
                    // the overflow button, so they are dropped.
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next() is ActionMenuItemView) {
                            iterator.remove()
                        }
                    }
                    if (list.isEmpty()) {
                        LOG17.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty", null)
                        return
                    }
                    val activity = mActivity
                    val index: Int
                    // In the main activities two matches are expected and the second is taken; any
                    // other count above one gives up for this pass.
                    if ((activity is TabletMainActivity || activity is MainActivity) && list.size != 1) {
                        if (list.size != 2) {
                            return
                        }
                        index = 1
                    } else {
                        index = 0
                    }
                    val view = list[index]
                    // On a large landscape main screen with a single match, or when the match sits
                    // in a Toolbar, no listener is set.
                    if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && isLandscape(mActivity)
                        && mActivity is MainActivity && list.size == 1
                    ) {
                        return
                    }
                    if (view.parent != null && view.parent is Toolbar) {
                        return
                    }
                    // Click and long-click both open the right drawer instead of the standard
                    // overflow menu.
                    if (view.context is ContextThemeWrapper || view.context is android.view.ContextThemeWrapper) {
                        view.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                onOverflowButtonClick()
                            }
                        })
                        view.setOnLongClickListener(object : View.OnLongClickListener {
                            override fun onLongClick(v: View): Boolean {
                                onOverflowButtonClick()
                                return true
                            }
                        })
                        layoutListener = null
                        val viewTreeObserver = decorView.viewTreeObserver
                        val apiLevel = android.os.Build.VERSION.SDK_INT
                        // The listener removes itself after a successful hook-up; layoutListener
                        // was cleared, so the next resume installs a new one.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
            layoutListener = listener
            decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    /**
     * Also clears the debounce, so the next scheduleRteConversion can schedule at once.
     */
    fun cancelAutoSave() {
        mHandler.removeCallbacks(autoSaveRunnable)
        autoSaveDebounce.setResult(false)
    }

    override fun getLayoutId() : Int{
        return if (TabletUtils.isTablet()) R.layout.ce_new_note_layout_tablet else R.layout.ce_new_note_layout
    }

    /**
     * The note view takes URI lists from other windows; the composer takes any drop.
     */
    override fun refreshContent() {
        val scrollView = this.scrollView
        if (scrollView != null) {
            DragDropHelper.register(scrollView, multiWindowDropListener, "text/uri-list")
        }
        DragDropHelper.register(composer, editBoxDropListener)
    }

    /**
     * Audio plays in the note's own player. This needs noteInfo, which message 101 loads.
     */
    override fun viewAttachment(uri: Uri, mimeType: String) {
        if (mimeType.startsWith("audio") && supportsFindInNote()) {
            audioPlayer!!.play(appContext, uri, noteInfo!!.getGuid())
        } else {
            super.viewAttachment(uri, mimeType)
        }
    }

    /**
     * Hands the draft to the caller under draftLock and leaves this fragment without one. Until
     * setDraft3 or onResume clears draftLocked, saveIntermediateWithLock does nothing. The
     * auto-save timer is reset so it does not try to save the detached draft.
     */
    fun takeDraft(): DraftSaver? {
        synchronized(draftLock) {
            val d = draft
            draft = null
            draftLocked = true
            val timer = autoSaveTimer
            if (timer != null) {
                timer.reset()
            }
            return d
        }
    }

    /**
     * A height of 0 or less means the web view's content height: with h = 0 and a content height
     * of 4200, the callback gets 4200. The capture itself always spans the web view's full content
     * height and width and starts at once.
     */
    fun startContentCapture(h: Int) {
        val height = if (h <= 0) ((composer as RichTextComposerCe).webView?.contentHeight ?: 0) else h
        isFlagged = DarkModeUtils.isDarkMode()
        val callback = LongImagePreviewCallback(this, height)
        val webView = (composer as RichTextComposerCe).webView
        val builder = LongScreenshot.CaptureParams(requireContext(), webView!!, webView.contentHeight, webView.width)
        builder.withCallback(callback)
        contentCapture = LongScreenshot(builder)
        contentCapture!!.startCapture(0L)
    }

    override fun minusNoteAttachmentSize(guid: String?, size: Long) {
        super.minusNoteAttachmentSize(guid, size)
    }

    override fun removeAttachment(attachment: Attachment) {
        viewAttachment(attachment, true, false)
    }

    /**
     * For a note the user owns, the link is built from the account's user id and shard. A linked
     * note needs its owner's user id, which is fetched asynchronously; a missing result or an
     * owner id of 0 shows operation_failed. Any exception, including a missing cursor, shows the
     * same toast.
     */
    protected fun copyNoteLink() {
        try {
            Tracker.trackEvent(
                "internal_android_context",
                "NewNoteFragment",
                "copy_note_link",
                0L
            )
            val noteGuid = noteHelper!!.getGuid(0)
            val accountId = account.userId
            val shardId = account.accountInfo.shardId
            if (isLinkedNote()) {
                val linkedNbGuid = getLinkedNotebookGuid()
                val task = NoteLinkAsyncTask(account, linkedNbGuid,
                    object: TaskCallback<LinkedNotebookInfo> {
                        override fun onPreExecute() {}
                        override fun onPostExecute(exception: Exception?, result: LinkedNotebookInfo?) {
                            val linkedNotebookInfo = result as LinkedNotebookInfo?
                            if (isAttachedToActivity) {
                                try {
                                    if (exception != null) {
                                        LOG17.error("result", exception)
                                        ToastUtils.show(R.string.operation_failed, 1, 0)
                                    } else if (linkedNotebookInfo == null) {
                                        LOG17.error("notebook info is null noteguid= $noteGuid linkedNBGuid=$linkedNbGuid", null)
                                        ToastUtils.show(R.string.operation_failed, 1, 0)
                                    } else if (linkedNotebookInfo.ownerUserId == 0) {
                                        ToastUtils.show(R.string.operation_failed, 1, 0)
                                        LOG17.error("could not get owner userid noteguid= $noteGuid linkedNBGuid=$linkedNbGuid", null)
                                    } else {
                                        val ownerUserId = "" + linkedNotebookInfo.ownerUserId
                                        ClipboardUtils.copyToClipboard(EvernoteLinks.buildPublicUrl(noteGuid, ownerUserId, linkedNotebookInfo.linkedNotebook.webApiUrlPrefix), true)
                                    }
                                } catch (e: Exception) {
                                    LOG17.error("result", exception)
                                    ToastUtils.show(R.string.operation_failed, 1, 0)
                                }
                            }
                        }
                    }
                )
                task.executeAsync()
            } else {
                ClipboardUtils.copyToClipboard(EvernoteLinks.buildPublicUrl(noteGuid, "" + accountId, shardId), true)
            }
        } catch (e: Exception) {
            ToastUtils.show(R.string.operation_failed, 1, 0)
        }
    }

    /**
     * The history preview gets its own menu; otherwise the CE editor's menu is used.
     */
    override fun getMenuResourceId(): Int {
        if (isHistoryPreview()) {
            return R.menu.native_note_history_preview
        }
        return getMenuResId()
    }

    @Throws(IOException::class)
    open fun shareToQzone() {
        if (qzonePresenter == null) {
            qzonePresenter = QzonePresenter(this)
        }
        (qzonePresenter as QzonePresenter).share()
    }

    /** The share screen answered with its "share to QQ Zone" entry (result 7). */
    override fun onSaveNote() {
        shareToQzone()
    }

    /**
     * Reads the host intent each time, so a flag set by duplicateNote takes effect on the next
     * call.
     */
    override fun allowsSharing(): Boolean {
        if (getHostActivity() != null && getHostActivity().intent != null) {
            customSaveRequested = getHostActivity().intent.getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false)
        }
        return customSaveRequested
    }

    /**
     * Calls the base viewAttachment directly, skipping this class's save-first path.
     */
    override fun addAttachmentSimple(attachment: Attachment, withPreview: Boolean) {
        super.viewAttachment(attachment, withPreview, false)
    }

    /**
     * Builds the skittle, its container and the text-to-speech controls on top of the base layout.
     * If this note is already being read aloud, the controls come back with progress, speed and
     * play state, and the floating window and the skittle container are hidden.
     */
    override fun inflateContentView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): ViewGroup {
        val root = super.inflateContentView(inflater, group, bundle)
        editSkittle = inflater.inflate(R.layout.skittle_edit, root, false) as EditSkittle
        animatedContainer = root.findViewById<View>(R.id.skittle_container) as ViewGroup
        ttsControllerView = root.findViewById<View>(R.id.tts_container) as TTSControllerView
        ttsControllerView.setNavigator(MenuSkittleCallbacks(this))
        val ttsManager = TtsManager
        if (ttsManager.isSpeakingNote(getNoteGuid())) {
            ttsControllerView.setSeekProgress(ttsManager.getProgress())
            ttsControllerView.setSpeedText(ttsManager.getPlaybackSpeed())
            FloatWindowRegistry.getWindow(FloatWindowType.TTS).hide()
            ttsControllerView.visibility = View.VISIBLE
            animatedContainer!!.visibility = View.GONE
            if (ttsManager.isPlaying()) {
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_pause)
            } else {
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_play)
            }
        }
        // If the container rejects the skittle, the failure is reported and the skittle is added
        // to the root instead.
        try {
            animatedContainer!!.addView(editSkittle)
        } catch (e: Exception) {
            CrashReporter.reportException(e)
            root.addView(editSkittle)
        }
        skittleController = SkittleController()
        editSkittle.setEditClickListener(object : Runnable {
            override fun run() {
                startEdit()
            }
        })
        composer.formatBar.setVisibilityListener { oldState, newState -> onFormatBarVisibilityChanged(oldState, newState) }
        composer.setiCeNoteRichTextListener(object : ICeNoteRichTextListener {
            // On a large landscape main screen, an edit tap relaunches the host intent flagged for
            // editing and reports the tap as handled. requestCode -1 means no result is expected.
            override fun onEditClicked(): Boolean {
                val activity = mActivity
                var handled = false
                if (activity is MainActivity) {
                    if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && isLandscape(activity)) {
                        handled = true
                    }
                }
                if (handled) {
                    val intent = mActivity.intent
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    startActivityForResult(intent, -1)
                }
                return handled
            }
        })
        return root
    }

    /**
     * Without an attachment manager the note counts as EMPTY.
     */
    override fun createBanner(): ContentClass? {
        val attachmentManager = attachmentManager
        return if (attachmentManager == null) ContentClass.EMPTY else attachmentManager.getCategory()
    }

    override fun postWhenReady(runnable: Runnable) {
        composer!!.postWhenReady(runnable)
    }

    /**
     * 根据附件Guid重建文件Uri，查看附件
     * @param attachment
     */
    override fun viewAttachment(attachment: Attachment, showActionBar: Boolean, forceLockUpdate: Boolean) {
        // An attachment whose URI is not yet a saved resource must be saved first; a draft is
        // created if the note has none. When the save finishes (waitForSync is false),
        // attachCallback restores the guid, rebuilds the URI and opens the viewer.
        if (!DisplayUtils.isSavedResourceUri(attachment.getUri())) {
            LOG17.debug("viewAttachment(): save first before viewing attachment", null)
            if (draft == null) {
                try {
                    createDraftObject(false)
                } catch (e: Exception) {
                    LOG17.error("viewAttachment()", e)
                }
            }
            val attachCallback: Runnable = object : Runnable {
                override fun run() {
                    restoreAttachmentGuid(attachment)
                    if (attachment.mGuid != null) {
                        // The URI is rebuilt from the user id, whether the note is linked and the attachment
                        // guid. If no guid was restored, the old URI is kept.
                        val uri: Uri = ProviderContract.ResourceUriBuilder.buildUri(account.accountInfo.userId, isLinkedNote(), attachment.mGuid)
                        attachment.setUri(uri)
                    }
                    super@CeNoteFragment.viewAttachment(attachment, showActionBar, forceLockUpdate)
                }
            }
            val callback: SaveAndSyncCallback = object: SaveAndSyncCallback(this@CeNoteFragment) {
                override fun onSaveAborted(status: DraftStatus?) {
                    LOG17.debug("lock:handleNoteLockTimeout::onSaveAborted", null)
                    if (status != null) {
                        val statusCode = status.state
                        // A save aborted with state 3 or 2 still opens the attachment. A null
                        // status gets the usual "not saved" toast. Any other status ends with
                        // nothing shown.
                        if (statusCode == 3 || statusCode == 2) {
                            dismissDialog()
                            attachCallback.run()
                        }
                    } else {
                        super.onSaveAborted(status)
                    }
                }
            }
            callback.setCallbacks(attachCallback, false, null)
            saveIntermediateWithLock(false, false, false, callback)
        } else {
            LOG17.debug("viewAttachment()", null)
            super.viewAttachment(attachment, showActionBar, forceLockUpdate)
        }
    }

    /**
     * 从Url打开笔记
     */
    open fun openLockedNoteFromUri(uri: Uri) {
        // Marks auto-save on and an auto-save pending, and clears isDirtyCheck. On the io
        // scheduler the notebook of the linked note is looked up. A private-locked notebook asks
        // for its password before UriBrokerLauncher opens the link; an empty name, an unlocked
        // notebook or an error opens the link through URIBrokerActivity with request 120.
        isAutoSaveEnabled = true
        isDirtyCheck = false
        pendingAutoSave = true
        val onSubscribe = object : io.reactivex.SingleOnSubscribe<String> {
            @Throws(Exception::class)
            override fun subscribe(emitter: io.reactivex.SingleEmitter<String>) {
                val noteguid = EvernoteLinks.getNoteGuid(uri)
                val isLinked = account.uiHelper.isLinked(noteguid)
                val noteBookName = account.uiHelper.getNotebookName(noteguid, isLinked)
                if (TextUtils.isEmpty(noteBookName)) {
                    emitter.onError(Throwable())
                } else {
                    // An unlocked notebook also goes through onError, so a plain link is logged as
                    // an error before it is opened normally.
                    if (PrivateLockManager.isNoteBookLocked(noteBookName)) {
                        emitter.onSuccess(noteBookName)
                    } else {
                        emitter.onError(Throwable())
                    }
                }
            }
        }
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(onSubscribe)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.functions.Consumer<Any?> {
                override fun accept(o: Any?) {
                    val name = o as String
                    PrivateLockManager.showPasswordVerifyDialog(childFragmentManager, name) { UriBrokerLauncher(UriParent(this@CeNoteFragment, uri)).invoke(it) }
                }

            }, object: io.reactivex.functions.Consumer<Any?> {
                override fun accept(o: Any?) {
                    val throwable = o as Throwable
                    LOG17.error(throwable, null)
                    val intentData = Intent(Intent.ACTION_VIEW, uri, appContext, URIBrokerActivity::class.java)
                    startActivityForResult(intentData, 120)
                }

            })
    }

    /** The note screen and the note link that UriBrokerLauncher opens once the notebook's password is verified. */
    class UriParent(@JvmField val owner: CeNoteFragment, @JvmField val uri: Uri)

    /**
     * Once the composer has loaded, its own attachment total is reported; before that, the stored
     * total.
     */
    override fun getTotalAttachmentSize(): Long {
        if (composer != null && composer.isContentLoaded) {
            val builder = StringBuilder("USE*** richtextcomposer attachment size ")
            LOGGER.debug(builder.append(
                    composer.attachments.totalBytes).toString(), null)
            return composer.attachments.totalBytes
        }
        LOGGER.debug(
                StringBuilder("USE*** newnotefragment attachment size ")
                .append(totalAttachmentSize).toString(), null)
        return totalAttachmentSize
    }

    /**
     * Duplicates into the destination chosen in the notebook picker (request 4). With no
     * destination name only "done" is shown; otherwise the message names the destination as a
     * space when a space guid or name is set, and as a notebook otherwise.
     */
    fun duplicateNote(destinationGuid: String?, destinationLinked: Boolean, destinationName: String?,
                                spaceGuid: String?, spaceName: String?) {
        DuplicateNoteAsyncTask(
                this, EvernoteService.getUpdatedGuid(account, getNoteGuid(), 0), notebookGuid, isLinkedNote(),
                destinationGuid, destinationLinked, spaceGuid, spaceName,
                object : TaskCallback<Any?> {
                    override fun onPreExecute() {
                        LOGGER.debug("cancelled - called", null)
                    }

                    override fun onPostExecute(`object`: Exception?, o: Any?) {
                        if (!isAttachedToActivity) {
                            return
                        }
                        if (`object` != null) {
                            ToastUtils.show(R.string.create_error, 0, 0)
                            return
                        }
                        if (o != null) {
                            if (destinationName == null) {
                                ToastUtils.show(R.string.done, 0, 0)
                            } else {
                                var changeToSpace = false
                                if (!TextUtils.isEmpty(spaceGuid) || !TextUtils.isEmpty(spaceName)) {
                                    changeToSpace = true
                                    Tracker.trackEvent("SPACE", "copy_note", "copy_note_success", null)
                                }
                                val spaceContent = getString(if (changeToSpace) R.string.spaces else R.string.notebook)
                                val notice = getString(R.string.note_duplicated, destinationName, spaceContent)
                                ToastUtils.show(notice, 0)
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Once content is loaded, the composer's image byte count is returned; before that, the stored
     * value.
     */
    override fun getTextAttachmentSize(): Long {
        if (composer != null && composer.isContentLoaded) {
            return composer.attachments.imageBytes
        }
        return textAttachmentSize
    }
    override fun createComposerListener(): ComposerListener {
        return DraftContentChecker(this)
    }

    /**
     * On a large landscape main screen, editing moves to a new activity: the host intent is
     * relaunched with both flags. onCreateView reads the second one as autoFocusRequested, so the
     * new screen focuses the editor once its rich text loads. Elsewhere the composer becomes
     * editable in place.
     */
    fun startEdit() {
        enterEditMode()
        Tracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L)
        if (mActivity is MainActivity &&
                (TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) &&
                ScreenUtils.isLandscape(mActivity)) {
            val param = mActivity.intent
            param.putExtra("intent_param_pad_land_edit_click", true)
            param.putExtra("intent_param_pad_land_fragment_to_activity_click", true)
            startActivityForResult(param, -1)
        } else {
            setEditableMode()
        }
    }

    /**
     * Ends a takeDraft hand-off. A draft created in the meantime is kept and the returned one is
     * ignored.
     */
    fun setDraft3(draft: DraftSaver?) {
        synchronized(draftLock) {
            draftLocked = false
            if (draft != null && this.draft == null) {
                this.draft = draft
            }
        }
    }

    /**
     * Message 101 loads the note's cursor and info off the main thread; 102 reloads the editor.
     * Queued duplicates are removed first, so a burst of refresh requests runs once.
     */
    override fun handleLockMessage(inputMessage: Message): Boolean {
        when (inputMessage.what) {
            101 -> {
                LOGGER.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)
                mHandler.removeMessages(101)
                setProgressWhenFocused(true)
                Thread(Runnable {
                    if (TextUtils.isEmpty(getNoteGuid())) {
                        LOGGER.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty", null)
                        return@Runnable
                    }
                    // No cursor means no refresh; the progress turned on above stays until
                    // something else turns it off.
                    val tmp = createNotesHelper() ?: return@Runnable
                    // Cleared before loading so readers see null instead of stale info; a failed
                    // load leaves it null.
                    noteInfo = null
                    try {
                        noteInfo = NoteInfo.load(account, getNoteGuid(), isLinkedNote())
                    } catch (e1: Throwable) {
                        LOGGER.error(e1, null)
                    }
                    // Back on the main thread. An exited fragment closes the new cursor, so it
                    // does not leak.
                    mHandler.post(Runnable {
                        if (mbIsExited) {
                            tmp.close()
                            return@Runnable
                        }
                        var intent: Intent? = getHostActivity()?.intent
                        // A copy of the host intent carries the extra extras, so the host intent
                        // itself is not changed.
                        intent = if (intent != null) Intent(intent) else Intent()
                        if (linkedFlagHelper != null) {
                            intent.putExtra("PERMISSIONS", Permissions.toBundle(linkedFlagHelper))
                        }
                        intent.putExtra("WORKSPACE_NAME", velviTraName)
                        headerView?.load(tmp, intent, null)
                        noteAttributes = tmp.getAttributes(0)
                        val old2 = noteHelper
                        synchronized(lockMonitor) {
                            noteHelper = tmp
                            mActivity.invalidateOptionsMenu()
                            old2?.close()
                            mHandler.sendEmptyMessage(102)
                        }
                    })
                }).start()
            }
            102 -> {
                LOGGER.debug("MSG_LOAD_NOTE", null)
                mHandler.removeMessages(102)
                try {
                    // In full-screen mode the draft is dropped and BackgroundSaveTask starts
                    // without a follow-up; otherwise the editor discards its edits and reloads
                    // from the stored note.
                    if (fullScreenMode) {
                        replaceDraft(null)
                        postRunnable(null)
                    } else {
                        saveNoteContent()
                    }
                } catch (e: IOException) {
                    LOGGER.error("error: ", e)
                }
                setProgressWhenFocused(false)
                // 102 goes on to the base handler after this work; 101 is consumed here.
                return super.handleLockMessage(inputMessage)
            }
            else -> return super.handleLockMessage(inputMessage)
        }
        return true
    }

    /**
     * Skipped while the user edits with unsaved changes or a save runs, so a reload cannot replace
     * what they typed.
     */
    override fun showNoteWhenReady() {
        if (isRefreshBlocked()) {
            return
        }
        super.showNoteWhenReady()
    }

    /**
     * Cancels and closes any share dialog, resets the format bar and passes enableToolbar to
     * setToolbarVisible. It also removes the snapshot that applyEditorBackground laid over the
     * view (foreground needs API 23).
     */
    fun resetShareState(enableToolbar: Boolean) {
        val shareDialog = ShareNoteDialog.currentDialog
        if (shareDialog != null) {
            shareDialog.cancelPendingTasks()
            if (shareDialog.isShowing) {
                shareDialog.dismiss()
            }
        }
        composer.formatBar.reset()
        setToolbarVisible(enableToolbar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            view!!.foreground = null
    }

    /**
     * With a visible title, the title view counts as the content view.
     */
    override fun getContentView(): View? {
        if (isTitleShown()) {
            val titleTextView = noteDetailTitleView
            if (titleTextView != null) {
                return titleTextView
            }
        }
        return super.getContentView()
    }

    /** The title is shown: its view is laid out and visible. */
    private fun isTitleShown(): Boolean = noteDetailTitleView?.isShown == true

    /** The note screen shows no title (no title view laid out and visible); a screen that always has one says false. */
    open fun hasNoTitle(): Boolean = !isTitleShown()

    /** The note is being read aloud (text-to-speech). */
    private fun isInSpeechMode(): Boolean = TtsManager.isSpeakingNote(getNoteGuid())

    /** The note is stored with nothing left to save: not new, and no edit since the last save. */
    private val isNoteSavedLocally: Boolean
        get() = !isNewNote() && !isDirty

    /** A save of this note holds its draft lock. */
    private fun isSaveInProgress(): Boolean = DraftLockManager.getInstance().isLocked(getNoteGuid())

    /** The note has the source URL of the page it was clipped from, which can be clipped again. */
    private fun canClipAgain(): Boolean = !TextUtils.isEmpty(noteHelper?.getSourceUrl(0))

    /**
     * Clips the note's source page again into this note; shareType is the reclip reason tracked.
     */
    override fun reclip(shareType: String) {
        // On phones the host intent is cleaned and relaunched as DrawerNoteViewActivity, and the
        // activity finishes once the clip has been started. The clip uses the cursor's row-0 guid
        // and source URL; the menu offers it only when canClipAgain sees a source URL.
        if (!TabletUtils.isTablet()) {
            val intent: Intent = mActivity.intent
            IntentCleaner.INSTANCE.clean(intent)
            val nextActivityClass: Class<*> =
                    if (TabletUtils.isTablet()) DrawerNoteViewActivity::class.java else DrawerNoteViewActivity::class.java
            intent.setClass(mActivity, nextActivityClass)
            startActivity(intent)
        }
        val builder = ClipDraftThread.ClipBuilder(mActivity, account)
        builder.setNotebook(noteHelper!!.getGuid(0), isLinkedNote(), shareType)
        builder.setSourceUrl(noteHelper!!.getSourceUrl(0))
        builder.clipUrl(noteHelper!!.getSourceUrl(0)!!)
        if (!TabletUtils.isTablet()) {
            finishActivity()
        }
    }

    override fun addNoteAttachmentSize(id: String?, length: Long) {
        super.addNoteAttachmentSize(id, length)
    }

    /**
     * The composer gets the content in the format of the editor generation it runs.
     */
    override fun loadNoteContent(oldContent: String) {
        if (composer.isModernEditor()) {
            this.composer.setRichText(contentConverter.toNewFormat(oldContent))
        } else {
            this.composer.setRichText(contentConverter.toOldFormat(oldContent))
        }
    }

    /**
     * Deletes the files directly inside the note's directory, then forces a refresh on the UI
     * thread. A missing directory or file list means no refresh; File.delete fails on a non-empty
     * subdirectory.
     */
    protected fun clearCacheAndRefresh() {
        try {
            val path = account.fileHelper.getNoteDirPath(getNoteGuid(), isLinkedNote(), false)
            val assetsDir = File(path)
            if (!assetsDir.exists() || !assetsDir.isDirectory) {
                return
            }
            val filePathStrings = assetsDir.listFiles() ?: return
            for (filePathString in filePathStrings) {
                filePathString.delete()
            }
            mActivity.runOnUiThread { asyncRefreshNote("Force refresh rte note.", true) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun showNotebookPicker() {
        resetShareState(false)
        super.showNotebookPicker()
    }

    /**
     * Despite its name, this schedules an auto-save. While one is pending it returns; locked notes
     * and business copies are never auto-saved.
     */
    fun scheduleRteConversion() {
        if (autoSaveDebounce.getValue()) {
            return
        }
        cancelAutoSave()
        if (noteLocked || isBusinessCopy) {
            return
        }
        mHandler.postDelayed(autoSaveRunnable, 5000)
        autoSaveDebounce.setValue(true)
    }

    open fun getNoteTitle(): String? = cachedTitle

    /**
     * On success the local note is refreshed from the service. On failure, an automatic conversion
     * (hasPendingSave false) runs the share flow once, through hasAutoTurnedToRte, and tracks the
     * automatic failure; a manual one tracks the manual failure. Both show the failure toast.
     */
    open fun onConvertEvent(result: ConvertRteResult?) {
        when (result) {
            ConvertRteResult.SUCCESS -> {
                account.getCacheManager().updateLocalNote(getNoteGuid(), isLinkedNote(), notebookGuid, notebookRestrictions,
                        isBusinessFlag, PickerSelectionForwarder(this))
            }
            else -> {
                hideConvertingProgress()
                if (!hasPendingSave) {
                    if (!hasAutoTurnedToRte) {
                        hasAutoTurnedToRte = true
                        super.onNoteShareClicked()
                    }
                    trackRteEvent("Autoturn_to_rte_fail")
                    ToastUtils.show(R.string.convert_rte_failed_other)
                } else {
                    trackRteEvent("manuturn_to_rte_fail")
                    showToastResource(R.string.convert_rte_failed_other)
                }
            }
        }
    }

    /**
     * The first call builds the drawable from the theme's checkbox colour with a thin stroke, in
     * the current icon state. Later calls return it at once and refresh it 200 ms later; removing
     * the pending runnable first means five calls within 100 ms lead to one refresh, 200 ms after
     * the last.
     */
    override fun getIconDrawable(): Drawable {
        if (materialMenu == null) {
            materialMenu = MaterialMenuDrawable(
                    appContext, mActivity.getThemeColor(R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN,
                    1, 800
            )
            val menuIconState = getMenuIcon()
            materialMenu!!.setIconState(menuIconState)
        } else {
            if (pendingRunnable == null) {
                pendingRunnable =
                        Runnable { refreshMaterialMenu() }
            }
            mHandler.removeCallbacks(pendingRunnable)
            mHandler.postDelayed(pendingRunnable, 200)
        }
        return materialMenu!!
    }

    /**
     * Needs an attachment manager; the text is read from it.
     */
    @Throws(IOException::class)
    fun getHtmlContent(): String? {
        return attachmentManager!!.readText()
    }

    /**
     * Runs on the main thread. It replaces any progress dialog, saves, and runs callback when the
     * save is done. Cancelling the dialog only marks the callback cancelled: the save goes on but
     * callback is skipped. autoTurnToRte forces the save, passes exitAfter, and waits for the sync
     * before callback; without it, callback runs when the save finishes.
     */
    fun showProgressAndRun(autoTurnToRte: Boolean, callback: Runnable?, saveAndSyncCallback: SaveAndSyncCallback?, progressId: Int) {
        val saveCallback = saveAndSyncCallback ?: SaveAndSyncCallback(this)
        ThreadUtils.runOnMainThread(Runnable {
            hideProgressDialog()
            val dialog = ProgressDialog(mActivity).also {
                it.setMessage(mActivity.getString(progressId))
                it.isIndeterminate = true
                it.setCancelable(true)
                it.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        dialog?.dismiss()
                        saveCallback.markCancelled()
                    }
                })
                it.show()
            }
            // Kept in progressDialog so that isUriTaskRunning can tell the dialog is up.
            progressDialog = dialog

            saveCallback.setCallbacks(callback, autoTurnToRte, dialog)

            saveIntermediateWithLock(autoTurnToRte, false, autoTurnToRte, saveCallback)
        }
        )
    }

    /**
     * CHECK while the keyboard is up or in full-screen mode, or while a non-empty, unlocked note
     * is read outside edit mode, unless the ink editor's menu is in use. A focused title outside
     * edit mode also gives CHECK. An empty note with no keyboard outside full-screen mode shows
     * ARROW.
     */
    override fun getMenuIcon(): MaterialMenuDrawable.IconState {
        val isSoftkeyBoardVisible = mActivity.isSoftKeyboardVisible || fullScreenMode
        val isRTE = !noteLocked && !isEmptyNote() && !inEditMode
        if ((isSoftkeyBoardVisible || isRTE) && getMenuResId() != R.menu.note_ink_editor) {
            return MaterialMenuDrawable.IconState.CHECK
        }
        if (!isVisibleToUser() && noteDetailTitleView?.isTitleFocused() == true) {
            return MaterialMenuDrawable.IconState.CHECK
        }
        return MaterialMenuDrawable.IconState.ARROW
    }

    override fun refreshToolbar() {
        LOGGER.info("【CeNoteFragment】【showNewComment】Not implement!", null)
    }

    fun createActionMap(): Map<AnalyticsDimension, String> {
        return NoteAnalyticsValues(this)
    }

    /**
     * Focus is requested only after the composer reports that it became editable.
     */
    fun setEditableMode() {

        composer.setEditable(
                true,
                object : RichTextComposerCe.EditableCallback { override fun onComplete() {
                    composer.requestNormalFocus(null)
                } }
        )
    }

    open fun getNativeHistory(): NoteHistoryRepository? {
        return getNativeHistoryDelegate()?.getRepository()
    }

    /**
     * Like setEditableMode, and callback runs after the focus request completes.
     */
    fun setEditableWithCallback(callback: Runnable?) {
        composer?.setEditable(true, object : RichTextComposerCe.EditableCallback { override fun onComplete() {
            composer.requestNormalFocus { callback?.run() }
        } })
    }

    /**
     * Refreshes are skipped while edits are unsaved. Full-screen mode redraws the note as it
     * stands; otherwise the note is read again from the database.
     */
    override fun refreshNoteView() {
        if (isRefreshBlocked()) {
            return
        }
        if (fullScreenMode) {
            showNoteWhenReady()
        } else {
            reloadNote()
        }
    }

    /** Reloads the note into the editor: its helper and info from the database, then its stored content (message 101). */
    override fun reloadNote() {
        asyncRefreshNote("reloadNote()", true)
    }

    /** The user starts (true) or stops (false) editing: the menu icon, skittle and tablet layout follow. */
    open fun updateEditable(editable: Boolean) {
        setIsUserEditing(editable, false, false)
    }

    /** Loads the note's stored rich text (with its attachments) into the editor again, dropping what the editor shows. */
    @Throws(IOException::class)
    open fun prepareEditor() {
        setRichTextFromNote(attachmentManager?.resources?.let { createAttachments(it) }, false)
    }

    /** This editor offers find in note and plays audio attachments in its own player. */
    open fun supportsFindInNote(): Boolean = true

    /** The note is shown read-only (as RichTextComposer.isReadOnlyMode sees it). */
    open fun isReadOnlyMode(): Boolean = !canEditNote()

    /** Sets the screen's toolbar up again (title, icons) for the editor's present state. */
    open fun setupToolbar() {
        setupToolbar(toolbar)
    }

    /** The menu key opens the note's options: the toolbar's overflow menu. */
    open fun showNoteOptionsMenu() {
        toolbar?.showOverflowMenu()
    }

    protected fun updateEditableMode(begin: Boolean) {
        setIsUserEditing(begin, false, false)
    }

    /**
     * An empty cache counts as missing, so "" is fetched again each time; a fetched value is
     * stored by setSnapshotAndInvoke before the callback runs.
     */
    fun loadContentThen(onHtmlContentLoaded: (String?) -> Unit) {
        if (TextUtils.isEmpty(cachedHtml)) {
            QuickNoteHelper.resolveShardId(getNoteGuid(), getVelviTraGuid()) { setSnapshotAndInvoke(this, onHtmlContentLoaded, it) }
            return
        }
        onHtmlContentLoaded(cachedHtml)
    }

    override fun createEditLockDialog(): Dialog? = createNoteLockDialog(3378)
    /**
     * The composer's selection is saved before the base attach runs.
     */
    override fun attachUri(fileUri: Uri?, fileName: String?): Boolean {
        composer.saveSelection()
        return super.attachUri(fileUri, fileName)
    }

    /**
     * Off unless the "publicShareLongPictureEnable" config value turns it on.
     */
    override fun isLongPictureShareEnabled(): Boolean {
        return ConfigManager.getInstance().getValue(
                "publicShareLongPictureEnable",
                false
        ) as Boolean
    }

    /**
     * A published note gets the published icon. Otherwise the send icon is tinted gray when the
     * note cannot be sent and green when it can; DrawableCompat.wrap lets the tint apply on older
     * API levels.
     */
    protected val sendIcon: Drawable
        get() {
            if (published) {
                return resources.getDrawable(R.drawable.redesign_vd_note_send_published, null)
            }
            val drawable = DrawableCompat.wrap(appContext.resources
                    .getDrawable(R.drawable.redesign_vd_note_send, null))
            DrawableCompat.setTint(drawable, if (!canSendNote()) appContext.resources.getColor(R.color.icon_color_gray) else appContext.resources.getColor(R.color.icon_color_green))
            return drawable
        }

    fun setContentVisible(visible: Boolean) {
        val alpha = if (visible) 1.0f else 0.0f
        composer?.alpha = alpha
        titleView?.alpha = alpha
    }

    /**
     * Goes through mergeDraftResources, so inline attachments the composer holds but has not saved
     * are included.
     */
    fun getAttachments(): ArrayList<Attachment> {
        val list = ArrayList<Attachment>()
        mergeDraftResources(list, ArrayList())
        return list
    }

    /**
     * Loading shows only when the stub exists in the layout; a hide before the first show does
     * nothing.
     */
    fun setLoadingVisible(visible: Boolean) {
        if (visible && loadingView == null) {
            loadingView = (view?.findViewById<ViewStub>(R.id.native_history_loading_stub)
                    ?.inflate()) as YxLoadingView?
        }
        loadingView?.let {
            if (visible) {
                it.visibility = View.VISIBLE
                it.startAnimation()
            } else {
                it.resetAnimations()
                it.visibility = View.GONE
            }
        }
    }

    fun getOwnerActivityCompat(): Activity? {
        return super.getHostActivity()
    }

    internal var noteComponent: NoteComponent? = null

    /**
     * True from startEditing or a new note until exitEditMode, handleCustomSave in full-screen
     * mode, or full_screen_off clears it. isVisibleToUser returns it, so every "visible to user"
     * check in this class means "in edit mode".
     */
    private var inEditMode = false

    /**
     * Acts only while attached, not exited and with a cursor. CHUNK_DONE for an existing note
     * matches when both linked guids are null (personal) or equal; a resumed screen refreshes at
     * once, otherwise isDirtyCheck defers the refresh to onResume.
     */
    open override fun onSyncBroadcast(context: Context?, intent: Intent): Boolean {
        LOG17.info(
            "handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.action,
            null
        )
        if (isAttachedToActivity() && !mbIsExited && noteHelper != null) {
            val action = intent.action
            var mCode = -1
            if ("com.obnevio.action.CHUNK_DONE" == action && !isNewNote()) {
                val guid = this.linkedNotebookGuid
                val linkedNotebookGuid: String? = intent.extras!!.getString("linked_notebook_guid")
                LOG17.debug(
                    "handleSyncEvent(): Chunk Done: " + guid + " / " + linkedNotebookGuid,
                    null
                )
                if (guid == null && linkedNotebookGuid == null || guid != null && TextUtils.equals(
                        guid,
                        linkedNotebookGuid
                    )
                ) {
                    if (isResumed()) {
                        asyncRefreshNote("Action Chunk Done containing this notebook, so update", true)
                    } else {
                        isDirtyCheck = true
                    }
                    LOG17.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update", null)
                } else {
                    LOG17.debug(
                        "handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update",
                        null
                    )
                }
            }
            val extrasGuid = intent.getStringExtra("guid")
            // A save of note_type 3 or with no current guid ends here with false. isDirtyCheck is
            // set when the note was opened from a link and this guid or its old guid was saved, or
            // when it was saved while the activity was stopped.
            if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
                val noteType = intent.getIntExtra("note_type", 0)
                if (3 == noteType) {
                    return false
                }
                if (getNoteGuid2() == null) {
                    return false
                }
                if (isAutoSaveEnabled && (TextUtils.equals(extrasGuid, getNoteGuid2()) ||
                            getNoteGuid2() == intent.getStringExtra("old_guid"))
                ) {
                    LOG17.debug("Note " + getNoteGuid2() + " was saved after opening a noteLink", null)
                    isDirtyCheck = true
                }
                if (!mActivity!!.isActivityStarted) {
                    if (TextUtils.equals(extrasGuid, getNoteGuid2())) {
                        LOG17.debug(
                            "Note " + getNoteGuid2() + " was saved outside (e.g.in widget), while activity was in pause",
                            null
                        )
                        isDirtyCheck = true
                    }
                }
            } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
                // The subscriber runs only when handleUploadedGuid emits, which means the upload
                // concerned this note. It refreshes the drawer when editable, takes the new
                // notebook guid, and reopens the note if the editor was locked.
                val newNoteGuid = intent.getStringExtra("guid")
                val oldNoteGuid = intent.getStringExtra("old_guid")
                val notebookGuid = intent.getStringExtra("notebook_guid")
                handleUploadedGuid(oldNoteGuid, newNoteGuid)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<Any> {
                        if (canEditNote()) {
                            Companion.refreshRightDrawer(this)
                        }
                        this@CeNoteFragment.notebookGuid = notebookGuid
                        if (editorLocked) {
                            this@CeNoteFragment.editorLocked = false
                            LOG17.debug("!!!!! CeNoteFragment ACTION_NOTE_UPLOADED", null)
                            var mindMapMode: MindMapMode2? = null
                            if (this is MindMapFragment) {
                                mindMapMode = if (!isOutlineMode) {
                                    MindMapMode2.MIND
                                } else {
                                    MindMapMode2.OUTLINE
                                }
                            }
                            this@CeNoteFragment.reopenNote(2, mindMapMode)
                        }
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION
                    )
            } else if (TextUtils.equals(extrasGuid, getNoteGuid2())) {
                // Another action naming this note maps to a code. Reminder changes and internal
                // updates refresh when the database has a newer version. CONTENT_DONE refreshes
                // only when its usn differs from the shown row's: usn 12 against a shown 11
                // refreshes, 11 against 11 does not.
                when (action!!) {
                    "com.obnevio.action.REMINDER_UPDATED" -> mCode = 0
                    "com.obnevio.action.NOTE_UPDATED_INTERNAL" -> mCode = 1
                    "com.obnevio.action.CONTENT_DONE" -> mCode = 2
                    else -> {}
                }

                when (mCode) {
                    0 -> {
                        asyncRefreshNote(action!!, false)
                    }
                    1 -> {
                        if (TextUtils.equals(extrasGuid, getNoteGuid2())) asyncRefreshNote(action!!, false)
                    }
                    2 -> {
                        if (TextUtils.equals(extrasGuid, getNoteGuid2()) && intent.getIntExtra(
                                "usn",
                                0
                            ) != noteHelper!!.getUsn(0)
                        ) {
                            asyncRefreshNote(action!!, false)
                        }
                    }
                }
            } else if ("com.obnevio.action.SYNC_ERROR" == action) {
                // The branches are exclusive, so a SYNC_ERROR carrying this note's guid lands in
                // the branch above with code -1 and does nothing. Only a SYNC_ERROR for another or
                // no guid reaches here.
                if (editorLocked) {
                    editorLocked = false
                    LOG17.debug("!!!!! CeNoteFragment ACTION_SYNC_ERROR", null)
                    val message: ToastUtils.Builder = ToastUtils.Builder(
                        R.string.save_notebook_failed,
                        Toast.LENGTH_LONG
                    )
                    message.build()
                    message.show()
                }
            }
            return super.onSyncBroadcast(context, intent)
        } else {
            return false
        }
    }

    /**
     * True only while a long screenshot is being captured; onRichTextLoaded then loads the history
     * preview instead of showing the bubble.
     */
    override fun isEditorActive(): Boolean {
        return  contentCapture != null && contentCapture!!.capturing
    }

    /**
     * Returns the guid; generateSummary and putShareExtras use it where a title is expected.
     */
    fun getNoteGuid3(): String {
        return getNoteGuid()
    }

     /**
      * Repeated values are ignored. On any change, a screen opened from NewNoteActivity with
      * openEdit taps the edit skittle 500 ms later.
      */
     fun setPageReady(ready: Boolean) {
        LOG17.debug("loadContent setPageReady : $ready",null)
        if (isLocked2 == ready) {
            return
        }
        isLocked2 = ready
        if (getHostActivity() is NewNoteActivity && (getHostActivity() as NewNoteActivity).openEdit) {
            if (editSkittle != null) {
                editSkittle!!.postDelayed({ editSkittle!!.onEditSkittleClick() }, 500)
            }
        }
    }

    /**
     * A non-empty list makes canEditNote answer false until onRichTextLoaded clears the flag.
     */
    override fun onAttachmentsChanged(attachments: List<String>) {
        LOG17.warn("【CeNoteFragment】【clearFocusAndActiveThreads】Not implement!", null)
        attachmentsChanged = attachments.isNotEmpty()
    }

    /**
     * A snapshot of the toolbar menu for the drawer. Each item starts from its own state, and only
     * the listed ids are adjusted.
     */
    internal fun getRightDrawerMenuStates(): ArrayList<MenuItemState> {
        val items: List<MenuItem> = MenuUtils.getMenuItems(getToolbar()?.menu)
        val states = ArrayList<MenuItemState>(items.size)
        for (item in items) {
            val state = MenuItemState(item)
            when (item.itemId) {
                R.id.context,
                R.id.convert_note_to_pdf,
                R.id.export_res,
                R.id.goto_note_version_list,
                R.id.note_stats -> {
                    // With the note directory supported, these items are also disabled when the
                    // notebook forbids updating content.
                    if (isNoteDirSupported()) {
                        state.enabled = item.isEnabled && linkedFlagHelper?.noUpdateContent != true
                    } else {
                        state.enabled = item.isEnabled
                    }
                }
                R.id.create_shortcut,
                R.id.remove_shortcut -> {
                    state.labelOverride = item.title.toString()
                    state.enabled = item.isEnabled
                    state.visible = item.isVisible
                }
                R.id.create_template,
                R.id.create_summary -> {
                    state.labelOverride = item.title.toString()
                    state.enabled = item.isEnabled
                    state.visible = item.isVisible
                }
                // A read-only space member cannot delete; CO_SPACE_ROLE defaults to OWNER when the
                // extra is absent.
                R.id.delete -> {
                    if (getHostActivity() != null) {
                        state.enabled = getHostActivity().intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) !=
                                SpaceRole.MEMBER_READ.role
                    }
                }
                R.id.fit_to_screen -> {
                    state.labelOverride = item.title.toString()
                }
                R.id.native_note_history -> {
                    state.visible = NativeHistoryBubbles.shouldShowBubble(this)
                }
                R.id.note_dir -> {
                    state.visible = isNoteDirSupported()
                }
                R.id.note_view_work_chat -> {
                    state.visible = item.isVisible
                    if (getHostActivity() != null) {
                        state.enabled = getHostActivity().intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) !=
                                SpaceRole.MEMBER_READ.role
                    }
                }
                R.id.redo_btn,
                R.id.undo_btn -> {
                    // Undo and redo are hidden for read-only notes and in the card-scan screen.
                    state.visible = !isReadOnly() && (this as Any) !is CardscanNoteFragment
                }
                else -> {}
            }
            states.add(state)
        }
        return states
    }

    /**
     * Stored as "value,millis", for example "1,<current millis>"; write errors are only printed.
     */
    fun saveQzoneShareFlag(value: String) {
        try {
            DraftResourceLoader(getNoteGuid(), notebookGuid, isLinkedNote(), getAccount().getInfo())
                .writeFlag(mActivity, "QZONE_SHARE_FLAG", value + "," + System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected override fun enableEditorToolbar() {
        updateEditSkittleAppearance()
    }

    /**
     * Marks the note locked and refreshes editability without forcing it.
     */
    fun lockEditing() {
        noteLocked = true
        updateEditableState(false)
    }

    /**
     * Editing needs isEditable2, edit mode, loaded content and no pending attachment change. The
     * keyboard state is read only for the log. A loaded note in edit mode with a pending
     * attachment list answers false.
     */
    override fun canEditNote(): Boolean {
        if (!isEditable2) {
            return false
        }
        val visibleToUser = isVisibleToUser()
        val softKeyboardVisible = mActivity!!.isSoftKeyboardVisible()
        val contentNotLoaded = !composer!!.isContentLoaded
        LOG17.debug(
            "isRichTextToolbarEnabled(): $visibleToUser / $softKeyboardVisible / $contentNotLoaded",
            null
        )
        return visibleToUser && !contentNotLoaded && !attachmentsChanged
    }

    override fun getLinkedNotebookGuid(): String? {
        return super.getLinkedNotebookGuid()
    }

    /**
     * A URI list is resolved to its target's type through the content resolver; other MIME types
     * are used as given. The base attachUri decides acceptance, which skips this class's override
     * that saves the selection. An accepted URI is added as type 0 with unknown length (-1).
     */
    protected fun handleDragAndDropUri(sourceMime: String?, sourceName: String?, sourceUri: Uri): Boolean {
        LOG17.debug("handleDragAndDropUri():: attempting to attach " + sourceUri, null)
        var attached = false
        val attachmentMime =
            if (ClipDescription.MIMETYPE_TEXT_URILIST == sourceMime) mActivity!!.contentResolver.getType(
                sourceUri
            ) else sourceMime
        composer!!.clearAttachmentEditRef()
        if (super.attachUri(sourceUri, attachmentMime)) {
            addAttachment(sourceUri, 0, sourceName, attachmentMime, -1L)
            attached = true
            LOG17.debug( "mDragListener.onDropEvent():: attach success.",null)
        }
        return attached
    }

    /**
     * Saves and syncs with no callback and without forcing.
     */
    fun handleImmediateSave() {
        LOG17.debug("handleImmediateSave()", null)
        saveIntermediate(false, true, null)
    }

    /**
     * One dialog object, built on first use and reused; the user cannot dismiss it.
     */
    protected fun showConvertingProgress() {
        if (progressDialog2 == null) {
            progressDialog2 = ProgressDialog(mActivity)
            progressDialog2!!.isIndeterminate = true
            progressDialog2!!.setCancelable(false)
            progressDialog2!!.setCanceledOnTouchOutside(false)
            progressDialog2!!.setMessage(appContext.getString(R.string.rte_converting))
        }

        progressDialog2!!.show()
    }

    /**
     * Outline notes are not loaded here. Returning false lets the caller carry on with the intent.
     */
    protected override fun handleIntent(intent: Intent?): Boolean {
        if(!isOutlineNote()){
            loadNote()
        }
        return false
    }

    /**
     * Banners in priority order: a pending message, then the quota notice, then the
     * blocked-account dialog 3429, then the note-count banner. A note both over quota and at its
     * count limit shows only the quota notice. Quota and count banners are suppressed in
     * full-screen mode and in history preview.
     */
    protected override fun updateBanners() {
        if (!TextUtils.isEmpty(pendingMessage)) {
            showPendingMessage()
        } else if (NoteLimitChecker.isQuotaReached(limitState) && !isBannerSuppressed()) {
            val accountInfo = getAccount().getInfo()
            // The quota notice is skipped on phones when the choice-screen test is on.
            if (!QuotaChoiceScreenTest.showChoiceScreen() || UiHelper.isTablet(mActivity)) {
                showQuotaNotice(accountInfo)
            }
        } else if (NoteLimitChecker.isAccountBlocked(limitState)) {
            betterShowDialog(3429)
        } else if (NoteLimitChecker.isNoteCountLimitReached(limitState) && !isBannerSuppressed()) {
            // With the note-count banner enabled, the specific banner view is added; otherwise the
            // generic banner is shown.
            if (NoteLimitChecker.isNoteCountBannerEnabled(limitState)) {
                val activity = mActivity
                val layout = bannerContainer
                getAccount().getInfo()
                if (activity != null && isAttachedToActivity()) {
                    ViewUtil2.addBannerView(layout, NoteCountLimitBanner(activity, this, layout, false).createView())
                }
            } else {
                EvernoteBanner.show(mActivity, this, bannerContainer, false)
            }
        }
    }

    fun showOverlay() {
        if (animatedContainer != null) {
            animatedContainer!!.visibility = View.VISIBLE
        }
    }

    /**
     * Outside edit mode nothing else holds the keyboard, so it is hidden when the password dialog
     * is cancelled.
     */
    protected override fun onCancelDecryptDialog(text: EditText) {
        if (!isVisibleToUser()) {
            LOG17.debug("onCancelDecryptDialog(): hide Keyboard", null)
            KeyboardUtils.hideKeyboard(mActivity, text.windowToken, 0)
        }
        super.onCancelDecryptDialog(text)
    }

    protected override fun onSaveTriggered() {
        (composer as RichTextComposerCe).verifyDirtyState(ClearDirtyStatusLogger.INSTANCE::accept)
    }

    fun hideConvertingProgress() {
        if (progressDialog2 != null) {
            progressDialog2!!.dismiss()
        }
    }

    /**
     * Used for a note that cannot be edited: banners and the header's action row are hidden, the
     * title is disabled and unfocusable, and message replaces the title text.
     */
    fun showNoteTitleMessage(message: String?) {
        if (bannerContainer != null) {
            bannerContainer!!.visibility = View.GONE
        }
        if (headerView != null) {
            headerView!!.findViewById<View>(R.id.note_header_action_row).visibility = View.GONE
        }
        if (noteDetailTitleView != null) {
            noteDetailTitleView!!.clearTitleFocus()
            noteDetailTitleView!!.setTitleFocusable(false)
            noteDetailTitleView!!.setTitleFocusableInTouchMode(false)
            noteDetailTitleView!!.setTitleEnabled(false)
        }
        val titleView = this.titleView
        if (titleView != null) {
            titleView.setText(message)
        }
        if (toolbar != null) {
            setupToolbar()
        }
    }

    /**
     * The web view is made transparent. In dark mode setToolbarVisible(false) passes false to the
     * command dispatcher's setDarkMode.
     */
    protected override fun applyEditorBackground() {
        if (composer != null) {
            (composer as RichTextComposerCe).setWebViewBackgroundColor(Color.TRANSPARENT)
            if (DarkModeUtils.isDarkMode()) {
                setToolbarVisible(false)
            }
        }
        // A copy of the view's drawing cache becomes its foreground, so the screen shows a still
        // image until resetShareState clears it. RGB_565 halves the copy's memory compared with
        // ARGB_8888.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val view = getView()!!
            view.isDrawingCacheEnabled = true
            getView()!!.foreground = BitmapDrawable(
                resources,
                view.drawingCache.copy(Bitmap.Config.RGB_565, false)
            )
            view.isDrawingCacheEnabled = false
        }

        // The editor receives the title only after setPageReady has set isLocked2.
        if (composer != null && isLocked2) {
            (composer as RichTextComposerCe).commandDispatcher.setTitle(
                cachedTitle.orEmpty()
            )
        }
        val launcher = MaterialSyncService
        launcher.startSync(MaterialType.SHARING_THEMES)
        launcher.startSync(MaterialType.SHARING_WATER_MARK)
    }

    /**
     * Decided on a new thread: a dirty note gets dialog 3428, a clean one 3378.
     */
    protected override fun handleAlreadyLocked() {
        object : Thread() {
            override fun run() {
                if (isDirty) {
                    LOG17.debug("handleAlreadyLocked(): showing already locked dialog", null)
                    betterShowDialog(3428)
                } else {
                    LOG17.debug("handleAlreadyLocked(): showing new user editing dialog", null)
                    betterShowDialog(3378)
                }
            }
        }.start()
    }

    /**
     * This screen's "visible to user" is edit mode.
     */
    override fun isVisibleToUser(): Boolean {
        return inEditMode
    }

    fun hideOverlay() {
        if (animatedContainer != null) {
            animatedContainer!!.visibility = View.GONE
        }
    }

    fun updateNoteTitle(title: String?) {
        if (noteDetailTitleView != null && title != null) {
            noteDetailTitleView!!.setNoteTitle(title, true)
        }
    }

    protected override fun onEditorReady() {
        refreshToolbarState()
    }

    /**
     * Starts a BackgroundSaveTask that ends by running runnable; startEditing uses it to load a
     * missing draft.
     */
    protected fun postRunnable(runnable: Runnable?) {
        BackgroundSaveTask(this, runnable).start()
    }

    /**
     * Every gate must pass: the config flag (default false), the China-build flag, processing, the
     * feature check and canEditNote. The answer is then the stored preference, which the guides
     * clear once shown or dismissed.
     */
    fun shouldShowNewUserEditNotePrompt(): Boolean {
        if (!ConfigManager.getInstance().getValue("showNewUserEditNotePrompt", java.lang.Boolean.FALSE)) {
            return false
        }
        if (!Evernote.isChinaBuild) {
            return false
        }
        if (!Evernote.isProcessing()) {
            return false
        }
        if (!AccountUtils.features().isEnabled()) {
            return false
        }
        if (!canEditNote()) {
            return false
        }
        return AppPrefs.promptEditFirstTextNote.value
    }

    /**
     * Outline notes have no 3428 dialog; other ids go to the base class.
     */
    override fun buildDialog(id: Int, arg: Int): Dialog? {
        if (id == 3428) {
            if (isOutlineNote()) {
                return null
            }
            return createNoteLockDialog(id)
        }
        return super.buildDialog(id, arg)
    }

    /**
     * A tap while a save holds the draft lock is ignored. A sendable note that is saved with
     * nothing unsaved shares at once. Anything else saves first behind a progress dialog (forced,
     * waiting for the sync) and shares afterwards. hasUnsavedChanges answers true for read-only
     * notes, so those always take the save path.
     */
    open override fun onNoteShareClicked() {
        Tracker.trackEvent("note_share", "click_note_share", "", null)
        if (isSaveInProgress()) {
            LOG17.debug("onNoteShareClicked(): Pending actions exist, ignoring tap", null)
            return
        }
        if (canSendNote() && isNoteSavedLocally && !hasUnsavedChanges()) {
            super.onNoteShareClicked()
        } else {
            val sharingNote: Runnable = object : Runnable {
                override fun run() {
                    super@CeNoteFragment.onNoteShareClicked()
                }
            }
            val saveCallback = NoteShareCallback(this, sharingNote)
            showProgressAndRun(true, sharingNote, saveCallback, R.string.saving_note)
        }
    }

    /** The superclass's share flow, for the companion (which cannot call super). */
    internal fun superOnNoteShareClicked() = super.onNoteShareClicked()

    /**
     * Saves only when the icon shows CHECK. The click guard is set, so a tap right after does not
     * start editing again, and the keyboard and title focus are dropped. In full-screen mode the
     * note then returns to reading: a uno note is made non-editable, any other is blurred.
     */
    open fun handleCustomSave(): Boolean {
        LOG17.debug("handleCustomSave()", null)
        if (getMenuIcon() == MaterialMenuDrawable.IconState.CHECK) {
            clickGuard.setResult(true)
            resetStartTime()
            LOG17.debug("handleCustomSave(): hideKeyboard", null)
            KeyboardUtils.hideKeyboard(mActivity)
            if (noteDetailTitleView!!.isTitleFocused()) {
                noteDetailTitleView!!.clearTitleFocus()
            }
            handleSave()

            if (fullScreenMode) {
                LOG17.debug("handleCustomSave(): Setting note back to view mode", null)
                if (composer!!.isUnoNote()) {
                    composer!!.requestEditable(false)
                } else {
                    composer!!.requestBlur()
                }
                inEditMode = false
                updateEditable(false)
            }
            return true
        } else {
            // Without CHECK nothing is saved; the request is only remembered in
            // customSaveRequested.
            customSaveRequested = true
        }
        return false
    }

    /** The note screen whose counter switch CounterSwitchListener serves (word count dialog). */
    class CounterParent(@JvmField val owner: CeNoteFragment)

    /**
     * Posted to the composer so the counts are read after pending editor work; the dialog gets
     * them with a serializable switch listener in its arguments.
     */
    fun showWordCountDialog() {
        if (composer != null) {
            (composer as RichTextComposerCe).post(object : Runnable {
                override fun run() {
                    trackNoteEvent("word_count_show", " ")
                    val fm = parentFragmentManager
                    val words = (composer as RichTextComposerCe).wordCount
                    val chars = (composer as RichTextComposerCe).charsWithSpaces
                    val charsWithoutSpace = (composer as RichTextComposerCe).charsWithoutSpaces
                    val lines = (composer as RichTextComposerCe).lineCount
                    val paragraphs = (composer as RichTextComposerCe).paragraphCount
                    val callback = CounterSwitchListener(CounterParent(this@CeNoteFragment))
                    val bundle = Bundle()
                    bundle.putInt("words", words)
                    bundle.putInt("chars", chars)
                    bundle.putInt("chars_without_space", charsWithoutSpace)
                    bundle.putInt("lines", lines)
                    bundle.putInt("paragraphs", paragraphs)
                    bundle.putSerializable("callback", callback)
                    val dialog = NoteWordsCounterDialog()
                    dialog.arguments = bundle
                    dialog.show(fm, "NoteWordsCounterDialog")
                }
            })
        }
    }

    /**
     * The toolbar state that resetShareState restores when dismissTooltip cancels a capture.
     */
    var shareStateToRestore: Boolean = false

    /**
     * The skittle reacts to scrolling only when the controller reports a change, no soft keyboard
     * is up and the note is editable. It shows in full-screen mode, for new notes, when the
     * controller asks, and while find in note is open; the controller resets after each change.
     */
    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        if (skittleController == null) {
            return
        }

        val result = skittleController!!.onScroll(y, oldY)

        if (!result.changed) {
            return
        }

        if (mActivity != null && (mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible()) {
            return
        }

        if (isEditable2 == false) {
            return
        }

        val newPosShowEditSkittle = fullScreenMode || isNewNote() || result.show

        if (newPosShowEditSkittle != editSkittle!!.isShowing()) {
            if (editSkittle != null) {
                editSkittle!!.setShowing(newPosShowEditSkittle || mIsLoadingDraft)
            }
            skittleController!!.reset()
        }
    }

    /**
     * A history view closes instead. A note read aloud while not editing and not in CHECK state
     * shows the floating text-to-speech window first, and the base dialog runs once it is up.
     */
    override fun showRealTimeNoteDialog() {
        if (isNativeHistoryView()) {
            val activity = getHostActivity()
            activity?.finish()
            return
        }

        if (TtsManager.isSpeakingNote(getNoteGuid()) &&
                !isVisibleToUser() &&
                getMenuIcon() !== MaterialMenuDrawable.IconState.CHECK) {

            FloatWindowRegistry.showWindow(mActivity, FloatWindowType.TTS) {
                super@CeNoteFragment.showRealTimeNoteDialog()
            }
        } else {
            super.showRealTimeNoteDialog()
        }
    }

    override fun onTitleChanged(title: String) {
        contentConverter.setTitle(title)
        super.onTitleChanged(title)
    }

    protected fun beginEditing() {
        hasPendingSave = true
        convertNoteToRte(true, true)
    }

    /**
     * Back closes find in note first, then a history view. For a note read aloud outside editing,
     * it shows the floating player before the base back handling. Then come the find shortcut,
     * then the composer's own keys, then the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                showNoteOptionsMenu()
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                if (mIsLoadingDraft && editListener != null) {
                    val menuItem = editListener!!.searchMenuItem
                    menuItem?.collapseActionView()
                    return true
                } else if (isNativeHistoryView()) {
                    val activity = getHostActivity()
                    activity?.finish()
                    return true
                } else if (TtsManager.isSpeakingNote(getNoteGuid()) &&
                        !isVisibleToUser() &&
                        getMenuIcon() !== MaterialMenuDrawable.IconState.CHECK) {

                    FloatWindowRegistry.showWindow(mActivity, FloatWindowType.TTS) {
                        super@CeNoteFragment.onKeyDown(keyCode, event)
                    }

                    return true
                }
            }
        }

        if (isShortcutKey(keyCode, event)) {
            startFindInNote()
            return true
        }
        if (composer != null && event != null && (composer as RichTextComposerCe).onKeyDown(keyCode, event)) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only a capture in progress is affected: it is cancelled and the toolbar state is restored.
     */
    override fun dismissTooltip() {
        /* Cancel any pending content capture */
        contentCapture?.takeIf { cc -> cc.capturing }?.let { cc ->
            cc.cancel()
            resetShareState(shareStateToRestore)
        }
    }

    /** When the current editing round started: reset as editing turns on or off and when a save begins. */
    private var editStartTime = 0L

    /** The note holds no content: its composer is empty, or there is no composer yet. */
    fun isEmptyNote(): Boolean = !this::composer.isInitialized || composer.isEmpty()

    /**
     * Read by onResumeNote, which re-enters edit mode only within 5000 ms of this time.
     */
    fun resetStartTime() {
        editStartTime = System.currentTimeMillis()
    }

    fun getStartTime(): Long = editStartTime

    /**
     * Any change of editing state cancels a scheduled auto-save and starts a new editing round.
     */
    override fun onEditingStateChanged(enabled: Boolean) {
        super.onEditingStateChanged(enabled)
        cancelAutoSave()
        resetStartTime()
    }

    /**
     * The Search key, or F with Ctrl held; a null event cannot be Ctrl+F.
     */
    protected fun isShortcutKey(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_SEARCH ||
                keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed
    }

    /**
     * Converts the note to RTE, or shows an error toast when the network check fails.
     */
    protected fun convertNoteToRte(requireWriteAccess: Boolean, quiet: Boolean) {

        // Without a network, only the failure toast shows. Otherwise requireWriteAccess becomes
        // the lock state and quiet picks the service refresh path: beginEditing (true, true)
        // refreshes from the service, startEditingFromDraft (true, false) reloads from the
        // database.
        if (DisplayUtils.isNetworkUnreachable(getContext())) {
            showToastResource(R.string.convert_rte_failed_network)
        } else {
            lockNoteContent(requireWriteAccess, quiet, ConvertRteSuccessCallback(this))
        }
    }

    /**
     * A quiet load with no callback gets a SaveAndSyncCallback, so its result is still reported.
     */
    override fun loadDraft(waitForLock: Boolean, quiet: Boolean, callback: DraftSaver.SaveCallback?) {
        super.loadDraft(waitForLock, quiet, callback ?: if (quiet) SaveAndSyncCallback(this) else null)
    }

    /**
     * Reports the call, shows the load error and leaves the screen.
     */
    open fun startWebViewEditing(waitForLock: Boolean) {
        CrashReporter.reportException(IllegalStateException("CE should never use WebViewStyle"))
        Tracker.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L)
        val builder = ToastUtils.Builder(R.string.note_load_error, Toast.LENGTH_LONG)
        builder.build()
        builder.show()
        mActivity.onBackPressed()
    }

    fun startEditingFromDraft() {
        hasPendingSave = true
        convertFromKollector = true
        convertNoteToRte(true, false)
    }

    /**
     * In the history preview the restore item shows only for a version usn of 0 or more. Its green
     * text action view is built once and forwards taps to onOptionsItemSelected.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        super.onPrepareToolbarMenu(menu)
        updateEditSkittleAppearance()
        if (editListener != null) {
            editListener!!.bindMenu(menu)
        }
        if (isNativeHistoryView() && getHostActivity() != null) {
            val item = menu.findItem(R.id.native_history_restore)

            if (item != null) {
                item.isVisible = getHostActivity()!!.intent.getIntExtra("native_history_usn", -1) >= 0
                if (item.actionView == null && getContext() != null) {
                    val textView = TextView(requireContext())
                    textView.setText(R.string.native_note_history_restore)
                    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.icon_color_green))
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    textView.setGravity(Gravity.CENTER)
                    val paddingSpace = (8 * getResources().getDisplayMetrics().density).toInt()
                    textView.setPadding(paddingSpace, 0, paddingSpace, 0)
                    textView.setOnClickListener { onOptionsItemSelected(item) }
                    item.setActionView(textView)
                }
            }
        }
    }

    // JVM name apart from SingleNoteFragment.isReadOnly(), whose getter signature it would clash with.
    @get:JvmName("isReadOnlyNote")
    val isReadOnly: Boolean
        get() = (linkedFlagHelper != null && linkedFlagHelper!!.noUpdateContent) ||
                getVelviTraRole() == SpaceRole.MEMBER_READ.role

    /**
     * A version-detail screen or history view only hides the skittle instead of starting to edit.
     */
    fun requestEditing() {
        if (this is VersionDetailFragment || isNativeHistoryView()) {
            val editSkittle = editSkittle
            editSkittle?.hide()
        } else {
            startEditing(null, true)
        }
    }

    /**
     * The first content-loading call enters edit mode and loads content. In full-screen mode with
     * a draft, onEditingStartedTask runs and nothing else happens; without a draft the full setup
     * runs again. On tablets the editor takes focus and the keyboard shows on the main thread.
     * Non-outline notes try to take the note lock.
     */
    open fun startEditing(onEditingStartedTask: Runnable?, startContentLoad: Boolean) {
        LOG.debug("startEditing()", null)
        if (startContentLoad && !inEditMode) {
            LOG.debug("startEditing(): entering edit mode", null)
            inEditMode = true
            if (fullScreenMode) {
                updateEditSkittleAppearance()
            }

            maybeLoadContent()
        }

        if (fullScreenMode) {
            LOG.debug("startEditing(): mIsUserEditing is true, exiting method", null)
            if (draft != null) {
                if (onEditingStartedTask != null) {
                    onEditingStartedTask.run()
                }
                return
            }else{
                LOG.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this", null)
            }

        }

        if (mActivity is TabletMainActivity) {
            val runnable = Runnable {
                if (isAttachedToActivity() && !mActivity!!.isSoftKeyboardVisible()) {
                    val rte = composer as RichTextComposerCe
                    rte.requestEditorFocus(false)
                    (mActivity as TabletMainActivity).showSoftKeyboard(true)
                }
                if (editSkittle != null) {
                    editSkittle!!.hide()
                }
            }
            if (DisplayUtils.isMainThread()) {
                runnable.run()
            } else {
                mHandler.post(runnable)
            }
        }

        if (!isOutlineNote()) {
            LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...", null)
            tryToAcquireLock(false)
        }

        // A missing draft is loaded through BackgroundSaveTask, which then runs the task; with a
        // draft the task runs at once.
        if (draft == null) {
            LOG.debug("startEditing(): draft is null, loading draft", null)
            postRunnable(onEditingStartedTask)
        } else {
            if (onEditingStartedTask != null) {
                onEditingStartedTask.run()
            }
        }

        updateEditable(true)
    }

    /**
     * Sets each item's visibility and enablement for this editor; ids not listed go to the base
     * class. Most items are hidden or disabled for history notes.
     */
    override fun prepareMenuItem(menu: Menu, menuItem: MenuItem) {
        when (menuItem.getItemId()) {
            // Attachment items need at least one attachment and no active trial.
            R.id.add_attachment_to_material,
            R.id.export_res ->
                menuItem.setVisible((composer as RichTextComposerCe).attachments.size() > 0 &&
                        !AccountUtils.features().isTrialActive &&
                        !this.isHistoryNote())
            // Visible only when the trial has expired.
            R.id.ce_command -> {
                menuItem.setVisible(AccountUtils.features().isTrialExpired && !this.isHistoryNote())
            }
            R.id.btn_save_n_continue,
            R.id.discard -> {
                menuItem.setEnabled(this.isSaveAndContinueEnabled())
                menuItem.setVisible(
                        !this.isHistoryNote()
                )
            }
            // Needs isSynced, which answers with fullScreenMode.
            R.id.copy_note_link ->
                menuItem.setEnabled(!this.isHistoryNote() && isSynced())
            R.id.crash_web_view ->
                menuItem.setVisible(AppPrefs.TestPrefs.SHOW_CRASH_WEB_VIEW.value)
            R.id.create_android_shortcut,
            R.id.hdr_btn_settings,
            R.id.note_permissions,
            R.id.share ->{
                menuItem.setVisible(
                        !this.isHistoryNote()
                )
                if (!this.isHistoryNote()) {
                    super.prepareMenuItem(menu, menuItem)
                }
            }

            R.id.create_shortcut,
            R.id.remove_shortcut ->{
                menuItem.setVisible(
                        !this.isHistoryNote()
                )
                if (!this.isHistoryNote()) {
                    super.prepareMenuItem(menu, menuItem)
                }
            }
            R.id.clip_again -> {
                menuItem.setVisible(canClipAgain())
                menuItem.setEnabled(!hasUnsavedChanges() &&
                        !isSaveInProgress() &&
                        !this.isHistoryNote())
            }
            R.id.simplify_formatting -> {
                menuItem.setVisible(!hasUnsavedChanges() &&
                        !isSaveInProgress() &&
                        !this.isHistoryNote())
            }
            R.id.goto_source -> {
                menuItem.setVisible(canClipAgain())
            }
            // Counts image and video attachments without an ink signature; with two photos and one
            // inked image the count is 2, so the slideshow shows.
            R.id.slideshow -> {
                var count = 0
                for (attachment in (composer as RichTextComposerCe).attachments) {
                    val resource: Resource = attachment as DraftResource
                    val mime = resource.mMime
                    if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/")) &&
                            resource.mInkSignature == null) {
                        count++
                    }
                }
                menuItem.setVisible(count > 0 &&
                        !this.isHistoryNote())
                menuItem.setEnabled(composer.isContentLoaded)
            }
            R.id.note_info_button -> menuItem.setVisible(true)
            // The base class decides undo and redo first; the floating buttons then copy the
            // result, and the items stay hidden until content is loaded.
            R.id.undo_btn,
            R.id.redo_btn -> {
                super.prepareMenuItem(menu, menuItem)
                if (menuItem.getItemId() == R.id.undo_btn) {
                    undoButton?.let { undoButton!!.setEnabled(menuItem.isEnabled()) }
                } else {
                    redoButton?.let { redoButton!!.setEnabled(menuItem.isEnabled()) }
                }
                menuItem.setVisible(menuItem.isVisible &&
                        composer.isContentLoaded)
            }
            // Shown only for outline notes in the personal space; a failed space lookup hides it.
            R.id.goto_note_version_list -> {
                val nid = getNoteGuid()
                if (nid != null) {
                    var isNoteOwner = false
                    try {
                        val BUid = account.noteHelper().getNoteSpace(getNoteGuid())
                        isNoteOwner = NoteHelper.NoteSpace.PERSONAL == BUid
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    LOG.debug("###### goto_note_version_list isNoteOwner = $isNoteOwner" + ",,,isRteNote = ${isOutlineNote()}", null)
                    menuItem.setVisible(isNoteOwner &&
                            isOutlineNote())
                } else {
                    menuItem.setVisible(false)
                }
            }
            R.id.duplicate -> menuItem.setEnabled(!this.isHistoryNote() && this.isSynced())
            // A new note's delete item is always enabled; an existing one is left to the base
            // rules.
            R.id.delete -> {
                menuItem.setVisible(!this.isHistoryNote() && this.isSynced())
                if (!this.isHistoryNote()) {
                    if (isNewNote()) {
                        menuItem.setEnabled(true)
                    } else {
                        super.prepareMenuItem(menu, menuItem)
                    }
                }
            }
            // Captured so it can be updated later, for example from connectivity changes.
            R.id.create_summary -> {
                this.menuItem = menuItem
                updateAutoSummaryMenuItem()
            }
            // For a space note the user must own the space; otherwise the note must be in the
            // personal space. When visible, it is enabled only when the note may be exported.
            R.id.export_note_to_et -> {
                var isNoteOwner = false
                if (C2tUtils.canShowC2t() && !this.isHistoryNote()) {
                    if (noteInfo?.isVelviTraNote == true) {
                        isNoteOwner = getVelviTraRole() == SpaceRole.OWNER.role
                    } else {
                        try {
                            isNoteOwner = NoteHelper.NoteSpace.PERSONAL == AccountUtils.accountManager().currentAccount().noteHelper()
                                    .getNoteSpace(getNoteGuid2())
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
                menuItem.setVisible(isNoteOwner)

                if (menuItem.isVisible()) {
                    menuItem.setEnabled(canExportNote())
                }
            }
            R.id.convert_note_to_pdf ->
                menuItem.setVisible(this is PelteLioFragment)
            R.id.fit_to_screen -> menuItem.setVisible(false)
            R.id.note_make_copy -> menuItem.setEnabled(!this.isHistoryNote() && !isCopyRestricted())
            R.id.note_move -> menuItem.setEnabled(!this.isHistoryNote())
            R.id.note_reminder -> menuItem.setVisible(noteInfo?.isReminderRestricted(this.linkedFlagHelper) == false)
            R.id.note_view_send -> menuItem.setVisible(false)
            R.id.relate_note,
            R.id.task_link ->
                menuItem.setVisible(true)
            // Enabled only for the owner role in the intent. When the note is an active space
            // note, its role in the database is read with blockingFirst, and any non-owner role
            // disables the item.
            R.id.note_view_share -> {
                if (ShareManager.getInstance().isShareEnabled()) {
                    menuItem.setVisible(
                            !this.isHistoryNote()
                    )
                    if (!this.isHistoryNote()) {
                        super.prepareMenuItem(menu, menuItem)
                    }
                } else {
                    menuItem.setVisible(false)
                }
                getHostActivity()?.let {
                    menuItem.setEnabled(
                            it.intent.getIntExtra(
                                    "CO_SPACE_ROLE",
                                    SpaceRole.OWNER.role) == SpaceRole.OWNER.role
                    )
                }
                //setEnable false if the note belongs to the Co-Space and current user is not the owner of the Co-Space
                if (VelviTraNoteDao().isNoteActive(getNoteGuid()).blockingFirst(false)) {
                    val pair = VelviTraNoteDao().getRoleAndSpaceId(getNoteGuid(), account.getUserId().toString())
                            .blockingFirst()
                    pair.component1()?.let {
                        if (pair.component1() != SpaceRole.OWNER.role) {
                            menuItem.setEnabled(false)
                        }
                    }
                }
            }
            // Hidden for history, unsynced and AI media notes.
            R.id.note_view_work_chat -> {
                menuItem.setVisible((!this.isHistoryNote() &&
                        this.isSynced() &&
                        this !is AIMediaNoteFragment))
                if (!this.isHistoryNote()) {
                    super.prepareMenuItem(menu, menuItem)
                }
            }
            R.id.expunge_note -> {
                if (this.isHistoryNote()) {
                    if (isLinkedNote()) {
                        menuItem.setVisible(notebookRestrictions == null ||
                                !notebookRestrictions!!.isNoExpungeNotes())
                    } else {
                        menuItem.setVisible(notebookRestrictions == null || !notebookRestrictions!!.isNoExpungeNotes())
                    }
                } else {
                    menuItem.setVisible(false)
                }
            }
            R.id.restore_note -> menuItem.setVisible(this.isHistoryNote())
            R.id.search_in_note ->
                menuItem.setVisible(AccountUtils.features()
                        .checkFeatureAccess(FeatureGate.FeatureType.IN_NOTE_SEARCH, account) && !this.isHistoryNote())
            R.id.tts -> menuItem.setVisible(!this.isHistoryNote() && isTtsAvailable())
            // The second setVisible wins: it shows only on a MainActivity that is not in large
            // landscape. A host that is not a MainActivity hides it.
            R.id.full_screen -> {
                menuItem.setVisible(mActivity is TabletMainActivity && !(mActivity as TabletMainActivity).isFullScreen())
                val mainActivity: MainActivity? = mActivity as? MainActivity
                val isVisibleOnAllNotes = mainActivity?.let {
                    !((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && mainActivity.isLandscape()) } ?: false
                menuItem.setVisible(isVisibleOnAllNotes)
            }
            R.id.full_screen_off -> {
                menuItem.setVisible(mActivity is TabletMainActivity && (mActivity as TabletMainActivity).isFullScreen())
                val mainActivity: MainActivity? = mActivity as? MainActivity
                val isNotVisibleOnAllNotes = mainActivity?.let {
                    (TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) && mainActivity.isLandscape() } ?: false
                menuItem.setVisible(isNotVisibleOnAllNotes)
            }
            // Only outline notes, and only while "rte_show_repair_menu" is on (default true).
            R.id.fix_rte_note -> menuItem.setVisible(
                    isOutlineNote() &&
                            ConfigManager.getInstance().getValue("rte_show_repair_menu", true))
            // Hidden for history notes and disabled when copying or templates are restricted;
            // otherwise the "has content" check runs on the io scheduler and its consumers enable
            // or disable the item.
            R.id.create_template -> {
                if (this.isHistoryNote()) {
                    menuItem.setVisible(false)
                } else if (this.isCopyRestricted() || this.isTemplateRestricted()) {
                    menuItem.setEnabled(false)
                } else {
                    val canMakeTemplate = NoteHasContentSubscriber(this)
                    io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(canMakeTemplate))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(MenuItemCheckConsumer(this, menuItem),
                                    MenuItemErrorConsumer(this, menuItem))
                }
            }
            else -> super.prepareMenuItem(menu, menuItem)
        }
    }

    /**
     * Passes b to the command dispatcher's setDarkMode, only once the composer and its dispatcher
     * exist.
     */
    open fun setToolbarVisible(b: Boolean) {
        composer?.takeIf { (composer as RichTextComposerCe?)?.commandDispatcher != null }?.also {
            (composer as RichTextComposerCe?)?.commandDispatcher?.setDarkMode(b)
        }
    }

    /** The answer of the "can make a template" check (the note has content): the item is usable only then. */
    fun setMenuItemChecked(item: MenuItem, enabled: Boolean) {
        item.isEnabled = enabled
    }

    fun interface SuccessCallback {
        fun onSuccess()
    }

    /**
     * Tracks and handles this editor's items; the rest go to the base class.
     */
    override fun handleMenuItem(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.export_res -> {
                trackNoteAction("more_click_save_attachment")
                return super.handleMenuItem(item)
            }

            R.id.relate_note -> {
                trackNoteAction("more_click_relate_notes")
                return super.handleMenuItem(item)
            }

            R.id.create_android_shortcut -> {
                trackNoteAction("more_click_add_home_screen")
                return super.handleMenuItem(item)
            }

            // At the web view's initial scale the content is synced; otherwise a dirty reset is
            // scheduled.
            R.id.fit_to_screen -> {
                val webView = (composer as RichTextComposerCe).webView
                val enabled: Boolean =
                    webView != null && webView.isAtInitialScale()
                if (enabled) {
                    composer.syncContent()
                } else {
                    composer.scheduleDirtyReset()
                }
                return true
            }

            // Prints the web view into a PDF in the app's files directory, named by the draft
            // title with '/' replaced: "a/b" gives "a_b.pdf". A draft without a title uses the
            // untitled name.
            R.id.convert_note_to_pdf -> {
                trackNoteAction("more_click_convert_pdf")
                val progressDialog = ProgressDialog(mActivity).apply {
                    setMessage(resources.getString(R.string.note_to_pdf_conversion))
                    isIndeterminate = true
                    setCancelable(true)
                    setCanceledOnTouchOutside(false)
                    show()
                }
                val noteTitle = if (draft?.getDraftNote()?.title == null) {
                    context!!.getString(R.string.untitled_note)
                } else {
                    draft?.getDraftNote()?.title
                }
                val pdfFile = File(context!!.filesDir, "${noteTitle?.replace('/', '_')}.pdf")
                val js = composer as RichTextComposerCe
                // The editor enters print mode before printing so the PDF matches what is
                // in the WebView.
                js.commandDispatcher.enablePrintMode()
                WebViewPdfPrinter().printToFile(
                    context!!,
                    js.webView,
                    pdfFile,
                    PdfExportCallback(this, progressDialog, noteTitle, pdfFile)
                )
                return true
            }

            // Exports with 1 for a note outside a space and 2 for a space note; noteInfo must be
            // loaded.
            R.id.export_note_to_et -> {
                trackNoteAction("more_click_export_everteam")
                C2tUtils.trackEvent(if (noteInfo!!.isSpaceNote) "space_note_menu" else "note_menu", "click_export_note")
                C2tExporter.checkAndExport(hostActivity, if (!noteInfo!!.isSpaceNote) 1 else 2, getNoteGuid2())
                return true
            }

            R.id.simplify_formatting -> {
                trackNoteAction("more_click_simplify_format")
                composer.simplifyFormatting()
                return true
            }

            // Dialog 3419 with the cancel label, or -424242 when clip-again cannot be cancelled.
            R.id.clip_again -> {
                betterShowDialog(
                    3419,
                    if (TemplateHelper.isClipAgainCancelable()) R.string.clip_again_cancel else -424242
                )
                return true
            }

            R.id.search_in_note -> {
                editListener?.let {
                    trackNoteAction("more_click_search_note")
                    it.needsSelectAll = true
                    it.openSearch(item)
                }
                return true
            }

            // Without history enabled, the paywall dialog is shown with a pending action; with it,
            // the note is saved as needed before history.
            R.id.native_note_history -> {
                if (!this.account.info().isNoteHistoryEnabled()) {
                    if (this.hostActivity != null) {
                        val dialog = NativeHistoryPaywallDialog(this.hostActivity, this.account)
                        dialog.setPendingAction(FragmentRunnable(this, 1))
                        dialog.show()
                    }
                } else {
                    this.checkBeforeExit()
                }
                return true
            }

            // With history enabled the list opens after an io round trip; otherwise the upgrade
            // paywall shows.
            R.id.goto_note_version_list -> {
                val canGoToNoteHistoryList: Boolean = account.info().isNoteHistoryEnabled()
                LOG.debug("###### goto_note_version_list ==$canGoToNoteHistoryList", null)
                if (canGoToNoteHistoryList) {
                    RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(TrueSource.INSTANCE as io.reactivex.ObservableOnSubscribe<Boolean>))
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(object : TaskAsyncCallback<Boolean>() {
                            override fun onNext(ret: Boolean) {
                                HistoryListActivity.start(hostActivity, getNoteGuid())
                            }
                        })
                } else {
                    val paywallDialog = UpgradePaywallDialog(context!!, getNoteGuid(), account)
                    paywallDialog.show()
                }
                trackNoteAction("more_click_history")
                Tracker.trackEvent("RTE", "click_noteversion", "from_more",
                        "note_id=" + getNoteGuid() + ",user_id=" + account.userId())
                return true
            }

            // Shows the floating player and the in-note controls reset to the start. The note is
            // read from the start, or the next part plays when this note is already being read.
            R.id.tts -> {
                trackNoteAction("more_click_listen_note")
                FloatWindowRegistry
                        .getWindow(FloatWindowType.TTS).show()
                // The real-time dialog runs when the note is in edit mode or the icon shows CHECK.
                if (isVisibleToUser() || getMenuIcon() == MaterialMenuDrawable.IconState.CHECK) {
                    showRealTimeNoteDialog()
                }
                val ttsManager = TtsManager
                ttsControllerView.apply {
                    setSeekProgress(0)
                    setSpeedText(ttsManager.getPlaybackSpeed())
                    visibility = View.VISIBLE
                }
                animatedContainer!!.visibility = View.GONE
                if (ttsManager.isSpeakingNote(getNoteGuid())) {
                    ttsManager.playNext()
                } else {
                    ttsManager.speak(getNoteGuid(), composer)
                }
                ttsControllerView.showLoading()
                return true
            }

            R.id.full_screen -> {
                if (mActivity is TabletMainActivity) {
                    (mActivity as TabletMainActivity).setFullScreen(true)
                }
                return true
            }

            // The command dialog needs the CE-command feature; without it the item is left
            // unhandled.
            R.id.ce_command -> {
                if (AccountUtils.features().isCeCommandEnabled) {
                    CeCommandDialog().apply {
                        setComposer(composer)
                    }.show(mActivity.supportFragmentManager, "ce_command")
                    return true
                }
                return false
            }

            // Leaves tablet full-screen: the keyboard and any guide tooltips go, edit mode ends if
            // active, the selection is cleared and the keyboard will not come back on resume.
            R.id.full_screen_off -> {
                if (mActivity is TabletMainActivity) {
                    KeyboardUtils.hideKeyboard(mActivity)
                    if (fullScreenHelper.isShowing) {
                        fullScreenHelper.hide()
                    }
                    if (fullScreenMode) {
                        LOG.debug("handleMenuItem(): Full screen off, Setting note back to view mode", null)
                        if (composer.isUnoNote()) {
                            composer.requestEditable(false)
                        } else {
                            composer.requestBlur()
                        }
                        inEditMode = false
                        setIsUserEditing(false, false, true)
                    }
                    if (composer != null) {
                        (composer as RichTextComposerCe).setSelection(null)
                        composer.setShowKeyboardOnResume(false)
                    }
                    (mActivity as TabletMainActivity).setFullScreen(false)
                }
                return true
            }

            R.id.context -> {
                trackNoteAction("more_click_context")
                return super.handleMenuItem(item)
            }

            R.id.hdr_btn_settings -> {
                trackNoteAction("more_click_settings")
                return super.handleMenuItem(item)
            }

            // An unsaved note is saved first behind a progress dialog, and the link is copied once
            // the sync finishes.
            R.id.copy_note_link -> {
                trackNoteAction("more_click_copylink")
                if (!isNoteSavedLocally) {
                    showProgressAndRun(true, Runnable { copyNoteLink() }, null,
                            R.string.saving_note)
                } else {
                    copyNoteLink()
                }
                return true
            }

            // The paywall shows unless AI paywalls are suppressed, and then nothing else happens.
            // Otherwise a note in edit mode gets its summary now, and a note being read is first
            // made editable, with RichTextCallback continuing.
            R.id.create_summary -> {
                val openEventParams = HashMap<String, String>()
                val eventProperties = HashMap<String, String>()
                val metaInfo = draft?.getDraftNote()
                if (metaInfo != null) {
                    eventProperties["note_source_type"] = metaInfo.source
                }
                openEventParams[EventParams.NOTE_ID] = getNoteGuid2()
                openEventParams[EventParams.USER_ID] = AccountUtils.accountManager().getCurrentAccount().userId().toString()
                Tracker.trackEvent(
                        "auto_summary",
                        "notedetail_menu",
                        "click_make_summary",
                        openEventParams, eventProperties)
                trackNoteAction("more_click_abstract")
                var done = false
                val aiPayWallHelper = AiPayWallHelper
                val activity = hostActivity
                val fragmentManager = childFragmentManager

                if (!aiPayWallHelper.shouldSuppressPayWall()) {
                    if (activity != null) {
                        aiPayWallHelper.showPayWallDialog(
                            PayWallFeature.SMART_DIGEST,
                            activity,
                            fragmentManager,
                            "summary",
                            null,
                            "summary",
                            "auto_summary"
                        )
                    }
                    done = true
                }
                if (!done) {
                    if (isVisibleToUser()) {
                        generateSummary()
                    } else {
                        composer.setEditable(true, RichTextCallback(this))
                    }
                }
                return true
            }

            // The first use shows the floating bar and records the undo id, after which the
            // editor-busy check is skipped. The floating buttons copy the menu's states and the
            // bar fades after its delay.
            R.id.redo_btn, R.id.undo_btn -> {
                if ((mShownDialogIds.contains(R.id.undo_btn)) || !isEditorBusy()) {
                    undoButton.isEnabled = getToolbar()!!.menu.findItem(R.id.undo_btn).isEnabled
                    redoButton.isEnabled = getToolbar()!!.menu.findItem(R.id.redo_btn).isEnabled
                    if (floatingBar.visibility != View.VISIBLE) {
                        val animSlideIn: Animation = AnimationUtils.loadAnimation(appContext, R.anim.fade_in)
                        floatingBar.visibility = View.VISIBLE
                        floatingBar.startAnimation(animSlideIn)
                        mShownDialogIds.add(R.id.undo_btn)
                    }
                    showFloatingBar(false, true)
                }
                return super.handleMenuItem(item)
            }

            // The picker preselects the current notebook unless a restricted notebook forbids
            // creating notes. The note's space role then decides which spaces it lists, and the
            // result comes back as request 4.
            R.id.duplicate -> {
                trackNoteAction("more_click_copy")
                Tracker.trackEvent("internal_android_context", "NewNoteFragment", "duplicateNote", 0L)
                val intent = Intent()
                intent.setClass(mActivity, NotebookPickerActivity::class.java)
                val autoLoadNotebooks: Boolean
                if (this@CeNoteFragment.restricted) {
                    val restrictions = this@CeNoteFragment.notebookRestrictions
                    autoLoadNotebooks = !(
                            restrictions ?: account.notebooks().getNotebookPermissions(notebookGuid)).isNoCreateNotes
                } else {
                    autoLoadNotebooks = true
                }
                if (autoLoadNotebooks) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", this@CeNoteFragment.notebookGuid)
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true)
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true)
                val guid = getNoteGuid()
                VelviTraNoteDao().getRoleAndSpaceId(guid)
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Pair2(0, ""))
                    .subscribe(object : TaskAsyncCallback<Pair2<Int, String>?>() {
                        override fun onNext(data: Pair2<Int, String>?) {
                            if (data != null) {
                                // Content managers see only spaces. Owners, managers, content
                                // managers and users without a role also see managed spaces;
                                // managers and content managers only their current space.
                                val role = SpaceRole.valueOf(data.first)
                                intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", data.second)
                                if (role == SpaceRole.MANAGER_CONTENT) {
                                    intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true)
                                }
                                if (role == SpaceRole.ROLE_NONE || role == SpaceRole.OWNER || role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT) {
                                    intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                                    if (role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT) {
                                        intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                                        intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true)
                                    }
                                }
                                intent.putExtra("EXTRA_SPACE_DISABLE", false)
                                startActivityForResult(intent, 4)
                            } else {
                                startActivityForResult(intent, 4)
                            }
                        }
                    })
                return true
            }

            // The discard dialog 3384 shows only for an editable, unlocked note that is still
            // attached.
            R.id.discard -> {
                acceptWithPermission(Consumer { granted ->
                    if ((granted as Boolean) && isAttachedToActivity) {
                        betterShowDialog(3384)
                    }
                })
                return true
            }

            R.id.btn_save_n_continue -> {
                trackNoteAction("more_click_save_note")
                return super.handleMenuItem(item)
            }

            R.id.create_template -> {
                // BASIC and PLUS accounts get the upgrade dialog, with a discount message when one
                // is set, instead of a template.
                if (account.accountType != AccountType.BASIC && account.accountType != AccountType.PLUS) {
                    composer.createTemplate()
                } else {
                    Tracker.trackEvent("templates",
                            "show_upsell_message",
                            "create_custom_template",
                            null)
                    val permanentMessage = mActivity.getString(R.string.dialog_template_upgrade_msg)
                    val discountMessage = PayWallDiscountHelper.getDiscountText("paywall_discount_templates")
                    val messageToDisplay = if (TextUtils.isEmpty(discountMessage)) permanentMessage else discountMessage
                    AlertDialogs.buildConfirmDialog(mActivity,
                            (mActivity as EvernoteFragmentActivity).getString(R.string.dialog_template_upgrade_title),
                            messageToDisplay,
                            mActivity.getString(R.string.upgrade),
                            mActivity.getString(R.string.dialog_template_upgrade_btn_cancel), null,
                            TemplateUpsellRunnable(this),
                            DismissUpsellRunnable(this)).show()
                }
                trackNoteAction("more_click_save_custom_templates")
                Tracker.trackEvent("templates",
                        "convert_to_template",
                        "option", 0L)
                return true
            }

            // Saves without forcing and lets SaveFinishCallback continue the deletion.
            R.id.delete -> {
                trackNoteAction("more_click_trash")
                showProgressAndRun(false, null, SaveFinishCallback(this), R.string.processing)
                return true
            }

            R.id.note_reminder -> {
                trackNoteAction("more_click_reminders")
                return super.handleMenuItem(item)
            }

            // Goes through refreshVelviTraState, which gets the space info and duplicates.
            R.id.note_make_copy -> {
                trackNoteAction("more_click_duplicate_notes")
                refreshVelviTraState()
                return true
            }

            R.id.note_move -> {
                trackNoteAction("more_click_movenote")
                showNotebookPicker()
                return true
            }

            R.id.note_info_button -> {
                trackNoteAction("more_click_details")
                return super.handleMenuItem(item)
            }

            R.id.note_stats -> {
                trackNoteAction("more_click_data")
                composer.postWhenReady(object : Runnable {
                    override fun run() {
                        this@CeNoteFragment.showWordCountDialog()
                    }
                })
                return true
            }

            R.id.note_permissions -> {
                trackNoteAction("more_click_permission")
                return super.handleMenuItem(item)
            }

            R.id.create_shortcut -> {
                trackNoteAction("more_click_shortcuts")
                return super.handleMenuItem(item)
            }

            // The paywall checker decides whether a task can be created; errors are only logged.
            R.id.task_link -> {
                try {
                    trackNoteAction("more_click_create_task")
                    val openEventParams = HashMap<String, String>()
                    openEventParams[EventParams.NOTE_ID] = getNoteGuid2()
                    val checker = PayWallChecker.getInstance()
                    account
                    checker.checkIfTaskNoteHitPayWall(context, mActivity, TaskLaunchPaywallCallback(this))
                } catch (ex: Exception) {
                    LOG.debug("createTask error = ${ex.message}", null)
                }
                return true
            }

            R.id.remove_shortcut -> {
                trackNoteAction("more_click_remove_shortcuts")
                return super.handleMenuItem(item)
            }

            // A published note asks to unpublish. With the attachment-sharing preference on, the
            // mobile number must be verified first; otherwise the note's file attachments are
            // checked before sharing.
            R.id.note_view_send -> {
                if (published) {
                    ENAlertDialogBuilder(context)
                            .setMessage(R.string.unpublish_confirm_dialog_title)
                            .setNegativeButton(R.string.confirm) { _, _ -> unpublishBlogNote() }
                            .setPositiveButton(R.string.cancel, DismissClickListener.INSTANCE).create().show()
                } else if (AccountPrefs.getBoolean(mActivity, "share_note_with_attachment_file", false)) {
                    LoginHelper.checkMobileVerified(hostActivity, LoginPublishCallback(this))
                } else {
                    RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(HasFileAttachmentSubscriber(this)))
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(ShareAttachmentObserver(this))
                }
                return true
            }

            R.id.note_view_work_chat -> {
                trackNoteAction("more_click_share")
                return super.handleMenuItem(item)
            }

            R.id.slideshow -> {
                trackNoteAction("more_click_slide")
                this@CeNoteFragment.openImageGallery(null, 0)
                return true
            }

            R.id.fix_rte_note -> {
                trackNoteAction("more_click_refresh_note")
                clearCacheAndRefresh()
                return true
            }

            R.id.add_attachment_to_material -> {
                trackNoteAction("more_click_attachment_library")
                return super.handleMenuItem(item)
            }
            R.id.format_btn -> {
                composer?.let {
                    // With no soft or hardware keyboard, the editor takes normal focus and
                    // refreshes before the format bar opens.
                    if (mActivity != null && !(mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible && !composer.hasHardwareKeyboard()) {
                        composer.requestNormalFocus(null)
                        composer.scheduleRefresh()
                    }
                }
                return super.handleMenuItem(item)
            }
            // Crashes the web view on purpose only with debug features on.
            R.id.crash_web_view -> {
                val richTextComposer = composer
                Objects.requireNonNull(richTextComposer)
                if (AccountUtils.features().isDebugFeatureEnabled) {
                    (richTextComposer as RichTextComposerCe).webView?.loadUrl("chrome://crash")
                }
                return true
            }
        }
        return super.handleMenuItem(item)
    }

    /**
     * While a draft is handed out, saves report a null result to their callback and return false
     * without saving.
     */
    override fun saveIntermediateWithLock(forceSave: Boolean, sync: Boolean,
                                          exitAfter: Boolean, saveCallback: DraftSaver.SaveCallback?): Boolean {
        if (draftLocked) {
            DraftSaver.dispatchResult(saveCallback, null)
            return false
        }
        return super.saveIntermediateWithLock(forceSave, sync, exitAfter, saveCallback)
    }

    override fun onLayoutReady() {
        composer.stopShowKeyboard()
    }

    /**
     * Needs template support, a clean note with nothing unsaved, and content.
     */
    protected fun isSaveAndContinueEnabled(): Boolean {
        val enabled: Boolean = TemplateHelper.isTemplateSupported() && !isDirty && !hasUnsavedChanges()
                && !isEmptyNote()
        LOG.debug("isSaveAndContinueEnabled(): $enabled", null)
        return enabled
    }

    open fun prepareForExit() {
        refreshNoteFromServer()
    }

    /**
     * useServerVersion refreshes the local note from the service before NoteLoadCallback
     * continues; otherwise the note is reloaded from the database. Any exception shows the lock
     * failure toast.
     */
    protected fun lockNoteContent(lockState: Boolean, useServerVersion: Boolean, successCallback: SuccessCallback?) {
        try {
            if (useServerVersion) {
                val loadCallback = NoteLoadCallback(this, lockState, successCallback)
                account.getCacheManager().updateLocalNote(getNoteGuid2(), isLinkedNote(), notebookGuid, notebookRestrictions, isBusinessFlag, loadCallback)
            } else {
                reloadNoteFromServer(lockState, false, successCallback)
            }
        } catch (ex: Exception) {
            showToastResource(R.string.convert_rte_failed_lock)
        }
    }

    /**
     * Marks content loaded, allows drops and clears pending attachment changes. A note opened with
     * the fade animation fades in over 200 ms, and the menu is rebuilt. On large landscape screens
     * with autoFocusRequested, editing is enabled 100 ms later.
     */
    override fun onRichTextLoaded() {
        super.onRichTextLoaded()
        ceContentLoaded = true
        autoTitleReady = true
        attachmentsChanged = false
        if (noteOpen) {
            view?.animate()?.alpha(1f)?.setDuration(200L)?.start()
        }
        updateOptionsMenu()
        if (hostActivity is NewNoteActivity) {
            val activity1 = mActivity
            val showEditorKeyboard = (TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout())
                    && isLandscape(activity1)
            if (showEditorKeyboard && autoFocusRequested) {
                composer.postDelayed(EnableEditingRunnable(this), 100L)
            }
        }
        // During a capture the history preview is loaded; otherwise the native-history bubble is
        // shown if eligible.
        if (isEditorActive()) {
            if (composer is RichTextComposerCe) {
                getNativeHistoryDelegate()?.loadPreview(composer)
            }
        } else {
            NativeHistoryBubbles.showBubbleIfEligible(this)
        }
    }
    /**
     * Only restored from saved state.
     */
    private var mInEditMode = false
    /**
     * When true, hasUnsavedChanges answers true.
     */
    private var readOnlyForced = false
    var externalFlag = false
    internal var internalFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppEventBus.getDefault().register(this)
        connectivityReceiver = ConnectivityReceiver()
        val connFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        mActivity.registerReceiver(connectivityReceiver, connFilter)
        PayWallDiscountHelper.openPaywall()
    }

    /**
     * After recreation with find open, find is reopened on the restored item.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        editListener?.run {
            bindMenu(menu)
            if (mIsLoadingDraft) {
                val item = searchMenuItem
                if (item != null) {
                    openSearch(item)
                } else {
                    LOG.warn("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    /**
     * Builds this class's dialogs only when the base class has none for the id: 3438 statistics,
     * 3439 render error (leaves the screen), 3440 the share presenter's dialog, and 3441 content
     * still loading.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        var dialog = super.onCreateDialog(id)
        if (dialog == null) {
            when (id) {
                3438 -> {
                    val stats_details = composer!!.formatStats()
                    dialog = ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.note_stats)
                        .setMessage(Html.fromHtml(stats_details))
                        .setPositiveButton(
                            R.string.ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, n: Int) {
                                    di.dismiss()
                                }
                            }
                        )
                        .setOnCancelListener(
                            object : DialogInterface.OnCancelListener {
                                override fun onCancel(di: DialogInterface) {
                                    di.dismiss()
                                }
                            }
                        )
                        .create()
                }
                3439 -> {
                    dialog = ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.error)
                        .setMessage(R.string.render_error)
                        .setPositiveButton(
                            R.string.ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, n: Int) {
                                    di.dismiss()
                                    mActivity.onBackPressed()
                                }
                            }
                        )
                        .create()
                }
                3440 -> {
                    dialog = (qzonePresenter as QzonePresenter).createDialog()
                }
                // Yes and Back both switch the composer's loading state with 5; No leaves the
                // screen. The dialog cannot be cancelled otherwise.
                3441 -> {
                    dialog = ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.note_still_loading_dlg_title)
                        .setMessage(R.string.note_still_loading_dlg_message)
                        .setPositiveButton(
                            R.string.yes,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, n: Int) {
                                    LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ", null)
                                    di.dismiss()
                                    (composer as RichTextComposerCe).switchLoadingState(5)
                                }
                            }
                        )
                        .setNegativeButton(
                            R.string.no,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, n: Int) {
                                    LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ", null)
                                    di.dismiss()
                                    mActivity.onBackPressed()
                                }
                            }
                        )
                        .setCancelable(false)
                        .setOnKeyListener(
                            object : DialogInterface.OnKeyListener {
                                override fun onKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ", null)
                                        di.dismiss()
                                        (composer as RichTextComposerCe).switchLoadingState(5)
                                        return true
                                    }
                                    return false
                                }
                            }
                        )
                        .create()
                }
            }
        }
        return dialog
    }

    /**
     * Saved editing, find and pending-history states are restored before the base view is built,
     * so base setup sees them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (savedInstanceState != null) {
            setIsUserEditing(savedInstanceState.getBoolean("CE_USER_IS_EDITING", false), true, false)
            mInEditMode = savedInstanceState.getBoolean("CE_IN_EDIT_MODE", false)
            mIsLoadingDraft = savedInstanceState.getBoolean(
                "SI_IS_FINDING_IN_NOTE", false
            )
            pendingNativeHistory = savedInstanceState.getBoolean(
                "CE_PENDING_NATIVE_HISTORY_AFTER_PAY", false
            )
        }
        val ret = super.onCreateView(inflater, container, savedInstanceState)
        editListener = FindInNoteControl(savedInstanceState)
        // Undo and redo clicks keep the bar up and then fire the toolbar item with the same id.
        val button1Listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                showFloatingBar(true, true)
                selectMenuItemById(v.id)
            }
        }
        // Touch or hover keeps the bar up while pressed and schedules the fade when released;
        // returning false lets the click still happen.
        val button2Listener = object : View.OnTouchListener {
            override fun onTouch(arg0: View, arg1: MotionEvent): Boolean {
                val action = arg1.actionMasked
                when (action) {
                    MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_DOWN -> showFloatingBar(
                        true,
                        false
                    )
                    MotionEvent.ACTION_HOVER_EXIT, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP ->
                        showFloatingBar(
                            false,
                            true
                        )
                }
                return false
            }
        }
        if (getHostActivity()!!.intent != null) {
            autoFocusRequested = getHostActivity()!!.intent.getBooleanExtra(
                "intent_param_pad_land_fragment_to_activity_click",
                false
            )
        }
        // The in-note player and the floating bar are wired here, once the base view exists.
        val audioPlayerUI = ret!!.findViewById<AudioPlayerUI>(R.id.audio_player)
        audioPlayer = AudioController(audioPlayerUI, true)
        floatingBar = ret.findViewById(R.id.undo_redo_container)
        undoButton = floatingBar!!.findViewById(R.id.undo_btn)
        undoButton!!.setOnClickListener(button1Listener)
        undoButton!!.setOnTouchListener(button2Listener)
        redoButton = floatingBar!!.findViewById(R.id.redo_btn)
        redoButton!!.setOnClickListener(button1Listener)
        redoButton!!.setOnTouchListener(button2Listener)
        val toast = ret.findViewById<ViewStub>(R.id.rte_toast)

        noteDetailTitleView?.setOnTitleClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    updateEditSkittleAppearance()
                }
            }
        )

        updateTitle()

        var uiHelper: NoteHelper = AccountUtils.defaultAccount().getUiHelper()

        // Only for a space note where the user is a content manager, read synchronously. Any set
        // flag shows a paywall toast: one limit gives its own message, and several give the
        // combined one. Only the size limit set shows the quota text; size and number both set
        // show the combined text.
        if (uiHelper.isVelvitraNote(getNoteGuid()) &&
            (VelviTraNoteDao().getRoleInSpaceByNote(getNoteGuid2()).blockingFirst() as Int) == SpaceRole.MANAGER_CONTENT.role
        ) {

            val mask = uiHelper.getStateMask(getNoteGuid(), false)

            if (NoteFlags.hasPaywallFlag(mask) || mask != 0) {
                var paywallRichTextSizeTappable = NoteFlags.exceedsRichTextSize(mask)
                if (NoteFlags.isRichTextSizeTappable(mask)) {
                    paywallRichTextSizeTappable = true
                }
                val paywallExceedSingleNoteNumber: Boolean = NoteFlags.exceedsSingleNoteNumber(mask)
                val paywallExceedSingleNoteSizeLimit: Boolean =
                    NoteFlags.exceedsSingleNoteSizeLimit(mask)

                var tosstText = ""
                if (paywallExceedSingleNoteSizeLimit && !paywallExceedSingleNoteNumber && !paywallRichTextSizeTappable) {
                    tosstText = context!!.getString(
                        R.string.space_paywall_note_ce_quota
                    )
                }
                if (!paywallExceedSingleNoteSizeLimit && !paywallExceedSingleNoteNumber && paywallRichTextSizeTappable) {
                    tosstText = context!!.getString(
                        R.string.space_paywall_note_ce_size
                    )
                }
                if (!paywallExceedSingleNoteSizeLimit && paywallExceedSingleNoteNumber && !paywallRichTextSizeTappable) {
                    tosstText = context!!.getString(
                        R.string.space_paywall_note_ce_num
                    )
                }

                ToastUtils.show(
                    if (TextUtils.isEmpty(tosstText)) context!!.getString(
                        R.string.space_paywall_note_ce_multi
                    ) else tosstText, 1
                )
            }
        }

        // 提示里侧一个实时笔记的开始
        if (SyncLogBuffer.getInstance().state == NotifyType.YX_N_REAL_TIME_NOTE_START) {
            // A real-time note session that already started shows its toast when the screen opens.
            Toast.makeText(
                this.requireContext(),
                this.resources.getString(R.string.real_time_note_sync_start),
                Toast.LENGTH_LONG
            ).show()
        }
        return ret
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        captureOverflowButton()
    }

    /**
     * The editor's focus is restored, except when the drawer closed through full_screen_off or
     * with no data, or opened the note directory.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var dont_focus_after_request = false
        if ((requestCode == 118
                    && (data == null ||
                    data.getIntExtra("item_id", 0) == R.id.full_screen_off)) ||
            (data?.getIntExtra("item_id", 0) ?: 0) == R.id.note_dir
        ) {
            dont_focus_after_request = true
        }
        if (!dont_focus_after_request) {
            composer?.let {
                (it as RichTextComposerCe).restoreEditorFocus()
            }
        }
        when (requestCode) {
            // Request 4: the chosen destination. Without a draft the note is duplicated at once;
            // otherwise it is saved first, and a save aborted with state 2 still duplicates.
            4 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val nbGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val isLinkedNb =
                        data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                    val nbTitle = data.getStringExtra("EXTRA_NB_TITLE")
                    val nbName = if (TextUtils.isEmpty(nbTitle)) data
                        .getStringExtra("EXTRA_CO_SPACE_NAME") else nbTitle
                    val spaceId = data
                        .getStringExtra("EXTRA_CO_SPACE_ID")
                    val notebookId = data
                        .getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                    if (draft == null) {
                        duplicateNote(nbGuid, isLinkedNb, nbName, spaceId, notebookId)
                    } else {
                        val h = ScheduledNoteUpdate(this, nbGuid, isLinkedNb, nbName, spaceId, notebookId)
                        showProgressAndRun(
                            false, h, object : SaveAndSyncCallback(this@CeNoteFragment) {
                                override fun onSaveAborted(status: DraftStatus?) {
                                    if (status != null && status.state == 2) {
                                        dismissDialog()
                                        h.run()
                                    } else {
                                        super.onSaveAborted(status)
                                    }
                                }
                            },
                            R.string.saving_note
                        )
                    }
                }
            }

            // Request 118: the item picked in the right drawer runs as if picked from the toolbar.
            118 -> {
                if (data != null) {
                    trackNoteAction("more_click_back")
                    selectMenuItemById(
                        data.getIntExtra(
                            "item_id",
                            0
                        )
                    )
                }
            }

            // Request 120: a link opened elsewhere may have changed the note, so a pending reload
            // runs when nothing is unsaved.
            120 -> {
                if (isDirtyCheck && canReloadNote()) {
                    LOG.debug("#####\$\$\$\$\$\$\$ SET TO NULL: CE_NOTE_LINK", null)
                    setNoteLink(null)
                    reloadNote()
                    isDirtyCheck = false
                }
            }

            // Request 928: the form dialog's answer goes to the editor; data and the response must
            // both be present.
            928 -> {
                val text =
                    data!!.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
                composer!!.handleCeEvent(text!!)
            }

            // Request 1002: the template gallery's activation event goes to the editor on success.
            1002 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val activateAppCeEvent =
                        data.getParcelableExtra<ActivateAppCeEvent>(
                            "TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP"
                        )
                    composer!!.handleCeEvent(activateAppCeEvent!!)
                }
            }

            // Request 1003: an applied template opens its note, or its space, and this screen
            // finishes.
            1003 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.getSerializableExtra(
                        "TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT"
                    ) as? TemplateApplyResult
                    result?.let {
                        when (result) {
                            is TemplateNoteApplyResult -> {
                                val intent = Intent(
                                    context,
                                    FeatureFlags.NoteActivityProvider.getActivityClass()
                                ).apply {
                                    putExtra("note_guid", result.noteGuid)
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    if (result.isPelteLio) {
                                        putExtra("SOURCE", BroadcastActions.SUPER_NOTE)
                                    }
                                }
                                startActivity(intent)
                                if (getHostActivity() != null) {
                                    getHostActivity()!!.finish()
                                }
                            }
                            is TemplateSpaceApplyResult -> {
                                CooperationSpaceDetailActivity.start(context, result.spaceGuid, result.spaceName, false)
                                if (getHostActivity() != null) {
                                    getHostActivity()!!.finish()
                                }
                            }
                        }
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Disabled when the notebook forbids sharing, or forbids public sharing when copy options are
     * added. In edit mode the item is hidden; otherwise copy options follow the account's
     * note-sharing setting.
     */
    override fun updateMenuItem(item: MenuItem, addCopyOptions: Boolean) {
        val permissions = linkedFlagHelper
        item.isEnabled = permissions == null || !(permissions.noShare || addCopyOptions && permissions.noSharePublicly)
        if (isVisibleToUser()) {
            item.setVisible(false)
        } else if (addCopyOptions) {
            item.setVisible(account.getAccountInfo().isNoteSharingEnabled())
        }
    }

    override fun hasUnsavedChanges(): Boolean {
        // Returns true whenever the note is shown read-only: banner visible, no edit permission,
        // forced or locked editing, note lock, read-only space member, version detail, preview, or
        // text-to-speech playing this note. linkedFlagHelper must be non-null once the banner is
        // hidden.
        if (!createBanner()!!.isHidden(false, account.getAccountInfo().isRestrictedUser()) ||
            linkedFlagHelper!!.noUpdateContent || readOnlyForced ||
            editingLocked ||
            noteLocked ||
            getVelviTraRole() ==
            SpaceRole.MEMBER_READ.role || this is VersionDetailFragment || isHistoryPreviewMode() ||
            TtsManager.isSpeakingNote(getNoteGuid())
        ) {
            return true
        }
        return false
    }

    /**
     * The notebook is not synced, so editing stays locked and the read-only reason says so.
     */
    override fun showNotebookNotSyncedError() {
        editingLocked = true
    }

    /**
     * Requests 118, 5 and 4 are accepted along with the base class's.
     */
    override fun isRequestCodeSupported(requestCode: Int): Boolean {
        return requestCode == 118 ||
                requestCode == 5 ||
                requestCode == 4 ||
                super.isRequestCodeSupported(requestCode)
    }

    /**
     * A forced save without sync when the note lock times out.
     */
    override fun trySaveNote() {
        LOG.debug("lock:handleNoteLockTimeout()", null)
        saveIntermediate(true, false, LockTimeoutCallback(this))
    }

    override fun handleNoteEditResult(requestCode: Int, data: Intent?) {
        // When NB_CHANGED is set, the base handling is wrapped in a Runnable and handed to
        // startEditing instead of running directly.
        if (requestCode == Activity.RESULT_OK && data!!.getBooleanExtra("NB_CHANGED", false)) {
            startEditing(object : Runnable {
                override fun run() {
                    super@CeNoteFragment.handleNoteEditResult(requestCode, data)
                }
            }, false)
        } else {
            super.handleNoteEditResult(requestCode, data)
        }
    }

    /**
     * Sets isDirtyCheck so a template applied elsewhere reloads the note. Status: 1 when the
     * current account expired, 2 when any other account expired, 4 when none expired and none is
     * about to, and 3 when about to expire.
     */
    fun openTemplateGallery() {
        isDirtyCheck = true
        val currentAccount = AccountUtils.accountManager().account
        val templatePageLaunchStatus: Int
        if (currentAccount.isExpired()) {
            templatePageLaunchStatus = 1
        } else {
            var anyAccountExpired = false
            val iterator = com.evernote.util.AccountUtils.accountManager().getAccounts().iterator()
            while (iterator.hasNext()) {
                if ((iterator.next() as Account2).isExpired()) {
                    anyAccountExpired = true
                }
            }
            templatePageLaunchStatus = if (anyAccountExpired) {
                2
            } else if (!com.evernote.util.AccountUtils.accountManager().account.info().let { it.isSoonToExpired() || it.isPremiumSoonToExpired() }) {
                4
            } else {
                3
            }
        }

        // Statuses 1, 2 and 4 open the gallery for this note (request 1002); status 3 uses the
        // super-note launch.
        if (templatePageLaunchStatus == 1 || templatePageLaunchStatus == 2 || templatePageLaunchStatus == 4) {
            val intentDataSource =
                NoteData(
                    getNoteGuid(), super.getLinkedNotebookGuid().orEmpty(),
                    account.notes().isNoteShared(getNoteGuid()),
                    "", "", "", "", "", null, null, isLinkedNote()
                )
            startActivityForResult(
                TemplateGalleryActivity.createIntent(
                    mActivity,
                    intentDataSource, CeClientType.UNO
                ), 1002
            )
        } else {
            TemplateGalleryActivity.launchPeltelio(
                this,
                getNoteGuid(),
                super.getLinkedNotebookGuid().orEmpty(),
                velviTraGuid,
                velviTraName,
                isNewNote(),
                true,
                isLinkedNote()
            )
        }
    }

    /**
     * Posts the link title and URL passed in the share intent to the editor.
     */
    fun openLinkFromIntent() {
        // Both the link title and the URL must be present; EnableEditingTask posts them to the
        // editor 200 ms later.
        val shareIntent = getHostActivity()?.intent ?: return
        val needLinkTitle = shareIntent.getStringExtra("NEED_LINK_TITLE")
        val needLinkUrl = shareIntent.getStringExtra("NEED_LINK_URL")
        if (!StringUtils2.isEmpty(needLinkTitle) && !StringUtils2.isEmpty(needLinkUrl)) {
            view!!.postDelayed(EnableEditingTask(this, needLinkUrl, needLinkTitle), 200)
        }
    }

    /**
     * Only an editing screen takes the note lock again.
     */
    override fun onNoteSaved() {
        if (isVisibleToUser()) {
            LOG.debug("lock:onResume() in edit mode, lets try to lock", null)
            tryToAcquireLock(false)
        } else {
            LOG.debug("lock:onResume() no need to lock (yet)", null)
        }
    }

    /**
     * Drops the editor's unsaved edits and reloads the stored note. Edit mode ends even when
     * loading throws.
     */
    @Throws(IOException::class)
    override fun saveNoteContent() {
        LOG.warn(
            StringBuilder("discardChangesAndExitEditMode(): setRichTextFromNote"), null
        )
        try {
            exitDrafts(true)
            prepareEditor()
        } finally {
            exitEditMode()
        }
    }

    override fun scrollToTop() {
        composer?.let {
            val webview: WebView? = (composer as RichTextComposerCe).webView
            webview?.scrollTo(0, 0)
        }
    }

    /**
     * Blocks the calling thread until the rich text has loaded.
     */
    @Throws(InterruptedException::class)
    override fun waitForNoteReady() {
        super.waitForNoteReady()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown", null)
        richTextLatch.await()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!", null)
    }

    /**
     * Dialog 3408 shows while the note is refreshed from the service; the result goes through
     * lockCallback, which reloads or shows the failure, and dialog 3379 is removed.
     */
    open fun refreshNoteFromServer() {
        try {
            Tracker.trackEvent("note", "note_action", "refresh", 0L)
            showProgressDialog(3408)
            mHandler.removeCallbacks(
                progressTimeoutRunnable
            )
            account.getCacheManager().updateLocalNote(
                getNoteGuid2(),
                isLinkedNote(),
                notebookGuid,
                notebookRestrictions,
                isBusinessFlag,
                object : NoteLockManager.LockCallback {
                    override fun onResult(result: SyncResult2) {
                        lockCallback.onResult(result)
                        betterRemoveDialog(3379)
                        hideProgressDialog()
                    }
                }
            )
        } catch (e: Throwable) {
            hideProgressDialog()
            mHandler.removeCallbacks(
                progressTimeoutRunnable
            )
            ToastUtils.show(R.string.operation_failed, 1, 0)
            LOG.error("refreshNoteFromServer() exception:", e)
        }
    }

    open fun trackNoteEvent(action: String, label: String) {
        Tracker.trackEvent("note", action, label, NoteIdParams(this))
    }

    protected fun trackRteEvent(action: String) {
        Tracker.trackEvent("RTE", action, " ", NoteIdParams(this))
    }
    private var pendingEditRefresh = false

    /**
     * The actions that onSyncBroadcast acts on are in this list.
     */
    override fun addSyncIntentActions(intentFilter: IntentFilter) {
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        intentFilter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        intentFilter.addAction("com.obnevio.action.SYNC_ERROR")
        intentFilter.addAction("com.obnevio.action.CHUNK_DONE")
        intentFilter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        intentFilter.addAction("com.obnevio.action.CONTENT_DONE")
        intentFilter.addAction("com.obnevio.action.REMINDER_UPDATED")
        intentFilter.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED")
        intentFilter.addAction("com.obnevio.action.SYNC_DONE")
        intentFilter.addAction("com.obnevio.action.NOTE_UPLOADED")
    }

    /**
     * Tears down in order: preview, tracker, pending network events, receiver and the guide
     * runnable before the base class; the bus, player and capture after it.
     */
    override fun onDestroy() {
        val historyPreview = this.historyPreview
        historyPreview?.close()
        NativeHistoryFragmentTracker.untrack(this)
        AppEventBusHolder.getInstance().cancelTag(NoteEventObserver::class.java)
        val connectivityReceiver = this.connectivityReceiver
        if (connectivityReceiver != null) {
            mActivity.unregisterReceiver(connectivityReceiver)
        }
        mHandler.removeCallbacks(attachCheckRunnable)
        super.onDestroy()
        com.obnevio.rxbus.RxBus.getDefault().unregister(this)
        audioPlayer?.stop()
        contentCapture?.cancel()
    }

    /**
     * In the history preview the preview handles item clicks first.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (isHistoryPreviewMode() && requireHistoryPreview().onMenuItemClick(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stops the upload check and any scheduled auto-save before the base pause.
     */
    override fun onPause() {
        historyPreview?.onPause()
        mHandler.removeCallbacks(checkStateRunnable)
        cancelAutoSave()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        richTextComposer?.onPermissionsChanged()
    }

    /**
     * Runs posted to mHandler. Forced, the composer follows isEditable2; otherwise uno notes are
     * never made editable. The title may be edited outside preview and read-only. A space role,
     * read with blockingFirst, limits this to owners and content managers, and a guid on the
     * space's restricted list locks the title.
     */
    protected open fun updateEditableState(force: Boolean) {
        mHandler.post {
            val isEditable2 = isEditable2
            if (force) {
                richTextComposer!!.setEditable(isEditable2)
            } else {
                val l3isUnoNeed = richTextComposer!!.isUnoNote()
                richTextComposer!!.setEditable(!l3isUnoNeed && isEditable2)
            }
            var canEditTitle = !isHistoryPreviewMode() && !isReadOnly()
            if (canEditTitle) {
                val role = VelviTraNoteDao().getRoleInSpaceByNote(getNoteGuid2()).blockingFirst(0) as Int
                if (role != 0) {
                    canEditTitle = role == SpaceRole.OWNER.role || role == SpaceRole.MANAGER_CONTENT.role
                }
            }
            if (canEditTitle) {
                val restrictedGuids = VelviTraNoteDao().getVelviTraNoteMap(velviTraGuid)
                    .blockingFirst(Collections.emptyList<String>()) as List<String>?
                if (restrictedGuids != null) {
                    canEditTitle = !restrictedGuids.contains(getNoteGuid2())
                }
            }
            noteDetailTitleView?.setTitleFocusable(canEditTitle)
            noteDetailTitleView?.setTitleFocusableInTouchMode(canEditTitle)
            updateEditSkittleAppearance()
        }
    }

    /**
     * Refreshes editability and always answers true.
     */
    override fun hasPendingEdits(): Boolean {
        updateEditableState(false)
        return true
    }

    /**
     * Space notes are duplicated with their space info (a failed lookup gives two empty strings);
     * other notes with empty strings. Errors are printed.
     */
    protected open fun refreshVelviTraState() {
        try {
            val linked =
                isLinkedNote() || this.account.notebooks().isLinkedNotebook(notebookGuid)
            if (this.account.notes().isVelviTraNote(getNoteGuid())) {
                VelviTraNoteDao().getSpaceInfo(getNoteGuid()).onErrorReturnItem(Pair2("", ""))
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ spaceInfo ->
                        duplicateNote(
                            linked,
                            spaceInfo.first,
                            spaceInfo.second
                        )
                    }, IoSchedulers.ERROR_CONSUMER, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
            } else {
                // Notes outside a VelviTra are duplicated with two empty strings for the space
                // fields.
                duplicateNote(linked, "", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Showing cancels a running fade and clears the bar's animation first, so the bar stays
     * visible.
     */
    protected open fun showFloatingBar(show: Boolean, scheduleHide: Boolean) {
        if (show) {
            fadeOutListener.cancel()
            floatingBar.clearAnimation()
            floatingBar.visibility = View.VISIBLE
        }
        // Any earlier scheduled hide is dropped, so the fade always counts from the latest call.
        mHandler.removeCallbacks(hideBarRunnable)
        if (scheduleHide) {
            mHandler.postDelayed(hideBarRunnable, AppPrefs.FLOATING_BAR_HIDE_DELAY.value.toLong())
        }
    }

    /**
     * Markdown content is tracked as category "markdown" with action "markdown_more"; PelteLio
     * screens as "peltelio"; mind maps as "mindmap_editor"; the rest as "note".
     */
    protected open fun trackMoreMenuEvent(label: String?) {
        var contentClass = createBanner()
        // A PelteLioFragment is tracked as PELTELIO whatever createBanner returns. For example,
        // markdown content gives category "markdown" and action "markdown_more".
        val isPelteLio = this is PelteLioFragment
        if (isPelteLio) {
            contentClass = ContentClass.SUPER_NOTE
        }
        val markdown = ContentClass.MARKDOWN
        val category = if (contentClass == markdown) "markdown"
        else if (contentClass == ContentClass.SUPER_NOTE) "peltelio"
        else if (ContentClass.isMindMappingClass(contentClass)) "mindmap_editor"
        else "note"
        var moreClass = createBanner()
        if (isPelteLio) {
            moreClass = ContentClass.SUPER_NOTE
        }
        Tracker.trackEvent(
            category,
            if (moreClass == markdown) "markdown_more"
            else if (moreClass == ContentClass.SUPER_NOTE) "peltelio_more"
            else if (ContentClass.isMindMappingClass(moreClass)) "mindmap_more"
            else "note_more",
            label,
            null
        )
    }

    /**
     * What onCreateView and FindInNoteControl restore after recreation.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putBoolean("CE_USER_IS_EDITING", fullScreenMode)
        bundle.putBoolean("CE_IN_EDIT_MODE", inEditMode)
        bundle.putBoolean("SI_IS_FINDING_IN_NOTE", isMFindingInNote)
        bundle.putBoolean("CE_PENDING_NATIVE_HISTORY_AFTER_PAY", pendingNativeHistory)
        editListener?.let {
            bundle.putString("SI_FIND_IN_NOTE_SEARCH", it.searchText)
            bundle.putInt("SI_CURRENT_WORD_INDEX", it.currentWordIndex)
            bundle.putInt("SI_TOTAL_MATCHING_TERMS", it.totalMatchingTerms)
        }
    }

    /**
     * A note opened with the animation starts transparent until onRichTextLoaded fades it in. With
     * the new-user prompt, the keyboard stays down and the title guide follows 2000 ms later.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        if (noteOpen) {
            view.alpha = 0f
        }
        if (shouldShowNewUserEditNotePrompt()) {
            richTextComposer!!.setShowKeyboardOnResume(false)
            mHandler.postDelayed(attachCheckRunnable, 2000L)
        }
        if (isHistoryPreviewMode()) {
            requireHistoryPreview().onViewCreated()
        }
    }

    /**
     * A draft handed out and not returned gets status 2, or 3 in a mind map, which also reloads
     * its editor; both clear draftLocked and refresh the view. A draft still present, or the
     * history preview, gives status 1 and nothing is done.
     */
    override fun onResume() {
        super.onResume()
        historyPreview?.onStart()
        NativeHistoryFragmentTracker.track(this)
        val locked = draftLocked
        val previewMode = isHistoryPreviewMode()
        val hasDraft = draft != null
        val instaceOfMindMap = this is MindMapFragment
        val toolBarStatus = if (locked && !previewMode) {
            if (hasDraft) {
                1
            } else {
                if (instaceOfMindMap) 3 else 2
            }
        } else {
            1
        }
        if (toolBarStatus != 1) {
            draftLocked = false
            if (toolBarStatus == 3) {
                val composer = richTextComposer
                if (composer != null && composer.webView != null) {
                    composer.reloadEditor()
                }
            }
            refreshNoteView()
        }
        // A history request made before the paywall runs once: after a sync the history opens if
        // now enabled.
        if (pendingNativeHistory) {
            pendingNativeHistory = false
            if (!isHistoryPreviewMode()) {
                if (account != null) {
                    RxJavaPlugins.onAssembly(
                        io.reactivex.internal.operators.completable.CompletableFromAction(
                            SyncAfterAction(
                                account
                            )
                        )
                    )
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({ openHistoryIfEnabled(this@CeNoteFragment) }, ContinueNativeHistoryErrorConsumer.INSTANCE)
                }
            }
        }
        if (isOutlineNote()) {
            trackRteEvent("note_view")
        }
        captureOverflowButton()
        refreshToolbarState()

        // Only non-outline, non-linked notes start the delayed upload check.
        if (!isOutlineNote() && !isLinkedNote()) {
            mHandler.removeCallbacks(checkStateRunnable)
            mHandler.postDelayed(checkStateRunnable, 2000L)
        }
        // A refresh deferred by a sync event while paused runs now, without force.
        if (isDirtyCheck) {
            LOG17.debug("onResume(): mReloadOnResume = true", null)
            isDirtyCheck = false
            asyncRefreshNote("onResume(): postponed note refresh", false)
        }
        val myNoteGuid2 = getNoteGuid2()
        (blogNoteRepository as BlogNoteRepositoryImpl).checkBlogNoteExists(
            myNoteGuid2
        ) {
            // The blog check sets published, turns blog sharing off when the note is published,
            // and hides the floating bar.
            if (!isAttachedToActivity) return@checkBlogNoteExists null
            published = it
            if (it) {
                ShareRelationshipManager.disableBlogShareAndUpdate(
                    getNoteGuid2(),
                    this
                )
            }
            showFloatingBar(false, false)
            null
        }
        // When the floating player is waiting to show for this note, it is closed and the activity
        // finishes.
        if (TtsManager.isSpeakingNote(getNoteGuid())) {
            if (FloatWindowRegistry.pendingShow) {
                FloatWindowRegistry.closeFloatWindow(
                    mActivity,
                    FloatWindowType.TTS
                ) { _: Boolean? -> finishActivity() }
            }
        }
    }

    @Keep
    @RxBusSubscribe
    fun onWebSocketVelviTra(bean: WebSocketVelviTraBean) {
        // Events are ignored when this note has no VelviTra or the event is for another space.
        if (TextUtils.isEmpty(velviTraGuid) || bean.spaceId != velviTraGuid) {
            return
        }
        if (bean.type == WebSocketVelviTraBean.REMOVE_MEMBER ||
            bean.type == WebSocketVelviTraBean.DELETE_SPACE ||
            bean.type == WebSocketVelviTraBean.STOP_SHARE_SPACE
        ) {
            // An edited or dirty note is saved first and then copied to the default notebook
            // before the screen closes; a failed copy only shows a toast. A clean note closes at
            // once.
            if (isDirty || isVisibleToUser() || fullScreenMode) {
                saveIntermediate(false, true, object : DraftSaver.SaveCallback {
                    override fun onComplete() {
                        DuplicateNoteAsyncTask(
                            this@CeNoteFragment,
                            EvernoteService.getUpdatedGuid(
                                account,
                                getNoteGuid2(), 0
                            ),
                            notebookGuid,
                            isLinkedNote(),
                            account.info().getDefaultNotebookGuid(),
                            false,
                            "",
                            "",
                            object : TaskCallback<Any?> {
                                override fun onPreExecute() {
                                    LOG17.debug("cancelled - called", null)
                                }

                                override fun onPostExecute(
                                    e: Exception?,
                                    localNoteGuid: Any?
                                ) {
                                    if (!isAttachedToActivity) return
                                    when {
                                        e != null -> {
                                            ToastUtils.show(R.string.create_error, 0, 0)
                                        }
                                        localNoteGuid != null -> {
                                            handleSpaceAccessRevoked()
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                })
            } else {
                handleSpaceAccessRevoked()
            }
        }
    }

    /** The user lost access to the note's space (removed, space deleted or unshared): the note screen closes. */
    private fun handleSpaceAccessRevoked() {
        finishActivity()
    }

    /**
     * While find is open with a bound item, no content is loaded.
     */
    override fun maybeLoadContent() {
        if (isMFindingInNote && editListener?.searchMenuItem != null) {
            return
        } else {
            super.maybeLoadContent()
        }
    }

    /**
     * Only on the main thread, and never in a version or preview screen. A non-editable note shows
     * a lock, clickable for dialog 3378 when nothing is unsaved and the note is lockable, or else
     * a read-only message. An editable note hides the skittle in edit mode and unlocks it
     * otherwise. Find in note always hides it.
     */
    open fun updateEditSkittleAppearance() {
        if (this !is VersionDetailFragment && !isHistoryPreviewMode()) {
            if (!DisplayUtils.isMainThread()) {
                LOG17.warn("updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread", null)
                HandlerUtil.runOnMainThread(object : Runnable {
                    override fun run() {
                        updateEditSkittleAppearance()
                    }
                })
            } else {
                val skittle = editSkittle
                if (skittle == null) {
                    LOG17.warn("updateEditSkittleAppearance(): Edit Skittle is null", null)
                } else {
                    val editable = isEditable2
                    LOG17.debug("updateEditSkittleAppearance(): $editable", null)
                    if (!editable) {
                        skittle.setLocked(true)
                        if (!hasUnsavedChanges() && noteLockStatus.lockable) {
                            LOG17.debug("updateEditSkittleAppearance(): set lock click listener", null)
                            skittle.setLockClickListener {
                                betterShowDialog(3378)
                            }
                        } else {
                            skittle.setReadOnlyMessage(getReadonlyReasonResId())
                            skittle.setShowing(true)
                        }
                    } else {
                        val inEditModeNow = isVisibleToUser()
                        LOG17.debug("updateEditSkittleAppearance(): in edit mode$inEditModeNow", null)
                        if (inEditModeNow) {
                            skittle.setShowing(false)
                        } else {
                            skittle.setLocked(false)
                        }
                    }
                    if (isMFindingInNote) {
                        skittle.setShowing(false)
                    }
                    // The toolbar rebuilds only when editability actually changed.
                    noteActionBar.setCanEdit(canEditNote())
                }
            }
        }
    }

    /**
     * Adds the composer's inline attachments missing from list; resource hashes are compared by
     * content, so one stored image is not listed twice.
     */
    override fun mergeDraftResources(
        list: ArrayList<Attachment>,
        list2: ArrayList<AttachmentExportAdapter.AttachmentItem>
    ) {
        super.mergeDraftResources(list, list2)
        val inlineResources = richTextComposer!!.getInlineResources() ?: return
        for (attachmentCe in inlineResources) {
            val containsResource = list.any { Arrays.equals(it.mResourceHash, attachmentCe.mResourceHash) }

            if (!containsResource) {
                LOG17.debug(StringBuilder("adding unsaved attachment to list: ").append(attachmentCe.getUri()).append(" of size ").append(attachmentCe.mLength).toString(), null)
                list.add(attachmentCe as AttachmentCe)
                list2.add(AttachmentExportAdapter.AttachmentItem(attachmentCe.getUri().toString(), attachmentCe.mLength.toInt(), false))
            }
        }
    }

    /**
     * Skipped until getIconDrawable has built the icon.
     */
    protected open fun updateMenuIcon() {
        if (materialMenu != null) {
            val iconState = getMenuIcon()
            materialMenu?.setIconState(iconState)
        }
    }

    /**
     * Edit mode follows editable at once; the permissions are then read on the io scheduler,
     * stored, and callback runs on the main thread.
     */
    protected open fun refreshNotePermissions(showProgress: Boolean, editable: Boolean, callback: SuccessCallback?) {
        if (showProgress) {
            mActivity.runOnUiThread(this::showConvertingProgress)
        }
        if (!editable && inEditMode) {
            exitEditMode()
        } else if (editable && !hasUnsavedChanges()) {
            enterEditMode()
        }
        // The note's permissions come from its notebook (linked or business) through its session.
        val noteGuid = getNoteGuid2()
        io.reactivex.Single.fromCallable { com.evernote.ui.helper.NotePermissionHelper.getNotePermissions(account, noteGuid) }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ permissions ->
                linkedFlagHelper = permissions
                callback?.onSuccess()
            }, { e -> LOG.error("refreshNotePermissions(): could not refresh the permissions of $noteGuid", e) })
    }

    /**
     * While find is open the toolbar keeps the find view. Deleted notes are titled as trash.
     */
    override fun updateTitle() {
        if (richTextComposer != null && isMFindingInNote) {
            return
        }
        super.updateTitle()
        if (isDeletedNote()) {
            val toolbar = getToolbar()
            toolbar?.setTitle(R.string.trash)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldToolbarCastShadow(): Boolean = isMFindingInNote

    /**
     * Sticky, so the last event is delivered on registration. Each content event is inserted into
     * the editor and the buffer emptied; start and stop show their toasts and empty it too.
     */
    @Keep
    @RxBusSubscribe(sticky = true)
    fun syncCeRealTimeNote(realTimeEvent: RealTimeEvent) {
        LOG17.debug("ceNoteFragment realTimeNote", null)
        SyncLogBuffer.getInstance().state = realTimeEvent.cmd
        if (realTimeEvent.cmd == NotifyType.YX_N_REAL_TIME_NOTE_START) {
            Toast.makeText(
                requireContext(),
                resources.getString(R.string.real_time_note_sync_start),
                Toast.LENGTH_LONG
            )
                .show()
            SyncLogBuffer.getInstance().clearBuffer()
        } else if (realTimeEvent.cmd == NotifyType.YX_N_REAL_TIME_NOTE_CONTENT) {
            if (realTimeEvent.data != null) {
                SyncLogBuffer.getInstance().append(realTimeEvent.data!!)
                composer.insertText(SyncLogBuffer.getInstance().buffer.toString())
            }
            SyncLogBuffer.getInstance().clearBuffer()
        } else if (realTimeEvent.cmd == NotifyType.YX_N_REAL_TIME_NOTE_STOP) {
            Toast.makeText(requireContext(), resources.getString(R.string.real_time_note_sync_stop), Toast.LENGTH_LONG).show()
            SyncLogBuffer.getInstance().clearBuffer()
        }
    }

    /**
     * 客户端发起 socket 请求之后，对应的响应状态，发现连接断开跟踪 提示用户
     */
    @Keep
    @RxBusSubscribe(sticky = true)
    fun tcpConnectState(syncEvent: SyncEvent) {
        // A TCP error is reported only while a real-time session has not stopped.
        Logger.logDebug(StringBuilder("ceNoteFragment tcpConnectState ").append(syncEvent.syncResult).toString())
        if (SyncLogBuffer.getInstance().state != NotifyType.YX_N_REAL_TIME_NOTE_STOP && syncEvent.syncResult === ResultType.TCP_ERROR) {
            Toast.makeText(context, getString(R.string.real_time_note_sync_tcp_disconnect), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Menus follow the new content. In preview mode a pending preview load is cancelled, since
     * content has arrived.
     */
    override fun setRichText(str: String) {
        super.setRichText(str)
        updateOptionsMenu()
        if (isHistoryPreviewMode()) {
            requireHistoryPreview().cancelLoad()
        }
    }

    /**
     * Entering edit mode refreshes editability, the header and the skittle; leaving does nothing
     * here.
     */
    override fun onEditModeChanged(editMode: Boolean) {
        if (editMode) {
            updateEditableState(false)
            initNoteHeaderView()
            updateEditSkittleAppearance()
        }
    }

    /**
     * Shortcuts need an editable state with nothing unsaved, and never in the card-scan screen.
     */
    override fun supportsShortcuts(): Boolean = !hasUnsavedChanges() && (this !is CardscanNoteFragment)

    /**
     * The history preview's back arrow finishes the host activity.
     */
    override fun configureToolbar(toolbar: Toolbar) {
        if (isHistoryPreviewMode()) {
            toolbar.setNavigationIcon(R.drawable.ic_back_green)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    getHostActivity()?.finish()
                }
            })
        } else {
            super.configureToolbar(toolbar)
        }
    }

    private var mWebviewPlainTextView: TextView? = null

    /**
     * Holds the clicked encrypted block's arguments between showDecryptDialog and
     * decryptWithPassword.
     */
    @JvmField
    var pendingDecryption = PendingDecryption()

    /**
     * At least 1000 ms between drawer openings, so a double tap opens it once.
     */
    private val drawerThrottle = ThresholdTimer(1000L)

    protected class Placeholder

    /**
     * Find-in-note controller: watches the search box, binds the menu's find item, and keeps the
     * match counts that survive recreation. The fragment's mIsLoadingDraft is its open flag.
     */
    protected inner class FindInNoteControl(bundle: Bundle?) :
        TextWatcher,
        View.OnClickListener,
        MenuItem.OnActionExpandListener {
        protected var mSearchMenuItem: MenuItem? = null
        protected lateinit var mSearchActionView: View
        protected lateinit var mSearchBox: EditText
        protected var mSearchText: String = ""
        protected lateinit var mFindCount: TextView
        protected var mFindListener: NoteFinder.FindListener? = null
        protected var mNeedsSelectAll: Boolean = false

        protected var mCurrentWordIndex: Int
        protected var mTotalMatches: Int

        protected var mMenu: Menu? = null

        // What the fragment reads and sets: the bound find item, and the state saved across recreation.
        val searchMenuItem: MenuItem?
            get() = mSearchMenuItem
        val lastFindItem: MenuItem?
            get() = mSearchMenuItem
        var needsSelectAll: Boolean
            get() = mNeedsSelectAll
            set(value) {
                mNeedsSelectAll = value
            }
        // Set when find was started by the keyboard shortcut rather than the menu.
        var isShortcutTriggered: Boolean = false
        val searchText: String
            get() = mSearchText
        val currentWordIndex: Int
            get() = mCurrentWordIndex
        val totalMatchingTerms: Int
            get() = mTotalMatches

        fun startFind(item: MenuItem?) {
            item?.let { openSearch(it) }
        }

        /**
         * Restores the search text and counts saved by onSaveInstanceState, and hands the composer
         * a listener for find results.
         */
        init {
            if (bundle != null) {
                //set the string for the edittext.
                mSearchText = bundle.getString("SI_FIND_IN_NOTE_SEARCH", "")
                mCurrentWordIndex = bundle.getInt("SI_CURRENT_WORD_INDEX", 0)
                mTotalMatches = bundle.getInt("SI_TOTAL_MATCHING_TERMS", 0)
            } else {
                mSearchText = ""
                mCurrentWordIndex = 0
                mTotalMatches = 0
            }

            // Register the find listener with the composer
            mFindListener = object : NoteFinder.FindListener {
                override fun onFindResultReceived(currentIndex: Int, totalMatchingTerms: Int, isComplete: Boolean) {
                    updateFindCount(currentIndex, totalMatchingTerms)
                }
            }
            (composer as RichTextComposerCe).setFindListener(mFindListener)
        }

        /**
         * A menu without the search item binds nothing. With find open, every other item is
         * hidden.
         */
        fun bindMenu(menu: Menu) {
            mMenu = menu
            val searchItem = menu.findItem(R.id.search_in_note)
            // The search item may be missing from this menu
            if (searchItem == null) {
                return
            }
            bindSearchItem(searchItem)
            if (mIsLoadingDraft) {
                StatusBarUtils.hideAllItems(menu)
                searchItem.setVisible(true)
            }
        }

        override fun afterTextChanged(s: Editable) {
            val searchFld = s.toString()
            // Unchanged text does not search again, for example when bindSearchItem restores the
            // same text.
            if (mSearchText == searchFld) {
                return
            }

            performSearch(searchFld)
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        protected fun bindSearchItem(searchItem: MenuItem) {
            if (mSearchMenuItem == searchItem) {
                return
            }

            mSearchMenuItem = searchItem
            mSearchActionView = searchItem.actionView

            mFindCount = mSearchActionView.findViewById(R.id.find_count)
            // Restore counts saved in the instance state
            if (mTotalMatches > 0) {
                updateFindCount(mCurrentWordIndex, mTotalMatches)
            }

            mSearchBox = mSearchActionView.findViewById(R.id.note_search_text_box)
            // The watcher is taken off while the text is restored, so restoring does not start a
            // search.
            mSearchBox.removeTextChangedListener(this)
            mSearchBox.setText(mSearchText)
            mSearchBox.addTextChangedListener(this)

            // The keyboard's Next action does what the down button does.
            mSearchBox.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    (composer as RichTextComposerCe).setEditorReadOnly(true)
                    return@setOnEditorActionListener true
                } else {
                    return@setOnEditorActionListener false
                }
            }

            intArrayOf(R.id.up, R.id.down, R.id.x).forEach {
                mSearchActionView.findViewById<View>(it).setOnClickListener(this@FindInNoteControl)
            }

            searchItem.setOnActionExpandListener(this)
        }

        /**
         * Empty text clears the editor's highlights and the count.
         */
        protected fun performSearch(searchFld: String) {
            mSearchText = searchFld
            if (searchFld.isEmpty()) {
                (composer as RichTextComposerCe).clearEditorState()
                updateFindCount(0, 0)
            } else {
                (composer as RichTextComposerCe).findText(mSearchText)
            }
        }

        fun openSearch(item: MenuItem) {
            CrashLog.log("Find in note mode started in CE")
            bindSearchItem(item)
            // An already expanded item is left as it is; expanding hides all other items.
            if (!item.isActionViewExpanded) {
                item.expandActionView()
                StatusBarUtils.hideAllItems(mMenu)
                item.setVisible(true)
            }
        }

        /**
         * Empty search text forces 0 of 0. A current index of 2 with 7 matches shows "3 / 7"; no
         * matches or a negative index show nothing.
         */
        fun updateFindCount(
            currMatch: Int,
            totalMatches: Int
        ) {
            var currMatch = currMatch
            var totalMatches = totalMatches
            if (mSearchText.isEmpty()) {
                currMatch = 0
                totalMatches = currMatch
            }

            mTotalMatches = totalMatches
            mCurrentWordIndex = currMatch
            if (mCurrentWordIndex >= 0 && mTotalMatches > 0) {
                mFindCount.text =
                    (mCurrentWordIndex + 1).toString() + " / " + mTotalMatches
            } else {
                mFindCount.text = ""
            }
        }

        /**
         * Down and up both hide the keyboard and set the editor read-only, true and false
         * respectively; x clears the box and the count.
         */
        override fun onClick(v: View) {
            when (v.id) {
                R.id.down -> {
                    KeyboardUtils.hideKeyboard(mActivity)
                    (composer as RichTextComposerCe).setEditorReadOnly(true)
                }

                R.id.up -> {
                    KeyboardUtils.hideKeyboard(mActivity)
                    (composer as RichTextComposerCe).setEditorReadOnly(false)
                }

                R.id.x -> {
                    mSearchBox.setText("")
                    updateFindCount(0, 0)
                }
            }
        }

        /**
         * Closing find clears the open flag and highlights, drops the box's focus after pending
         * work, and restores the skittle, menu and keyboard.
         */
        override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionCollapse", null)
            mIsLoadingDraft = false

            (composer as RichTextComposerCe).clearEditorState()

            mHandler.post { mSearchBox.clearFocus() }

            updateEditSkittleAppearance()
            StatusBarUtils.refreshMenu(mActivity, this@CeNoteFragment)
            KeyboardUtils.hideKeyboard(mActivity)
            return true
        }

        /**
         * Opening find sets the open flag, refreshes the skittle and menu, and repeats the last
         * search.
         */
        override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionExpand", null)
            mIsLoadingDraft = true
            updateEditSkittleAppearance()
            StatusBarUtils.refreshMenu(mActivity, this@CeNoteFragment)

            if (!TextUtils.isEmpty(mSearchText)) {
                performSearch(mSearchText)
            }

            // A menu-started find selects the text once the box is attached: after 200 ms the
            // keyboard shows and all text is selected. The listener removes itself on detach, and
            // the flag is cleared so it happens once.
            if (mNeedsSelectAll) {
                mSearchBox.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        (composer as RichTextComposerCe).clearWebViewFocus()
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                KeyboardUtils.showKeyboardDelayed(mSearchBox, 0)
                                Selection.selectAll(mSearchBox.text)
                            }
                        }, 200L)
                        return
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                    }
                })
                mNeedsSelectAll = false
            }

            return true
        }
    }

    /**
     * Turns a save's outcome into one call on the native-history tracker. It holds the fragment
     * only weakly, so a pending save does not keep a closed screen alive.
     */
    internal class ExitSaveHandler(fragment: CeNoteFragment) :
        DraftSaver.SaveListener,
        DraftUploadListener {
        private val choice: OneShotChoice

        init {
            val reference = WeakReference(fragment)
            val noteGuid = fragment.getNoteGuid()
            choice = OneShotChoice(
                { notifyUndo(reference, noteGuid) },
                { notifyRedo(reference, noteGuid) },
                { reference.get()?.updateEditSkittleAppearance() },
                {}
            )
        }

        companion object {
            @JvmStatic
            fun notifyUndo(reference: WeakReference<CeNoteFragment>, noteGuid: String?) {
                NativeHistoryFragmentTracker.clearGuid(resolveGuid(reference, noteGuid))
            }

            @JvmStatic
            fun notifyRedo(reference: WeakReference<CeNoteFragment>, noteGuid: String?) {
                NativeHistoryFragmentTracker.setGuid(resolveGuid(reference, noteGuid))
            }

            // Prefers the fragment's current guid over the one captured at creation
            private fun resolveGuid(reference: WeakReference<CeNoteFragment>, noteGuid: String?): String? {
                return reference.get()?.getNoteGuid() ?: noteGuid
            }
        }

        override fun onComplete() {}

        override fun onError(errorMessage: String?) {}

        /**
         * A save without a status tells the tracker the guid and refreshes the skittle; a save
         * with a status tells the tracker only.
         */
        override fun onNoteSaved(result: DraftStatus?) {
            if (result == null) {
                choice.invokeBAndC()
            } else {
                choice.invokeBAndD()
            }
        }

        override fun onDone() {}

        /**
         * A failed save clears the guid in the tracker and refreshes the skittle.
         */
        override fun onSaveFailed() {
            choice.invokeAAndC()
        }

        /**
         * An unset upload clears the guid and refreshes the skittle; otherwise the guid is set.
         */
        override fun onUploadResult(draftid: String, resultCode: Int, newNoteGuid: String, serverResources: List<DraftResource?>) {
            if (NativeHistoryUtils.isUnset(resultCode, newNoteGuid, serverResources?.size ?: 0)) {
                choice.invokeAAndC()
            } else {
                choice.invokeBAndD()
            }
        }

        /**
         * Used when no save was needed; it takes the failed-save branch.
         */
        internal fun flushHistory() {
            choice.invokeAAndC()
        }
    }

    // ---- the fragment's own state and checks, as its code above reads them

    /**
     * Shows the editor the link a share asked for (openLinkFromIntent): anchor, the link's title, is looked up in
     * the note, and the editor's selection becomes a link to text, the URL.
     */
    internal fun scrollToText(text: String?, anchor: String?) {
        val editor = composer as? RichTextComposerCe ?: return
        if (!anchor.isNullOrEmpty()) {
            editor.findText(anchor)
        }
        if (!text.isNullOrEmpty()) {
            editor.insertLink(text)
        }
    }

    /** The attributes of the note (location, author, source) as its last loaded row holds them. */
    internal var noteAttributes: app.image.NoteAttributes? = null

    /** The floating bars (by the menu item that opened them, such as undo) shown since the screen opened. */
    private val mShownDialogIds = HashSet<Int>()

    /** The note opens with a fade: its view starts transparent and shows once the rich text is loaded. */
    private val noteOpen: Boolean
        get() = arguments?.getBoolean("EXTRA_NOTE_OPEN_ANIMATION", false) == true

    /** A message another screen left for this note (the host intent's NOTE_PENDING_MESSAGE), shown once. */
    private val pendingMessage: String?
        get() = getHostActivity()?.intent?.getStringExtra("NOTE_PENDING_MESSAGE")

    /** Shows the pending message as a toast, once: it is taken from the intent. */
    private fun showPendingMessage() {
        val message = pendingMessage ?: return
        getHostActivity()?.intent?.removeExtra("NOTE_PENDING_MESSAGE")
        ToastUtils.show(message, Toast.LENGTH_LONG)
    }

    /** What sharing lets the user do with the note. */
    private val shareState = object {
        /** A note shared with the user that they may only read: its owner may be asked for edit rights. */
        val needsPermission: Boolean
            get() = isSharedNonOwner() && linkedFlagHelper?.noUpdateContent == true
    }

    /** The shared notebook the note is in (its global id), for a note of a linked notebook. */
    private val sharedNotebookGuid: String?
        get() = linkedNotebook?.getSharedNotebookGlobalId()

    /** The key of the linked notebook's share, when the account has the notebook's record. */
    private val shareKey: String?
        get() = getAccount().getNotebookHelper().getNotebookRecord(getLinkedNotebookGuid())?.shareKey

    /** The note's link, which the draft is opened from: null drops it, so the note is opened again from its guid. */
    private fun setNoteLink(link: String?) {
        noteUri = if (link == null) null else Uri.parse(link)
    }

    /** Turns the editor's commands (its content, the undo and redo bar, the toolbar's items) on or off. */
    private fun setCeCommandsEnabled(enabled: Boolean) {
        // Also rebuilds the toolbar menu, so its items follow.
        composer.isEnabled = enabled
        floatingBar.isEnabled = enabled
        undoButton.isEnabled = enabled
        redoButton.isEnabled = enabled
        mActivity.invalidateOptionsMenu()
    }

    /** Checks the note before an auto-save: empty (nothing to save), unchanged since the last save, or valid. */
    private fun validateNote(): NoteValidationResult = NoteValidationResult(
        when {
            // Emptiness is checked first, so an empty, unchanged note reports empty.
            isEmptyNote() -> NoteValidationResult.ValidationError.ERROR_EMPTY_NOTE
            !isDirty && !hasUnsavedChanges() -> NoteValidationResult.ValidationError.ERROR_NOTE_NOT_CHANGED
            else -> NoteValidationResult.ValidationError.VALID
        }
    )

    /** Adds the file at uri to the note as an attachment of type (its name, mime type and length; -1: unknown). */
    private fun addAttachment(uri: Uri, type: Int, name: String?, mime: String?, length: Long) {
        // A file that cannot be read shows operation_failed.
        try {
            addAttachmentSimple(Attachment(appContext, uri, type, name, mime, length, null, null), true)
        } catch (e: IOException) {
            LOG17.error("addAttachment(): could not read $uri", e)
            showToastResource(R.string.operation_failed)
        }
    }


    /** Drops into the editor are taken once the editor has loaded the note's rich text (onRichTextLoaded). */
    private var autoTitleReady = false

    /** The editor reported changed attachments that it has not shown yet; cleared when the rich text loads again. */
    private var attachmentsChanged = false

    /**
     * Saves what the editor holds before the screen moves on (leaving the note, or opening its history); listener
     * hears the outcome (onNoteSaved with the saved state, or onSaveFailed) and then onDone. exit: the screen
     * closes once the save is done. sync: the saved note is synced.
     */
    private fun saveAndExit(exit: Boolean, sync: Boolean, listener: DraftSaver.SaveListener) {
        // A completion is passed on as a saved status of state 2 followed by onDone; the other
        // outcomes are forwarded unchanged.
        saveIntermediateWithLock(true, sync, exit, object : DraftSaver.SaveListener {
            override fun onComplete() {
                listener.onNoteSaved(DraftStatus(2, null))
                listener.onDone()
            }

            override fun onNoteSaved(status: DraftStatus?) = listener.onNoteSaved(status)

            override fun onSaveFailed() = listener.onSaveFailed()

            override fun onError(message: String?) = listener.onError(message)

            override fun onDone() = listener.onDone()
        })
    }

    /**
     * Stores what the editor holds into the note's draft now (force: even with no edit since the last save);
     * waitForLock off: nothing is saved while another save holds the note (callback hears that it did not run).
     */
    private fun saveDrafts(force: Boolean, sync: Boolean, callback: DraftSaver.SaveCallback?, waitForLock: Boolean) {
        val noteGuid = getNoteGuid()
        if (!waitForLock && noteGuid != null && DraftLockManager.getInstance().isLocked(noteGuid)) {
            DraftSaver.dispatchResult(callback, null)
            return
        }
        saveIntermediateWithLock(force, sync, false, callback)
    }

    /**
     * Leaves the draft editing: no auto-save is pending any more; discard: the editor's unsaved edits are dropped,
     * so that what is loaded next is the stored note.
     */
    private fun exitDrafts(discard: Boolean) {
        cancelAutoSave()
        autoSaveTimer.reset()
        if (discard) {
            isDirty = false
            composer.setDirty(false, true)
        }
    }

    /** The note holds handwriting (an ink attachment), which this editor shows but does not edit. */
    private val hasInk: Boolean
        get() = getAttachments().any { TextUtils.equals(it.mMime, "application/vnd.evernote.ink") }

    /** Whether the note is opened for handwriting first: the ink editor's menu, or a note made of ink. */
    private fun handwritingFirst(): Boolean = getMenuResId() == R.menu.note_ink_editor || hasInk

    /** Auto-save runs for this note: turned on for it, allowed by the editor, and the note is not locked. */
    private fun canAutoSave(): Boolean = isAutoSaveEnabled && isAutoSaveEnabled() && !noteLocked

    /** A business user may save team templates from a note of the business that they may change. */
    private fun hasTeamTemplatePermission(): Boolean =
        account.isBusinessAccount() && !account.getInfo().isBusinessExpired() && linkedFlagHelper?.noUpdateContent != true

    /** Templates may not be made from this note: a business note whose user may not save team templates. */
    private fun isTemplateRestricted(): Boolean = isBusinessFlag && !hasTeamTemplatePermission()

    /** The note may not be copied: its notebook forbids reading it out, or the note is in the trash. */
    private fun isCopyRestricted(): Boolean = linkedFlagHelper?.noRead == true || isDeletedNote()

    /** The note may be exported (as files or PDF): not a history version, not empty, and copying is allowed. */
    private fun canExportNote(): Boolean = !isHistoryNote() && !isEmptyNote() && !isCopyRestricted()

    /** Read aloud is offered for a rich-text note that has content and is not being read aloud already. */
    private fun isTtsAvailable(): Boolean = isRteNote() && !isEmptyNote() && !TtsManager.isSpeakingNote(getNoteGuid())

    /** A note of a linked notebook whose permissions forbid changing its content. */
    private fun isLinkedReadOnly(): Boolean = isLinkedNote() && linkedFlagHelper?.noUpdateContent == true

    /** A note of the business while the business subscription has expired. */
    private fun isBusinessRestricted(): Boolean = isBusinessFlag && account.getInfo().isBusinessExpired()

    /** A copy of a business note (it names the note it was copied from), which is not auto-saved. */
    private val isBusinessCopy: Boolean
        get() = isBusinessFlag && originalGuid != null && originalGuid != getNoteGuid()

    /** The note's table of contents is offered for a rich-text note that is not a history version. */
    private fun isNoteDirSupported(): Boolean = isRteNote() && !isHistoryNote()

    /** The editor is still loading the note, or a save holds it. */
    protected fun isEditorBusy(): Boolean = !composer.isContentLoaded || isSaveInProgress()

    /** Refreshes from the database wait while the user edits with changes not saved yet, or while a save runs. */
    private fun isRefreshBlocked(): Boolean = inEditMode && (isDirty || isSaveInProgress())

    /** The note may be loaded again: no edit is waiting to be saved. */
    private fun canReloadNote(): Boolean = !isDirty && !hasUnsavedChanges()

    /** The account's quota, upload block and note count, read afresh for each banner update. */
    private val limitState: NoteLimitState
        get() = NoteLimitChecker.stateOf(mActivity, getAccount().getInfo())

    /** Banners stay hidden in full-screen mode and while a history version is previewed. */
    private fun isBannerSuppressed(): Boolean = fullScreenMode || isHistoryPreview()

    /** A newer version of the note than the one shown has reached the database (a sync brought it). */
    private fun hasNewerVersion(): Boolean {
        // A closed or empty cursor has nothing to compare, so it gives false. A database USN of 15
        // against a shown 14 means newer.
        val shown = noteHelper ?: return false
        if (shown.isClosed || shown.count == 0) {
            return false
        }
        return account.getUiHelper().getNoteUsn(getNoteGuid2(), isLinkedNote()) > shown.getUsn(0)
    }

    /** The view that takes drags from other windows: the note's editor. */
    private val scrollView: View?
        get() = view?.findViewById(R.id.rich_text_composer)

    /** Tells consumer whether the note may be changed now: editable, and not locked by another editor. */
    private fun acceptWithPermission(consumer: Consumer<Boolean>) {
        // The consumer runs at once with the answer.
        consumer.accept(canEditNote() && !noteLocked)
    }

    /** The intent the note was opened with, which a reload under the note's lock opens it from again. */
    internal val lockIntent: Intent?
        get() = getHostActivity()?.intent

    /**
     * Opens the note again once the editor is unlocked after an upload gave it a new guid (reason: why, logged;
     * 2 is the upload). A mind map keeps the mode it was in (mode; null for other notes), stored under the new
     * guid; the note is then read again from the database, quietly.
     */
    internal fun reopenNote(reason: Int, mode: MindMapMode2?) {
        // A mind map saves its mode under the new guid before the note is reloaded quietly without
        // the lock.
        LOG.debug("reopenNote(): reason=$reason mode=$mode guid=${getNoteGuid2()}", null)
        if (mode != null) {
            com.obnevio.mindmap.saveMode(mActivity, account, getNoteGuid2(), mode)
        }
        loadExistingNote(null, false, null, true)
    }

    /**
     * Reads the note again from what the database holds (off the main thread), then on the main thread runs
     * onLoaded; lock: the editor stays locked for editing. quiet: a note that is gone is only logged, else the
     * load error is shown.
     */
    internal fun loadExistingNote(intent: Intent?, lock: Boolean, onLoaded: Runnable?, quiet: Boolean) {
        // The intent is processed and the note loaded on a new thread; on the main thread, a
        // detached screen does nothing. A failed load shows an error unless quiet. Otherwise the
        // editor is locked if asked, message 101 refreshes the cursor, and onLoaded runs.
        Thread {
            val loaded = try {
                processIntent(intent)
                loadNote(true)
            } catch (e: Exception) {
                LOG.error("loadExistingNote()", e)
                false
            }
            mHandler.post {
                if (!isAttachedToActivity) {
                    return@post
                }
                if (!loaded) {
                    if (!quiet) {
                        showToastResource(R.string.note_load_error)
                    }
                    return@post
                }
                if (lock) {
                    lockEditing()
                }
                mHandler.sendEmptyMessage(101)
                onLoaded?.run()
            }
        }.start()
    }

    /**
     * Loads the note again as a sync stored it, then tells callback; lockState: the editor is locked afterwards.
     * showProgress: the converting progress shows until then.
     */
    fun reloadNoteFromServer(lockState: Boolean, showProgress: Boolean, callback: SuccessCallback?) {
        // Loads from the host intent; progress, when asked, is hidden before callback runs.
        if (showProgress) {
            showConvertingProgress()
        }
        loadExistingNote(lockIntent, lockState, Runnable {
            if (showProgress) {
                hideConvertingProgress()
            }
            callback?.onSuccess()
        }, false)
    }

    /** Hears the refresh of the note from the service: a newer copy is loaded, a failure is shown. */
    private val lockCallback = object : NoteLockManager.LockCallback {
        // No error and a code other than 5 reloads the note; otherwise the code is logged and a
        // failure toast shown.
        override fun onResult(result: SyncResult2) {
            if (result.error == null && result.code != 5) {
                mHandler.post { reloadNote() }
            } else {
                LOG.error("refresh of the note failed: " + result.code, result.error)
                mHandler.post { ToastUtils.show(R.string.operation_failed, 1, 0) }
            }
        }
    }

    /** The name a PDF export of the note takes: its title, or the untitled title. */
    internal fun superExportName(): String {
        // An empty or missing title exports under the untitled name.
        val title = getNoteTitle()
        return if (TextUtils.isEmpty(title)) getString(R.string.untitled_note) else title!!
    }

    /** Logs the fragment's state (note, edit and save flags), for crash reports. */
    internal fun describeState() {
        LOG.info("CeNoteFragment state: guid=" + getNoteGuid() + " linked=" + isLinkedNote() + " new=" + isNewNote()
                + " editMode=" + inEditMode + " dirty=" + isDirty + " locked=" + noteLocked + " fullScreen=" + fullScreenMode
                + " contentLoaded=" + ceContentLoaded, null)
    }

    override fun getFragmentName(): String {
        return "CeNoteFragment"
    }

    open fun isCommentsVisible(): Boolean {
        return false
    }

    /**
     * The header shows the given viewers' portraits for this note.
     */
    fun onAwarenessChanged(userInfoList: List<UserInfo>) {
        LOG.debug("###### awarenessChange portraits = " + userInfoList.size, null)
        headerView?.updatePortraitData(userInfoList, getNoteGuid())
    }

    /**
     * During a conversion from a draft, a comment change saves the converted note at once.
     */
    fun onCommentChanged() {
        LOG.debug("dsfs onCommentChanged", null)
        commentChanged = true
        if (convertFromKollector) {
            forceSaveIfNoteSaved()
        }
    }

    /**
     * Editability is refreshed first, with useJid passed as force.
     */
    @Throws(IOException::class)
    override fun setRichTextFromNote(resources: Map<String, Attachment>?, useJid: Boolean): String? {
        updateEditableState(useJid)
        LOG.debug("setRichTextFromNote(): $resources", null)
        return super.setRichTextFromNote(resources, useJid)
    }

    /**
     * Only attachments without a guid are looked up: the first inline resource with the same
     * editor reference and a guid gives its guid.
     */
    protected open fun restoreAttachmentGuid(attachment: Attachment) {
        if (attachment.mGuid == null) {
            LOG.debug("viewAttachment(): guid not found for resource hash " + attachment.getHashHex(), null)
            // try to find a matching resource from note
            val resources = (composer as RichTextComposerCe).getInlineResources()
            if (resources != null) {
                for (resource in resources) {
                    if (resource is AttachmentCe &&
                        attachment is AttachmentCe &&
                        TextUtils.equals(resource.mCeReference, attachment.mCeReference) &&
                        !TextUtils.isEmpty(resource.mGuid)
                    ) {
                        // got a match
                        attachment.mGuid = resource.mGuid
                        LOG.debug("viewAttachment(): updating guid for resource hash " + attachment.getHashHex(), null)
                        break
                    }
                }
            }
        }
    }

    /**
     * Only events for this note change the controls. EMPTY also hides the controls and brings back
     * the skittle and the editor's commands.
     */
    @Keep
    @RxBusSubscribe
    fun ttsPlayState(info: PlayStateInfo) {
        if (info.noteId != getNoteGuid()) {
            return
        }
        ttsControllerView.showPlayButton()
        when (info.state) {
            PlayState.START_PLAY -> {
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_pause)
            }
            PlayState.LOADING -> {
                ttsControllerView.showLoading()
            }
            PlayState.PAUSE -> {
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_play)
            }
            PlayState.COMPLETE -> {
                ttsControllerView.setSeekProgress(0)
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_play)
            }
            PlayState.CHANGE_SPEED -> {
                ttsControllerView.setSpeedText(info.msg)
            }
            PlayState.ERROR -> {
                ttsControllerView.showPlayButton()
                ttsControllerView.setPlayPauseIcon(R.drawable.ic_tts_play)
                Toast.makeText(getContext(), getString(R.string.tts_network_error_text), Toast.LENGTH_SHORT).show()
            }
            PlayState.PROGRESS -> {
                ttsControllerView.setSeekProgress(info.progress)
            }
            PlayState.PROGRESS_MAX -> {
                ttsControllerView.setSeekProgress(info.maxProgress)
            }
            PlayState.EMPTY -> {
                ToastUtils.makeText(getString(R.string.tts_empty_text), Toast.LENGTH_SHORT).show()
                ttsControllerView.visibility = View.GONE
                animatedContainer!!.visibility = View.VISIBLE
                updateEditSkittleAppearance()
                setCeCommandsEnabled(true)
            }
            else -> {}
        }
    }

    /**
     * Answers with fullScreenMode.
     */
    override fun isSynced(): Boolean {
        return fullScreenMode
    }

    override fun setIsNewNote(newNote: Boolean) {
        super.setIsNewNote(newNote)
        // inEditMode only ever turns on here. Passing false keeps an earlier true, and only
        // exitEditMode clears it.
        inEditMode = inEditMode or isNewNote()
    }

    open fun onAfterLoad() {}

    /** The editor this note opens in (the composer's choice, from the account's editor loader, when null). */
    open fun getCeNote(contentClass: ContentClass?): EditorMode? = null

    /** The editor the composer loads for this screen: getCeNote for the note's content class (null: the composer's choice). */
    open fun getEditorType(): EditorMode? = getCeNote(createBanner())

    open fun onClearNote() {}

    open fun onHeadingStateChanged(argsJson: JSONObject) {
        LOG.debug("onHeadingStateChanged", null)
    }

    override fun onEditorReset() {
    }

    open fun isNotMindMap(): Boolean {
        return this !is MindMapFragment
    }

    /**
     * Hides the keyboard if the composer has focus, clears the selection, and sets editability.
     * Disabled editing is switched off; otherwise editing is cancelled. The toolbar is then set up
     * for reading.
     */
    override fun exitEditMode() {
        super.exitEditMode()
        LOG.debug("exitEditMode()", null)
        inEditMode = false

        composer?.let {
            if ((it as RichTextComposerCe).hasFocus() && mActivity != null &&
                (mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible()
            ) {
                LOG.debug("exitEditMode(): hide Keyboard", null)
                KeyboardUtils.hideKeyboard(mActivity, it)
            }

            it.setSelection(null)
            it.setEditable(!it.isEditingDisabled() && !hasUnsavedChanges())

            if (it.isEditingDisabled()) {
                it.requestEditable(false)
            } else {
                it.cancelEditing(null)
            }
            it.setShowKeyboardOnResume(false)
        }

        updateEditable(false)
        setupToolbar()
    }

    /**
     * Re-enters edit mode within 5000 ms of the round's start when editing is locked, or in
     * full-screen mode without the click guard; otherwise the round ends. Resumed 2 s after
     * editing began, in full-screen mode with no guard, editing resumes.
     */
    override fun onResumeNote() {
        super.onResumeNote()
        AccountUtils.visibility().getCurrentActivity().let {
            if (it is RightDrawerCeMenuActivity) {
                it.submitItems(getRightDrawerMenuStates())
            }
        }
        if (System.currentTimeMillis() - getStartTime() <= 5000L &&
            !(!editingLocked && (clickGuard.get() || !fullScreenMode))
        ) {
            enterEditMode()
        } else {
            onEditingStateChanged(false)
        }

        // Editing restarts without loading content, unless a recent save set the guard and no
        // keyboard is up.
        if (!clickGuard.get() || mActivity.isSoftKeyboardVisible()) {
            startEditing(null, false)
        }
    }

    open fun onPreSaveHook() {
    }

    /**
     * An immediate request on a note whose check gives result code 1 is answered at once.
     * Otherwise the auto-save is marked pending and the composer answers destination after
     * checking its dirty state.
     */
    open fun acceptValue(destination: ValueConsumer<Boolean>, isImmediately: Boolean): PendingResult<Boolean?>? {
        return if (isImmediately && validateNote().resultCode == 1) {
            destination.accept(isImmediately)
            PendingResult.of(isImmediately)
        } else {
            pendingAutoSave = true
            (composer as RichTextComposerCe).verifyDirtyState(destination)
            PendingResult.deferred()
        }
    }

    /**
     * Portraits are hidden while a remark is being edited and shown again afterwards.
     */
    @UiThread
    open fun onRemarkEditingChanged(remarkEditing: NodeRemarkEditing): Unit {
        val mAwarenessView = headerView?.getPortraitFrame() ?: return
        if (remarkEditing.status) {
            mAwarenessView.visibility = View.GONE
        } else {
            mAwarenessView.visibility = View.VISIBLE
        }
    }

    open fun onNodeChanged(nodeChangedEvent: NodeChangedEvent) {
        LOG.debug("onNodeChanged", null)
    }

    fun clearTitle() {
        val titleView: NoteDetailTitleView? = noteDetailTitleView
        titleView?.setNoteTitle("", true)
    }

    /**
     * Runs the first toolbar item with that id as if it were picked; used by the floating bar and
     * drawer results.
     */
    protected open fun selectMenuItemById(id: Int) {
        for (item in StatusBarUtils.getMenuItems(getToolbar()?.menu)) {
            if (item.itemId == id) {
                onOptionsItemSelected(item)
                return
            }
        }
    }

    override fun isAutoSaveEnabled(): Boolean {
        return isAutoSaveEnabled
    }

    override fun focusComposer() {
        composer.requestCeFocusFromTitle()
    }

    /**
     * Stores the block's arguments and the request, then shows the password dialog 3410.
     */
    fun showDecryptDialog(args: JSONObject, encryptedText: String, hint: String, cipher: String) {
        pendingDecryption.setArgs(args)
        decryptionRequest = DecryptionRequest(encryptedText, cipher, hint)
        betterShowDialog(3410)
    }

    /**
     * The password dialog's OK: deciphers the clicked block off the UI thread and sends the plain
     * text back to the editor with the block's reference (id, rev); a wrong password is told by a
     * toast and the block stays encrypted.
     */
    override fun decryptWithPassword(password: String) {
        val request = decryptionRequest ?: return
        CipherAsyncTask(mActivity, object : TaskCallback<String> {
            override fun onPreExecute() {}

            override fun onPostExecute(exception: Exception?, result: String?) {
                val args = pendingDecryption.args
                if (exception != null || result == null || args == null) {
                    LOG.warn("decryptWithPassword(): could not decrypt", exception)
                    ToastUtils.show(R.string.invalid_password)
                    return
                }
                args.put("plainText", result)
                composer.runCommand(CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.CRYPT).setData(args))
            }
        }).runCipher(request.encryptedText, password, request.cipher)
    }

    /** A viewer picked in the presence dialog; the editor shows viewers in the header's portraits, so it is only logged. */
    override fun updatePresence(current: AvatarItem) {
        LOG.debug("updatePresence(): $current", null)
    }

    /** The note's state (deleted, lock, permissions) changed: the menu, banners and editability follow it. */
    override fun onNoteStateChangedAbstract() {
        refreshUiState(this)
    }

    /**
     * Tracks the note kind, then opens the right drawer only when content is loaded and the drawer
     * throttle allows. The drawer gets the item states and content class, and answers with request
     * 118.
     */
    protected open fun onOverflowButtonClick() {
        val contentClass = createBanner()
        val isPelteLio = this is PelteLioFragment
        Tracker.trackEvent(
            "option_page", "click_note_option",
            if (isPelteLio) "peltelio"
            else if (contentClass == ContentClass.MARKDOWN) "markdown"
            else if (ContentClass.isMindMappingClass(contentClass)) "mindmap"
            else "classic_note",
            null
        )
        if (composer.isContentLoaded && drawerThrottle.isThresholdReached()) {
            drawerThrottle.touch()
            val intent = Intent(
                mActivity,
                if (TabletUtils.isTablet()) TabletRightDrawerCeMenuActivity::class.java else RightDrawerCeMenuActivity::class.java
            )
            intent.putParcelableArrayListExtra("item_states", getRightDrawerMenuStates())
            val currentClass = createBanner()
            intent.putExtra("content_class", (if (isPelteLio) ContentClass.SUPER_NOTE else currentClass)?.asString())
            if (isAttachedToActivity()) {
                startActivityForResult(intent, 118)
            } else {
                LOG.warn(
                    "onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult",
                    null
                )
            }
        }
    }

    override fun supportsClipRestrictions(): Boolean {
        return false
    }

    protected open fun allowsEditing(): Boolean {
        return true
    }

    override fun getMenuResId(): Int {
        return R.menu.note_editor_ce
    }

    /**
     * Undo, redo and note_content are handled by the floating bar and the editor, not the menu.
     */
    override fun allowsMenuItem(itemId: Int): Boolean {
        return itemId != R.id.undo_btn && itemId != R.id.redo_btn && itemId != R.id.note_content
    }

    open fun isMarkdownMode(): Boolean = false

    /**
     * The common save callback. onDone runs once the save, or with waitForSync the sync, finishes,
     * unless the progress dialog was cancelled; aborts show a toast.
     */
    open class SaveAndSyncCallback(private val fragment: CeNoteFragment) :
        DraftSaver.SaveCallbackExtended(
            Evernote.getAppContext(), fragment.getNoteGuid2()
        ) {
        private var mWaitForSync = false
        private var mOnDone: Runnable? = null
        private var mProgressDialog: ProgressDialog? = null
        private var mCancelled = false

        /**
         * Set before the save starts; onDone may be null.
         */
        fun setCallbacks(onDone: Runnable?, waitForSync: Boolean, dialog: ProgressDialog?) {
            this.mOnDone = onDone
            this.mWaitForSync = waitForSync
            this.mProgressDialog = dialog
        }

        fun markCancelled() {
            mCancelled = true
        }

        /**
         * Marks the note as edited; without waitForSync the save is complete now.
         */
        override fun onSaveFinished() {
            LOG.debug("saveAndSync::onSaveFinished", null)
            fragment.isEdit = true
            if (!mWaitForSync) {
                finishSave()
            }
        }

        override fun onSaveSkipped() {
            LOG.debug("saveAndSync::onSaveSkipped", null)
            finishSave()
        }

        /**
         * A null status gets the generic message, otherwise its own error text.
         */
        override fun onSaveAborted(returnStatus: DraftStatus?) {
            LOG.debug("saveAndSync::onSaveAborted", null)
            dismissDialog()
            if (returnStatus == null) {
                ToastUtils.show(R.string.not_saved_note_editor_message)
            } else {
                ToastUtils.show(returnStatus.errorMessage, Toast.LENGTH_LONG)
            }
        }

        override fun onSyncFinished() {
            LOG.debug("saveAndSync::onSyncFinished", null)
            finishSave()
        }

        override fun onBgSyncAborted() {
            LOG.warn("saveAndSync::onBgSyncAborted ", null)
            dismissDialog()
        }

        protected fun dismissDialog() {
            try {
                mProgressDialog?.dismiss()
            } catch (th: Throwable) {
                LOG.error("Dismissing dialog", th)
            }
        }

        /**
         * A note that received a new guid is swapped over, marked not new and its drawer refreshed
         * before onDone runs.
         */
        fun onGuidUpdated(intent: Intent) {
            val newGuid = intent.getStringExtra("guid")
            val oldGuid = intent.getStringExtra("old_guid")
            fragment.handleUploadedGuid(oldGuid, newGuid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any?> {
                    override fun accept(any: Any?) {
                        if (fragment.isAttachedToActivity()) {
                            fragment.setIsNewNote(false)
                            refreshRightDrawer(fragment)
                        }
                        finishSave()
                    }

                }, IoSchedulers.ON_ERROR_MISSING, IoSchedulers.EMPTY_ACTION)
        }

        /**
         * The dialog always closes; onDone is skipped after a cancel.
         */
        protected fun finishSave() {
            dismissDialog()
            if (!mCancelled) {
                val onDone = mOnDone
                onDone?.run()
            }
        }
    }

    /** An audio attachment is playing in the note's own player. */
    fun isAudioActive(): Boolean = audioPlayer?.isPlaying() == true

    /** The toolbar's navigation (home) icon, once the toolbar has one. */
    protected val homeIcon: Drawable?
        get() = toolbar?.navigationIcon

    /**
     * A link to another note waits behind the saving-progress dialog (showProgressAndRun with a
     * UriLoadRunnable): true while that dialog shows.
     */
    protected val isUriTaskRunning: Boolean
        get() = progressDialog?.isShowing == true

    /**
     * Shows the note as read-only: the editor's commands (composer, floating bar, undo, redo) are
     * turned off, and a note locked by another user's edit gets its lock banner.
     */
    open fun showReadOnlyBar() {
        setCeCommandsEnabled(false)
        if (noteLockStatus.lockable) {
            showLockBanner()
        }
    }

    /** Forgets the auto-save that was marked pending (by openLockedNoteFromUri or a deferred save check). */
    open fun resetSaveFlag() {
        pendingAutoSave = false
    }

    /**
     * The editor's surroundings follow its state again: the toolbar and its menu, the navigation
     * icon; then runnable runs. Without force, nothing is refreshed while an edit is being saved
     * (isRefreshBlocked), but runnable still runs.
     */
    open fun refreshViews(runnable: Runnable?, force: Boolean) {
        if (force || !isRefreshBlocked()) {
            refreshToolbarState()
            refreshMaterialMenu()
        }
        runnable?.run()
    }

    /**
     * A share item was picked: while a save runs or the note has unsaved changes, the share goes
     * through onNoteShareClicked (which saves first, behind a progress dialog). True: handled here.
     */
    open fun interceptShareAction(): Boolean {
        if (isSaveInProgress() || hasUnsavedChanges()) {
            onNoteShareClicked()
            return true
        }
        return false
    }

    /** Full-screen mode keeps the action bar as it is: show and hide requests are ignored. */
    open fun isActionBarLocked(): Boolean = fullScreenMode

    /** Shows or hides the screen's toolbar; animate slides it instead of switching at once. */
    open fun updateActionBar(show: Boolean, animate: Boolean) {
        val bar = toolbar ?: return
        if (!animate) {
            bar.animate().cancel()
            bar.translationY = 0f
            bar.visibility = if (show) View.VISIBLE else View.GONE
            return
        }
        if (show) {
            bar.visibility = View.VISIBLE
            bar.animate().translationY(0f).setDuration(200).start()
        } else {
            bar.animate().translationY(-bar.height.toFloat()).setDuration(200)
                .withEndAction { bar.visibility = View.GONE; bar.translationY = 0f }.start()
        }
    }

    companion object {

        const val DEFAULT_FLAG = 0

        /**
         * The logger this class and its nested classes share; LOG17 and LOGGER log for the same
         * class.
         */
        @JvmField
        val LOG: Logger = Logger.forClass(CeNoteFragment::class.java)

        /** Request code of the paywall opened by showPaywall with forResult. */
        const val REQUEST_PAYWALL = 1010

        /**
         * Opens the super-note paywall (PelteLioPaywallActivity) for paywallBlock, the feature that
         * asked for it; withNoteGuid passes the open note's guid, forResult lets the fragment hear
         * the purchase back (onActivityResult, REQUEST_PAYWALL).
         */
        @JvmStatic
        fun showPaywall(fragment: CeNoteFragment, paywallBlock: String, forResult: Boolean, withNoteGuid: Boolean) {
            val activity = fragment.activity ?: return
            val intent = Intent(activity, PelteLioPaywallActivity::class.java)
                .putExtra("paywall_block", paywallBlock)
            if (withNoteGuid) {
                intent.putExtra("note_guid", fragment.getNoteGuid())
            }
            if (forResult) {
                fragment.startActivityForResult(intent, REQUEST_PAYWALL)
            } else {
                fragment.startActivity(intent)
            }
        }

        /**
         * onResume opens history after the paywall when this is set.
         */
        @JvmStatic
        fun setPendingFlag(fragment: CeNoteFragment) {
            fragment.pendingNativeHistory = true
        }

        /**
         * Opens only for an added, non-preview screen whose account has history enabled.
         */
        @JvmStatic
        fun openHistoryIfEnabled(fragment: CeNoteFragment) {
            if (fragment.isAdded && !fragment.isHistoryPreview() && fragment.getAccount() != null
                    && fragment.getAccount().getInfo().isNoteHistoryEnabled()) {
                fragment.checkBeforeExit()
            }
        }

        /**
         * Reloads the note from the database before checking whether it is now rich text.
         */
        @JvmStatic
        fun convertToRteWithCheck(fragment: CeNoteFragment) {
            fragment.loadExistingNote(
                    fragment.lockIntent,
                    false,
                    Runnable { doConvertToRte(fragment) },
                    false
            )
        }

        /**
         * Tells the user how turning the note to rich text went: converted, message; else the failure. longToast:
         * the toast stays longer.
         */
        @JvmStatic
        fun showConvertTip(fragment: CeNoteFragment, message: String, converted: Boolean, longToast: Boolean) {
            LOG.info("showConvertTip(): $message", null)
            if (!fragment.isAttachedToActivity) {
                return
            }
            fragment.hideConvertingProgress()
            val duration = if (longToast) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            if (converted) {
                ToastUtils.show(message, duration)
            } else {
                ToastUtils.show(com.obnevio.R.string.convert_rte_failed_other, duration)
            }
        }

        /**
         * An outline note reports the conversion as done; anything else shows the lock failure.
         */
        @JvmStatic
        fun doConvertToRte(fragment: CeNoteFragment) {
            fragment.hideConvertingProgress()
            if (fragment.isOutlineNote()) {
                fragment.mActivity.runOnUiThread { showConvertTip(fragment, "Already convert to rte.", true, false) }
            } else {
                fragment.showToastResource(com.obnevio.R.string.convert_rte_failed_lock)
            }
        }

        /**
         * Only a new note needs this: it stops being new, and the menu and drawer follow.
         */
        @JvmStatic
        internal fun refreshRightDrawer(fragment: CeNoteFragment) {
            if (fragment.isNewNote()) {
                fragment.setIsNewNote(false)
                fragment.mActivity.invalidateOptionsMenu()
                fragment.refreshRightDrawerMenu()
                val activity = AccountUtils.visibility().getCurrentActivity()
                if (activity is RightDrawerCeMenuActivity) {
                    activity.submitItems(fragment.getRightDrawerMenuStates())
                }
            }
        }

        @JvmStatic
        fun setSnapshotAndInvoke(frag: CeNoteFragment, callback: ((String?) -> Unit)?, renew: String?) {
            frag.cachedHtml = renew
            callback?.invoke(renew)
        }

        /**
         * First updates the account's uploaded size from the service's sync state (errors are
         * logged and the restore continues). Then posts a request with the version's snapshot,
         * description, note guid, shard, user id and collaborators, signed with the account's auth
         * token, to a version-create path under the account's service URL.
         */
        @JvmStatic
        fun recoveryNoteWithSnapshot(fragment: CeNoteFragment, version: NoteVersion, callback: Int?) {
            LOG.info("###### recoveryNoteWithSnapShot", null)
            try {
                val session = EvernoteService.getSession(fragment.getContext(), fragment.getAccount().getInfo())
                val uploaded = session.getSyncConnection().getNoteStore()
                        .getSyncState(session.getAuthenticationToken())
                        .getUploaded()
                LOG.info("###### changeUploadedSize uploaded\uff1a$uploaded", null)
                fragment.getAccount().getInfo().setUploaded(uploaded)
            } catch (e: Exception) {
                LOG.info("###### changeUploadedSize error: " + e.message, null)
            }

            val snapshot = version.snapshot
            LOG.info("####### saveHistoryNoteWithSnapShot", null)

            val guid = fragment.getNoteGuid()
            val r = FragmentRefHolder(fragment)
            if (LogUtil.isLoggable(3, null)) {
                LogUtil.log(3, null, null, "##### recoveryNoteToServer")
            }
            val shard = AccountUtils.accountManager().getAccount().getInfo().getShardId()
            val uid = AccountUtils.accountManager().getAccount().getInfo().getUserId()
            val recovery = RecoveryNoteRequest()
            recovery.snapshot = snapshot
            recovery.desc = version.desc
            recovery.guid = guid
            recovery.shard = shard
            recovery.uid = uid.toLong()
            recovery.collaboraters = version.uids
            val bodyStr = Gson().toJson(recovery)
            val request = HttpClient.getInstance().newRequest()
            request.body(JSONObject(bodyStr).toString())
            request.addHeader("auth", AccountUtils.accountManager().getAccount().getAuthToken())
            request.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/rte/version/create")
            request.execute(NoteHistoryRestoreCallback(r))
        }

        @JvmStatic
        internal fun refreshUiState(fragment: CeNoteFragment) {
            fragment.refreshToolbarState()
        }

        /**
         * Reloads the note. For a conversion from a draft, the draft is marked PESO_RTE and saved.
         * A manual conversion or an earlier automatic share reports success; the first automatic
         * one also runs the share flow.
         */
        @JvmStatic
        fun onRteConvertFinished(fragment: CeNoteFragment, result: SyncResult2?) {
            fragment.reloadNote()
            LOG.info("dsfs rteConvert finished", null)
            if (fragment.convertFromKollector) {
                val draft = fragment.draft
                if (draft != null && draft.getDraftNote() != null) {
                    draft.getDraftNote().setContentClass(ContentClass.PESO_RTE)
                    fragment.forceSaveIfNoteSaved()
                }
            }
            fragment.hideConvertingProgress()
            if (fragment.hasPendingSave) {
                fragment.trackRteEvent("manuturn_to_rte_success")
                ToastUtils.show(com.obnevio.R.string.convert_success)
            } else if (fragment.hasAutoTurnedToRte) {
                fragment.trackRteEvent("Autoturn_to_rte_success")
                ToastUtils.show(com.obnevio.R.string.convert_success)
            } else {
                fragment.hasAutoTurnedToRte = true
                fragment.superOnNoteShareClicked()
                fragment.trackRteEvent("Autoturn_to_rte_success")
                ToastUtils.show(com.obnevio.R.string.convert_success)
            }
        }

        @JvmField val LOG17: Logger = Logger.forClass(
            CeNoteFragment::class.java)

        /**
         * The toolbar's first image button is taken as the save icon; without one no guide shows.
         * The preference is cleared so the guide appears once.
         */
        @JvmStatic
        fun showSaveNoteGuide(fragment: CeNoteFragment) {
            if (!fragment.shouldShowNewUserEditNotePrompt()) {
                return
            }
            val toolbarLayout = fragment.toolbar ?: return

            var saveIcon: ImageButton? = null
            for (i in 0 until toolbarLayout.childCount) {
                val child = toolbarLayout.getChildAt(i)
                if (child is AppCompatImageButton) {
                    saveIcon = child
                    break
                }
            }
            if (saveIcon == null) {
                return
            }

            val guideLayout =
                fragment.getLayoutInflater().inflate(
                    if (DisplayUtils.isTablet()) R.layout.home_guide_save_note_tablet else R.layout.home_guide_save_note,
                    null,
                    false
                )
            (guideLayout.findViewById<View>(R.id.save_icon) as ImageView).setImageDrawable(
                saveIcon.drawable
            )
            guideLayout.setOnClickListener(SaveGuideClickListener(fragment))

            AppPrefs.promptEditFirstTextNote.setValue(false)

            val builder = TooltipPopup.Builder(fragment.hostActivity)
            builder.anchor(saveIcon)
            builder.offsetSource(guideLayout)
            builder.contentId(R.id.guide_top_container)
            builder.cancelable(true)
            builder.offsetX(0)
            builder.offsetY(0)
            fragment.saveTooltip = builder.build()

            Tracker.trackEvent("nux_journey", "show_dialog", "save_note", null)
        }

        /**
         * The preview gets both light and dark images and the current theme.
         */
        @JvmStatic
        fun openLongImagePreview(fragment: CeNoteFragment, isMindMap: Boolean, contentHeight: Int, longImagePath: Pair<String, String>) {
            fragment.resetShareState(isMindMap)
            val intent = Intent(fragment.context, LongImagePreviewActivity::class.java)
            intent.putExtra("extra_guid", fragment.getNoteGuid2())
            intent.putExtra("extra_content_height", contentHeight)
            intent.putExtra("extra_dark_mode", ThemeUtil.isDarkMode())
            intent.putExtra("extra_light_image_path", longImagePath.first)
            intent.putExtra("extra_dark_image_path", longImagePath.second)
            fragment.startActivity(intent)
        }

        /**
         * The title extra receives getNoteGuid3, which returns the guid.
         */
        @JvmStatic
        fun putShareExtras(fragment: CeNoteFragment, shareIntent: Intent) {
            shareIntent.putExtra("extra_note_guid", fragment.getNoteGuid2())
            shareIntent.putExtra("extra_note_title", fragment.getNoteGuid3())
        }

        /**
         * The export is named by superExportName; PdfSaveCallback hears the result.
         */
        @Throws(Exception::class)
        @JvmStatic
        fun savePdf(fragment: CeNoteFragment, filePath: String?, targetFile: File?) {
            PdfExporter()
                .export(filePath, "", fragment.superExportName(),
                    targetFile,
                    PdfSaveCallback(fragment)
                )
        }

        /**
         * Only a RichTextComposerCe with a bridge receives the content.
         */
        @JvmStatic
        fun loadCeContent(
            fragment: CeNoteFragment, content: String?, requestFocus: Boolean,
            finalSoftKeyboardAreaShown: Boolean
        ) {
            val composer = fragment.composer
            if (composer is RichTextComposerCe) {
                val bridge = composer.bridge
                bridge?.loadContent(
                    content,
                    true, requestFocus, finalSoftKeyboardAreaShown
                )
            }
        }

        /**
         * Ends the new-user guide: the editor takes focus and the keyboard shows on resume.
         */
        @JvmStatic
        fun showKeyboardAfterResume(fragment: CeNoteFragment) {
            AppPrefs.promptEditFirstTextNote.setValue(false)
            fragment.composer.setShowKeyboardOnResume(true)
            fragment.composer.requestEditorFocus()
        }

        /**
         * Anchored under the header view; the guide's tap moves on and its exit button closes it.
         */
        @JvmStatic
        fun showContentGuide(fragment: CeNoteFragment) {
            if (!fragment.shouldShowNewUserEditNotePrompt() || fragment.headerView == null) {
                return
            }
            val guideLayout = fragment.getLayoutInflater().inflate(
                if (DisplayUtils.isTablet()) R.layout.home_guide_note_content_tablet else R.layout.home_guide_note_content,
                null,
                false
            )
            guideLayout.setOnClickListener(EditContentClickListener(fragment))
            guideLayout.findViewById<View>(R.id.exit)
                .setOnClickListener(SecondaryPanelClickListener(fragment))

            val offsetXRes =
                if (DisplayUtils.isTablet()) R.dimen.note_content_offset_tablet else R.dimen.note_content_offset
            val builder = TooltipPopup.Builder(fragment.hostActivity)
            builder.secondaryAnchor(fragment.headerView)
            builder.offsetSource(guideLayout)
            builder.contentId(R.id.guide_top_container)
            builder.offsetX(
                fragment.getResources()
                    .getDimensionPixelOffset(offsetXRes)
            )
            builder.offsetY(
                fragment.getResources()
                    .getDimensionPixelOffset(R.dimen.note_content_offset_y)
            )
            fragment.contentTooltip = builder.build()
            Tracker.trackEvent("nux_journey", "show_dialog", "edit_content", null)
        }

        /** The title guide's next step: the title takes the focus, then the content guide is put up. */
        @JvmStatic
        fun focusTitle(fragment: CeNoteFragment) {
            val titleView = fragment.noteDetailTitleView ?: return
            titleView.setTitleFocusable(true)
            titleView.setTitleFocusableInTouchMode(true)
            titleView.requestFocusAtEnd()
            Tracker.trackEvent("nux_journey", "show_dialog", "edit_title_done", null)
            showContentGuide(fragment)
        }

        /** The content guide's next step: the guide is done, the editor takes the focus with the keyboard. */
        @JvmStatic
        fun focusContent(fragment: CeNoteFragment) {
            showKeyboardAfterResume(fragment)
        }

        /** The open note as the new task's linked note (TaskDetailFragment reads extra_note_guid/extra_note_title). */
        @JvmStatic
        fun putNoteExtras(fragment: CeNoteFragment, intent: Intent) {
            intent.putExtra("extra_note_guid", fragment.getNoteGuid2())
            intent.putExtra("extra_note_title", fragment.getNoteTitle() ?: "")
        }

        /** A guide panel closed with its exit button: the new-user guide is done and is not put up again. */
        @JvmStatic
        fun updatePanelState(fragment: CeNoteFragment) {
            AppPrefs.promptEditFirstTextNote.setValue(false)
            fragment.updateEditSkittleAppearance()
        }

        /** The title guide closed with its exit button: the guide is not put up again, no step follows. */
        @JvmStatic
        fun handleTitleGuideAction(fragment: CeNoteFragment) {
            AppPrefs.promptEditFirstTextNote.setValue(false)
            fragment.titleTooltip = null
            Tracker.trackEvent("nux_journey", "click_exit", "edit_title", null)
        }

        /**
         * Anchored on the title; a tap goes to the next step and the exit button ends the guide.
         */
        @JvmStatic
        fun showEditTitleGuide(fragment: CeNoteFragment) {
            if (!fragment.shouldShowNewUserEditNotePrompt() || fragment.noteDetailTitleView == null) {
                return
            }
            val guideLayout = fragment.getLayoutInflater().inflate(
                if (DisplayUtils.isTablet()) R.layout.home_guide_note_title_tablet else R.layout.home_guide_note_title,
                null, false
            )
            guideLayout.setOnClickListener(
                EditTitleClickListener(
                    fragment
                )
            )
            guideLayout.findViewById<View>(R.id.exit)
                .setOnClickListener(
                    ActionClickListener(
                        fragment
                    )
                )

            val offsetXRes =
                if (DisplayUtils.isTablet()) R.dimen.note_title_padding_x_tablet else R.dimen.note_title_padding_x
            val builder = TooltipPopup.Builder(fragment.hostActivity)
            builder.anchor(fragment.noteDetailTitleView!!.titleView)
            builder.offsetSource(guideLayout)
            builder.contentId(R.id.guide_top_container)
            builder.offsetX(
                fragment.getResources()
                    .getDimensionPixelOffset(offsetXRes)
            )
            builder.offsetY(
                fragment.getResources()
                    .getDimensionPixelOffset(R.dimen.note_title_padding_y)
            )
            fragment.titleTooltip = builder.build()
            Tracker.trackEvent("nux_journey", "show_dialog", "edit_title", null)
        }

        @JvmField
        protected val LOGGER: LogHolder = LOG

        private const val TAG = "CeNoteFragment"

        /**
         * Logs the state and returns "", so callers get an empty string.
         */
        @JvmStatic
        fun describeFragment(fragment: CeNoteFragment): String {
            fragment.describeState()
            return ""
        }}
}
