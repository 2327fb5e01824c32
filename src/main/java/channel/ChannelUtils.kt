package channel

import android.content.Context
import java.io.File

/**
 * The distribution channel that packaging wrote into the installed APK (the "channel" entry of the
 * channel map that [ApkChannelReader] reads from the signing block). The map is read once per
 * process; a channel set here takes its place.
 */
object ChannelUtils {

    @Volatile
    private var channel: String? = null

    @Volatile
    private var read = false

    /** The APK's channel, or [defaultChannel] when the APK carries none. */
    @JvmStatic
    fun getChannel(context: Context, defaultChannel: String?): String? {
        if (!read) {
            synchronized(this) {
                if (!read) {
                    val sourceDir = context.applicationInfo?.sourceDir
                    if (channel == null && !sourceDir.isNullOrEmpty()) {
                        channel = ApkChannelReader.readChannels(File(sourceDir))?.get("channel")
                    }
                    read = true
                }
            }
        }
        return channel ?: defaultChannel
    }

    /** Makes [getChannel] answer [channel] for the rest of the process. */
    @JvmStatic
    fun setChannel(context: Context, channel: String?) {
        synchronized(this) {
            this.channel = channel
            read = true
        }
    }
}
