package com.obnevio.peltelio.note

import analytics.AnalyticsDimension
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenMauBanner
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.skittles.Skittle
import com.evernote.util.AccountUtils
import com.evernote.util.ActivityUtils
import com.obnevio.R
import com.obnevio.task.main.MainTabType
import com.obnevio.utils.QuickNoteHelper as EditorIntentFactory
import com.obnevio.utils.WithoutAccountPrefs

/**
 * MAU 功能的 UI 辅助类。
 * 负责处理 MAU 栏的显示、点击事件以及相关埋点。
 */
object MauBannerHelper {

    /**
     * 处理 MAU 栏关闭按钮的点击事件。
     * @param mauFloatBarView MAU 栏的根视图。
     * @param openMauBanner MAU 信息。
     */
    @JvmStatic fun onMauCloseClick(
        mauFloatBarView: View,
        openMauBanner: OpenMauBanner,
        fragment: PelteLioFragment,
        view: View
    ) {
        // Closing only hides the bar. Unlike the show path, it writes no time to prefs.
        mauFloatBarView.visibility = View.GONE
        Tracker.trackEvent("peltelio", buildTrackAction(openMauBanner.type, openMauBanner.triggerType), "close", fragment.createActionMap())
    }


    /**
     * 处理 MAU 卡片主体的点击事件，跳转到对应页面。
     */
    fun onMauBannerClick(fragment : PelteLioFragment,  openMauBanner: OpenMauBanner, view: View) {
        // If mActivity is null, the elvis return leaves this function at once, so nothing is
        // opened or tracked and the bar stays visible. onMauGuideGoClick behaves the same way.
        fragment.let {
            handleMauAction(
                fragment = it,
                banner = openMauBanner,
                activity = it.mActivity ?: return,
                rootView = it.getRootView(),
                actionMap = it.createActionMap()
            )
        }
    }

    /**
     * 处理 MAU 引导栏上的“去”按钮点击事件。
     */
    fun onMauGuideGoClick(fragment : PelteLioFragment, openMauBanner: OpenMauBanner, view: View) {
        fragment.let {
            handleMauAction(
                fragment = it,
                banner = openMauBanner,
                activity = it.mActivity ?: return,
                rootView = it.getRootView(),
                actionMap = it.createActionMap()
            )
        }
    }

    /**
     * 根据 MAU 信息构建埋点的 action 字符串。
     */
    fun buildTrackAction(type: String?, triggerType: String?): String {
        return when (triggerType) {
            "AI" -> when (type) {
                "todo" -> "AI_todo"
                "outline" -> "AI_outline"
                else -> "AI"
            }
            "todoList" -> "todo_format"
            "todo" -> "select_format"
            "unorderedList" -> "unorderlist"
            else -> "todo_format"
        }
    }

    /**
     * 统一处理 MAU 栏点击事件的核心逻辑。
     */
    private fun handleMauAction(
        fragment: PelteLioFragment,
        banner: OpenMauBanner,
        activity: Activity,
        rootView: View?,
        actionMap: Map<AnalyticsDimension, String>
    ) {
        when (banner.type) {
            "todo" -> {
                val intent = Intent(activity, TaskHomeActivity::class.java).apply {
                    putExtra("EXTRA_TAB_ID", MainTabType.TAB_TASK.value)
                    putExtra("EXTRA_SHOW_MAU_TIP", true)
                }
                activity.startActivity(intent)
                Tracker.trackEvent("peltelio", buildTrackAction(banner.type, banner.triggerType), "click_guidence", actionMap)
            }
            "outline" -> {
                // True only for a note that is not linked and is a single-note share. Any
                // exception is printed and counts as false.
                val isOutlineTipEnable = try {
                    !fragment.isLinkedNote() && fragment.account.noteHelper().isSingleNoteShare(fragment.getNoteGuid())
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
                val activity = fragment.mActivity
                activity?.let {
                    // The notebook guid is passed to the builder only when getVelviTraGuid() is
                    // non-null; otherwise null is passed.
                    val editorIntent = EditorIntentFactory.buildQuickNoteIntent(
                        activity,
                        Intent(),
                        Skittle.OUTLINE,
                        false,
                        fragment.getVelviTraGuid(),
                        fragment.notebookGuid.takeIf { fragment.getVelviTraGuid() != null }
                    )

                    // A null intent skips both the launch and the notebook extras, but the click
                    // is still tracked below.
                    if (editorIntent != null) {
                        // Ensure that we use a linked notebook intent if we're coming from one
                        if (EditorIntentFactory.isLinkedNotebook(fragment.notebookGuid)) {
                            editorIntent.putExtra(
                                "LINKED_NOTEBOOK_GUID",
                                fragment.notebookGuid
                            )
                        } else {
                            // For a note that is not linked, the new outline goes to the account's
                            // default notebook when isOutlineTipEnable is true, and to the current
                            // note's notebook otherwise.
                            val regularNotebookGuid = fragment.account.info().getDefaultNotebookGuid()
                            editorIntent.putExtra(
                                "NOTEBOOK_GUID",
                                if (isOutlineTipEnable) (regularNotebookGuid) else fragment.notebookGuid
                            )
                        }
                        // Attaches the default account, not fragment.account, to the editor
                        // intent.
                        AccountUtils.accountManager().putAccountInIntent(editorIntent, AccountUtils.defaultAccount())
                        ActivityUtils.startActivityWithAnimation(
                            fragment.mActivity,
                            editorIntent,
                            null
                        )
                    }
                }
                // Tracked even when mActivity was null and no editor was opened.
                Tracker.trackEvent("peltelio", buildTrackAction(banner.type, banner.triggerType), "click_guidence", actionMap)
            }
            // 默认情况下，如果新类型未处理，不执行任何操作并隐藏栏
        }
        // Runs for every type, known or not, so any handled click hides the bar if getRootView
        // returns it.
        rootView?.visibility = View.GONE
    }
   

}
/**
 * On the first call getRootView is null, so the view stub is inflated and stored through
 * setMenuView. Later calls reuse that view.
 */
fun PelteLioFragment.notifyShowMauBanner(openMauBanner: OpenMauBanner) {
        if (this.getRootView() == null) {
            setMenuView(getViewStub()?.inflate())
        }
        this.getRootView()?.let {
            val moreBtn = it.findViewById<View>(R.id.mau_float_bar_close)
            // Listeners are bound on every call and capture this banner, so they replace any set
            // by an earlier banner.
            moreBtn.setOnClickListener { view ->
                MauBannerHelper.onMauCloseClick(it, openMauBanner, this, view)
            }
            // Tapping anywhere on the bar's root runs the same action as the go button.
            it.setOnClickListener {view -> MauBannerHelper.onMauBannerClick(this, openMauBanner, view) }

            val goButton = it.findViewById<View>(R.id.mau_guide_go)
            goButton.setOnClickListener { view -> MauBannerHelper.onMauGuideGoClick(this, openMauBanner, view) }
            val titleView = it.findViewById<TextView>(R.id.mau_guide_title)
            // This looks up the same mau_guide_go id as goButton, so in the outline case the go
            // button's own text is replaced.
            val outlineTitleTv = it.findViewById<TextView>(R.id.mau_guide_go)
            when(openMauBanner.type){
                "todo" -> {
                    it.visibility = View.VISIBLE
                    titleView.setText(R.string.mau_todo_guide_message)
                    Tracker.trackEvent(
                        "peltelio",
                        MauBannerHelper.buildTrackAction(openMauBanner.type, openMauBanner.triggerType),
                        "show_guidence",
                        this.createActionMap()
                    )
                    // 记录显示时间
                    WithoutAccountPrefs.putLong(
                        Evernote.getAppContext(),
                        "todo_save_show_time_prefix_${AccountUtils.accountManager().currentAccount().userId()}", System.currentTimeMillis()
                    )
                }
                "outline"->{
                    outlineTitleTv?.setText(R.string.mau_outline_text)
                    titleView?.setText(R.string.mau_outline_guide_message)
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.mActivity, R.drawable.ic_mau_bar_icon_outline),
                        null,
                        null,
                        null
                    )
                    it.visibility = View.VISIBLE
                    Tracker.trackEvent(
                        "peltelio",
                        MauBannerHelper.buildTrackAction(openMauBanner.type, openMauBanner.triggerType),
                        "show_guidence",
                        this.createActionMap()
                    )
                    WithoutAccountPrefs.putLong(
                        Evernote.getAppContext(),
                        "outline_save_show_time_prefix_${AccountUtils.accountManager().currentAccount().userId()}", System.currentTimeMillis())
                }
                else -> it.visibility = View.GONE
            }

        }
    }
