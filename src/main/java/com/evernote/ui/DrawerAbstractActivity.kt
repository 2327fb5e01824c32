package com.evernote.ui

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.obnevio.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import logging2.Logger2

/**
 * Base of the screens with the home drawer (DrawerNoteListActivity, DrawerNoteViewActivity,
 * MessagesHomeActivity, MessageThreadActivity): the main fragment beside a DrawerLayout whose start
 * drawer holds HomeDrawerFragment. Subclasses pick the drawer item with mDrawerController.configure
 * or drawerFragment.selectItem.
 */
abstract class DrawerAbstractActivity : EvernoteFragmentActivity() {

    enum class DrawerState { OPENED, CLOSED, DRAGGING }

    /** The drawer's list. */
    @JvmField
    var drawerFragment: HomeDrawerFragment? = null

    lateinit var mDrawerController: DrawerController

    lateinit var drawerLayout: DrawerLayout
        private set

    lateinit var drawerContainer: View
        private set

    private val drawerStates: BehaviorSubject<DrawerState> = BehaviorSubject.createDefault(DrawerState.CLOSED)

    private var gestureListener: DragGestureListener? = null

    /** Run once the drawer has closed (a screen chosen in the drawer starts after the animation). */
    private var deferredAction: Runnable? = null

    override fun getLayoutId(): Int = R.layout.fragment_shell_drawer

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerContainer = findViewById(R.id.drawer_container)
        mDrawerController = DrawerController()
        val gestures = DrawerGestureCallback(mDrawerController, GravityCompat.START)
        gestureListener = gestures
        drawerLayout.addDrawerListener(gestures)
        drawerContainer.setOnTouchListener(DrawerTouchListener(DrawerDelegate(), GravityCompat.START))
        val fm = supportFragmentManager
        drawerFragment = fm.findFragmentByTag(DRAWER_TAG) as? HomeDrawerFragment
        if (drawerFragment == null) {
            val fragment = HomeDrawerFragment()
            fragment.arguments = intent.extras
            fm.beginTransaction().add(R.id.drawer_container, fragment, DRAWER_TAG).commitNow()
            drawerFragment = fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // The drawer's account row, shortcuts and badges may have changed while away.
        mHandler.post(DrawerRefreshRunnable(this))
    }

    override fun onBackPressed() {
        if (isDrawerOpened()) {
            drawerLayout.closeDrawer(drawerContainer)
            return
        }
        super.onBackPressed()
    }

    override fun isDrawerOpened(): Boolean =
        this::drawerLayout.isInitialized && drawerLayout.isDrawerOpen(drawerContainer)

    override fun isDrawerEnabled(): Boolean =
        this::mDrawerController.isInitialized && mDrawerController.isEnabled()

    /** The view the main fragment sits in. */
    fun getMainContainer(): View = findViewById(R.id.main_container)

    /** Drawer states as they happen (the drawer list scrolls to its selection once OPENED). */
    fun observeDrawerState(): Observable<DrawerState> = drawerStates

    /** Closes the drawer, then runs the action; runs it at once when the drawer is closed. */
    fun runAfterDrawerClosed(action: Runnable) {
        if (isDrawerOpened()) {
            deferredAction = action
            drawerLayout.closeDrawer(drawerContainer)
        } else {
            action.run()
        }
    }

    private fun publishState() {
        drawerStates.onNext(if (drawerLayout.isDrawerOpen(drawerContainer)) DrawerState.OPENED else DrawerState.CLOSED)
    }

    /** Opens, closes and locks the drawer for the screen. */
    inner class DrawerController {
        @JvmField
        val outer: DrawerAbstractActivity = this@DrawerAbstractActivity

        /** DrawerLayout's drag state (idle, dragging, settling) and how far the drawer is out. */
        internal var dragState = DrawerLayout.STATE_IDLE
        internal var slideOffset = 0f

        /** Selects the drawer item [itemId] (with the intent that shows it) for this screen. */
        fun configure(itemId: Int, intent: android.content.Intent?, keepSelection: Boolean) {
            drawerFragment?.selectItem(itemId, intent, keepSelection)
        }

        fun setEnabled(enabled: Boolean) {
            drawerLayout.setDrawerLockMode(
                if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                drawerContainer
            )
        }

        fun isEnabled(): Boolean = drawerLayout.getDrawerLockMode(drawerContainer) == DrawerLayout.LOCK_MODE_UNLOCKED

        fun isAnimating(): Boolean = dragState == DrawerLayout.STATE_SETTLING

        /** A drawer left half way goes to the nearer end. */
        fun settle() {
            if (slideOffset <= 0f || slideOffset >= 1f) {
                return
            }
            if (slideOffset >= 0.5f) {
                drawerLayout.openDrawer(drawerContainer)
            } else {
                drawerLayout.closeDrawer(drawerContainer)
            }
        }
    }

    /** What the drawer's touch handler asks of the screen. */
    inner class DrawerDelegate {
        @JvmField
        val outer: DrawerAbstractActivity = this@DrawerAbstractActivity

        fun isLocked(): Boolean = !mDrawerController.isEnabled()

        fun updateState() {
            publishState()
        }
    }

    /** Follows the drawer's drag gestures ([edge] is the gravity of the drawer). */
    open inner class DragGestureListener(@JvmField val edge: Int) : DrawerLayout.DrawerListener {

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            mDrawerController.slideOffset = slideOffset
        }

        override fun onDrawerOpened(drawerView: View) {
            mDrawerController.slideOffset = 1f
            drawerStates.onNext(DrawerState.OPENED)
        }

        override fun onDrawerClosed(drawerView: View) {
            mDrawerController.slideOffset = 0f
            drawerStates.onNext(DrawerState.CLOSED)
            if (deferredAction != null) {
                mHandler.post(DrawerActivityRunnable(this@DrawerAbstractActivity))
            }
        }

        override fun onDrawerStateChanged(newState: Int) {
            mDrawerController.dragState = newState
            when (newState) {
                DrawerLayout.STATE_DRAGGING -> drawerStates.onNext(DrawerState.DRAGGING)
                DrawerLayout.STATE_IDLE -> onGestureEnd()
            }
        }

        /** The drawer came to rest. */
        open fun onGestureEnd() {
            publishState()
        }

        /** The finger left the drawer (subclasses settle it). */
        open fun onTouchRelease(event: MotionEvent, handled: Boolean) {
            LOG.debug("onTouchRelease - offset = " + mDrawerController.slideOffset, null)
        }
    }

    /** Touches on the drawer itself ([edge] is the gravity of the drawer). */
    open inner class DrawerTouchHandler(@JvmField val edge: Int) : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            onTouchEvent(event, false)
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                gestureListener?.onTouchRelease(event, false)
                onTouchEnd()
            }
            return false
        }

        /** Hook: each touch on the drawer (DrawerTouchListener updates the drawer state). */
        open fun onTouchEvent(event: MotionEvent, handled: Boolean) {}

        /** Hook: the touch ended. */
        open fun onTouchEnd() {}
    }

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.forClass(DrawerAbstractActivity::class.java)

        private const val DRAWER_TAG = "HOME_DRAWER_FRAGMENT"

        @JvmStatic
        fun runDeferredAction(activity: DrawerAbstractActivity) {
            val action = activity.deferredAction
            activity.deferredAction = null
            action?.run()
        }

        @JvmStatic
        fun refreshDrawer(activity: DrawerAbstractActivity) {
            activity.drawerFragment?.refresh()
        }
    }
}
