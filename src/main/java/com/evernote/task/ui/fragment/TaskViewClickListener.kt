/*
 * Dispatches view clicks by requestCode to handlers on many owners. Each branch casts thisRef to
 * one type, so the code and the owner must match. Some branches only close a screen. Others open a
 * web page from config or a course URL, and log a tracker event.
 */
package com.evernote.task.ui.fragment

import android.net.Uri
import android.view.View
import app.config2.ConfigManager
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.tags.TagsListFragment
import com.evernote.ui.widget.EditPrivilegePopupWindow
import com.obnevio.coupon.controller.openPurchasePage
import com.obnevio.discoveryinxiang.college.BaseCourseActivity
import com.obnevio.everhub.EverHubCoverListActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSearchFragment
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.everscan.ui.card.VocabularyCardActivity
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.jalnolix.ui.NoteLinkedGraphFragment
import com.obnevio.studentcertify.StudentCertifyPaymentActivity
import com.obnevio.peltelio.note.dialogs.NameSpeakerDialog
import com.obnevio.task.task.TaskSetUpActivity
import java.util.HashMap

class TaskViewClickListener(private val thisRef: Any, private val requestCode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (requestCode) {
            0 -> TaskFragment.onMoreClicked(thisRef as TaskFragment, view)
            1 -> TagsListFragment.toggleSelectAll(thisRef as TagsListFragment, view)
            2 -> (thisRef as EditPrivilegePopupWindow).dismiss()
            3 -> (thisRef as EverHubCoverListActivity).finish()
            4 -> EMExcerptSearchFragment.onClearTextClick(thisRef as EMExcerptSearchFragment, view)
            5 -> {
                val ins = thisRef as CalraZoDetailMenu
                val context = ins.requireContext()
                // The plus or standard guide key is chosen by isCalraZoPlus. The given default is
                // used when the key is absent, and a non-String value would fail the cast.
                ins.startActivity(WebActivity.createPromoIntent(context,
                    if (CalraZoDeviceInfo.isCalraZoPlus()) {
                        Uri.parse(ConfigManager.getInstance().getValue("everrec_plus_user_guide_url", "https://guide.example/everrec-plus") as String)
                    } else {
                        Uri.parse(ConfigManager.getInstance().getValue("everrec_user_guide_url", "https://guide.example/everrec") as String)
                    }, null))
                Tracker.trackEvent("calrazo", "details_page", "instructions", null)
                // The menu is dismissed only after the web activity has been started.
                ins.dismiss()
            }
            // Going through the dispatcher runs any registered back callbacks before the default
            // back handling.
            6 -> (thisRef as EverRecCardDeviceActivity).onBackPressedDispatcher.onBackPressed()
            7 -> (thisRef as ScanDetailFragment).openPurchasePage(view)
            8 -> VocabularyCardActivity.onNextClicked(thisRef as VocabularyCardActivity, view)
            9 -> {
                val ins = thisRef as MineFragment
                // requireActivity throws if the fragment is not attached, before any activity is
                // started.
                val context = ins.requireActivity()
                context.startActivity(
                    WebActivity.createHeaderCookieIntent(
                        context,
                        Uri.parse(BaseCourseActivity.getCollegeUrl()), true, true
                    )
                )
                HashMap<String, String>().apply {
                    // The user id is passed as a string in the extra map sent with the event.
                    this["userid"] = ins.account.info().userId().toString()
                }.let {
                    Tracker.trackEvent("discover", "shitang_business_courses", "click_button_my_courses", null, it)
                }
            }
            10 -> {
                (thisRef as NoteReviewActivity).finish()
            }
            11 -> (thisRef as NoteLinkedGraphFragment).showMenuPopup(2)
            13 -> StudentCertifyPaymentActivity.onAcceptUpsellClick(thisRef as StudentCertifyPaymentActivity, view)
            14 -> (thisRef as NameSpeakerDialog).dismiss()
            else -> TaskSetUpActivity.openRepeatEndPicker(thisRef as TaskSetUpActivity, view)
        }
    }

}
