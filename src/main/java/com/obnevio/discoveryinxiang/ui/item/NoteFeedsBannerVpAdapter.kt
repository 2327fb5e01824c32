/*
 * Pages a list of banners in a ViewPager. Each page inflates an image view, loads the banner's
 * mobile image with Glide and opens the banner's target when tapped. The loop flag decides the
 * page count, and a page position is mapped onto the list by modulo. A banner's first
 * instantiation sends a show event. A click sends a click event only when an intent could be built
 * and its activity was started.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo
import deeplink.DeepLinkHelper

class NoteFeedsBannerVpAdapter(private var data: List<NoteFeedsBannerInfo>, private var mContext: Context) : PagerAdapter() {
    /**
     * Read by itemCount each time the pager asks for the count. setLoop changes it.
     */
    private var loop = true

    private fun itemCount(): Int {
        // While loop is true the count is the list size. Otherwise it is Int.MAX_VALUE, and
        // positions are wrapped onto the list.
        return if (loop) {
            data.size
        } else {
            Int.MAX_VALUE
        }
    }

    /**
     * instantiateItem returns the page view itself as the key, so identity is the match.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    override fun getCount(): Int {
        return itemCount()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The page count may exceed the data size, so wrap the position onto the list
        val bannerPosition = position % data.size
        val currentBannerData = data[bannerPosition]
        // The flag lives on the banner object, so a banner is reported once even when wrapping
        // instantiates it again on many pages.
        if (currentBannerData.isTrackEd.not()) {
            currentBannerData.isTrackEd = true
            val item = hashMapOf<String, String>().apply {
                put("discover_banner_id", currentBannerData.id.toString())
                put("discover_bannner_order", currentBannerData.showOrder.toString())
            }
            Tracker.trackEvent("discover", "shitang", "show_banner", null, item)
        }
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.feeds_banner_item, container, false)
        val banner = view.findViewById<ImageView>(R.id.banner)
        Glide.with(mContext).load(currentBannerData.imageUrlMobile).into(banner)
        view.setOnClickListener { openBanner(currentBannerData) }
        container.addView(view)
        return view
    }

    /** A banner page's click: opens the banner's target and tracks the click. */
    private fun openBanner(currentBannerData: NoteFeedsBannerInfo) {
        val intent: Intent?
        when (currentBannerData.type) {
            0 -> {
                intent = WebActivity.createUriIntent(mContext, Uri.parse(currentBannerData.url))
            }
            1 -> {
                intent = Intent(mContext, OfficialNotebookWebActivity::class.java)
                intent.data = Uri.parse(currentBannerData.url)
            }
            2 -> {
                intent = Intent(mContext, EverHubNoteDetailWebActivity::class.java)
                intent.putExtra("extra_data_type", 1)
                intent.putExtra("extra_url", currentBannerData.url)
            }
            3 -> {
                // Uses the URL's last path segment as the topic id. For "a/b/42" that is "42". Any
                // exception while building the intent becomes a null intent.
                intent = runCatching {
                    val parts = currentBannerData.url.split("/".toRegex()).toTypedArray()
                    EverhubTopicListActivity.createTopicIntent(mContext, parts[parts.size - 1])
                }.getOrNull()
            }
            4 -> {
                intent = if (DeepLinkHelper.isDeepLinkSupported(currentBannerData.url)) {
                    DeepLinkHelper.getIntentForDeepLink(
                        AccountUtils.accountManager().currentAccount(), mContext,
                        currentBannerData.url
                    )
                } else {
                    null
                }
            }
            else -> {
                intent = null
            }
        }
        // With a null intent nothing starts and no click event is sent.
        intent?.let {
            mContext.startActivity(it)
            val item = hashMapOf<String, String?>().apply {
                put("discover_banner_id", currentBannerData.id.toString())
                put("discover_bannner_order", currentBannerData.showOrder.toString())
                put("showIndex", currentBannerData.toString())
            }
            Tracker.trackEvent("discover", "shitang", "click_banner", null, item)

        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removes the same view object that instantiateItem added.
        container.removeView(obj as View)
    }

    fun setLoop(loop: Boolean) {
        this.loop = loop
    }

    /**
     * The reference's element is cast with as?, so a null element or one of another type does
     * nothing.
     */
    companion object {
        /** A banner page's click, with the page's banner data held in the reference. */
        @JvmStatic
        fun onBannerItemClick(bannerRef: kotlin.jvm.internal.Ref.ObjectRef<*>, adapter: NoteFeedsBannerVpAdapter, v: View?) {
            (bannerRef.element as? NoteFeedsBannerInfo)?.let { adapter.openBanner(it) }
        }
    }
}
