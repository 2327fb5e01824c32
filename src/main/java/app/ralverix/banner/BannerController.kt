/*
 * Shows one banner inside the given container view, or hides the container. initBanner requires a
 * network connection, reads a JSON config and takes the object at 3x, light, phone.
 * checkAndShowBanner then hides banners that were already closed or have expired, and otherwise
 * calls bindBanner. bindBanner records bannerId, which the close button reads to store a flag for
 * that id, so later initBanner calls keep that banner hidden.
 */
package app.ralverix.banner

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.task.ui.presenter.SwitchClickListener
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.TabletUtils
import com.obnevio.R
import com.obnevio.ralverix.banner.model.BannerItemModel
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.WithoutAccountPrefs
import app.config2.ConfigManager
import logging3.Timber as AppLogger
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class BannerController(private val container: View) {

    /**
     * Stays null until bindBanner runs, so closing before any banner is bound only hides the
     * container.
     */
    private var bannerId: String? = null

    fun initBanner() {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "PEN_EVER: initBanner")
        }
        if (!NetworkUtil.isNetworkConnected()) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "PEN_EVER: initBanner no network hide banner")
            }
            hide()
            return
        }
        val bannerConfig =
            ConfigManager.getInstance().getValue("ever_pen_detail_banner", "");
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "PEN_EVER: loadBannerFromApollo bannerConfig = $bannerConfig")
        }
        // An empty config hides the container, and bad JSON throws and hides it too. If the 3x,
        // light or phone level is missing, the result is null and checkAndShowBanner returns
        // without changing visibility.
        val bannerModel = try {
            if (TextUtils.isEmpty(bannerConfig)) {
                hide()
                null
            } else {
                val jsonObject1 = JSONObject(bannerConfig)
                val jsonObject2 = jsonObject1.optJSONObject("3x")
                val jsonObject3 = jsonObject2?.optJSONObject("light")
                val jsonObject = jsonObject3?.optJSONObject("phone")
                if (jsonObject != null) {
                    // optString gives an empty string for a missing key, so none of these fields
                    // is null.
                    BannerItemModel(
                        jsonObject.optString("url"),
                        jsonObject.optString("link"),
                        jsonObject.optString("id"),
                        jsonObject.optString("expire")
                    )
                } else {
                    null
                }
            }
        } catch (ex: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, ex, "PEN_EVER: loadBannerFromApollo exception")
            }
            hide()
            null
        }
        checkAndShowBanner(bannerModel)
    }

    private fun checkAndShowBanner(bannerItemModel: BannerItemModel?) {
        if (bannerItemModel == null) return
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "PEN_EVER: checkAndShowBanner bannerId = ${bannerItemModel.id}")
        }
        // If url or link is empty, the banner is neither shown nor hidden.
        if (!TextUtils.isEmpty(bannerItemModel.url) && !TextUtils.isEmpty(
                bannerItemModel.link
            )
        ) {
            // The flag is keyed by the banner id and set by onCloseClick, so a closed banner stays
            // hidden.
            if (WithoutAccountPrefs.getBoolean(
                    container.context,
                    bannerItemModel.id,
                    false
                )
            ) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "PEN_EVER: checkAndShowBanner oops! banner displayed, no show banner")
                }
                hide()
                return
            }
            // expire is parsed as yyyy-MM-dd HH:mm in the default locale and time zone. A past
            // time, a null result or a parse failure all count as expired.
            val isExpired = try {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                val parse = format.parse(bannerItemModel.expire)
                parse == null || parse.time  < System.currentTimeMillis()
            } catch (e: Exception) {
                if (AppLogger.isLoggable(6, null)) {
                    AppLogger.log(6, null, e, "PEN_EVER: checkAndShowBanner parse exception")
                }
                true
            }
            if (isExpired) {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "PEN_EVER: checkAndShowBanner oops! banner expired, hide banner now")
                }
                hide()
                return
            }
            bindBanner(bannerItemModel)
        }
    }

    private fun bindBanner(bannerItemModel: BannerItemModel) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(
                4, null, null,
                "PEN_EVER: bindBanner bannerId=${bannerItemModel.id}, url=${bannerItemModel.url}, link=${bannerItemModel.link}"
            )
        }
        container.visibility = View.VISIBLE
        // Kept so onCloseClick can save the closed flag for this banner.
        bannerId = bannerItemModel.id
        val placeholder = if (TabletUtils.isTablet()) {
            R.drawable.ic_ralverix_banner_default_wide
        } else {
            R.drawable.ic_ralverix_banner_default
        }
        // One placeholder covers both loading and errors. The memory cache is skipped, the decoded
        // image is kept on disk, and no transform is applied.
        val options = RequestOptions()
            .placeholder(placeholder)
            .error(placeholder)
            .dontTransform()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        val imageView = container.findViewById<RoundedImageView>(R.id.iv_logo_banner)
        Glide.with(imageView)
            .load(bannerItemModel.url)
            .apply(options)
            .into(imageView)
        // A click anywhere on the container goes to SwitchClickListener with this model.
        container.setOnClickListener(SwitchClickListener(bannerItemModel, 6))
    }

    fun hide() {
        container.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun onCloseClick(bannerController: BannerController, v: View) {
            bannerController.hide()
            bannerController.bannerId?.let {
                WithoutAccountPrefs.putBoolean(
                    v.context, it, true
                )
            }
        }
    }

    init {
        // The safe call means a layout without the close view simply gets no close handling.
        container.findViewById<ImageView>(R.id.iv_banner_close)?.setOnClickListener {
            onCloseClick(
                this, it
            )
        }
    }
}
