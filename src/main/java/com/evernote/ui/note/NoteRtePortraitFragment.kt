/*
 * Shows the people who have a note open as a horizontal row of overlapping portraits, with a count
 * label and a popup that lists them all. refreshPortraits is the entry point: it sorts the
 * incoming users and compares them with the adapter's current list to find new, kept and dropped
 * users, and it shows only the kept ones at once. Each new user's avatar and nickname are fetched
 * with one request per user. Once every request has answered, dispatchPortraitUpdate passes the
 * kept plus new users to the adapter on the UI thread. The three synchronized members all lock on
 * the fragment itself.
 */
package com.evernote.ui.note

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import interceptor.AppEventBusHolder

import app.net.callback.ResponseHandler as Callback

import httprequest.ApiRequest as HttpRequestBuilder

import com.evernote.Evernote
import com.evernote.android.ce.event.AwarenessStatus
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.bean.PortraitDataBean
import com.evernote.widget.PortraitPopupWindowUtil
import com.google.gson.Gson
import com.obnevio.R

import logging3.Timber as Logger

import java.util.concurrent.atomic.AtomicInteger

class NoteRtePortraitFragment : EvernoteFragment() {

    /**
     * Gets true when the active network is available and false otherwise; NetworkChangeReceiver
     * makes these calls.
     */
    interface NetworkStateListener {
        fun onNetworkStateChanged(isConnected: Boolean)
    }

    companion object {
        const val DEFAULT_DIALOG_ID = 0

        /** A tap on the portraits: the popup listing everyone who has the note open shows below portraitView. */
        @JvmStatic
        fun showPortraitPopup(fragment: NoteRtePortraitFragment, portraitView: View) = fragment.showPortraitPopup(portraitView)
    }

    /**
     * Set by each refreshPortraits call to the note whose users were passed in last.
     */
    internal var noteGuid: String? = null

    private var intentFilter: IntentFilter? = null
    private var networkReceiver: NetworkChangeReceiver? = null
    /**
     * Stays null when the fragment has no arguments, and then no network receiver is registered.
     */
    private var isHistoryNote: Boolean? = false
    /**
     * Holds the popup returned by the latest showPortraitPopup call; each new tap replaces the
     * reference.
     */
    internal var popupWindow: PopupWindow? = null

    internal lateinit var portraitContainer: RelativeLayout
    internal lateinit var portraitRV: RecyclerView
    private lateinit var portraitMore: TextView

    internal lateinit var adapter: RtePortraitAdapter
    internal lateinit var layoutManager: RtePortraitLayoutManager
    private lateinit var animator: ObjectAnimator

    override fun getFragmentName(): String {
        return NoteRtePortraitFragment::class.java.name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.include_note_header_layout_portrait, container, false)
        portraitContainer = root.findViewById(R.id.portraitContainer)
        portraitRV = root.findViewById(R.id.portraitRV)
        portraitMore = root.findViewById(R.id.portraitMore)
        portraitMore.setOnClickListener {
            // 弹出层
            showPortraitPopup(portraitContainer)
        }

        // Fades the count label out and back in over one second; updatePortraitView starts it each
        // time more than three users are shown.
        animator = ObjectAnimator.ofFloat(portraitMore, "alpha", 1f, 0f, 1f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
        }

        layoutManager = RtePortraitLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        portraitRV.layoutManager = layoutManager
        adapter = RtePortraitAdapter(requireContext())
        portraitRV.adapter = adapter
        adapter.itemClickListener = object : RtePortraitAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                // 弹出层
                showPortraitPopup(portraitContainer)
            }

        }
        // The layout manager reports a finished expand and a collapsed position back here.
        layoutManager.setCallback(PortraitLayoutListener(this))
        portraitRV.setChildDrawingOrderCallback(ReverseDrawingOrder.INSTANCE)
        portraitRV.invalidate()
        // Only a note that is not a history note listens for connectivity changes; the receiver
        // registered here is removed again in onDestroyView.
        isHistoryNote = arguments?.getBoolean("EXTRA_IS_HISTORY_NOTE", false)
        isHistoryNote?.let { historyNote ->
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "####### isHistoryNote: $isHistoryNote")
            }
            if (!historyNote) {
                intentFilter = IntentFilter().apply {
                    addAction("android.net.conn.CONNECTIVITY_CHANGE")
                }
                networkReceiver =
                    NetworkChangeReceiver(NetworkStatusListener(this)).also {
                        requireActivity().registerReceiver(it, intentFilter)
                    }
            }
        }
        return root
    }

    override fun onDestroyView() {
        // The field is cleared after unregistering, so a repeated destroy does not unregister the
        // same receiver twice.
        networkReceiver?.let { requireActivity().unregisterReceiver(it) }
        networkReceiver = null
        super.onDestroyView()
    }

    override fun getDialogId(): Int {
        return DEFAULT_DIALOG_ID
    }

    /**
     * The popup gets the adapter's list as it stands at the moment of the tap, so it lists whoever
     * the row shows then.
     */
    private fun showPortraitPopup(portraitView: View) {
        popupWindow = PortraitPopupWindowUtil.showPortraitPopup(
            requireContext(),
            portraitView,
            adapter.items
        )
    }

    /**
     * Sends one request per new user, and all of them share one counter and the same list, so
     * whichever callback answers last, by success or failure, triggers the single update. For
     * example, with three new users the counter reaches 3 on the third response, and only then are
     * they added to the row. The auth token and the service URL are read again for each request.
     */
    @Synchronized
    private fun fetchUserProfiles(newUsers: List<UserInfo>) {
        val counter = AtomicInteger(0)
        newUsers.forEach { newUser ->
            val authToken = account.info().authToken()
            val dispatcher: HttpRequestBuilder = AppEventBusHolder.getInstance().newRequest()
            dispatcher.addHeader("auth", authToken)
            dispatcher.addParam("userId", "${newUser.userID}")
            dispatcher.url(
                account.info().serviceUrl() + "/third/profile/public/restful/public-user-profile"
            )
            dispatcher.execute(ProfileFetchCallback(counter, newUsers, this))
        }
    }

    /**
     * Returns quietly when the fragment has no activity; otherwise it replaces the adapter's list
     * and refreshes the count label on the UI thread, so the profile callbacks can call it
     * whatever thread they run on.
     */
    fun dispatchPortraitUpdate(newUsers: List<UserInfo>) {
        synchronized(this) {
            (activity ?: return).runOnUiThread {
                adapter.items = newUsers.toMutableList()
                updatePortraitView(newUsers)
            }
        }
    }

    fun updatePortraitView(newUsers: List<UserInfo>) {
        // With more than three users the label shows the total and blinks, so five users give "5".
        // With three or fewer it is hidden, though its text is still updated.
        if (newUsers.size > 3) {
            portraitMore.visibility = View.VISIBLE
            portraitMore.text = "${newUsers.size}"
            animator.start()

        } else {
            portraitMore.visibility = View.GONE
            portraitMore.text = "${newUsers.size}"
        }
        // Asks for a new layout so the layout manager places the changed items.
        portraitRV.requestLayout()
    }

    /**
     * All three lists rely on UserInfo equality through contains, and kept users stay in their
     * previous order. Only one branch runs at the end: the fetch if any user is new, otherwise a
     * UI-thread task for removals, otherwise a plain refresh. For example, old [A, B] and new [B,
     * C] give new C, kept B and dropped A; the row shows B at once, and the fetch later shows B
     * then C.
     */
    @Synchronized
    fun refreshPortraits(newUsers: MutableList<UserInfo>, noteGuid: String) {
        this.noteGuid = noteGuid
        // Sorting by userID sets the order in which new users are fetched and later appended.
        newUsers.sortBy { it.userID }

        // 原有数据
        val oldItems = adapter.items

        // 需要异步拉取新增数据
        val needIncreaseList: MutableList<UserInfo> = mutableListOf()
        newUsers.forEach { userInfo ->
            if (!oldItems.contains(userInfo)) {
                needIncreaseList.add(userInfo)
            }
        }

        // 仍然保留的原有数据
        val needInsertList: MutableList<UserInfo> = mutableListOf()
        oldItems.forEach { userInfo ->
            if (newUsers.contains(userInfo)) {
                needInsertList.add(userInfo)
            }
        }

        // 需要删除的原有数据
        val needDeletedList: MutableList<UserInfo> = mutableListOf()
        oldItems.forEach { userInfo ->
            if (!newUsers.contains(userInfo)) {
                needDeletedList.add(userInfo)
            }
        }

        val newDataList: MutableList<UserInfo> = mutableListOf()
        newDataList.addAll(needInsertList)

        // The adapter holds only the kept users before any fetch starts, so users who left drop
        // out of the list before the new ones arrive.
        adapter.items = newDataList

        // When users both leave and join, only the fetch branch runs; the list set above already
        // leaves out the removed users.
        if (needIncreaseList.isNotEmpty()) {
            fetchUserProfiles(needIncreaseList)
        } else if (needDeletedList.isNotEmpty()) {
            requireActivity().runOnUiThread(PortraitInsertTask(
                this,
                needDeletedList,
                oldItems,
                newUsers
            ))
        } else {
            requireActivity().runOnUiThread(
                DismissAndRefreshRunnable(
                    this,
                    newUsers
                )
            )
        }

    }

    /**
     * Reports connectivity on each broadcast, and gives false when there is no active network or
     * it is not available. An exception while reading the network state is logged at debug level
     * and no report is made.
     */
    class NetworkChangeReceiver(private val listener: NetworkStateListener?) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val cm: ConnectivityManager =
                Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                val info = cm.activeNetworkInfo
                if (info != null && info.isAvailable) {
                    listener?.onNetworkStateChanged(true)
                } else {
                    listener?.onNetworkStateChanged(false)
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "###### e = $e")
                }
            }
        }
    }

    // 静态内部类，用来获取用户头像昵称
    class ProfileFetchCallback(
        private val counter: AtomicInteger,
        private val users: List<UserInfo>,
        private val fragment: NoteRtePortraitFragment
    ) : Callback() {

        /**
         * Parses the body into a PortraitDataBean. When it holds a profile, the avatar URL and
         * nickname are copied onto each user whose userID equals the profile's userId written as a
         * string. The UserInfo objects are changed in place, so the later dispatch shows the new
         * data.
         */
        override fun onSuccess(code: Int, response: String) {

            val dataBean: PortraitDataBean =
                Gson().fromJson(response, PortraitDataBean::class.java)
            val userProfile = dataBean.userProfile

            if (userProfile != null) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "##### AwarenessChangeEvent pullPortraitsFromServer userProfile")
                }

                val targetUserList = ArrayList<UserInfo>()
                users.forEach { user ->
                    if ("${userProfile.userId}" == user.userID) {
                        targetUserList.add(user)
                    }
                }

                targetUserList.forEach { targetUser ->
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(
                            3,
                            null,
                            null,
                            "##### AwarenessChangeEvent pullPortraitsFromServer ======== ${userProfile.avatarUrl}"
                        )
                    }
                    targetUser.avatarUrl = userProfile.avatarUrl
                    targetUser.name = userProfile.nickname
                }
            }
            // The count goes up after the profile is applied, so the final dispatch sees this
            // user's data; >= keeps the check true even if the count goes past the size.
            counter.incrementAndGet()
            if (counter.get() >= users.size) {
                // Appends all requested users after the adapter's current items, whether or not
                // their profile arrived.
                fragment.dispatchPortraitUpdate(fragment.adapter.items + users)
            }
        }

        /**
         * A failed request still counts, so one error does not stop the other users from being
         * shown; this user appears without fetched profile data.
         */
        override fun onFailure(code: Int, error: String) {
            counter.incrementAndGet()
            if (counter.get() >= users.size) {
                fragment.dispatchPortraitUpdate(fragment.adapter.items + users)
            }
        }
    }
}
