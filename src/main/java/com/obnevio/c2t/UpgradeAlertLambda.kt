/*
 * Builds a non-cancelable upsell dialog for exporting data. Its message may end with a tappable
 * link loaded from a C2tSingleTextBean. Upgrade tracks an accepted_upsell event with the user id
 * and opens the PRO tier screen. Not now records a dismissed_upsell event through C2tExporter for
 * the item type.
 */
package com.obnevio.c2t

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.mindmap.analytics.MindMapAnalyticsEvent
import analytics.AnalyticsDimension
import app.image.ServiceLevel
import org.jetbrains.anko.AlertBuilder

class UpgradeAlertLambda(private val activity: Activity, private val statLabel: String, private val type: Int) :
    (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            isCancelable = false
            titleResource = R.string.upgrade_unlock_export_data_to_et
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(activity.getString(R.string.upgrade_professional_export_data_to_et))
            // A null result simply leaves out the link. A non-null object of another type makes
            // the cast throw.
            val bean: C2tSingleTextBean? =
                C2tUtils.loadBean("learningETRemindViewPage") as C2tSingleTextBean?
            if (bean != null) {
                // The link is added only when the bean is enabled and the account is free;
                // otherwise the message is the upgrade text alone.
                if (bean.isEnable && C2tUtils.isFreeAccount()) {
                    spannableStringBuilder.append("\n\n")
                    val text: CharSequence =
                        C2tUtils.getDisplayText(bean)
                    val clickableSpan: ClickableSpan =
                        object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // An empty bean URL makes the link do nothing when tapped.
                                if (!TextUtils.isEmpty(bean.url)) {
                                    activity.startActivity(
                                        WebActivity.createIntent(
                                            activity,
                                            Uri.parse(
                                                bean.url
                                            )
                                        )
                                    )
                                }
                            }
    
                            // Draws the link in the tooltip blue without the default underline.
                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = ContextCompat.getColor(
                                    activity,
                                    R.color.tooltip_blue
                                )
                                ds.isUnderlineText = false
                            }
                        }
                    // The length is taken before appending so the span covers exactly the new
                    // text. If the builder holds 20 characters and the text has 10, the span runs
                    // from 20 to 30.
                    val len = text.length
                    spannableStringBuilder.append(text)
                    spannableStringBuilder.setSpan(
                        clickableSpan,
                        spannableStringBuilder.length - len,
                        spannableStringBuilder.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Set after all appends so the spans are part of the message.
            message = spannableStringBuilder
            positiveButton(R.string.upgrade) {
                // The same category and label settings as MindMapAnalyticsLambda, plus a user-id
                // parameter, built inline here.
                val analyticsEvent = MindMapAnalyticsEvent()
                analyticsEvent.category = "mindmap_editor"
                analyticsEvent.label = statLabel
                analyticsEvent.addParam(Pair(AnalyticsDimension.USER_ID, com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId().toString()))
                Tracker.trackEvent(
                    analyticsEvent.category,
                    "accepted_upsell",
                    analyticsEvent.label, analyticsEvent.params,
                    null
                )
                // Opens the tier carousel at PRO level and passes statLabel on.
                activity.startActivity(
                    com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(AccountUtils.accountManager().getAccount(), activity, ServiceLevel.PRO, statLabel, false)
                )
            }

            // Reported with the item type, so this path does not reuse statLabel.
            negativeButton(R.string.not_now) {
                C2tExporter.trackExportToTeam(
                    type,
                    "dismissed_upsell"
                )
            }
        }
    }
}
