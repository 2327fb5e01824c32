/*
 * Dispatches a row tap to the behaviour of the list it belongs to, chosen by the actionType given
 * at construction. Message rows are tracked, then marked read with a MessageActionCallbackImpl
 * that continues once the store reports success. Recommend rows go to the author adapter's
 * handler, and every other type goes to the note cover adapter's listener.
 */
package com.evernote.sharing.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchAuthorAdapter
import com.obnevio.everhub.adapter.EverHubNoteCoverListAdapter
import com.obnevio.websocket.db.WebSocketDb
import com.obnevio.websocket.service.WebSocketService
import java.util.HashMap

class ProfileActionClickListener(
        private val adapter: RecyclerView.Adapter<*>,
        private val position: Int,
        private val actionType: Int
) : View.OnClickListener {
    override fun onClick(view: View) {

        when (actionType) {
            TYPE_MESSAGE -> {
                // The adapter is cast according to the action type, so a mismatched adapter and
                // type throws ClassCastException at click time.
                val messagesAdapter = adapter as ProfileMyMessageListFragment.ProfileMyMessagesAdapter
                val map = HashMap<String, String>()
                // The message id and type are read from the fragment's list at click time, so the
                // position must still point at the same message.
                map["message_id"] = messagesAdapter.getFragment().messages[position].id
                map["message_type"] = messagesAdapter.getFragment().messages[position].type
                Tracker.trackEvent("webchat_button", "click", "message", null, map)
                val bean = messagesAdapter.getFragment().messages[position]
                WebSocketService.resetCounters()
                WebSocketDb.markRead(bean.id, MessageActionCallbackImpl(messagesAdapter, position, bean))
            }
            TYPE_RECOMMEND -> {
                EverhubSearchAuthorAdapter.handleItemClick(adapter as EverhubSearchAuthorAdapter, position, view)
            }
            else -> {
                (adapter as EverHubNoteCoverListAdapter).onItemClickListener?.invoke(position)
            }
        }
    }

    companion object {

        const val TYPE_MESSAGE = 0

        const val TYPE_RECOMMEND = 1
    }
}
