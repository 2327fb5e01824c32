/*
 * Forwards sharing operations to a profile presenter by name. Each method passes a string request
 * name and its arguments, in order, to request, so the argument order must match what the
 * presenter expects for that name. Each instance creates its presenter in init, and every call
 * asserts that it is non-null. sendNotification also logs its parameters when INFO logging is
 * enabled for the logger tag.
 */
package sharing

import android.util.Log
import com.google.gson.JsonArray
import com.obnevio.profile.presenter.ProfileContract as BasePresenter
import com.obnevio.profile.presenter.ProfilePresenter
import org.jetbrains.anko.AnkoLogger

class SharingService : AnkoLogger {
    private var presenter: BasePresenter? = null

    companion object {
        /**
         * This class never assigns instance itself, so callers must set it and read it.
         */
        @Volatile
        var instance: SharingService? = null

    }

    init {
        if (presenter == null) {
            synchronized(ProfilePresenter::class.java) {
                presenter = ProfilePresenter()
            }
        }
        presenter!!
    }

    fun joinSharedNote(guid: String, email: String) {
        presenter!!.request("joinSharedNote", guid, email)
    }

    fun fetchSharedLinkPrivilege(guid: String, shardId: String, title: String) {
        presenter!!.request("fetchSharedPublicLinkPrivilege", guid, shardId, title)
    }

    fun fetchValidSharedPrivilegeList(guid: String, shareId: String) {
        presenter!!.request("fetchValidSharedPrivilegeList", guid, shareId)
    }

    /**
     * offset and pageSize are sent as strings, not numbers.
     */
    fun fetchContactedUsers(offset: String, pageSize: String) {
        presenter!!.request("fetchContactedUserList", offset, pageSize)
    }

    fun getPublicLink(
            guid: String,
            shardId: String,
            title: String,
            shareId: String?,
            shareKey: String?,
            linkPrivilege: String,
            permission: String
    ) {
        // shareId and shareKey may be null and are passed on unchanged.
        presenter!!.request("getPublicLink", guid, shardId, title, shareId, shareKey, linkPrivilege, permission)
    }

    fun quitSharing(guid: String, shardId: String) {
        presenter!!.request("quitSharing", guid, shardId)
    }

    fun saveSharedPrivilege(
            guid: String,
            ownerId: String,
            shardId: String,
            title: String,
            saveData: String
    ) {
        presenter!!.request("saveSharedPrivilege", guid, ownerId, shardId, title, saveData)
    }

    fun updatePublicLinkPrivilege(
            guid: String,
            prePrivilege: String,
            privilege: String,
            editPermission: String
    ) {
        presenter!!.request("updatePublicLinkPrivilege", guid, prePrivilege, privilege, editPermission)
    }

    fun sendNotification(
            receiverList: JsonArray?,
            yxbjAccount: String,
            subType: Int,
            guid: String,
            customData: String
    ) {
        val tag = loggerTag
        // Log.isLoggable checks the level configured for the tag, so the message is built only
        // when INFO is enabled. A null receiverList prints as "null".
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "sendNotification params:\nreceiverList:" +
                    "$receiverList " + "\nyxbjAccount:" +
                    "$yxbjAccount " + "\nsubType:" +
                    "$subType " + "\nguid:" +
                    "$guid " + "\ncustomData:" +
                    "$customData \n")
        }
        presenter!!.request("sendNotification", receiverList, yxbjAccount, subType, guid, customData)
    }
}
