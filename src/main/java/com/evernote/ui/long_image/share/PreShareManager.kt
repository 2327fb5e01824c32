/*
 * Keeps process-wide state for one pre-share request at a time. shareLongImage resets the previous
 * result, drops any earlier request carrying this object's tag, marks loading and posts the form
 * to the preShare endpoint. PreShareCallback later writes isPreSharing, generateFailed and
 * preShareBean back here and calls the listeners. The query methods read that state, so their
 * answers change as the request moves from loading to failed or parsed.
 */
package com.evernote.ui.long_image.share

import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.share.model.PreShareBean
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.mindmap.MindMapMode2
import device.DeviceInfo
import interceptor.AppEventBusHolder

object PreShareManager {

    interface PreShareListener {
        fun onPreShareReady()
    }

    /**
     * listeners() returns this same list, which PreShareCallback iterates directly.
     */
    private val listenerList = ArrayList<PreShareListener>()

    fun addListener(listener: PreShareListener) {
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    fun removeListener(listener: PreShareListener) {
        if (listenerList.contains(listener)) {
            listenerList.remove(listener)
        }
    }

    fun listeners() = listenerList

    /**
     * Null before any request, and again from the moment shareLongImage starts one until a
     * successful response is parsed.
     */
    var preShareBean: PreShareBean? = null
        internal set
        get() = if (field == null) null else field

    var isPreSharing = false
        internal set

    /** Set by a failed pre-share (PreShareCallback.onFailure), cleared when the next one starts. */
    internal var generateFailed = false

    fun isLoadingWatermark() = isPreSharing

    fun isGenerateFailed() = generateFailed

    /**
     * True only for a bean whose status is not 1. With no bean, both this and isPreShareReady are
     * false.
     */
    fun isPreShareNotReady() = preShareBean != null && preShareBean!!.content.status != 1

    fun isPreShareReady() = preShareBean != null && preShareBean!!.content?.status == 1

    fun shareLongImage(noteGuid: String?, businessNote: Boolean, noteStoreUrl: String?, noteMode: MindMapMode2?) {
        preShareBean = null
        AppEventBusHolder.getInstance().cancelTag(PreShareManager::class.java)
        isPreSharing = true
        generateFailed = false
        // If the session lookup fails, the request is still sent, with an empty authToken.
        val token: String = try {
            EvernoteService.getSession(Evernote.getAppContext(), AccountUtils.accountManager().account.accountInfo).authenticationToken
        } catch (e: Exception) {
            ""
        }
        AppEventBusHolder.getInstance().newRequest().apply {
            url(AccountUtils.accountManager().account.accountInfo.serviceUrl() + "/third/share/note/v1/preShare")
            addParam("authToken", token)
            addParam("noteGuid", noteGuid)
            addParam("userAgent", DeviceInfo.getUserAgent())
            addParam("deviceId", DeviceInfo.getDeviceId())
            addParam("businessNoteFlag", if (businessNote) "1" else "0")
            addParam("noteStoreUrl", noteStoreUrl)
            addParam("watermarkText", "")
            addParam("shareType", "14")
            if (noteMode != null) {
                addParam("noteMode", noteMode.value.toString())
            }
            tag(PreShareManager::class.java)
            execute(PreShareCallback())
        }
    }
}
