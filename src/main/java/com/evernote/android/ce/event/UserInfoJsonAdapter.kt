/*
 * Reads and writes UserInfo as a flat JSON object with Moshi, one key per constructor parameter.
 * fromJson matches keys against options, decodes each value with the adapter for its type, and
 * records in mask0 which defaulted parameters were present. It then builds the object through the
 * normal constructor, or, when any default is needed, through Kotlin's synthetic default-argument
 * constructor, which is found by reflection once and kept in constructorRef. toJson writes all
 * eight keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class UserInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserInfo>() {
    /**
     * Order matters: selectName returns the index of the matched key in this list, and fromJson's
     * branches 0 to 7 rely on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "userID", "name", "color", "avatarUrl", "status", "userType", "userDeviceID", "clientID")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "userID")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "color")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "status")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
        "clientID")

    /**
     * Filled by the first decode that needs defaults; threads that race may each look it up, and
     * any of their results may be the one stored.
     */
    @Volatile
    private var constructorRef: Constructor<UserInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserInfo)"

    override fun fromJson(reader: JsonReader): UserInfo {
        var userID: String? = null
        var name: String? = null
        var color: String? = null
        var avatarUrl: String? = null
        // These zeros reach the constructor only when the key is absent, and then the set mask bit
        // makes it use UserInfo's declared default instead.
        var status: Int? = 0
        var userType: Int? = 0
        var userDeviceID: String? = null
        var clientID: Long? = 0L
        // All bits start set; bits 4 to 7 stand for status, userType, userDeviceID and clientID,
        // the parameters with defaults, and each is cleared once its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> userID = nullableStringAdapter.fromJson(reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> {
                    // An explicit JSON null throws here, while a missing color key is only caught
                    // when the object is built.
                    color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color",
                        reader)
                }
                3 -> avatarUrl = nullableStringAdapter.fromJson(reader)
                4 -> {
                    status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
                        reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    userType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userType",
                        "userType", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    userDeviceID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userDeviceID",
                        "userDeviceID", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    clientID = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientID", "clientID",
                        reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
            }
        }
        reader.endObject()
        // Example: if only status and clientID are present, 0x10 and 0x80 are cleared, leaving
        // 0xffffff6f, so this test fails and the synthetic constructor fills userType and
        // userDeviceID from their defaults. When the test passes, the non-null assertions hold
        // because each bit is cleared only after a non-null value was assigned.
        if (mask0 == 0xffffff0f.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return UserInfo(
                userID = userID,
                name = name,
                color = color ?: throw Util.missingProperty("color", "color", reader),
                avatarUrl = avatarUrl,
                status = status!!,
                userType = userType!!,
                userDeviceID = userDeviceID as String,
                clientID = clientID!!
            )
        } else {
            // We defaulted some parameters, call the synthetic DefaultConstructorMarker constructor
            val localConstructor: Constructor<UserInfo> = this.constructorRef ?:
                    UserInfo::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker slot, and mask0 tells the
            // constructor which parameters to default.
            return localConstructor.newInstance(userID, name, color ?: throw  Util.missingProperty("color",
                "color", reader), avatarUrl, status, userType, userDeviceID, clientID, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: UserInfo?) {
        // Null input is refused; callers that want null output must wrap the adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userID")
        nullableStringAdapter.toJson(writer, value.userID)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("color")
        stringAdapter.toJson(writer, value.color)
        writer.name("avatarUrl")
        nullableStringAdapter.toJson(writer, value.avatarUrl)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.name("userType")
        intAdapter.toJson(writer, value.userType)
        writer.name("userDeviceID")
        stringAdapter.toJson(writer, value.userDeviceID)
        writer.name("clientID")
        longAdapter.toJson(writer, value.clientID)
        writer.endObject()
    }
}
