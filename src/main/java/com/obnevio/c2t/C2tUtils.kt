/*
 * Groups the account checks, config-driven promo text, list-footer sizing and event tracking for
 * the c2t feature. canShowC2t and isFreeAccount read the current account's premium and expiry
 * state. bindView uses loadBean to read a page entry from the eb_profile_c2t config and shows it
 * only to free accounts when the entry is enabled. On click it opens the entry's url in a web
 * activity, and it tracks show and click under the names from getTrackPage.
 */
package com.obnevio.c2t

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config2.ConfigManager
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.LocaleUtils2
import com.evernote.util.StringUtils2
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.c2t.bean.C2tSingleTextBean
import org.json.JSONObject

object C2tUtils {

    /**
     * 判断当前账号是否为免费账号
     */
    fun isFreeAccount(): Boolean {
        return !AccountUtils.accountManager().account.accountInfo.isPremium()
    }

    /**
     * Non-premium accounts skip the isC2tSupported check. After that, the result is true when the
     * current account or any account is expired, or when it is soon to expire. It is false only
     * in case 4.
     */
    fun canShowC2t(): Boolean {
        val canShow = when (if (AccountUtils.accountManager().account.accountInfo.isPremium()) {
            AccountUtils.accountManager().account.isC2tSupported()
        } else {
            true
        }) {
            false -> {
                false
            }
            true -> {
                // 1: current account expired, 2: another account expired, 3: soon to expire, 4: none.
                val accountState = if (AccountUtils.accountManager().account.isExpired()) {
                    1
                } else {
                    var isExpired = false
                    AccountUtils.accountManager().getAccounts().forEach {
                        if (it.isExpired()) {
                            isExpired = true
                        }
                    }
                    if (isExpired) {
                        2
                    } else if (!AccountUtils.accountManager().account.info().let { it.isSoonToExpired() || it.isPremiumSoonToExpired() }) {
                        4
                    } else {
                        3
                    }
                }
                when (accountState) {
                    1, 2 -> {
                        true
                    }

                    3 -> {
                        true
                    }

                    else -> {
                        false
                    }
                }
            }
        }
        return canShow
    }

    /**
     * Sizes the layout to fill the space below a list that is shorter than the RecyclerView, but
     * never below the text's measured height plus its margins. The text is measured at the list
     * width with unbounded height. For example, height 1000, extent 600, divider 2 and loading 48
     * give h = 350, so text needing 120 still gets 350. A list longer than the view gives h = 0,
     * and the layout then takes 120.
     */
    fun adjustLayoutHeight(
        activity: Activity,
        view: RecyclerView,
        layout: RelativeLayout,
        textView: TextView,
        dividerHeight: Int,
        loadingHeight: Int
    ) {
        val height = view.height
        val width = view.width
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val textViewHeight = textView.measuredHeight +
            activity.resources.getDimensionPixelSize(R.dimen.c2t_tv_margin_top) +
            activity.resources.getDimensionPixelSize(R.dimen.c2t_tv_margin_bottom)
        val range = view.computeVerticalScrollRange()
        val extent = view.computeVerticalScrollExtent()
        val h = if (range > height) {
            // 列表超过一屏
            0
        } else {
            height - extent - dividerHeight - loadingHeight
        }
        layout.layoutParams = layout.layoutParams.apply {
            this.height = if (h > textViewHeight) h else textViewHeight
        }
    }

    /**
     * Unknown pages map to an empty string, which is still passed on to trackEvent.
     */
    private fun getTrackPage(page: String): String {
        return when (page) {
            "shareNotebookPage" -> {
                "share_notebook"
            }
            "publicLinkPrivilegePage" -> {
                "sharelink_setting"
            }
            "shareNotePage" -> {
                "share_member"
            }
            else -> ""
        }
    }

    /**
     * A null bean, a null text, or a null cn or en field all yield an empty string.
     */
    fun getDisplayText(bean: C2tSingleTextBean?): String {
        return when {
            bean != null -> {
                bean.text?.run {
                    if (LocaleUtils2.isChinese()) {
                        cn
                    } else {
                        en
                    }
                }
            }
            else -> null
        } ?: ""
    }

    /**
     * The JSON is always parsed as C2tSingleTextBean and cast to T without a check. A blank
     * config, a page key that is missing or not an object, or any parse exception returns null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> loadBean(page: String): T? {
        val config = ConfigManager.getInstance().getValue("eb_profile_c2t", "")
        if (StringUtils2.isBlank(config)) {
            return null
        }
        return try {
            val jsonObject = JSONObject(config)
            val raw = jsonObject.optJSONObject(page) ?: return null
            val jsonStr = raw.toString()
            if (StringUtils2.isBlank(jsonStr)) {
                null
            } else {
                Gson().fromJson(jsonStr, C2tSingleTextBean::class.java) as T
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun bindView(page: String, view: TextView?, activity: Activity) {
        if (view == null) return
        val bean = loadBean<C2tSingleTextBean>(page)
        if (bean != null) {
            // Only the visibility depends on isEnable and isFreeAccount; the text and click
            // listener are set either way.
            val show = bean.isEnable && isFreeAccount()
            view.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                C2tUtils.trackEvent(getTrackPage(page), "show")
            }
            view.text = getDisplayText(bean)
            view.setOnClickListener {
                if (!TextUtils.isEmpty(bean.url)) {
                    if (AccountUtils.features().isAccountEligible(AccountUtils.accountManager().account)) {
                        // The rewritten url is stored back in the bean that the listener captured,
                        // so later clicks reuse it, and a second replace changes nothing.
                        bean.url = bean.url!!.replace("://www", "://stage")
                    }
                    activity.startActivity(
                        WebActivity.createUriIntent(
                            activity, Uri.parse(
                                bean.url
                            )
                        )
                    )
                    C2tUtils.trackEvent(getTrackPage(page), "click")
                }
            }
        }
    }

    fun trackEvent(action: String, label: String) {
        Tracker.trackEvent("c2t", action, label, null)
    }
}
