/*
 * Drives the sharing screen for one note. It builds a note descriptor from the guid and title,
 * asks the shared service to create links, save recipient privileges or fetch membership, and
 * reports share state to an ErrorListener view. attach registers the presenter on the event bus
 * and loads the local member count off the main thread. A non-negative count is reported at once;
 * otherwise the server membership list is requested, and its reply arrives through the
 * fetchValidSharedPrivilegeList subscriber, which reports it and unregisters. shareToChannel
 * stores the chosen channel, which shareLink needs later, and every service call first creates the
 * shared SharingService instance if it is missing.
 */
package com.evernote.sharing.profile

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.Keep
import app.errors.ErrorListener
import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.client.MessageSyncService
import com.evernote.share.model.ShareInfo
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.TotalUserCountLoader
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.rxbus.RxBusSubscribe
import app.config2.ConfigManager
import app.image.ContactType
import broadcast.ContentClass
import com.obnevio.rxbus.RxBus as EventBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import messaging.AttachmentType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.share.ShareChannel
import sharing.SharingService
import share.ShareManager

/**
 * The host may be null, but shareLink dereferences it, so a presenter that shares links needs a
 * host.
 */
class ProfileSharingPresenter(
        private val host: ProfileSharingView?,
        val account: Account2,
        guid: String,
        private val title: String
) {

    /**
     * Built once at construction, with populateAttachment then called on it; its userId, shardId
     * and title are what the ownership checks and the service calls read.
     */
    private val note: MessageSyncService.PermissionException = buildNote(account, guid, title)
    /**
     * Set by attach and used to dispatch pairs of (shared, more than one member).
     */
    private var view: ErrorListener? = null
    private var isShared = false
    /**
     * Set only when the local loader returns zero or more.
     */
    private var memberCount: Int = 0
    /**
     * Stored by shareToChannel for shareLink and isCopyLink; sharing without a channel leaves it
     * as it was.
     */
    private var shareChannel: ShareChannel? = null

    /**
     * Each call creates a fresh descriptor, so callers can describe another guid or account
     * without changing note.
     */
    private fun buildNote(account: Account2, guid: String, title: String): MessageSyncService.PermissionException {
        val n = MessageSyncService.PermissionException()
        n.guid = guid
        n.title = title
        n.type = AttachmentType.NOTE
        account.messageUtil.populateAttachment(n, guid)
        return n
    }

    companion object {
        @JvmStatic
        fun isWithinMemberLimit(guid: String, account: Account2): Boolean {
            val roleAndSpaceId = VelviTraNoteDao().getRoleAndSpaceId(
                    guid, account.userId.toString() + "").blockingFirst()
            val role = roleAndSpaceId.first as Int
            return (role == 0 || role == 1 || role == 2 || role == 3)
        }
    }


    fun isOwner(): Boolean {
        return account.userId == note.userId
    }

    fun isCurrentUser(userId: Int): Boolean {
        return userId == note.userId
    }

    private fun getChannelName(shareChannel: ShareChannel): String {
        // Maps each listed channel to the name sent with public-link requests and appended to
        // shared URLs; any other channel becomes "wechat1".
        when {
            shareChannel == ShareChannel.WECHAT -> return "wechat"
            shareChannel == ShareChannel.QQ -> return "qq"
            shareChannel == ShareChannel.QZONE -> return "qzone"
            shareChannel == ShareChannel.WEIBO -> return "weibo"
            shareChannel == ShareChannel.CopyLink -> return "copylink"
            shareChannel == ShareChannel.Email -> return "email"
            shareChannel == ShareChannel.SMS -> return "sms"
            else -> return "wechat1"
        }
    }

    fun shareToChannel(shareChannel: ShareChannel?,
                       recipient: String,
                       sharePrivacy: String) {

        // With a channel, its name goes into the request and the channel is kept for shareLink;
        // without one, an empty channel name is sent and the stored channel stays unchanged.
        if (shareChannel != null) {
            val channelName = getChannelName(shareChannel)
            this.shareChannel = shareChannel
            if (SharingService.instance == null) {
                synchronized(SharingService::class.java) {
                    SharingService.instance = SharingService()
                }
            }
            SharingService.instance!!.getPublicLink(note.guid, note.shardId, note.title, "0", channelName, recipient, sharePrivacy)


        } else {

            if (SharingService.instance == null) {
                synchronized(SharingService::class.java) {
                    SharingService.instance = SharingService()
                }
            }
            SharingService.instance!!.getPublicLink(note.guid, note.shardId, note.title, "0", "", recipient, sharePrivacy)


        }
    }

    fun shareToRecipients(account: Account2,
                          guid: String,
                          title: String,
                          recipients: List<ProfileStartSharingFragment.SharingRecipient>) {
        // Uses a fresh descriptor for the passed guid and account rather than the presenter's
        // note.
        val mNote = buildNote(account, guid, title)
        val jsonRoot = JSONObject()

        var jsonArrayRecipient: JSONArray = JSONArray()
        try {
            for (sharingRecipient in recipients) {
                var recipient = JSONObject()
                // A userId of 0 is omitted, while every entry still gets a phone or email key from
                // mContactId, chosen by contact type; an SMS contact becomes
                // {"phone":id,"privilege":p}.
                if (sharingRecipient.recipient.mUserId != 0) {
                    recipient.put("userId", sharingRecipient.recipient.mUserId)
                }
                if (sharingRecipient.recipient.mContactType == ContactType.SMS) {
                    recipient.put("phone", sharingRecipient.recipient.mContactId)
                } else {
                    recipient.put("email", sharingRecipient.recipient.mContactId)

                }


                recipient.put("privilege", sharingRecipient.permission)
                jsonArrayRecipient.put(recipient)
            }


            // The body is {"recipientList":[...]}; if any put throws, the error is printed and the
            // root is sent as {}.
            jsonRoot.put("recipientList", jsonArrayRecipient)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonString = jsonRoot.toString()
        if (SharingService.instance == null) {
            synchronized(SharingService::class.java) {
                SharingService.instance = SharingService()
            }
        }
        // The owner id is sent as a string built from mNote.userId.
        SharingService.instance!!.saveSharedPrivilege(mNote.guid, mNote.userId.toString() + "", mNote.shardId, mNote.title, jsonString)
    }

    fun attach(view: ErrorListener) {
        val guid = note.guid
        this.view = view
        // The presenter registers before the count load so the bus subscriber is live when the
        // fallback fetch replies; it unregisters when a local count is dispatched or after the
        // subscriber handles a reply.
        EventBus.getDefault().register(this)
        // A null or empty guid skips the load, leaving the presenter registered and nothing
        // dispatched.
        if (!guid.isNullOrEmpty()) {
            val dao = VelviTraNoteDao()
            val total = Ref.IntRef().apply { element = -1 }
            val disposable = guid?.let {
                Observable.create(TotalUserCountLoader(dao, it, total))
            } ?: Observable.just(-1)
            val next = disposable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(-1)
            next.subscribe(Consumer {
                val total = it as Int
                // A negative count sends the question to the server; the reply is handled by
                // fetchValidSharedPrivilegeList, not here.
                if (total < 0) {
                    //fetch valid sharing privilege list
                    if (SharingService.instance == null) {
                        synchronized(SharingService::class.java) {
                            SharingService.instance = SharingService()
                        }
                    }

                    // The shard id comes from a fresh descriptor for the current account rather
                    // than from note.
                    SharingService.instance!!.fetchValidSharedPrivilegeList(guid, buildNote(AccountUtils.accountManager().account, guid, title).shardId)
                    isShared = false
                } else {
                    isShared = true
                    memberCount = total
                    // With 3 local members this dispatches (true, true); with 1 it dispatches
                    // (true, false).
                    val pair1 = Pair(isShared, memberCount > 1)
                    view.dispatch(pair1)
                    EventBus.getDefault().unregister(this)
                }
                return@Consumer
            }, Consumer {
                // Mirrors the negative-count branch for errors that still reach the subscriber.
                if (SharingService.instance == null) {
                    synchronized(SharingService::class.java) {
                        SharingService.instance = SharingService()
                    }
                }
                SharingService.instance!!.fetchValidSharedPrivilegeList(guid, buildNote(AccountUtils.accountManager().account, guid, title).shardId)
                isShared = false

            })

        }
    }

    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(it: FetchValidSharedPrivilegeList) {

        // Only code 200 reads memberships; two memberships give (false, true), and any other code
        // gives (false, false).
        if (it.code == 200) {
            val memberships = it.data.memberships

            view?.let { view ->
                val pair1 = Pair(false, memberships.size > 1)
                view.dispatch(pair1)

            }
        } else {
            view?.let { view ->
                val pair1 = Pair(false, false)

                view.dispatch(pair1)

            }
        }

        // Unregisters after any reply, so later replies are not received until attach registers
        // again.
        EventBus.getDefault().unregister(this)
    }

    fun updateShareSetting(guid: String, title: String) {
        if (SharingService.instance == null) {
            synchronized(SharingService::class.java) {
                SharingService.instance = SharingService()
            }
        }
        // Unlike cancelSharing and stopSharing, this uses the caller's guid and title instead of
        // the presenter's note.
        SharingService.instance!!.fetchContactedUsers(guid, title)
    }

    fun cancelSharing() {
        if (SharingService.instance == null) {
            synchronized(SharingService::class.java) {
                SharingService.instance = SharingService()
            }
        }
        SharingService.instance!!.fetchSharedLinkPrivilege(note.guid, note.shardId, note.title)
    }

    fun stopSharing() {
        if (SharingService.instance == null) {
            synchronized(SharingService::class.java) {
                SharingService.instance = SharingService()
            }
        }
        // Issues the same membership request as attach's fallback, so while the presenter is
        // registered, the reply is dispatched to the view.
        SharingService.instance!!.fetchValidSharedPrivilegeList(note.guid, note.shardId)
    }

    fun shareLink(data: GetPublicLink, targetURL: String) {
        // Does nothing until shareToChannel has stored a channel.
        if (shareChannel == null) return
        // The parameters are appended with "&", so publicLink "…?id=1" with the QQ channel, shard
        // s1 and user 7 becomes "…?id=1&channel=qq&shardId=s1&ownerId=7".
        var sharePublicLinkUrl = data.publicLink + "&channel=" + getChannelName(shareChannel!!) + "&shardId=" + note.shardId +
                "&ownerId=" + AccountUtils.accountManager().account.userId
        var shareContent = ShareInfo(data.title, data.content, sharePublicLinkUrl, null, data.owner)
        var enableWechatMiniApp = ConfigManager.getInstance().getValue("rte_wxprogram_share_enabled", true)
        // A missing content-class list counts as unsupported.
        var support = data.contentClass?.contains(ContentClass.PESO_RTE.contentClass) == true
        // The mini-app form is used only for the WECHAT channel, with the config flag on (default
        // true) and a matching content class.
        if (shareChannel == ShareChannel.WECHAT && enableWechatMiniApp && support) {
            shareContent?.wxMiniAppId = data.ma
            var runtimeWxMiniAppType: Int = 0
            // A test preference switches the mini-app type from 0 to 2.
            if (AppPrefs.TestPrefs.wxPreview.value) {
                runtimeWxMiniAppType = 2
            }
            shareContent?.wxMiniAppType = runtimeWxMiniAppType
            shareContent?.wxMiniAppPath = data.wechatMiniLink
            // In this form the title comes from targetURL, and the target URL is the bare public
            // link without the channel parameters.
            shareContent?.title = targetURL
            shareContent?.summary = data.content
            shareContent?.targetUrl = data.publicLink
            shareContent?.enableDisplayMiniAppOnWxMsg()
            // The thumbnail is the bundled drawable encoded as PNG bytes; PNG is lossless and
            // ignores the quality value of 100.
            shareContent?.thumbData = (host!!.hostActivity.resources.getDrawable(R.drawable.weixin_mini_app)
                    as BitmapDrawable)
                    .bitmap
                    .let {
                        val outputStream = ByteArrayOutputStream()
                        it.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                        return@let outputStream.toByteArray()
                    }
            ShareManager.getInstance().share(host!!.hostActivity, shareChannel!!, shareContent)
            // Both paths hide the progress indicator only after the share call returns.
            host!!.hideProgress()
            return


        }
        ShareManager.getInstance().share(host!!.hostActivity, shareChannel!!, shareContent)

        host!!.hideProgress()
    }

    fun isCopyLink(shareChannel: ShareChannel?): Boolean {
        // A null argument falls back to the stored channel, so isCopyLink(null) is true after a
        // copy-link share.
        return (shareChannel ?: this.shareChannel) == ShareChannel.CopyLink
    }


}
