/*
 * Shows a reminder card for a URL copied to the clipboard and turns a save or AI clip tap into a
 * clip job. The helper holds the host container, a lazily built card, and currentUrl, which is a
 * snapshot of ClipperUrlResolver.articleUrl taken by refreshCurrentUrl. The card combines that
 * snapshot with the resolver's title and image. Callers set the container and refresh the URL
 * before showCard: the card attaches only to the container set at that moment, and the AI clip
 * button depends on the URL's scheme. clipPage may wait on the optional auth callback, which later
 * re-enters it through ClipAuthCallback.
 */
package com.evernote.clipper

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.rxbus.RxBus as AppEventBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.QuickSendFragment
import com.evernote.util.AccountUtils
import com.evernote.util.DisplayUtil
import com.obnevio.R
import com.obnevio.ralverix.bean.ClipperCardEvent
import app.helper.CommonUtils
import logging3.Timber as Logger
import com.bumptech.glide.request.target.SimpleTarget

/**
 * 系统剪切板复制URL未剪藏提醒帮助类
 */
class RemindClipperCardHelper(private val activity: Activity, private val account: Account2, private val callback: ClipAuthHelper?) {
    /**
     * While this is null, showCard still posts its event but attaches nothing.
     */
    private var container: ViewGroup? = null
    /**
     * Created only through cardView; until then, hideCard and checkLastUrlMatch leave the card
     * alone.
     */
    private var card: RemindClipperCard? = null
    /**
     * Outlives the resolver reset inside clipPage, which is why the clip reads this field.
     */
    private var currentUrl = ""

    fun hideCard(animation: Boolean) {
        card?.dismissCard(animation)
    }

    /**
     * Creates the card on first access and returns that same instance afterwards.
     */
    val cardView: RemindClipperCard
        get() {
            if (this.card == null) {
                card = RemindClipperCard()
            }
            return card!!
        }

    fun refreshCurrentUrl() {
        currentUrl = ClipperUrlResolver.articleUrl
    }

    fun setContainer(viewHolder: ViewGroup) {
        this.container = viewHolder
    }

    /**
     * Returns false without touching currentUrl when the account has reminders off; with both
     * prefs on it returns true, otherwise it also blanks currentUrl.
     */
    fun canShowRemindCard(): Boolean {
        if (!account.accountInfo.isClipperReminderEnabled()) return false
        return if (AppPrefs.REMIND_CLIPPER.value && AppPrefs.clipboardReadAllow.value) {
            true
        } else {
            currentUrl = ""
            false
        }
    }

    /**
     * Consumes the persisted URL once: an empty value returns false, and any other value is
     * cleared before comparing, even on a mismatch. Example: pref a and currentUrl a clears the
     * pref, dismisses the card and returns true; a second call then returns false.
     */
    fun checkLastUrlMatch(): Boolean {
        val lastUrl: String = AppPrefs.lastClipperUrl.value
        if (lastUrl.isEmpty()) return false
        AppPrefs.lastClipperUrl.value = ""
        if (currentUrl == lastUrl) {
            card?.dismissCard(true)
            return true
        }
        return false
    }

    /**
     * Views are inflated on the first showCard and reused; later calls only reset their state and
     * listeners.
     */
    inner class RemindClipperCard {
        private var rootView: View? = null
        private var iconView: ImageView? = null
        private var closeView: ImageView? = null
        private var titleView: TextView? = null
        private var saveView: TextView? = null
        private var aiClipView: TextView? = null
        private var savingView: View? = null

        fun showCard(context: Context) {
            if (rootView == null) {
                rootView = View.inflate(context, R.layout.remind_clipper_card_layout, null)
                titleView = rootView?.findViewById(R.id.remind_clipper_title)
                iconView = rootView?.findViewById(R.id.remind_clipper_icon)
                closeView = rootView?.findViewById(R.id.remind_clipper_close)
                saveView = rootView?.findViewById(R.id.remind_clipper_save)
                aiClipView = rootView?.findViewById(R.id.remind_clipper_ai_clip)
                savingView = rootView?.findViewById(R.id.remind_clipper_saving)
            }

            // Any exception while filling or attaching the card is printed and swallowed, which
            // can leave it partly set up.
            try {
                // Reused views keep their last state, so the icon and visibilities are reset on
                // every show.
                iconView?.setImageDrawable(null)
                savingView?.visibility = View.GONE
                saveView?.visibility = View.VISIBLE
                aiClipView?.visibility = if (currentUrl.startsWith("http://") || currentUrl.startsWith("https://")) View.VISIBLE else View.GONE
                saveView?.let { highlightSaveLabel(it) }
                closeView?.visibility = View.VISIBLE
                val pageTitle = ClipperUrlResolver.pageTitle
                val pageImage = ClipperUrlResolver.pageImage
                // When isXhsWebsite is set, the save button is hidden even though it was made
                // visible above.
                if (ClipperUrlResolver.isXhsWebsite) {
                    saveView?.visibility = View.GONE
                }
                titleView?.text = if (pageTitle.isNotEmpty()) pageTitle else currentUrl
                // The show event records what was displayed: a title gives heading, no title gives
                // initial; a loaded image turns these into total or picture; a failed image load
                // tracks as if there were no image.
                if (pageImage.isEmpty()) {
                    iconView?.visibility = View.GONE
                    if (pageTitle.isNotEmpty()) {
                        Tracker.trackEvent("app_clipper", "show_urlclipper_heading", " ", null)
                    } else {
                        Tracker.trackEvent("app_clipper", "show_urlclipper_initial", " ", null)
                    }
                } else {
                    // Fits the image to 86x88 dp with center crop and 8 dp rounded corners,
                    // converted to pixels for this context.
                    val options = RequestOptions()
                            .override(CommonUtils.dpToPx(context, 86f), CommonUtils.dpToPx(context, 88f))
                            .transform(CenterCrop(), RoundedCorners(CommonUtils.dpToPx(context, 8f)))
                    Glide.with(context)
                            .asDrawable()
                            .load(pageImage)
                            .apply(options)
                            .into(object : SimpleTarget<Drawable>() {
                                override fun onLoadFailed(placeholder: Drawable?) {
                                    iconView?.visibility = View.GONE
                                    if (pageTitle.isNotEmpty()) {
                                        Tracker.trackEvent("app_clipper", "show_urlclipper_heading", " ", null)
                                    } else {
                                        Tracker.trackEvent("app_clipper", "show_urlclipper_initial", " ", null)
                                    }
                                }

                                override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                                    iconView?.setImageDrawable(resource)
                                    iconView?.visibility = View.VISIBLE
                                    if (pageTitle.isNotEmpty()) {
                                        Tracker.trackEvent("app_clipper", "show_urlclipper_total", " ", null)
                                    } else {
                                        Tracker.trackEvent("app_clipper", "show_urlclipper_picture", " ", null)
                                    }
                                }
                            })
                }

                // Close goes through MultiClickListener kind 0, save runs clipPage with mode 1,
                // and AI clip reaches onAiClipClick with mode 2 through
                // LocationSettingsClickListener kind 0.
                closeView?.setOnClickListener(MultiClickListener(this, 0))
                saveView?.setOnClickListener { v -> onSaveClick(pageTitle, v) }
                aiClipView?.setOnClickListener(LocationSettingsClickListener(this, pageTitle, 0))
                // Clearing the container first makes the card replace its contents, so showing the
                // card again does not add a second copy.
                container?.removeAllViews()
                container?.addView(rootView)
                AppEventBus.getDefault().post(ClipperCardEvent(false))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun onSaveClick(wbTitle: String, view: View?) {
            clipPage(wbTitle, 1)
        }

        fun onAiClipClick(wbTitle: String, view: View?) {
            clipPage(wbTitle, 2)
        }

        /**
         * Gives the text before and after the remind_clipper_save_temp substring a dark color,
         * leaving the substring in the view's own color. Example: with 10 characters and the key
         * at index 4 with length 3, the spans cover [0,4) and [7,10).
         */
        private fun highlightSaveLabel(txtView: TextView) {
            val content = txtView.context.getString(R.string.remind_clipper_save)
            val spannableString = SpannableString(content)
            val key = txtView.context.getString(R.string.remind_clipper_save_temp)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#FF212121"))
            spannableString.setSpan(colorSpan, 0, content.indexOf(key), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            val colorSpan2 = ForegroundColorSpan(Color.parseColor("#FF212121"))
            spannableString.setSpan(colorSpan2, content.indexOf(key) + key.length, content.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            txtView.text = spannableString
        }

        internal fun clipPage(wbTitle: String, mode: Int) {
            // Mode 1 tracks a blank label; any other mode tracks smart.
            Tracker.trackEvent("app_clipper", "click_urlclipper_save", if (mode == 1) " " else "smart", null)
            // When there is a callback and resolveAuthCookieForUrl returns false, clipPage stops
            // here, and ClipAuthCallback runs it again with the same arguments on success;
            // otherwise clipping continues at once.
            val c = this@RemindClipperCardHelper.callback
            if (c != null && !c.resolveAuthCookieForUrl(this@RemindClipperCardHelper.currentUrl, ClipAuthCallback(this, wbTitle, mode))) {
                return
            }
            dismissCard(true)
            try {
                val cb = DisplayUtil.getClipboardManager(Evernote.getAppContext())
                cb?.setPrimaryClip(ClipData.newPlainText(null, ""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ClipperUrlResolver.articleUrl = ""
            ClipperUrlResolver.pageTitle = ""
            ClipperUrlResolver.pageImage = ""
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "RemindClipperChecker clearClipboard")
            }
            // Uses a fixed notebook name: if the name is free, the guid comes from
            // validateNotebookName; otherwise the guid is looked up by name.
            val provider = AccountUtils.defaultAccount().notebooks()
            val realNoteBookName = "我的剪贴板"
            val realNoteBookId = if (!provider.isNotebookNameTaken(realNoteBookName)) {
                provider.validateNotebookName(realNoteBookName, false).guid
            } else {
                provider.getNotebookGuidByName(realNoteBookName, false)
            }
            // Mode 1 builds a FULL_PAGE clip and any other mode an ARTICLE clip. clipUrl receives
            // currentUrl because the resolver's articleUrl is already empty at this point.
            ClipDraftThread.ClipBuilder(activity, account).apply {
                setSourceName(wbTitle)
                notebookInfo = QuickSendFragment.NotebookInfo.resolve(realNoteBookId, account)
                clipboardMitano = true
                setAppId("yx.appclip.android")
                clipType = if (mode == 1) ClipItem.ClipType.FULL_PAGE else ClipItem.ClipType.ARTICLE
                clipUrl(this@RemindClipperCardHelper.currentUrl)
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null,
                        "[SCAN_PEN] - RemindClipperCardHelper mCurrentShowUrl = ${this@RemindClipperCardHelper.currentUrl}")
            }
        }

        /**
         * Does nothing if the card was never inflated; otherwise removes it from the current
         * container and posts ClipperCardEvent(true), the counterpart of the false event posted on
         * show.
         */
        fun dismissCard(animation: Boolean) {
            if (rootView == null) return
            container?.removeView(rootView)
            AppEventBus.getDefault().post(ClipperCardEvent(true))
        }
    }
}
