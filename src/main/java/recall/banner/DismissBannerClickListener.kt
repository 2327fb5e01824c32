/*
 * Handles the banner's close button. It reports a dismissed_upsell event and empties the container
 * holding the banner. It then marks the shared response as clicked and rewrites the cache entry,
 * so the banner stays hidden later.
 */
package recall.banner

import android.view.View
import android.view.ViewGroup
import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker
import com.google.gson.Gson
import com.obnevio.recall.bean.RecallUserInfoResponse

class DismissBannerClickListener(
    private val offerCode: String,
    private val hashMap: HashMap<String, String>,
    private val container: ViewGroup,
    private val info: RecallUserInfoResponse,
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.trackEvent(
            "auto_winback",
            "dismissed_upsell",
            offerCode, null, hashMap
        )
        container.removeAllViews()
        info.data.clickedBanner = true
        val toJson = Gson().toJson(info)
        AppPreferences.writeStringValue(
            "recall_banner_cache_key",
            toJson
        )
    }
}
