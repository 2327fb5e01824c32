/*
 * Handles a tap on one message row by saving the message as agreed in the database. Only when the
 * save succeeds does it update the in-memory list entry, redraw the row and refresh the unread
 * badge. Messages of type "1", "2" or "4" are then answered with a reply posted to the event bus.
 * Any other type opens its URL, first as a direct deep link and otherwise through a web-view deep
 * link.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.sharing.profile.ProfileMyMessageListFragment.MessageViewHolder
import com.evernote.sharing.profile.ProfileMyMessageListFragment.ProfileMyMessagesAdapter
import com.evernote.util.AccountUtils
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.db.WebSocketDb
import com.obnevio.websocket.service.WebSocketService
import deeplink.DeepLinkHelper

/**
 * Click listener that marks a message as agreed and read, then either sends the reply
 * or opens the message's link.
 */
class ProfileMessageClickListener(
    val adapter: ProfileMyMessagesAdapter,
    val holder: MessageViewHolder,
    val receiveBean: WebSocketReceiveBean,
    val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // A row that is loading or showing an error ignores taps.
        if (holder.loadingView.visibility == View.VISIBLE || holder.errorView.visibility == View.VISIBLE) {
            return
        }
        // This runs before the database write, so it happens even if the write fails.
        WebSocketService.resetCounters()
        WebSocketDb.markAgreed(receiveBean.id, "2", object : WebSocketDb.ResultCallback {
            // Copies the saved "2" and the read flag into the fragment's list at the same
            // position, so the row matches the database without reloading.
            override fun onSuccess() {
                (adapter.fragment.messages[position]).data.agree = "2"
                (adapter.fragment.messages[position]).data.isRead = true
                adapter.notifyItemChanged(position)
                // Runs after the entry is marked read, so the recount sees this message as read.
                ProfileMyMessagesAdapter.updateUnreadBadge(adapter)

                if (receiveBean.type == "1" || receiveBean.type == "2" || receiveBean.type == "4") {
                    val webSocketSendBean = WebSocketSendBean()
                    // The reply copies the received data, then sets the same "2" and the client
                    // action type; id and type tie it to the incoming message.
                    webSocketSendBean.data = WebSocketSendBean.receiveDataToSendData(receiveBean.data)
                    webSocketSendBean.data.agree = "2"
                    webSocketSendBean.data.clientActionType = 2
                    webSocketSendBean.id = receiveBean.id
                    webSocketSendBean.type = receiveBean.type
                    WebSocketDb.insert(receiveBean)
                    EventBus.getDefault().post(webSocketSendBean)
                } else {
                    val context = adapter.fragment.context
                    val bean = receiveBean
                    // A missing context or empty URL means the tap only updates the row.
                    if (context != null && bean != null && !TextUtils.isEmpty(bean.data.url)) {
                        val paramUrl = bean.data.url
                        // When no intent can be built, control falls through to the web fallback
                        // below.
                        if (DeepLinkHelper.isDeepLinkSupported(paramUrl)) {
                            val intent = DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().currentAccount(), context, paramUrl)
                            if (intent != null) {
                                context.startActivity(intent)
                                return
                            }
                        }

                        // Encoding keeps the URL inside the url parameter; "a?b=c" becomes
                        // "a%3Fb%3Dc".
                        val intent = DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().currentAccount(), context,
                                "obnevio://openWebActivity?url=${Uri.encode(paramUrl)}")
                        if (intent != null) {
                            context.startActivity(intent)
                        }
                    }
                }
            }

            // A failed write leaves the list, row and badge unchanged.
            override fun onError() {

            }
        })
    }
}
