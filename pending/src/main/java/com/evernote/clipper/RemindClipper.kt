/*
 * Shows a card in the given container that offers to save the web page whose URL was last taken
 * from the clipboard. The card reads the page URL, title and icon URL from the shared fields on
 * UrlClipper's companion. Callers gate it with shouldRemind, which checks the account and a
 * preference, then shouldShowCard, which remembers the shown URL and whether the user dismissed
 * it, and then call card.show. RemindCard inflates its views once and reuses them. Its close and
 * save buttons dismiss it, and save also empties the clipboard and the shared fields.
 */
package com.evernote.clipper

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.note.composer.QuickSendFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.DisplayUtil
import com.evernote.util.AccountUtils
import com.obnevio.R
import java.util.Locale

internal class RemindClipper(
    private val activity: Activity,
    private val account: Account2,
    private val container: ViewGroup
) {

    /**
     * Set by RemindCard.dismiss; while currentUrl stays the same, shouldShowCard returns its
     * opposite, so a card the user closed stays hidden for that URL.
     */
    private var dismissed: Boolean = false

    /**
     * The URL the card was last offered for; when it is empty, the next shouldShowCard treats any
     * non-empty URL as new.
     */
    private var currentUrl: String = ""

    /**
     * Stays null until card is first read, so dismissCard does nothing when no card was ever made.
     */
    private var cardField: RemindCard? = null
    /**
     * Created on first read and reused afterwards, so every caller gets the same card and its
     * inflated views.
     */
    val card: RemindCard
        get() {
            if (cardField == null) {
                cardField = RemindCard()
            }
            cardField!!.let {
                return it
            }
        }

    fun dismissCard(forceDismiss: Boolean) {
        cardField?.dismiss(forceDismiss)
    }

    /**
     * The account check comes first; when the preference is off, currentUrl is also forgotten, so
     * after it is turned back on the same link counts as new and can show again even if it was
     * dismissed.
     */
    fun shouldRemind(): Boolean {
        val accountInfo = account.info()
        if (!accountInfo.isRemindAllowed()) {
            return false
        }
        if (!AppPrefs.REMIND_CLIPPER.value) {
            currentUrl = ""
            return false
        }
        return true
    }

    fun shouldShowCard(): Boolean {
        val newWebUrl = UrlClipper.webUrl
        val log = logging3.Timber
        if (log.isLoggable(4, null)) {
            log.log(4, null, null, "[SCAN_PEN] - mCurrentShowUrl = $currentUrl, newWebUrl = $newWebUrl")
        }
        if (currentUrl.isNotEmpty()
            && currentUrl.lowercase(Locale.getDefault()) == newWebUrl.lowercase(Locale.getDefault())
        ) {
            // Don't show card if the card once dismissed
            return !dismissed
        }
        currentUrl = newWebUrl
        dismissed = false
        return newWebUrl.isNotEmpty()
    }

    /**
     * An inner class, so it reads and writes the outer dismissed and currentUrl and attaches
     * itself to the outer container.
     */
    inner class RemindCard {

        private var rootView: View? = null
        private var iconView: ImageView? = null
        private var closeView: ImageView? = null
        private var titleView: TextView? = null
        private var saveView: TextView? = null
        private var savingView: View? = null

        fun show(context: Context) {
            // Inflated without a parent, and only on the first show; later shows reuse these views
            // and just reset their state below.
            if (rootView == null) {
                rootView = View.inflate(
                    context, R.layout.remind_clipper_card_layout,
                    null
                )
                titleView = rootView?.findViewById(R.id.remind_clipper_title)
                iconView = rootView?.findViewById(R.id.remind_clipper_icon)
                closeView = rootView?.findViewById(R.id.remind_clipper_close)
                saveView = rootView?.findViewById(R.id.remind_clipper_save)
                savingView = rootView?.findViewById(R.id.remind_clipper_saving)
            }
            try {
                // Clears an icon left from an earlier page and restores the buttons before new
                // content is filled in.
                iconView?.setImageDrawable(null)
                savingView?.visibility = View.GONE
                saveView?.visibility = View.VISIBLE
                closeView?.visibility = View.VISIBLE

                val webTitle = UrlClipper.webTitle
                val webIconUrl = UrlClipper.webIconUrl
                titleView?.text = if (webTitle.isNotEmpty()) {
                    webTitle
                } else {
                    currentUrl
                }
                // Without an icon URL, the card is reported as heading when there is a title and
                // as initial when there is neither.
                if (webIconUrl.isEmpty()) {
                    iconView?.visibility = View.GONE

                    if (webTitle.isNotEmpty()) {
                        AnalyticsTracker.track(
                            "app_clipper",
                            "show_urlclipper_heading",
                            " ", null
                        )
                    } else {
                        AnalyticsTracker.track(
                            "app_clipper",
                            "show_urlclipper_initial",
                            " ", null
                        )
                    }
                } else {
                    // Requests an 86 by 88 dp image, center-cropped with 8 dp rounded corners; the
                    // pixel sizes follow the device density.
                    val requestOptions = RequestOptions()
                    requestOptions.override(
                        DisplayUtils.dpToPx(context, 86f),
                        DisplayUtils.dpToPx(context, 88f)
                    )
                    requestOptions.transforms(
                        CenterCrop(),
                        RoundedCorners(DisplayUtils.dpToPx(context, 8f))
                    )
                    Glide.with(context).asDrawable()
                        .load(webIconUrl)
                        .apply(requestOptions)
                        .into(object : CustomTarget<Drawable>() {

                            // Reported as total when both title and image are present, or as
                            // picture when only the image is.
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<
                                        in Drawable>?
                            ) {
                                iconView?.setImageDrawable(resource)
                                iconView?.visibility = View.VISIBLE

                                if (webTitle.isNotEmpty()) {
                                    AnalyticsTracker.track(
                                        "app_clipper",
                                        "show_urlclipper_total",
                                        " ", null
                                    )
                                } else {
                                    AnalyticsTracker.track(
                                        "app_clipper",
                                        "show_urlclipper_picture",
                                        " ", null
                                    )
                                }
                            }

                            // When Glide clears this load, the icon is hidden and the same events
                            // as the no-icon branch are sent.
                            override fun onLoadCleared(placeholder: Drawable?) {
                                iconView?.visibility = View.GONE

                                if (webTitle.isNotEmpty()) {
                                    AnalyticsTracker.track(
                                        "app_clipper",
                                        "show_urlclipper_heading",
                                        " ", null
                                    )
                                } else {
                                    AnalyticsTracker.track(
                                        "app_clipper",
                                        "show_urlclipper_initial",
                                        " ", null
                                    )
                                }
                            }
                        })
                }

                // Passing true marks the URL dismissed, so shouldShowCard will not offer it again
                // until the clipboard URL changes.
                closeView?.setOnClickListener {
                    dismiss(true)
                    AnalyticsTracker.track(
                        "app_clipper",
                        "click_urlclipper_dismiss",
                        " ", null
                    )
                }

                saveView?.setOnClickListener {
                    dismiss(true)
                    AnalyticsTracker.track(
                        "app_clipper",
                        "click_urlclipper_save",
                        " ", null
                    )
                    // Putting empty text on the clipboard makes a later checkClipboard read
                    // nothing and stop, so the saved link is not picked up again.
                    try {
                        val manager = DisplayUtil.getClipboardManager(Evernote.getAppContext())
                        manager?.let {
                            val clip = ClipData.newPlainText(null, "")
                            it.setPrimaryClip(clip)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Clears the shared page data. The webTitle used below is the local captured
                    // when the card was shown, while currentUrl is read at click time.
                    UrlClipper.webUrl = ""
                    UrlClipper.webTitle = ""
                    UrlClipper.webIconUrl = ""

                    // make sure notebook exists
                    // 创建或获取剪贴板默认笔记本
                    val targetNotebookName = "我的剪贴板"
                    val noteBooks = AccountUtils.defaultAccount().notebooks()
                    // Creates the fixed-name notebook when no notebook has that name, so either
                    // branch yields its guid.
                    val notebookGuid = if (!noteBooks.isNotebookNameTaken(targetNotebookName)) {
                        val targetNotebook =
                            noteBooks.createNotebook(targetNotebookName, false)
                        targetNotebook.guid
                    } else {
                        noteBooks.getNotebookGuidByName(targetNotebookName, false)
                    }
                    // Fills a PageProcessFunction builder with the page title, the target notebook
                    // and the URL.
                    PageProcessFunction.Builder(activity, account).apply {
                        setTitle(webTitle)
                        notebookInfo = QuickSendFragment.NotebookInfo.of(notebookGuid, account)

                        setUrl(currentUrl)
                    }
                }

                // Removing everything first detaches rootView if an earlier show left it in the
                // container, since adding a view that still has a parent throws.
                container.removeAllViews()
                container.addView(rootView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Stores forceDismiss even when it is false, so dismiss(false) lets the same URL show
         * again; if the card was never inflated, only the flag is recorded.
         */
        fun dismiss(forceDismiss: Boolean) {
            dismissed = forceDismiss
            if (rootView == null) {
                return
            }
            container.removeView(rootView)
        }
    }
}
