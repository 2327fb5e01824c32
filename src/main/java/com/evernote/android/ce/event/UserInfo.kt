package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Moshi generates UserInfoJsonAdapter for this class, and the defaults on status, userType,
 * userDeviceID and clientID apply whenever the JSON leaves them out.
 */
@JsonClass(generateAdapter = true)
data class UserInfo(
    val userID: String?,
    var name: String?,
    var color: String,
    var avatarUrl: String?,
    var status: Int = AwarenessStatus.ON_LINE.ordinal,
    var userType: Int = AwarenessUserType.YX_USER.ordinal,
    var userDeviceID: String = "",
    var clientID: Long = 0
) : Serializable {

    // Identity is userID (when known), color, clientID and userDeviceID; other fields are ignored.
    override fun equals(other: Any?): Boolean {
        if (other !is UserInfo) return false
        // With a null userID the other side's userID is never compared, so this can equal an
        // instance that has one.
        if (userID == null) {
            return color == other.color && clientID == other.clientID && userDeviceID == other.userDeviceID
        }
        return userID == other.userID && color == other.color && clientID == other.clientID &&
            userDeviceID == other.userDeviceID
    }

    // userID is left out because an instance with a null userID can equal one that has one.
    override fun hashCode(): Int {
        var result = color.hashCode()
        result = 31 * result + clientID.hashCode()
        result = 31 * result + userDeviceID.hashCode()
        return result
    }
}
