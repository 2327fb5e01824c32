/*
 * Reacts to a message being marked read in the local message store. It updates the cached list
 * entry and the unread count, then routes the user according to the message's type string. The
 * callback is built with the adapter, the row position and the message bean, so the fragment's
 * message list must still hold that message at that position when onSuccess runs. The gift-card,
 * shared-note, space-join, link and tracked-link types return after their own action. Every other
 * type, including "7" after it starts its background load, falls through to a generic URL opener
 * that tries a deep link first and a web-activity link second.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.evernote.client.tracker.Tracker
import com.evernote.publicinterface.ClipboardUtils
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.util.VelviTraManager
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.db.WebSocketDb
import deeplink.DeepLinkHelper
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as LogHolder
import org.json.JSONObject

/**
 * The position indexes adapter.getFragment().messages; the gift-card branch reads its custom data
 * from that list rather than from the bean.
 */
class MessageActionCallbackImpl(@JvmField val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
                                private val position: Int,
                                private val bean: WebSocketReceiveBean) : WebSocketDb.ResultCallback{
    override fun onSuccess() {
        LogHolder.d { "ProfileMyMessageListFragment success....." }
        // The cached row is flipped to read before it is redrawn, so the UI matches the stored
        // flag without reloading the list.
        adapter.getFragment().messages[position].data!!.isRead = true
        adapter.notifyItemChanged(position)
        // Unread items are recounted after the row change so the count includes this message.
        ProfileMyMessageListFragment.ProfileMyMessagesAdapter.refreshUnreadCount(adapter)
        // Types are compared as exact strings, so a value like "012" matches no branch and goes to
        // the generic URL handling at the end.
        if ("12" == bean.type)
        // 礼品卡点击open，打开链接，复制卡号
        {
            try {
                // The custom data is parsed as JSON; optString yields a default instead of
                // throwing when giftCode or link is absent, so only malformed JSON or a failed
                // start reaches the catch below.
                val customData = JSONObject(adapter.getFragment().messages[position].data!!.customData)
                val code = customData.optString("giftCode")
                val link = customData.optString("link")


                //复制卡号
                ClipboardUtils.copyToClipboard(code, false)
                ToastUtils.makeText(R.string.copy_to_clipboard_success, Toast.LENGTH_LONG).show()
                //打开链接
                if (DeepLinkHelper.isDeepLinkSupported(link)) {
                    adapter.getFragment().startActivity(DeepLinkHelper.getIntentForDeepLink(adapter.getFragment().account,
                            adapter.getFragment().requireContext(), link))

                } else {
                    ProfileMyMessageListFragment.LOGGER.info("ProfileMyMessageListFragment updateIsRead url = $link", null)
                    val uri = Uri.parse(link)
                    adapter.getFragment().startActivity(WebActivity.createHeaderCookieIntent(adapter.getFragment().hostActivity, uri, true, true))
                }
            } catch (e: Exception) {
                // Any failure, from JSON parsing to starting the activity, is logged and
                // swallowed, and the method still returns without running the generic handling.
                ProfileMyMessageListFragment.LOGGER.error("ProfileMyMessageListFragment updateIsRead e = $e", null)
            }
            return
        }
        else if (bean.type == "1" || bean.type == "5") {
            if (bean != null && bean.data != null) {

                val guid = bean.data!!.guid
                val shardId = bean.data!!.shard
                // Types 1 and 5 open the shared note by guid and shard; when the data payload is
                // missing, the method just returns.
                ProfileMyMessageListFragment.openSharedNote(adapter.getFragment(), guid, shardId)
            }
            return
        } else if (bean.type == "20") {
            val guid = bean.data!!.guid
            val shardId = bean.data!!.shard
            // Type 20 passes the raw custom data along with the note identifiers.
            ProfileMyMessageListFragment.openSharedNoteWithData(adapter.getFragment(), guid, shardId, bean.data!!.customData)
            return
        } else if (bean.type == "2") {
            // The manager is created on first use under a class lock and checked again inside the
            // lock, so a caller that waited on the lock does not replace an instance created in
            // the meantime.
            if (VelviTraManager.getInstance() == null) {
                synchronized(VelviTraManager::class.java) {
                    if (VelviTraManager.getInstance() == null) {
                        VelviTraManager.setInstance(VelviTraManager())
                    }
                }
            }
            VelviTraManager.getInstance()!!.joinSpace(bean.data!!.guid)
            return

        } else if (bean.type == "4") {
            if (bean != null && bean.data != null && !TextUtils.isEmpty(bean.data!!.url)) {
                if (DeepLinkHelper.isDeepLinkSupported(bean.data!!.url)) {
                    adapter.getFragment().startActivity(DeepLinkHelper.getIntentForDeepLink(adapter.getFragment().account,
                            adapter.getFragment().requireContext(),
                            bean.data!!.url))
                } else {
                    adapter.getFragment().startActivity(WebActivity.createUriIntent(adapter.getFragment().context,
                            Uri.parse(bean.data!!.url)))
                }
            } else {
                // Type 4 without a URL opens the user's own home page instead of doing nothing.
                HomePageActivity.startOwnHomePage(adapter.getFragment().requireContext(), "")
            }
            return
        } else if (bean.type == "21") {
            // The click is tracked before the URL is checked, while jump_link is tracked only when
            // a URL is present and an activity has been started.
            Tracker.trackEvent("my", "notification", "click_list", null)
            if (bean.data != null && !TextUtils.isEmpty(bean.data!!.url)) {
                // The URL is trimmed for both the deep-link check and the parse, so surrounding
                // whitespace in the payload does not affect matching.
                if (DeepLinkHelper.isDeepLinkSupported(bean.data!!.url.trim())) {
                    adapter.getFragment().startActivity(DeepLinkHelper.getIntentForDeepLink(adapter.getFragment().account,
                            adapter.getFragment().requireContext(), bean.data!!.url.trim()))
                } else {
                    adapter.getFragment().startActivity(WebActivity.createUriIntent(adapter.getFragment().context,
                            Uri.parse(bean.data!!.url.trim())))
                }
                Tracker.trackEvent("my", "notification", "jump_link", null)
            }
            return

        } else if(bean.type == "7") {
            LogHolder.d { "ProfileMyMessageListFragment SPEECH_TO_TEXT guid = " + bean.data!!.guid }
            val guid = bean.data!!.guid

            // Type 7 starts a load on the io scheduler and delivers its result to
            // MaterialListConsumer on the main thread; it does not return, so the generic URL
            // handling below also runs.
            val create = Observable.create(PresenterSubscriber(guid, 2)).subscribeOn(Schedulers.io())
            create.observeOn(AndroidSchedulers.mainThread()).subscribe(
                    MaterialListConsumer(this))
        }

        val context = adapter.getFragment().context
        // The generic path needs a context, which is null when the fragment is detached, and a
        // non-empty URL.
        if (context != null && bean != null && !TextUtils.isEmpty(bean.data!!.url)) {
            val url = bean.data!!.url
            //优先检测scheme
            if (DeepLinkHelper.isDeepLinkSupported(url)){
                // A supported deep link returns as soon as its intent resolves; if the helper
                // yields null, control drops to the web-activity fallback.
                val intent = DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, url)
                intent?.let {
                    context.startActivity(it)
                    return
                }
            }
            // The raw URL is appended without encoding as the url parameter of the openWebActivity
            // scheme link, so a URL that carries its own query string extends that link's query.
            val intent = DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().account, context, "obnevio://openWebActivity?url=" + url)
            intent?.let {
                context.startActivity(it)
            }
        }

    }

    /**
     * A failure to mark the message read only logs; the row stays unread and no navigation
     * happens.
     */
    override fun onError() {
        LogHolder.d { "ProfileMyMessageListFragment failed....." }
    }
}
