/*
 * Handles a tap on a message's agree control. When neither the action layout nor the status layout
 * is showing, it resets the service counters and stores the agreement. Once the store succeeds, it
 * updates the cached row and the unread count. For types 1, 2 and 4 it writes the message back and
 * posts a send bean, with agree set and client action type 2, on the event bus. Other types open
 * the message URL with the same deep-link-then-web fallback used when a message is read.
 */
package com.evernote.sharing.profile

import android.text.TextUtils
import android.view.View
import com.evernote.util.AccountUtils
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.db.WebSocketDb
import com.obnevio.websocket.service.WebSocketService
import deeplink.DeepLinkHelper
import com.obnevio.rxbus.RxBus as EventBus

class MessageAgreeClickListener(private val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
                                private val holder: ProfileMyMessageListFragment.MessageViewHolder,
                                private val bean: WebSocketReceiveBean,
                                private val position: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // The click has no effect while either layout is visible.
        if (holder.actionLayout.visibility != View.VISIBLE && holder.statusLayout.visibility != View.VISIBLE) {
            WebSocketService.resetCounters()
            WebSocketDb.markAgreed(bean.id, "1", object : WebSocketDb.ResultCallback {
                override fun onSuccess() {
                    // The cached row is marked agreed and read to match what markAgreed stored,
                    // then redrawn.
                    adapter.getFragment().messages[position].data!!.agree = "1"
                    adapter.getFragment().messages[position].data!!.isRead = true
                    adapter.notifyItemChanged(position)
                    ProfileMyMessageListFragment.ProfileMyMessagesAdapter.refreshUnreadCount(adapter)
                    if (bean.type == "1" || bean.type == "2" || bean.type == "4") {
                        val message = bean
                        val data = WebSocketSendBean()
                        // The send bean copies the received data, overrides the agree flag and the
                        // client action type, and carries over the original id and type.
                        data.data = WebSocketSendBean.receiveDataToSendData(message.data)
                        data.data!!.agree = "1"
                        data.data!!.clientActionType = 2
                        data.id = message.id
                        data.type = message.type
                        // The received message is written to the store before the event is posted.
                        WebSocketDb.insert(message)
                        EventBus.getDefault().post(data)
                    }else{
                        val context = adapter.getFragment().context
                        if (context != null && bean != null && !TextUtils.isEmpty(bean.data!!.url)) {
                            val url = bean.data!!.url
                            //优先检测scheme
                            if (DeepLinkHelper.isDeepLinkSupported(url)){
                                val intent = DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, url)
                                intent?.let {
                                    context.startActivity(it)
                                    return
                                }
                            }
                            val intent = DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, "obnevio://openWebActivity?url=" + url)
                            intent?.let {
                                context.startActivity(it)
                            }
                        }
                    }
                }

                // Storage failures are ignored: the row is left unchanged and nothing is sent or
                // opened.
                override fun onError() {

                }
            })
        }
    }

}
