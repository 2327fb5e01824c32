package app.update

import android.content.Context
import android.net.Uri
import android.util.Xml
import http.HttpClientFactory
import io.reactivex.Single
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import java.io.IOException

/**
 * The app's update feed: an XML document at [url] that names the newest build's version code and
 * where to download it, e.g. `<update><versionCode>N</versionCode><downloadUrl>...</downloadUrl></update>`.
 * The constructor reads the feed over the network, so it must run off the main thread.
 */
class UpdateFeed @Throws(IOException::class) constructor(url: String) {

    /** Version code of the newest build the feed offers; 0 when the feed names none. */
    var versionCode: Int = 0
        private set

    /** Where the newest build is downloaded from. */
    val downloadUrl: String

    init {
        var download: String? = null
        HttpClientFactory.getClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("update feed: HTTP ${response.code}")
            }
            val parser = Xml.newPullParser()
            parser.setInput(response.body!!.charStream())
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "versionCode" -> versionCode = parser.nextText().trim().toInt()
                        "downloadUrl" -> download = parser.nextText().trim()
                    }
                }
                event = parser.next()
            }
        }
        downloadUrl = download?.takeIf { it.isNotEmpty() } ?: throw IOException("update feed names no download URL")
    }

    companion object {

        /** The feed the app reads its updates from (a test points it at its own server). */
        @JvmField
        var feedUrl = "https://s3.amazonaws.com/app-builds/android/internal/update_v2.xml"

        /**
         * Reads the feed (on subscription) and tells whether it offers a newer build than the
         * installed one, and where to download it.
         */
        @JvmStatic
        fun checkForUpdate(context: Context): Single<AutoUpdateInfo> = Single.fromCallable {
            val feed = UpdateFeed(feedUrl)
            @Suppress("DEPRECATION")
            val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            AutoUpdateInfo(feed.versionCode > installed, Uri.parse(feed.downloadUrl))
        }
    }
}
