/*
 * Acts as one lifecycle Observer for several screens: kind picks the branch, and the emitted value
 * is cast to the type that branch expects. Kind 0 shows or hides four option rows and their header
 * from a config object. Kind 1 registers the fragment on the default RxBus on each emission, and
 * kind 3 ignores the value and only applies a preview height. The other kinds pass the cast value
 * to static handlers. A target or value of the wrong type throws ClassCastException.
 */
package com.obnevio.clipper

import android.view.View
import android.widget.LinearLayout

class ObserverDispatcher(val target: Any, val kind: Int) :
    androidx.lifecycle.Observer<Any?> {
    override fun onChanged(result: Any?) {
        when (kind) {
            0 -> {
                val activity = target as com.obnevio.clipper.ClipperNoteActivity
                // This cast is outside the try, so a value of another type still throws, while a
                // null value skips every view update.
                val apollo = result as com.obnevio.clipper.bean.ClipperApollo?
                try {
                    if (apollo != null) {
                        val wechatFile = activity.findViewById<LinearLayout>(com.obnevio.R.id.ll_wechat_file)
                        wechatFile.visibility = if (apollo.wechatFile) View.VISIBLE else View.GONE
                        val collectAssistant = activity.findViewById<LinearLayout>(com.obnevio.R.id.ll_collect_assistant)
                        collectAssistant.visibility = if (apollo.wechatAssistant) View.VISIBLE else View.GONE
                        val wxAccount = activity.findViewById<LinearLayout>(com.obnevio.R.id.ll_wx_account)
                        wxAccount.visibility = if (apollo.wechatOfficialAccount) View.VISIBLE else View.GONE
                        val weibo = activity.findViewById<LinearLayout>(com.obnevio.R.id.ll_weibo)
                        weibo.visibility = if (apollo.weibo) View.VISIBLE else View.GONE
                        val actionHeader = activity.findViewById<LinearLayout>(com.obnevio.R.id.ll_action_header)
                        // The header follows isAllHide() alone: it is hidden when that returns
                        // true and shown otherwise, separately from the four flags read above.
                        val show = !apollo.isAllHide()
                        actionHeader.visibility = if (show) View.VISIBLE else View.GONE
                    }
                } catch (throwable: Throwable) {
                    // failures while updating the views are ignored
                }
                return
            }
            1 -> {
                val fragment = target as com.obnevio.discoveryinxiang.EverHubFragment
                // The emitted value is not read, and every emission calls register again with the
                // same fragment.
                com.obnevio.rxbus.RxBus.getDefault().register(fragment)
                return
            }
            2 -> {
                val fragment = target as com.obnevio.everhub.fragment.EverHubNoteFragment
                com.obnevio.everhub.fragment.EverHubNoteFragment.handleFetchStatus(fragment, result as String?)
                return
            }
            3 -> {
                val activity = target as com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
                val previewView = activity.findViewById<View>(com.obnevio.R.id.pen_style_preview)
                com.obnevio.ralverix.view.penstyle.PenStyleManager.applyPreviewHeight(previewView)
                return
            }
            4 -> {
                val fragment = target as com.obnevio.task.calendar.CalendarFragment
                com.obnevio.task.calendar.CalendarFragment.onCreateScheduleMessage(fragment,
                    result as com.obnevio.task.calendar.common.CreateScheduleMessage?)
                return
            }
            else -> {
                val fragment = target as com.obnevio.task.calendar.day.fragment.DayOrWeekFragment
                // Any kind other than 0 to 4 ends up here, with the value cast to a nullable Long
                // before it is forwarded.
                com.obnevio.task.calendar.day.fragment.DayOrWeekFragment.onDateObserved(fragment, result as Long?)
                return
            }
        }
    }
}
