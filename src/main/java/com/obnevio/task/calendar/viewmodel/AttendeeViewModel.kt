/*
 * Holds the attendee list and share status of one calendar event for a screen, and shares the
 * event as a WeChat mini-program card. setShareState seeds the paging request and the
 * ScheduleShareState, optionally from the local database, then refreshData and loadMoreData page
 * attendees from the server. Every list change goes through postAttendee, which sorts, dedupes,
 * diffs against the previous list to mirror changes into the database, and republishes the shared
 * state object through shareStateLiveData. inviteJoinPrevious checks for a bound phone, marks the
 * event shared on the server when needed, then renders a thumbnail and hands it to
 * shareMiniProgram. attendeeRequest's page number carries paging progress between calls.
 */
package com.obnevio.task.calendar.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import app.helper.CommonUtils
import app.config2.ConfigManager
import com.evernote.client.AccountInfo2
import com.evernote.ui.note.history.DialogClickHandler
import com.evernote.util.DialogFactory
import com.evernote.util.AccountUtils.accountManager
import com.evernote.util.AccountUtils.visibility
import com.obnevio.coupon.controller.shareMiniProgram
import com.obnevio.task.calendar.common.ChangeAttendeeRightRequest
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleAttendee
import com.obnevio.task.calendar.common.ScheduleAttendeeRequest
import com.obnevio.task.calendar.common.ScheduleAttendeeResponse
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.common.ShareEventRequest
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.http.ScheduleApiProvider as CalendarHttpClient
import com.obnevio.task.util.ResultLiveData
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import com.obnevio.R

/**
 * State lives in the mutable shareState object; its fields are changed in place and the same
 * instance is set again on shareStateLiveData, so each emission carries that instance with its
 * fields updated.
 */
class AttendeeViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        ///日程参与人分享微信上限大小128KB
        private const val attendee_share_wechat_limit = 128 * 1024

        ///日程参与人文字大小14dp
        private const val attendee_share_wechat_paint_dp = 14f

        ///日程参与人时间大小12dp
        private const val attendee_share_wechat_time_paint_dp = 12f
    }

    /**
     * Built on first request; every server call takes its service and auth headers from here.
     */
    private val httpApi by lazy(LazyThreadSafetyMode.NONE) { CalendarHttpClient() }

    /**
     * Replaced wholesale by setShareState and otherwise mutated in place; the getters below read
     * whichever instance is current.
     */
    internal var shareState = ScheduleShareState()
    val shareStateLiveData: MutableLiveData<ScheduleShareState> = MutableLiveData(shareState)

    /**
     * Local store for events, attendees and their rights, keyed by shareId.
     */
    internal val shareHelper by lazy { ScheduleEventDbHelper() }

    /**
     * Reused for every attendee request; applyShareState fills event, organizer and page size, and
     * the paging methods advance or reset page.pageNumber.
     */
    private val attendeeRequest: ScheduleAttendeeRequest = ScheduleAttendeeRequest()

    /**
     * One instance reused by calculateDiff, which swaps in both lists before each calculation.
     */
    private val diffCallback: AttendeeDiffCallback = AttendeeDiffCallback(emptyList(), emptyList())

    /**
     * Guards inviteJoinPrevious so a second tap while a run is in progress returns OPTION_NOTHING.
     */
    private val joinState: ResultLiveData<CommonCode> by lazy { ResultLiveData() }

    /**
     * Shared by refreshData and loadMoreData; loadMoreData gives up while it reports a run in
     * progress.
     */
    private val loadMoreState: ResultLiveData<Boolean> by lazy { ResultLiveData() }

    fun getUserId(): String = accountInfo().accountId.toString()

    fun isShared(): Boolean = shareState.isShared

    fun isEnableShare(): Boolean = shareState.enableShare

    fun getEventId(): String = shareState.eventId

    fun getOrganizerId(): String = shareState.organizerId

    fun getShareState(): ScheduleShareState = shareState

    private fun accountInfo(): AccountInfo2 = accountManager().account.info()

    /**
     * Returns OPTION_NOTHING without doing anything while a previous invite is still running;
     * otherwise runs checkPhoneAndShare and, after logging, turns any thrown exception into a code
     * through ScheduleOperationHelper.mapExceptionToCode.
     */
    suspend fun inviteJoinPrevious(): CommonCode {
        //上次点击可能还没执行完成
        if (joinState.isRunning()) {
            return CommonCode.OPTION_NOTHING
        }

        val code = runCatching {
            joinState.execute { checkPhoneAndShare() }
        }.onFailure { exception ->
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AttendeeViewModel inviteJoinPrevious error $exception")
            }
        }.getOrElse { ScheduleOperationHelper.mapExceptionToCode(it) }
        return code
    }

    /**
     * Compares the event's organizer id with the signed-in account id; any failure reading the
     * account counts as not the organizer.
     */
    fun isOrganizer(): Boolean {
        return runCatching {
            getOrganizerId() == accountInfo().accountId.toString()
        }.getOrElse { false }
    }

    /**
     * The flag is written at once, but the LiveData update is launched as a coroutine and uses
     * postValue, so observers see it later.
     */
    fun setShare(isShared: Boolean) {
        shareState.isShared = isShared
        viewModelScope.launch(Dispatchers.Main.immediate) {
            shareStateLiveData.postValue(shareState)
        }
    }

    /**
     * Sharing needs a phone number on the account. A number that cannot be read counts as missing;
     * then, unless the remote config flag is false, a dialog asks the user to bind one and the
     * method returns OPTION_NOTHING, even when the dialog could not be shown because there is no
     * current activity.
     */
    private suspend fun checkPhoneAndShare(): CommonCode {
        val needCheckPhone = runCatching {
            val phone = accountInfo().phoneNumber
            phone.isNullOrEmpty()
        }.getOrDefault(true)

        if (needCheckPhone) {
            val needShow = ConfigManager.getInstance().getValue("need_band_phone_for_share_event", true)
            if (needShow) {
                runCatching {
                    val activity: Activity = visibility().getCurrentActivity()!!
                    val builder = DialogFactory.createPaddedDialogBuilder(activity).apply {
                        setMessage(R.string.share_wechat_miniprogram_binding_phone)
                        setPositiveButton(R.string.schedule_confirm, DialogClickHandler(activity, 2))
                        setNegativeButton(R.string.schedule_cancel) { dialog, _ -> dialog.dismiss() }
                    }
                    builder.create().show()
                }
                return CommonCode.OPTION_NOTHING
            }
        }

        // An already shared event goes straight to the WeChat card. Otherwise the server is asked
        // to share it first; a null code becomes OPTION_ERROR, and only a NONE result marks it
        // shared locally and opens the card.
        val code = if (shareState.isShared) {
            //不需要分享事件
            shareToWeChat()
            CommonCode.NONE
        } else {
            val code = shareEvent(true) ?: CommonCode.OPTION_ERROR
            if (code == CommonCode.NONE) {
                setShare(true)
                shareToWeChat()
            }
            code
        }

        return code
    }

    /**
     * Reloads from page 1 and replaces the whole list. Returns true only on a NONE response;
     * AGENDA_NOT_SHARE also clears the list and the stored attendees through reloadAttendees.
     * Exceptions are logged and give false.
     */
    suspend fun refreshData(): Boolean {
        return runCatching {
            loadMoreState.executeLatest {
                attendeeRequest.page.pageNumber = 1
                val resp = requestAttendees()
                val result = if (resp?.code == CommonCode.NONE) {
                    //这里刷新的是第一页，重置pageNumber
                    val attendees = resp.attendees
                    //读取当前参与者权限
                    resp.curAttendee?.let {
                        // Stores the caller's own right so canEdit and canShare follow the server.
                        updateCurrentRight(it.eventRight)
                    }
                    // The returned page number drives the next request: with page size 100, a
                    // first page of 100 attendees makes the next request page 2, while a page of
                    // 40 keeps it at 1, so the next loadMoreData fetches page 1 again and replaces
                    // the list.
                    val pageNumber = resp.page.pageNumber
                    postNewAttendees(attendees)
                    // The next load asks for the page after the one the server actually returned,
                    // or that page again when it came back partly filled.
                    attendeeRequest.page.pageNumber = if (attendees.size >= resp.page.pageSize) pageNumber + 1 else pageNumber
                    true
                } else {
                    if (resp?.code == CommonCode.AGENDA_NOT_SHARE) {
                        reloadAttendees()
                    }
                    false
                }
                result
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "AttendeeViewModel refreshData error $it")
            }
        }.getOrDefault(false)
    }

    /**
     * With no shareId nothing changes, not even the in-memory right. The database write runs on
     * IO, then the state is republished on the main thread.
     */
    private suspend fun updateCurrentRight(right: EventRight) {
        val shareId = shareState.shareId ?: return
        shareState.eventRight = right
        withContext(Dispatchers.IO) {
            shareHelper.updateOrInsertAttendeeRight(right, shareId, getUserId())
        }
        withContext(Dispatchers.Main.immediate) {
            shareStateLiveData.setValue(shareState)
        }
    }

    /**
     * Fetches the page held in attendeeRequest and appends it, or replaces the list when the
     * server says it is page 1. Returns false when a load is running, the code is not NONE, or an
     * exception is thrown.
     */
    suspend fun loadMoreData(): Boolean {
        if (loadMoreState.isRunning()) {
            return false
        }

        return runCatching {
            loadMoreState.execute {
                val resp = requestAttendees()
                val result = if (resp?.code == CommonCode.NONE) {
                    val attendees: List<ScheduleAttendee> = resp.attendees
                    val page = resp.page
                    val pageNumber = page.pageNumber
                    addAttendees(attendees, pageNumber == 1)
                    // Advances only when the server reports more attendees than are held and this
                    // page was full. With page size 100 and total 250: after page 2 the list holds
                    // 200, so the next request is page 3; page 3 returns 50, the number stays 3,
                    // and a repeated fetch is absorbed by the id dedupe in postAttendee.
                    if (page.total > getAttendeesOrEmpty().size && attendees.size >= page.pageSize) {
                        attendeeRequest.page.pageNumber = resp.page.pageNumber + 1
                    } else {
                        attendeeRequest.page.pageNumber = resp.page.pageNumber
                    }
                    true
                } else {
                    false
                }
                result
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "AttendeeViewModel loadMoreDate error $it")
            }
        }.getOrDefault(false)
    }

    private fun getAttendeesOrEmpty(): List<ScheduleAttendee> {
        return shareState.attendees ?: emptyList()
    }

    /**
     * Every list change funnels through here. The sort is stable and false orders before true, so
     * the organizer moves to the front while others keep their order; dedupe then keeps the first
     * entry per attendeeId.
     */
    private suspend fun postAttendee(list: List<ScheduleAttendee>) {
        val sortedList = list.sortedWith { o1, o2 ->
            ((o1.attendeeId != shareState.organizerId).compareTo(o2.attendeeId != shareState.organizerId))
        }
        //去重
        val distinctAttendees = HashSet<String?>()
        val filterList: MutableList<ScheduleAttendee> = ArrayList()
        for (item in sortedList) {
            if (distinctAttendees.add(item.attendeeId)) {
                filterList.add(item)
            }
        }
        // The diff must run before shareState.attendees is replaced, since it compares against the
        // list still held; it also writes the differences into the local database.
        calculateDiff(filterList, shareState.attendees)
        // Assignment and publish both happen on the main thread, after the diff has finished.
        withContext(Dispatchers.Main.immediate) {
            shareState.attendees = filterList
            shareStateLiveData.setValue(shareState)
        }
    }

    /**
     * Gives null when the response has no body; network exceptions propagate to the callers, which
     * catch them.
     */
    private suspend fun requestAttendees(): ScheduleAttendeeResponse? =
            httpApi.getApiService()
                    .getAttendees(httpApi.buildAuthHeaders(), attendeeRequest)
                    .body()

    /**
     * An index outside the current list throws IndexOutOfBoundsException to the caller before
     * anything is published.
     */
    suspend fun removeAttendee(index: Int) {
        val list = copyAttendees()
        list.removeAt(index)
        postAttendee(list)
    }

    suspend fun replaceAttendee(index: Int, item: ScheduleAttendee) {
        val list = copyAttendees()
        list[index] = item
        postAttendee(list)
    }

    /**
     * A fresh copy, so edits never touch the list already published in shareState.
     */
    private fun copyAttendees(): MutableList<ScheduleAttendee> {
        return ArrayList<ScheduleAttendee>().apply {
            addAll(shareState.attendees ?: emptyList())
        }
    }

    /**
     * clear is true when the server returned page 1, so that page replaces the list instead of
     * extending it.
     */
    private suspend fun addAttendees(list: List<ScheduleAttendee>, clear: Boolean) {
        val newList: MutableList<ScheduleAttendee> = if (clear) ArrayList() else copyAttendees()
        newList.addAll(list)
        postAttendee(newList)
    }

    private suspend fun postNewAttendees(list: List<ScheduleAttendee>) {
        val newList = list.toMutableList()
        postAttendee(newList)
    }

    /**
     * Runs in viewModelScope, so shareState changes only once the coroutine runs. With init it
     * resets the paging request, fills attendees from the database (organizer first) when the
     * event is shared and has a shareId, publishes that, then refreshes from the server if the
     * network check passes. Without init the given state is only published.
     */
    fun setShareState(state: ScheduleShareState, init: Boolean) {
        viewModelScope.launch {
            if (init) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "AttendeeViewModel setShareState init ")
                }
                applyShareState(state)
                if (state.isShared && !state.shareId.isNullOrEmpty()) {
                    state.attendees = shareHelper
                            .findAttendees(state.shareId!!)
                            .sortedWith { o1, o2 ->
                                ((o1.attendeeId != state.organizerId).compareTo(o2.attendeeId != state.organizerId))
                            }
                }
            }
            shareState = state
            shareStateLiveData.setValue(shareState)
            if (init && state.isShared && !state.shareId.isNullOrEmpty()) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "AttendeeViewModel setShareState refreshData ")
                }
                if (ScheduleOperationHelper.checkNetWork(false)) {
                    refreshData()
                }
            }
        }
    }

    /**
     * Page size is fixed at 100 and paging restarts at 1; any exception is swallowed.
     */
    private fun applyShareState(state: ScheduleShareState) {
        runCatching {
            attendeeRequest.eventId = state.eventId
            attendeeRequest.organizerId = state.organizerId
            attendeeRequest.page.pageSize = 100
            attendeeRequest.page.pageNumber = 1
        }
    }

    /**
     * true shares the event, false sends quit. Returns the server code, or null when the body is
     * missing or the call throws.
     */
    suspend fun shareEvent(state: Boolean): CommonCode? {
        return runCatching {
            val request = ShareEventRequest()
            with(request) {
                eventId = getEventId()
                organizerId = getOrganizerId()
                quit = !state
            }
            val response = httpApi.getApiService().shareEvent(httpApi.buildAuthHeaders(), request).body()
            val code = response?.code
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "AttendeeViewModel shareEvent code = $code")
            }
            code
        }.onFailure { exception ->
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "AttendeeViewModel shareEvent error $exception")
            }
        }.getOrNull()
    }

    /**
     * Publishing an empty list makes the diff report every held attendee as removed, so their
     * stored rows for this shareId are deleted too.
     */
    suspend fun reloadAttendees() {
        attendeeRequest.page.pageNumber = 1
        postAttendee(listOf())
    }

    /**
     * The organizer may always edit; anyone else depends on the eventRight last set through
     * setShareState or refreshData.
     */
    fun canEdit(): Boolean {
        //是创建者，允许编辑
        if (isOrganizer()) {
            return true
        }
        return shareState.eventRight.canEdit()
    }

    /**
     * Same rule as canEdit, applied to the share right.
     */
    fun canShare(): Boolean {
        if (isOrganizer()) {
            return true
        }
        return shareState.eventRight.canShare()
    }

    /**
     * True only when the server answers NONE; a missing body counts as OPTION_ERROR and an
     * exception gives false. The local list and database are left untouched.
     */
    suspend fun changeAttendeeRight(attendeeId: String, right: EventRight): Boolean {
        return runCatching {
            val request = ChangeAttendeeRightRequest(getOrganizerId(), getEventId(), attendeeId, right)
            val response = httpApi.getApiService().changeAttendeeRight(httpApi.buildAuthHeaders(), request).body()
            val code = response?.code ?: CommonCode.OPTION_ERROR
            (code == CommonCode.NONE)
        }.getOrDefault(false)
    }

    /**
     * Compares the outgoing and incoming lists on the Default dispatcher and turns the result into
     * database writes: removed attendees are deleted, new or content-changed ones are inserted
     * with their right. Any exception, including a null old list, skips the whole sync silently.
     */
    private suspend fun calculateDiff(newList: List<ScheduleAttendee>, oldList: List<ScheduleAttendee>?) {
        runCatching {
            withContext(Dispatchers.Default) {
                diffCallback.newList = newList
                //旧列表为空时在此抛出，跳过本次差异计算
                diffCallback.oldList = oldList!!
                val result = DiffUtil.calculateDiff(diffCallback)
                //param1 positionStart 开始Item，param2 itemCount Item数量
                result.dispatchUpdatesTo(object : ListUpdateCallback {
                    override fun onChanged(position: Int, count: Int, payload: Any?) {}

                    override fun onInserted(position: Int, count: Int) {}

                    override fun onMoved(fromPosition: Int, toPosition: Int) {}

                    override fun onRemoved(position: Int, count: Int) {
                        notifyItem(oldList, newList, position, count, true)
                    }
                })
                //插入和变更按新列表位置同步
                newList.indices.forEach { newPosition ->
                    val oldPosition = result.convertNewPositionToOld(newPosition)
                    // NO_POSITION marks an attendee absent from the old list; matched ones are
                    // written only when name, avatar or right differ.
                    if (oldPosition == DiffUtil.DiffResult.NO_POSITION
                            || !diffCallback.areContentsTheSame(oldPosition, newPosition)) {
                        notifyItem(oldList, newList, newPosition, 1, false)
                    }
                }
            }
        }
    }

    /**
     * Looks up each affected attendee by position, in the old list for removals and the new list
     * otherwise, and syncs them one at a time.
     */
    private fun notifyItem(
            oldList: List<ScheduleAttendee>,
            newList: List<ScheduleAttendee>,
            position: Int,
            count: Int,
            remove: Boolean
    ) {
        if (count < 1) {
            return
        }
        runCatching {
            repeat(count) {
                //简单模式实现
                val payloadIndex = position + it
                // Each attendee has its own try, so one failure is logged and the rest of the
                // range still syncs.
                runCatching {
                    val newPosition = if (remove) payloadIndex else payloadIndex
                    val attendee = if (remove) oldList[newPosition] else newList[newPosition]
                    syncAttendeeRight(attendee, remove)
                }.onFailure {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "AttendeeViewModel calculateDiff notifyItem error=$it")
                    }
                }
            }
        }
    }

    /**
     * Without a shareId nothing is written; the return leaves this method because runCatching's
     * lambda is inline. Database errors are logged and dropped.
     */
    private fun syncAttendeeRight(item: ScheduleAttendee, remove: Boolean) {
        runCatching {
            val shareId = shareState.shareId ?: return
            if (remove) {
                shareHelper.deleteAttendee(shareId, item.attendeeId)
            } else {
                shareHelper.apply {
                    insertAttendee(item)
                    updateOrInsertAttendeeRight(item.eventRight, shareId, item.attendeeId)
                }
            }
        }.onFailure {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "AttendeeViewModel updateDatabase error $it")
            }
        }
    }

    /**
     * Builds the time line for the share card. Both ends are truncated to local midnight to test
     * whether the event falls on one day; for all-day events the end is moved back 1 ms first, so
     * an end at the following midnight counts as the same day.
     */
    private fun formatEventTime(): String {
        val startTime = shareState.eventStartTime
        val endTime = shareState.eventEndTime
        val allDay = shareState.allDay
        val format = SimpleDateFormat()
        val startCalendar = Calendar.getInstance().also {
            it.timeInMillis = startTime
            it[Calendar.HOUR_OF_DAY] = 0
            it[Calendar.MINUTE] = 0
            it[Calendar.SECOND] = 0
            it[Calendar.MILLISECOND] = 0
        }
        val endCalendar = Calendar.getInstance().also {
            it.timeInMillis = if (allDay) endTime - 1 else endTime
            it[Calendar.HOUR_OF_DAY] = 0
            it[Calendar.MINUTE] = 0
            it[Calendar.SECOND] = 0
            it[Calendar.MILLISECOND] = 0
        }

        // Any formatting error yields an empty string.
        return runCatching {
            // An all-day event from one midnight to the next gives equal midnights, so only the
            // start date with the all-day suffix is shown; a timed event within one day shows
            // start date and time followed by the end time alone.
            val oneDay = (startCalendar.timeInMillis - endCalendar.timeInMillis) == 0L
            if (allDay) {
                format.applyPattern("MM.dd")
                if (oneDay) {
                    "${format.format(startTime)},全天"
                } else {
                    "${format.format(startTime)}-${format.format(endTime - 1)},全天"
                }
            } else {
                format.applyPattern("MM.dd HH:mm")
                if (oneDay) {
                    val start = format.format(startTime)
                    format.applyPattern("HH:mm")
                    val end = format.format(endTime)
                    "$start-$end"
                } else {
                    "${format.format(startTime)}-${format.format(endTime)}"
                }
            }
        }.getOrDefault("")
    }

    /**
     * Builds the mini-program path from event id, organizer, inviting account and event start
     * time, renders the thumbnail, falling back to a bundled image when rendering fails, and
     * passes it to shareMiniProgram. Any exception drops the share silently.
     */
    private fun shareToWeChat() {
        runCatching {
            val scheme = "/pages/scheduleDetail/scheduleDetail?action=share&guid=${getEventId()}" +
                    "&ownerId=${getOrganizerId()}" +
                    "&inviterId=${accountInfo().accountId}" +
                    "&clickTime=${shareState.eventStartTime}"
            val context = getApplication<Application>()
            val bitmap = createShareBitmap() ?: BitmapFactory.decodeResource(context.resources, R.drawable.share_wechatminiprogram_default)
            val output = ByteArrayOutputStream()
            var limitQuality = 100

            //逐步降低压缩质量，直到不超过上限大小
            do {
                // Reset clears the previous attempt so size() measures this pass alone. Quality
                // starts at 100 and drops by 1 per pass; the last pass uses quality 9, and its
                // output is sent even if still over the limit.
                output.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, limitQuality--, output)
            } while (output.size() > attendee_share_wechat_limit && limitQuality >= 9)

            output.toByteArray().let { thumbData ->
                context.shareMiniProgram(scheme, "邀请你加入日程", thumbData)
            }
        }
    }

    /**
     * Draws a 500 by 420 ARGB_4444 card: white background, a background image, then the event
     * title and time. Any exception gives null, which makes shareToWeChat use its default image.
     */
    private fun createShareBitmap(): Bitmap? {
        return runCatching {
            val context = getApplication<Application>()
            val width = 500
            val height = 420
            val padding = 10f
            val padding2 = 26f
            val padding3 = CommonUtils.dpToPx(context, 6f).toFloat()
            val shareBitmapHeight = 380
            val shareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444).also {
                Canvas(it).also { canvas ->
                    canvas.drawColor(context.resources.getColor(R.color.yxcommon_day_ffffff))
                    canvas.translate(padding, padding)
                    val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
                    val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_event_share_miniprogram_bg)
                    // Scales the image to 380 px high keeping its aspect ratio in integer math; a
                    // 400 by 320 image becomes 380 * 400 / 320 = 475 px wide. It sits 10 px in
                    // from the top-left corner.
                    val shareWidth = (shareBitmapHeight * bitmap.width / bitmap.height)
                    canvas.drawBitmap(
                            bitmap,
                            null,
                            Rect(0, 0, shareWidth, shareBitmapHeight),
                            paint
                    )

                    // Moves a further 26 px in, so text starts at 36, 36 and gets 500 - 2 * 26 =
                    // 448 px of width.
                    canvas.translate(padding2, padding2)
                    paint.apply {
                        textSize = CommonUtils.dpToPx(context, attendee_share_wechat_paint_dp).toFloat()
                        color = context.resources.getColor(R.color.yxcommon_day_333333)
                        typeface = Typeface.DEFAULT_BOLD
                    }

                    // The title comes from the locally stored event; a missing event gives an
                    // empty title.
                    val title = shareHelper.findEventByGuid(getEventId())?.title ?: ""
                    buildTextLayout(title, paint, 2, width - padding2.toInt() * 2).let { layout ->
                        layout.draw(canvas)
                        // The time line starts below the title's real height plus a 6 dp gap.
                        canvas.translate(0f, layout.height + padding3)
                    }

                    //文字
                    paint.apply {
                        textSize = CommonUtils.dpToPx(context, attendee_share_wechat_time_paint_dp).toFloat()
                        typeface = Typeface.DEFAULT
                    }
                    buildTextLayout(formatEventTime(), paint, 2, width - padding2.toInt() * 2).let { layout ->
                        layout.draw(canvas)
                    }
                }
            }
            shareBitmap
        }.getOrNull()
    }


    /**
     * On API 23 and up the builder ellipsizes at the end after max lines; the older constructor
     * uses normal alignment, spacing multiplier 1, extra 0 and padding, and sets no line cap.
     */
    private fun buildTextLayout(title: String, paint: TextPaint, max: Int, width: Int): StaticLayout {
        //不要被弃用的方法吓到了，StaticLayout(...)构造在api <23才使用的，吓死宝宝了
        return if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder.obtain(title, 0, title.length, paint, width)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setIncludePad(true)
                    .setMaxLines(max)
                    .build()
        } else {
            StaticLayout(title, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
        }
    }

    //calculateDiff数据源
    private class AttendeeDiffCallback constructor(
            var newList: List<ScheduleAttendee>,
            var oldList: List<ScheduleAttendee>
    ) : DiffUtil.Callback() {

        /**
         * Decides whether a matched attendee needs its stored row rewritten.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return newList[newItemPosition].attendeeName == oldList[oldItemPosition].attendeeName
                    && newList[newItemPosition].attendeeAvatar == oldList[oldItemPosition].attendeeAvatar
                    && newList[newItemPosition].eventRight == oldList[oldItemPosition].eventRight
        }

        /**
         * Identity is attendeeId alone.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return newList[newItemPosition].attendeeId == oldList[oldItemPosition].attendeeId
        }

        override fun getNewListSize(): Int = newList.size

        override fun getOldListSize(): Int = oldList.size
    }


}
