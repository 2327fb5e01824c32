/*
 * Shows a promotion icon in the header, driven by a JSON config string stored under configKey.
 * loadNetImage receives that JSON text in its url parameter. It prefers a nested "v2" object when
 * one exists, picks the dark or light icon URL and loads the image with Glide, reporting success
 * or failure through the callback. onClick reads the same config again and opens its deeplink.
 * shouldShowIcon gates display, and no local drawable or name text is provided, so the header
 * shows only the network image.
 */
package com.obnevio.home.view.headericon

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.config2.ConfigManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evernote.client.tracker.Tracker
import com.evernote.ui.PromotionPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.obnevio.utils.DarkModeUtils
import deeplink.DeepLinkHelper
import org.json.JSONObject

class HomePromotionIcon : HeaderIcon() {

  init {
    // onClick looks up the config under this key with an empty default, so a missing value makes a
    // click do nothing.
    configKey = "home_promotion"
  }

  override fun onClick(view: View) {
    ConfigManager.getInstance().getValue(configKey, "").let { jsonStr ->
      if (!TextUtils.isEmpty(jsonStr)) {
        // A malformed config or a failed activity launch is caught and printed, so the click is
        // ignored instead of crashing. The deeplink is read from the top-level object; the "v2"
        // override used for the icon does not apply here.
        try {
          val jsonObject = JSONObject(jsonStr)
          val deepLink = jsonObject.optString("deeplink")

          if (!TextUtils.isEmpty(deepLink)) {
            view.context.let {
              // A supported deep link becomes an in-app intent for the current account; any other
              // link opens as a web page through a cookie-carrying web intent.
              if (DeepLinkHelper.isDeepLinkSupported(deepLink)) {
                val intent = DeepLinkHelper.getIntentForDeepLink(
                    AccountUtils.accountManager().account, it, deepLink)
                it.startActivity(intent)
              } else {
                WebActivity.createCookieIntent(it, Uri.parse(deepLink), true).let { intent ->
                  it.startActivity(intent)
                }
              }
            }


            // The click is tracked only for a non-empty deeplink, and only after the launch
            // returns; if startActivity throws, control jumps to the catch and no event is sent.
            Tracker.trackEvent(
                "2020_double_11_promotion",
                "click_home_ad_cube",
                "",
                null)

          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }


  /**
   * All three checks must pass; url here is the config JSON string, so an empty config hides the
   * icon.
   */
  override fun shouldShowIcon(url: String?): Boolean {
    return !TextUtils.isEmpty(url) && PromotionPreferenceFragment.isPromotionEnabled() && account.info().isEligibleForPromotion()
  }

  override fun getIconDrawable(context: Context): Drawable? {
    return null
  }

  override fun loadNetImage(url: String, iconImg: ImageView,callback: (Boolean) -> Unit) {
    // The show event is logged before any parsing, so it is sent even when the JSON turns out to
    // be invalid.
    Tracker.trackEvent(
        "2020_double_11_promotion",
        "show_home_ad_cube",
        "",
        null)
    iconImg.visibility = View.VISIBLE
    try {
      // A parse failure here lands in the catch below and reports false to the callback.
      var jsonObj = JSONObject(url)

      // Prefer the "v2" configuration when present
      jsonObj = jsonObj.optJSONObject("v2")?:jsonObj




      var lightUrl = jsonObj.optString("icon")
      var darkUrl = jsonObj.optString("icon_dark")
      loadFromJson(jsonObj)
      // optString returns an empty string for a missing key. For example, dark mode with no
      // "icon_dark" entry falls back to "icon".
      val iconUrl = if (DarkModeUtils.isDarkMode() && darkUrl.isNotEmpty()) darkUrl else lightUrl
      Glide.with(iconImg.context)
          .load(iconUrl)
          .apply(HeaderIconItem.ROUNDED_OPTIONS)
          .addListener(IconLoadListener(callback))
          .into(iconImg)
    } catch (t: Throwable) {
      // This covers parse and request-setup errors; image load failures after this point arrive
      // through IconLoadListener instead.
      callback.invoke(false)
    }
  }

  override fun getNameText(context: Context): String {
    return ""
  }

  private  class IconLoadListener(val listener: ((Boolean) -> Unit)?) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
      listener?.invoke(true)
      // Returning false lets Glide go on to update the target, so the drawable is still set on the
      // ImageView.
      return false
    }
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
      listener?.invoke(false)
      return false
    }
  }

}
