/*
 * Shows the attendees of a shared calendar event and lets the user turn sharing on or off, invite,
 * quit, refresh, page in more attendees and change an attendee's rights. The starting
 * ScheduleShareState arrives in the launch intent and is handed to the view model; each value the
 * view model then emits on shareStateLiveData is redrawn by bindShareState. Network actions run in
 * lifecycleScope and pass any non-NONE CommonCode through ScheduleOperationHelper.handleErrorCode.
 * The caller gets back either the current share state (back press) or an EXIT_EVENT_DETAIL flag
 * (after quitting).
 */
package com.obnevio.task.calendar

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.DialogFactory
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.adapter.AttendeeAdapter
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleAttendee
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.attachLoadMoreListener
import com.obnevio.task.calendar.viewmodel.AttendeeViewModel
import com.obnevio.task.calendar.widget.NoToggleSwitch
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter

//分享日历事件的界面
class EventAttendeeActivity : EvernoteFragmentActivity() {

    /**
     * onButtonClick forwards to the same onClickListener the views use, so an id routed through it
     * behaves like a tap on that view.
     */
    companion object {
        const val DEFAULT_POSITION = 0

        /** A button of the screen (invite, back, quit, share switch), routed by its id. */
        @JvmStatic
        fun onButtonClick(activity: EventAttendeeActivity, view: View) = activity.onClickListener.onClick(view)
    }

    /**
     * Created lazily by viewModels() and scoped to this activity, so it outlives configuration
     * changes while the views are rebuilt.
     */
    internal val viewModel: AttendeeViewModel by viewModels()

    private val adapter = MultiTypeAdapter()

    /**
     * Row callback: a tap on an attendee logs two tracker events, then opens the rights dialog in
     * a coroutine tied to the activity lifecycle.
     */
    private val attendeeAdapter = AttendeeAdapter { position, attendee ->
        Tracker.trackEvent("task", "schedule_invite_set", "click_members", null)
        Tracker.trackEvent("task", "schedule_invite_set", "click_sets", null)
        lifecycleScope.launch {
            showRightDialogCoroutine(attendee, position)
        }
    }

    override fun isPinLockable() = false

    override fun getLayoutId() = R.layout.activity_event_attendee

    /**
     * Always returns RESULT_OK with the view model's current share state under the same
     * EVENT_SHARE_STATE key used for the input, so the caller can read back any changes.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("EVENT_SHARE_STATE", viewModel.shareState)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Runs for every emitted share state, so it stops the refresh spinner and rebuilds the
     * permissions, visibility and list from scratch each time.
     */
    private fun bindShareState(shareState: ScheduleShareState) {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        val isOrganizer = viewModel.isOrganizer()
        attendeeAdapter.editable = viewModel.canEdit()
        attendeeAdapter.organizerId = shareState.organizerId
        attendeeAdapter.currentUid = viewModel.getUserId()

        // 设置参与人开关
        val enableShareSwitch = findViewById<NoToggleSwitch>(R.id.switch_enable_share)
        // The organizer sees only the share switch and everyone else sees only the quit button;
        // the two visibilities are always opposite.
        enableShareSwitch.visibility = if (isOrganizer) View.VISIBLE else View.GONE
        findViewById<NoToggleSwitch>(R.id.switch_enable_share).isChecked = viewModel.isShared()
        // 退出按钮
        findViewById<TextView>(R.id.btn_quit).visibility = if (isOrganizer) View.GONE else View.VISIBLE

        val btnInvite = findViewById<FrameLayout>(R.id.btn_invite)
        // Invite shows only when both canShare() and isEnableShare() are true.
        val inviteVisible = if (viewModel.canShare() && viewModel.isEnableShare()) View.VISIBLE else View.GONE
        btnInvite.visibility = inviteVisible

        val attendees = shareState.attendees
        // The whole list is replaced and fully redrawn rather than diffed.
        adapter.items = attendees
        adapter.notifyDataSetChanged()

        // Label, two spaces, count: with three attendees the text reads as the label followed by "
        // 3".
        val attendeeSize = "${getString(R.string.schedule_attendee_invitees_1)}  ${attendees.size}"
        findViewById<TextView>(R.id.tv_invites_size).text = attendeeSize
    }

    // 修改参与人权限，失败时返回 false
    suspend fun hasAttendeeRight(
        scheduleAttendee: ScheduleAttendee,
        eventRight: EventRight
    ): Boolean {
        // Returns the view model's answer; any Throwable from the change is turned into false
        // instead of propagating to the coroutine.
        return try {
            viewModel.changeAttendeeRight(
                scheduleAttendee.attendeeId,
                eventRight
            )
        } catch (e: Throwable) {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From here on, each share-state emission redraws the screen through bindShareState.
        viewModel.shareStateLiveData.observe(this, Observer { bindShareState(it) })
        // <-- 打点 -->
        Tracker.trackEvent("task", "schedule_invite_set", "show", null)

        findViewById<NoToggleSwitch>(R.id.switch_enable_share)
            .setOnCheckedChangeListener(shareSwitchListener())

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeResources(R.color.green_primary)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(this::onSwipeRefresh)

        // onClickListener is a property initialized during construction, so it is already set here
        // even though it is declared below onCreate.
        findViewById<FrameLayout>(R.id.btn_invite).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.btn_quit).setOnClickListener(onClickListener)
        findViewById<NoToggleSwitch>(R.id.switch_enable_share).setOnClickListener(onClickListener)

        // 参与人列表
        adapter.register(ScheduleAttendee::class.java, attendeeAdapter)
        findViewById<RecyclerView>(R.id.attendees_list).adapter = adapter
        // Load-more requests each start their own coroutine in lifecycleScope.
        findViewById<RecyclerView>(R.id.attendees_list).attachLoadMoreListener { lifecycleScope.launch { loadMoreCoroutine() } }

        val shareState = intent.getParcelableExtra<ScheduleShareState>("EVENT_SHARE_STATE")
        // Without a share state in the intent the screen has nothing to show, so it ends with
        // RESULT_CANCELED.
        if (shareState != null) {
            //参数有效，进行加载
            viewModel.setShareState(shareState, true)
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private val onClickListener = View.OnClickListener { view ->
        when (view.id) {
            // Quitting sends shareEvent(false, true): on success the activity finishes instead of
            // updating the list.
            R.id.btn_quit -> shareEvent(false, true)
            R.id.btn_back -> onBackPressed()
            R.id.btn_invite -> {
                // <-- 打点 -->
                Tracker.trackEvent("task", "schedule_invite_set", "click_invite2", null)

                // 检查网络是否可用
                if (!ScheduleOperationHelper.checkNetWork(false)) {
                    ToastUtils.show(R.string.event_no_network)
                } else {
                    lifecycleScope.launch {
                        val code = viewModel.inviteJoinPrevious()
                        if (code == CommonCode.NONE) {
                            // <-- 打点 -->
                            Tracker.trackEvent("task", "schedule_invite_set", "invite_success", null)
                        }else{
                            val result = ScheduleOperationHelper
                                .handleErrorCode(code, false)
                            // handleErrorCode decides whether a generic failure toast is still
                            // needed; OPTION_NOTHING suppresses it.
                            if (result != CommonCode.OPTION_NOTHING) {
                                ToastUtils.show(R.string.event_fail)
                            }
                        }
                    }
                }
            }
            R.id.switch_enable_share -> {
                onEnableShareSwitchClick(view)
            }
        }
    }

    private fun onEnableShareSwitchClick(view: View) {
        val enableShareSwitch = view as NoToggleSwitch
        // A checked switch means sharing is being turned off, which needs confirmation in a
        // dialog; an unchecked one enables sharing at once with shareEvent(true, false).
        if (enableShareSwitch.isChecked) {
            // Any exception while building or showing the dialog is dropped, leaving the click
            // with no effect.
            runCatching {
                val builder = DialogFactory.createPaddedDialogBuilder(this)
                builder.setTitle(R.string.schedule_close_share_title)
                builder.setMessage(R.string.schedule_close_share_msg)
                builder.setPositiveButton(R.string.schedule_confirm_close) { dialog, which ->
                    onConfirmCloseShare(dialog, which)
                }
                builder.setNegativeButton(R.string.schedule_cancel) { dialog, _ -> dialog.dismiss() }
                builder.create().show()
            }
        } else {
            shareEvent(true, false)
        }
    }


    private fun onSwipeRefresh() = refreshData()

    /**
     * Also called after sharing is enabled, not only from the swipe gesture, which is why it sets
     * the spinner itself.
     */
    private fun refreshData() {
        val operationHelper = ScheduleOperationHelper
        if (operationHelper.checkNetWork(false).not()) {
            // The swipe gesture has already started the spinner, so it must be stopped before
            // returning offline.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            return
        }
        lifecycleScope.launch {
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            viewModel.refreshData()
            // Cleared after viewModel.refreshData() returns; bindShareState also clears it when
            // new state is emitted.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
    }

    private fun onConfirmCloseShare(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        shareEvent(false, false)
    }

    //设置日程是否可参与的
    private fun shareEvent(enable: Boolean, quit: Boolean) {
        // Offline, nothing changes and the switch keeps its current state.
        val operationHelper = ScheduleOperationHelper
        if (!operationHelper.checkNetWork(false)) {
            ToastUtils.show(R.string.event_no_network)
            return
        }

        // Both the switch and quit button stay unclickable until the request returns, so a second
        // share change cannot be started from them meanwhile.
        findViewById<NoToggleSwitch>(R.id.switch_enable_share).isClickable = false
        findViewById<TextView>(R.id.btn_quit).isClickable = false
        lifecycleScope.launch {
            // A null result from the view model is treated as OPTION_ERROR and goes through the
            // error path.
            val code = viewModel.shareEvent(enable) ?: CommonCode.OPTION_ERROR
            findViewById<NoToggleSwitch>(R.id.switch_enable_share).isClickable = true
            findViewById<TextView>(R.id.btn_quit).isClickable = true

            if (code == CommonCode.NONE) {
                if (quit) {
                    val intent = Intent()
                    intent.putExtra("EXIT_EVENT_DETAIL", true)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    // The local share flag is updated only after the server call succeeds;
                    // enabling then refetches data, while disabling just reloads attendees.
                    viewModel.setShare(enable)
                    if (enable) {
                        refreshData()
                    } else {
                        viewModel.reloadAttendees()
                    }
                }
            } else {
                val result = ScheduleOperationHelper
                    .handleErrorCode(code, false)
                if (result != CommonCode.OPTION_NOTHING) {
                    ToastUtils.show(R.string.event_fail)
                }
            }
        }

    }

}
