/*
 * Hosts a create-note button in an activity's container and turns choices from its menu into
 * actions. attachTo builds either a locked placeholder, when disabled, or a CreateNoteView, and
 * registers this object as the view's selection listener and as a preferences listener. A change
 * to the button configuration preference, or to the enabled flag, removes the config view and runs
 * attachTo again. Selections pass through onNoteTypeSelected: the two recording entries open
 * bottom sheets, OCR starts the camera, and the rest go to a caller-supplied listener or to
 * buildIntent, which maps each type to a target activity and extras. The slide methods animate
 * whichever view is current, guarded by slideState, while showTip and collapsed survive recreation
 * through saveState and restoreState.
 */
package com.evernote.ui.skittles

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.help.TutorialCards
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.ui.behaviors.FloatingActionButtonBehavior
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.cooperation.CooperationSpaceNotesActivity
import com.evernote.util.ActivityUtils
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.evernote.util.AccountViewUtils
import com.obnevio.R
import com.obnevio.common.views.CreateNoteView
import com.obnevio.everreccard.helper.EverRecCardTracker
import com.obnevio.everreccard.ui.dialog.EverRecCardSelectDeviceBottomSheet
import com.obnevio.everreccard.ui.dialog.EverRecCardUploadAudioBottomSheet
import com.obnevio.utils.QuickNoteHelper
import logging2.Logger2
import ocr.OcrEngine
import android.view.animation.PathInterpolator as BezierInterpolator
import broadcast.BroadcastActions as NoteSource

open class SkittlesManager : SkittlesController,
        SkittlesController.NoteTypeSelectionListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * When set, this receives every selection except the two recording types and OCR, which this
     * class always handles itself.
     */
    private var itemClickListener: SkittlesController.NoteTypeSelectionListener? = null

    protected var activity: Activity? = null

    /**
     * Cleared on most selections and on focus loss, and written by saveState; only restoreState
     * can make it true.
     */
    private var showTip = false

    /**
     * Passed to the view, and to buildIntent as the linked-notebook flag, which then adds the
     * business notebook guid extra.
     */
    private var business = false

    /**
     * Copied into new-note intents as EXTRA_CO_SPACE_ID and used as the pending OCR title.
     */
    private var velviTraId : String? = null

    private var container: ViewGroup? = null
    private var createNoteView: CreateNoteView? = null

    /**
     * Set only by a disabled attach; when enabled is false, the slide methods animate this view
     * instead of createNoteView.
     */
    private var lockedView: View? = null
    /**
     * Decides which view attachTo builds; change it through setEnabledInternal so the view is
     * rebuilt.
     */
    private var enabled = true
    private var collapsed = true

    /**
     * Last slide target requested; it starts at STATE_UP, so a first slideIn only logs a warning
     * and does not animate.
     */
    private var slideState = SlideState.STATE_UP

    fun getCreateNoteView():CreateNoteView? {
        return createNoteView
    }

    /**
     * Closes the menu and records the closed state in one step, so collapsed stays in sync with
     * the view.
     */
    fun collapse() {
        createNoteView?.hideCreateMenu()
        collapsed = true
    }

    /**
     * May run more than once on the same container: setEnabledInternal and the preference listener
     * call it again after removing the config view.
     */
    fun attachTo(activity: Activity, container: ViewGroup): SkittlesController {
        this.activity = activity
        this.container = container
        val inflater = activity.layoutInflater
        var isLocked = false

        // A disabled attach inflates the locked layout into the container and uses its skittle_0
        // child as the placeholder; tapping it shows a toast instead of creating a note.
        if (!enabled) {
            inflater.inflate(R.layout.skittles_locked, container)
            lockedView = container.findViewById(R.id.skittle_0)
            lockedView!!.setOnClickListener(DefaultNotebookClickListener())
            isLocked = true
        } else {
            createNoteView = CreateNoteView(activity)
        }

        // A locked attach returns here, so it adds no CreateNoteView and registers no preference
        // listener.
        if (isLocked) {
            return this
        }

        // velviTraId is only set by these two activities. Elsewhere it keeps whatever value it
        // already had.
        if (activity is CooperationSpaceNotesActivity){
            velviTraId = activity.intent.getStringExtra("co_space_id")
        }
        if (activity is CooperationSpaceDetailActivity){
            velviTraId = activity.intent.getStringExtra("co_space_id")
        }
        // Routes menu choices back to onNoteTypeSelected on this object.
        createNoteView?.setItemClickListener(this)
        container.addView(this.createNoteView)
        val p = AppPreferences.getAppPreferences(activity)

        // Lets a change of the button configuration key rebuild the view; onDestroy removes this
        // registration.
        p.registerOnSharedPreferenceChangeListener(this)

        // The cast relies on the view holding CoordinatorLayout.LayoutParams once it has been
        // added to that container; other containers get no scroll behavior.
        if (container is CoordinatorLayout) {
            val lp = createNoteView!!.layoutParams as CoordinatorLayout.LayoutParams
            lp.behavior = FloatingActionButtonBehavior()
        }
        return this
    }

    @IdRes
    override fun getCurrentSkittleId(): Int {
        // Null when no CreateNoteView exists (locked mode), which makes the result skittle_0.
        val componentArrowMenu = createNoteView?.let { it.findViewById<View>(R.id.bg_view_crate_note_parent) as LinearLayout }
        // If the arrow menu's parent layout is visible, the arrow menu id is returned; otherwise,
        // including when it is hidden or gone, skittle_0 is returned.
        return if (componentArrowMenu != null && componentArrowMenu.visibility == View.VISIBLE) {
           R.id.ic_view_crate_note_arrow_menu

        } else {
            R.id.skittle_0
        }
    }

    fun isCollapsed(): Boolean {
        return collapsed
    }

    override fun isOpen(): Boolean {
        return false
    }

    override fun setOpen(open: Boolean) {
        // Does nothing in locked mode, where no CreateNoteView exists, so collapsed is left
        // unchanged.
        val view = createNoteView ?: return
        if (open) {
            view.showCreateMenu()
        } else {
            view.hideCreateMenu()
        }
        // collapsed is kept as the inverse of the requested open state.
        collapsed = !open
    }

    override fun canOpenNewNote(): Boolean {
        // Both conditions are needed: a disabled manager can still hold a CreateNoteView from an
        // earlier attach.
        return enabled && createNoteView != null
    }

    override fun isExpanded(): Boolean {
        return false
    }

    override fun onShow() {}

    override fun onHide() {}

    override fun setEnabled(enabled: Boolean) {
        setEnabledInternal(enabled, true)
    }

    /**
     * Acts only on a real change. With refresh it rebuilds at once; without it only the flag
     * changes, and the current view stays until the next attachTo.
     */
    fun setEnabledInternal(enabled: Boolean, refresh: Boolean) {
        if (this.enabled != enabled) {
            this.enabled = enabled
            if (refresh) {
                // A non-null container means attachTo has already run, so activity is also set for
                // the rebuild.
                val container = container
                if (container != null) {
                    container.removeView(container.findViewById(R.id.quick_note_config))
                    attachTo(activity!!, container)
                }
            }
        }
    }

    override fun setVisibility(visibility: Int) {}

    override fun setBusiness(business: Boolean) {
        this.business = business
        createNoteView?.setIsBusiness(business)
    }

    //弹窗点击处理
    override fun onNoteTypeSelected(view: View, skittle: Skittle) {
        // Marks the plus-button feature as used before branching, so every selection counts, even
        // ones that show nothing.
        LOG.debug("onItemClick() called", null)
        val activity = activity ?: return
        TutorialCards.updateFeatureUsed(activity, TutorialCards.Feature.NEW_NOTE_FROM_PLUS, true)
        // The recording entries are handled before the listener check, so a custom listener never
        // sees them; without a FragmentActivity no sheet appears, but the event is still tracked.
        if (skittle == Skittle.MEETING_RECORDING) {
            val fragmentActivity = activity as? FragmentActivity
            if (fragmentActivity != null) {
                val deviceBS = EverRecCardSelectDeviceBottomSheet()
                deviceBS.show(
                    fragmentActivity.supportFragmentManager,
                    "EverRecCardSelectDeviceBottomSheet"
                )
            }
            EverRecCardTracker.trackRecording()
            showTip = false
            return
        }
        if (skittle == Skittle.UPLOAD_RECORDING) {
            val fragmentActivity = activity as? FragmentActivity
            if (fragmentActivity != null) {
                val newBS = EverRecCardUploadAudioBottomSheet()
                newBS.show(
                    fragmentActivity.supportFragmentManager,
                    "EverRecCardUploadAudioBottomSheet"
                )
            }
            EverRecCardTracker.trackImportAudio()
            showTip = false
            return
        }

        // OCR is launched here in both branches, so a custom listener cannot replace it.
        val itemClickListener: SkittlesController.NoteTypeSelectionListener? = itemClickListener
        if (itemClickListener != null) {
            Companion.LOG.debug("onItemClick() :: call overridden, calling listener", null)
            if (skittle == Skittle.OCR) {
                launchOcr()
            } else {
                itemClickListener.onNoteTypeSelected(view, skittle)
            }
        } else {
            if (skittle == Skittle.OCR) {
                launchOcr()
            } else {
                // quick is true, so buildIntent also sends the tracking event; the business flag
                // may add the business notebook guid.
                val intent = buildIntent(activity, Intent(), skittle, true, business, velviTraId, null)
                AccountUtils.accountManager().putAccountExtra(intent, AccountViewUtils.getAccount(view))
                ActivityUtils.startActivityWithAnimation(activity, intent, view)
            }
            // The tip flag is cleared only on the default path, not when a custom listener handled
            // the selection.
            showTip = false
        }
    }

    /**
     * 启动文本识别
     */
    private fun launchOcr() {
        // Clears any target note first, so the capture is not attached to a note left by an
        // earlier OCR run.
        val activity = activity ?: return
        OcrEngine.getInstance().setTargetNote(null)
        // Uses the co-space id as the pending title, with a blank fallback when none was read.
        OcrEngine.getInstance().setPendingTitle(velviTraId ?: "", null)
        OcrEngine.getInstance().startCamera(activity, null, false, false)
        Tracker.trackEvent(
            "new_note",
            "click_ocr_btn",
            "skittle",
            null
        )
    }

    /**
     * delay is used as the animation duration. The listener is attached per animation, so its end
     * check reads the state at the time the animation ends.
     */
    private fun slideView(
        view: View,
        slideCard: CreateNoteView?,
        offset: Float,
        slide: SlideState,
        delay: Long
    ) {
        // Repeated requests for the same target are dropped, which keeps repeated scroll callbacks
        // from restarting the animation.
        if (slideState == slide) {
            LOG.warn(
                "slide - mSlideState is already equal to " + ("slideState = " + slide), null
            )
            return
        }
        slideState = slide
        // Cancelling first makes the new animation start from the current translation rather than
        // queue behind the old one.
        view.animate().cancel()
        view.animate().translationY(offset)
            .setDuration(delay)
            .setInterpolator(slideInterpolator)
            .setListener(SlideAnimatorListener(this, view, slideCard))
    }

    override fun slideIn() {
        if (enabled && createNoteView != null) {
            // Offset 0 returns the view to its resting position.
            slideView(createNoteView!!, createNoteView, 0f, SlideState.STATE_UP, 300L)
        } else if (!enabled && lockedView != null) {
            slideView(lockedView!!, null, 0f, SlideState.STATE_UP, 300L)
        } else {
            LOG.warn("slideIn - else branch reached; this should not happen", null)
        }
    }

    override fun slideOut() {
        if (enabled && createNoteView != null) {
            // Moves the view down by slideOutOffset, the FAB height plus its margins plus 40 px,
            // so it leaves the screen.
            slideView(createNoteView!!, createNoteView, slideOutOffset, SlideState.STATE_DOWN, 300L)
        } else if (!enabled && lockedView != null) {
            slideView(lockedView!!, null, slideOutOffset, SlideState.STATE_DOWN, 300L)
        } else {
            LOG.warn("slideOut - else branch reached; this should not happen", null)
        }
    }

    override fun onFocusChanged(hasFocus: Boolean, newGlobalVisibility: Boolean) {
        if (!enabled) {
            return
        }
        if (!hasFocus) {
            showTip = false
        }
    }

    override fun slideDown() {
        if (enabled && createNoteView != null) {
            // The offset is the same as slideIn's, but the distinct state means that after
            // slideUp, either call can bring the view back.
            slideView(createNoteView!!, createNoteView, 0f, SlideState.STATE_COLLAPSED, 300L)
        } else if (!enabled && lockedView != null) {
            slideView(lockedView!!, null, 0f, SlideState.STATE_COLLAPSED, 300L)
        } else {
            LOG.warn("slideDown - else branch reached; this should not happen", null)
        }
    }

    override fun slideUp() {
        if (enabled && createNoteView != null) {
            // Lifts the view 100 px above its resting position.
            slideView(createNoteView!!, createNoteView, -100f, SlideState.STATE_EXPANDED, 300L)
        } else if (!enabled && lockedView != null) {
            slideView(lockedView!!, null, -100f, SlideState.STATE_EXPANDED, 300L)
        } else {
            LOG.warn("slideUp - else branch reached; this should not happen", null)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onVisibilityChanged(visible: Boolean) {}

    override fun saveState(out: Bundle) {
        // These keys are read back by restoreState.
        out.putBoolean(SKITTLES_SHOW_TIP, showTip)
        out.putBoolean(SKITTLES_COLLAPSED, collapsed)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            showTip = savedInstanceState.getBoolean(SKITTLES_SHOW_TIP, false)
            // When the key is missing, collapsed keeps its current value instead of switching to
            // false.
            collapsed = savedInstanceState.getBoolean(SKITTLES_COLLAPSED, collapsed)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun setItemClickListener(listener: SkittlesController.NoteTypeSelectionListener?): SkittlesController {
        itemClickListener = listener
        return this
    }

    override fun onDestroy() {
        // This uses the application context, while attachTo registered through the activity's
        // preferences.
        AppPreferences.getAppPreferences(Evernote.getAppContext())
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, s: String?) {
        // Only the button configuration key triggers a rebuild; other keys are ignored.
        if ("QUICK_NOTE_BUTTON_CONFIGURATION_V3" == s) {
            val container = container ?: return
            container.removeView(container.findViewById(R.id.quick_note_config))

            // Re-running attachTo builds a new view, from the current enabled flag, in place of
            // the removed config view.
            attachTo(this.activity!!, container)
        }
    }

    /**
     * Removes the config view without rebuilding, unlike the preference and enable paths.
     */
    fun removeConfigView() {
        val container = container ?: return
        container.removeView(container.findViewById(R.id.quick_note_config))

    }

    /** Position the button view is animated to by the slide methods. */
    private enum class SlideState {
        STATE_UP, STATE_DOWN, STATE_EXPANDED, STATE_COLLAPSED
    }

    /**
     * Ends a slide: once the button has slid out of sight, its open create menu is closed, so it
     * does not come back open when the button slides in again.
     */
    private class SlideAnimatorListener(
        private val manager: SkittlesManager,
        private val view: View,
        private val slideCard: CreateNoteView?
    ) : AnimatorListenerAdapter() {
        /**
         * Both checks are needed. The state must still be STATE_DOWN when the animation ends,
         * since a later slide replaces it, and the view must actually be off its resting position.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (manager.slideState == SlideState.STATE_DOWN && view.translationY != 0f) {
                slideCard?.hideCreateMenu()
                manager.collapsed = true
            }
        }
    }

    private class DefaultNotebookClickListener :
        View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                // The null check means a click with no view shows nothing.
                ToastUtils.show(R.string.default_notebook_msg, 1, 0)
            }
        }
    }

    companion object {
        /**
         * Static values are computed once, from the application context, when the class is first
         * used.
         */
        protected val LOG = Logger2.forClass(SkittlesManager::class.java)

        private const val SKITTLES_SHOW_TIP = "SI_SKITTLES_SHOW_TIP"
        private const val SKITTLES_COLLAPSED = "SI_SKITTLES_COLLAPSED"

        /**
         * Fallback for skittleCount when no skittle is enabled.
         */
        private val defaultSkittleCount: Int

        private var fabBottomOffset: Float
        private val slideOutOffset: Float

        private var slideInterpolator: TimeInterpolator

        init {
            val context = Evernote.getAppContext()
            val res = context.resources
            val config = res.configuration
            val fabHeight = res.getDimension(R.dimen.material_note_fab_height)
            val fabMarginBottom = res.getDimension(R.dimen.material_note_fab_margin_bottom)
            // Distance from the bottom edge to the top of the FAB, in pixels. For example, 56 + 16
            // + 16 gives 88.
            fabBottomOffset = (fabHeight + fabMarginBottom +
                    res.getDimension(R.dimen.material_shared_margin_bottom))

            res.getDimension(R.dimen.material_shared_margin_bottom)
            res.getDimension(R.dimen.material_shared_margin_top)
            res.getDimension(R.dimen.material_note_skittles_height)
            res.getDimension(R.dimen.standard_toolbar_height)

            config.screenHeightDp
            defaultSkittleCount = 11

            // Adds 40 px so the slide clears the screen fully; 88 above becomes 128.
            slideOutOffset = fabBottomOffset + 40

            // Cubic Bézier curve used for every slide animation.
            slideInterpolator = BezierInterpolator(0.51f, 0.09f, 0.5f, 0.88f)
        }

        @JvmStatic
        val skittleCount: Int
            get() {
                // With no enabled skittles this reports 11 rather than 0.
                val size = Skittle.enabledValues().size
                return if (size > 0) size else defaultSkittleCount
            }

        @JvmStatic
        fun getSkittleViewId(skittle: Skittle?): Int {
            // Matches by identity against the configured button order. Positions 0 to 7 map to
            // skittle_0 to skittle_7; for example, the third button gives skittle_2. A later
            // position, or a skittle not in the list, gives -1.
            val activeSkittles: List<Skittle> = QuickNoteHelper.buttons
            for (i in activeSkittles.indices) {
                if (activeSkittles[i] === skittle) {
                    return when (i) {
                        0 -> R.id.skittle_0
                        1 -> R.id.skittle_1
                        2 -> R.id.skittle_2
                        3 -> R.id.skittle_3
                        4 -> R.id.skittle_4
                        5 -> R.id.skittle_5
                        6 -> R.id.skittle_6
                        7 -> R.id.skittle_7
                        else -> -1
                    }
                }
            }

            return -1
        }

        @JvmStatic
        fun createIntent(
            context: Context,
            newNoteIntent: Intent,
            skittle: Skittle,
            quick: Boolean,
            linkedNotebookGuid: Boolean
        ): Intent? {
            // Same as buildIntent with no co-space ids.
            return  buildIntent(context, newNoteIntent, skittle, quick, linkedNotebookGuid, null, null)
        }

        @JvmStatic
        fun buildIntent(
            context: Context,
            newNoteIntent: Intent,
            skittle: Skittle,
            quick: Boolean,
            linkedNotebookGuid: Boolean,
            velviTraId: String?,
            velviTraNotebookId: String?
        ): Intent? {
            // category only labels the tracking event sent when quick is true.
            var category: String
            // Skittles without a mapping return null before any common extra is added, so callers
            // must handle a null intent.
            when (skittle) {
                Skittle.HANDWRITING -> {
                    category = "quick_handwriting"
                    newNoteIntent.action = "com.obnevio.action.NEW_HANDWRITING"
                    newNoteIntent.setClass(context, NewNoteActivity::class.java)
                }

                Skittle.AUDIO ->  {
                    category = "quick_audio"
                    newNoteIntent.setClass(context, com.obnevio.record.ui.RecordingActivity::class.java)
                }
                Skittle.MEETING_RECORDING ->  {
                    category = "meeting_recording"
                    newNoteIntent.setClass(context, com.obnevio.record.ui.RecordingActivity::class.java)
                    newNoteIntent.putExtra("is_meeting_mode", true)
                }
                Skittle.REMINDER ->  {
                    category = "quick_reminder"
                    newNoteIntent.setClass(context, ReminderDialogActivity::class.java)
                }
                Skittle.ATTACHMENT ->  {
                    category = "quick_attach"
                    newNoteIntent.putExtra("NOTE_TYPE", 7)
                    newNoteIntent.setClass(context, NewNoteActivity::class.java)
                }
                Skittle.CAMERA -> {
                    category = "quick_camera"
                    newNoteIntent.putExtra("NOTE_TYPE", 1)
                    newNoteIntent.setClass(context, NewNoteActivity::class.java)
                }
                Skittle.LIBRARY -> {
                    category = "quick_library"
                    newNoteIntent.putExtra("NOTE_TYPE", 14)
                    newNoteIntent.setClass(context, NewNoteActivity::class.java)
                }
                Skittle.TEXT -> {
                    category = "new_note"
                    newNoteIntent.setClass(context, NewNoteActivity::class.java)
                }
                Skittle.SUPER_NOTE -> {
                    category = "new_note"
                    newNoteIntent.putExtra("SOURCE", NoteSource.SUPER_NOTE)
                    newNoteIntent.action = "com.obnevio.action.SUPER_NOTE"
                    newNoteIntent.setClass(context, NewNoteActivity::class.java)
                }
                else -> return null
            }

            // Every mapped type gets this extra.
            newNoteIntent.putExtra(
                "ACTION_CAUSE",
                2
            )

            // Keeps a guid the caller already put in the intent; the account's business notebook
            // guid is used only when none is present.
            if (linkedNotebookGuid && !newNoteIntent.hasExtra("LINKED_NOTEBOOK_GUID")) {
                newNoteIntent.putExtra(
                    "LINKED_NOTEBOOK_GUID",
                    AccountUtils.accountManager().getAccount().getInfo().getBusinessNotebookGuid()
                )
            }
            // The co-space extras are added only when StringUtils2.isEmpty reports the value as
            // not empty, so a missing id leaves no extra.
            if (!StringUtils2.isEmpty(velviTraId)){
                newNoteIntent.putExtra("EXTRA_CO_SPACE_ID", velviTraId)
            }
            if (!StringUtils2.isEmpty(velviTraNotebookId)){
                newNoteIntent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", velviTraNotebookId)
            }

            // Only quick launches are tracked, with category as the event action.
            if (quick) {
                Tracker.trackEvent(
                    "new_note",
                    category,
                    "skittle", null
                )
            }
            return newNoteIntent
        }
    }
}
