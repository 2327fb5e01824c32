/*
 * Hosts a slide-up menu of note types, a dimming mask, an arrow button that toggles them, and a
 * dismissible quick-note card. Each constructor inflates the layout and calls initMenu, which
 * sizes the MainMenu, subscribes to its click stream and wires the buttons. setVelviTraId runs
 * initMenu again so the buttons match the new id. A menu pick reaches onNoteTypeSelected, which
 * does one of three things: hands the pick to an injected listener, starts OCR on the hosting
 * Activity, or builds a quick-note intent with a notebook GUID and account. showCreateMenu and
 * hideCreateMenu animate the menu and swap the two arrow icons.
 */
package com.obnevio.common.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ai.AiTextHelper
import com.evernote.ui.QuickNoteConfigActivity
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.Skittle
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityUtils
import com.obnevio.R
import com.obnevio.main.view.ElasticEaseOutInterpolator
import com.obnevio.main.view.MainMenu
import com.obnevio.utils.clearAnimationOnEnd
import com.obnevio.utils.loadAnimation
import com.obnevio.utils.QuickNoteHelper
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions as IoSchedulers
import ocr.OcrEngine
import org.jetbrains.anko.AnkoLogger
import sessionstore.SessionHolder

class CreateNoteView : RelativeLayout, View.OnClickListener, View.OnLongClickListener, AnkoLogger {
    private var qbclContainer: RelativeLayout? = null
    private var itemClickListener: SkittlesController.NoteTypeSelectionListener? = null
    /**
     * Holds the subscription to the menu's click stream; initMenu disposes whatever is stored here
     * before subscribing again, so a value passed to setDisposable is disposed on the next
     * initMenu run.
     */
    private var disposable: Disposable? = null
    /**
     * Chooses the menu buttons in initMenu and goes into every quick-note intent, including the
     * one built by onArrowMenuNoteClick.
     */
    internal var velviTraId: String = ""
    internal var velviTraNotebookId: String = ""
    /**
     * First choice for the NOTEBOOK_GUID extra in onNoteTypeSelected; while it is empty the
     * session token and then the callback are tried.
     */
    private var notebookGuid: String = ""
    private var callback: NotebookGuidProvider? = null

    /**
     * The layout is inflated with attachToRoot true, so its views are children of this view, and
     * initMenu runs here while velviTraId is still empty.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        initMenu()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        initMenu()
    }

    constructor(context: Context, attrs: AttributeSet?, r: Int) : super(context, attrs, r) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_note, this, true)
        initMenu()
    }

    fun setNotebookGuid(s: String) {
        this.notebookGuid = s
    }

    /**
     * Rebuilds the menu data, click subscription and listeners for the new id.
     */
    fun setVelviTraId(s: String) {
        this.velviTraId = s
        initMenu()
    }

    fun setVelviTraNotebookId(s: String) {
        this.velviTraNotebookId = s
    }

    fun setCallback(c: NotebookGuidProvider) {
        this.callback = c
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    /**
     * Acts only on a visible view: visibility becomes GONE right after the fade starts, so calling
     * this twice does not replay the animation.
     */
    private fun View.fadeOut() {
        if (visibility == View.VISIBLE) {
            startAnimation(loadAnimation(this@CreateNoteView.context, R.anim.fade_out_maintab))
            visibility = View.GONE
            clearAnimationOnEnd(this)
        }
    }

    private fun View.fadeIn() {
        if (visibility == View.GONE) {
            startAnimation(loadAnimation(this@CreateNoteView.context, R.anim.fade_in_maintab))
            visibility = View.VISIBLE
            clearAnimationOnEnd(this)
        }
    }

    /**
     * Runs from every constructor, before any setter can be called, and again from setVelviTraId
     * so the buttons are rebuilt for the current velviTraId.
     */
    private fun initMenu() {
        val data = QuickNoteHelper.getButtonsForVelviTra(velviTraId)
        // menu width follows the shorter side of the screen
        findViewById<MainMenu>(R.id.menu_view).setData(data,
                context.resources.displayMetrics.let { Math.min(it.widthPixels, it.heightPixels) } - (AiTextHelper.dpToPx(context, 37)))
        // The layout width is the shorter screen side minus 30 dp, while setData is given that
        // side minus 37 dp; e.g. on a 1080-pixel short side, with dpToPx(30) returning 90, the
        // width is 990.
        val params = findViewById<MainMenu>(R.id.menu_view).layoutParams
        params.width = context.resources.displayMetrics.let { Math.min(it.widthPixels, it.heightPixels) } - (AiTextHelper.dpToPx(context, 30))
        findViewById<MainMenu>(R.id.menu_view).layoutParams = params
        // Without this, each repeated initMenu call would add another subscription, and one click
        // would run onNoteTypeSelected several times.
        disposable?.dispose()
        // Each emission is a pair of the clicked view and the Skittle, passed in swapped order.
        disposable = findViewById<MainMenu>(R.id.menu_view).getClickSubject().subscribe({
            onNoteTypeSelected(it.second, it.first)
        }, IoSchedulers.ON_ERROR_MISSING, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())

        findViewById<View>(R.id.bg_view_crate_note_mask).setOnClickListener { hideCreateMenu() }
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnClickListener { showCreateMenu() }
        // A long press goes to onLongClick, which fades in the quick-note card.
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).setOnLongClickListener(this)
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).setOnClickListener { onArrowMenuNoteClick(this, it) }

        qbclContainer = findViewById(R.id.qbcl_container)
        // The layout must contain qbcl_container, or this throws during construction.
        qbclContainer!!.setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_customize).setOnClickListener(this)
        findViewById<TextView>(R.id.qbcl_not_now).setOnClickListener(this)
    }

    /**
     * When a listener is set, it fully replaces the default handling below and the menu is hidden
     * before returning.
     */
    fun onNoteTypeSelected(noteType: Skittle, menuItem: View) {
        itemClickListener?.let {
            it.onNoteTypeSelected(menuItem, noteType)
            hideCreateMenu()
            return
        }
        if (noteType == Skittle.OCR) {
            val ocrEngine = OcrEngine.getInstance()
            // find the hosting activity
            var context = context
            // Walks the ContextWrapper chain to the hosting Activity; if none is found, OCR is not
            // started but the menu is still hidden.
            var activity: Activity? = null
            while (context is ContextWrapper) {
                if (context is Activity) {
                    activity = context
                    break
                }
                context = context.baseContext
            }
            activity?.let { ocrEngine.startOcr(it, "", "", false) }
        } else {
            val noteIntent = QuickNoteHelper.buildQuickNoteIntent(context, Intent(), noteType, true, velviTraId, velviTraNotebookId)
            // If no intent can be built, nothing is launched and the menu still closes.
            if (noteIntent != null) {
                // Precedence is notebookGuid, then the session token, then the callback; e.g. with
                // notebookGuid empty and a token present, the token is used and the callback is
                // never asked. If all three are empty, no extra is added.
                if (!TextUtils.isEmpty(notebookGuid)) {
                    noteIntent.putExtra("NOTEBOOK_GUID", notebookGuid)
                } else if (!TextUtils.isEmpty(SessionHolder.sessionToken)) {
                    noteIntent.putExtra("NOTEBOOK_GUID", SessionHolder.sessionToken)
                } else if (callback != null && !TextUtils.isEmpty(callback?.getNotebookGuid())) {
                    noteIntent.putExtra("NOTEBOOK_GUID", callback?.getNotebookGuid())
                }
                AccountUtils.accountManager().putAccountInIntent(noteIntent, AccountUtils.defaultAccount())
                ActivityUtils.startActivityWithAnimation(context, noteIntent, menuItem)
            }
        }
        hideCreateMenu()
    }

    fun setItemClickListener(listener: SkittlesController.NoteTypeSelectionListener) {
        this.itemClickListener = listener
    }

    fun showCreateMenu() {
        // The parent is shown before the slide-in starts; fillAfter keeps the end frame, and the
        // elastic interpolator runs over 300 ms.
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.VISIBLE

        val animation = loadAnimation(context, R.anim.slide_in_bottom_maintab)
        animation.fillAfter = true
        // set animation duration
        animation.duration = 300
        // add interpolate for it
        val animationInterpolator = ElasticEaseOutInterpolator(1f)
        animation.interpolator = animationInterpolator
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(animation)
        clearAnimationOnEnd(findViewById<LinearLayout>(R.id.bg_view_crate_note_parent))
        findViewById<View>(R.id.bg_view_crate_note_mask).fadeIn()

        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.GONE
        findViewById<MainMenu>(R.id.menu_view).scrollToTop()
    }

    fun hideCreateMenu() {
        // Hidden first, then the slide-out plays; the icon swap from showCreateMenu is reversed.
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility = View.GONE
        val createNoteMenuAni = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab)
        findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).startAnimation(createNoteMenuAni)
        findViewById<View>(R.id.bg_view_crate_note_mask).fadeOut()
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note).visibility = View.GONE
        findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu).visibility = View.VISIBLE
    }

    /**
     * The menu parent's visibility is the only record of whether the menu is open.
     */
    fun isCreateMenuVisible() = findViewById<LinearLayout>(R.id.bg_view_crate_note_parent).visibility ==
            View.VISIBLE

    fun setBackgroundAnimationHidden(isTopExceptionalPresent: Boolean) {

    }

    /**
     * All three targets dismiss the card; only customize also opens QuickNoteConfigActivity.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.qbcl_customize -> {
                hideQuickNoteCard()
                context.startActivity(Intent(context, QuickNoteConfigActivity::class.java))
            }
            R.id.qbcl_not_now -> {
                hideQuickNoteCard()
            }
            R.id.qbcl_container -> {
                hideQuickNoteCard()
            }
        }
    }

    fun setIsBusiness(isBusiness: Boolean) {
    }

    /**
     * Returning true consumes the long press, so the arrow's click listener does not also open the
     * menu.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.ic_view_crate_note_arrow_menu -> {
                qbclContainer?.fadeIn()
            }
        }
        return true
    }

    fun isQuickNoteCardVisible() = qbclContainer?.visibility == View.VISIBLE

    fun hideQuickNoteCard() {
        qbclContainer?.fadeOut()
    }

    companion object {
        const val NO_FLAGS = 0

        @JvmStatic
        fun onArrowMenuNoteClick(createNoteView: CreateNoteView, view: View) {
            val noteIntent = QuickNoteHelper.buildQuickNoteIntent(createNoteView.context, Intent(), Skittle.TEXT, true, createNoteView.velviTraId, createNoteView.velviTraNotebookId)
            if (noteIntent != null) {
                if (!TextUtils.isEmpty(SessionHolder.sessionToken)) {
                    noteIntent.putExtra("NOTEBOOK_GUID", SessionHolder.sessionToken)
                }

                AccountUtils.accountManager().putAccountInIntent(noteIntent, AccountUtils.defaultAccount())
                ActivityUtils.startActivityWithAnimation(createNoteView.context, noteIntent, createNoteView.findViewById<ImageView>(R.id.ic_view_crate_note_arrow_menu_note))
            }
            createNoteView.hideCreateMenu()
        }
    }

    /**
     * Last fallback for the notebook GUID; it is called once in the check and again for the extra,
     * so it should return the same value both times.
     */
    interface NotebookGuidProvider {
        fun getNotebookGuid(): String
    }
}
