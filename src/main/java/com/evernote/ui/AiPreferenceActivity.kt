/*
 * Sets up a settings screen for AI features, starting with a white status bar and a shadowless
 * toolbar with a green-tinted back icon. Below the toolbar are up to four rows, each with a
 * switch. Each row is shown only when its gate passes, where the gate is either a remote config
 * flag or AiFeatureGate. A shown row gets its switch state from EverAiPreferenceConfig and its own
 * listener singleton. The assistant row is the exception: its switch is wired whenever the AI
 * gates pass, even when the A/B plan hides it.
 */
package com.evernote.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.evernote.util.ColorUtil
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.EverAiPreferenceConfig
import app.config2.ConfigManager
import app.ui.listeners2.ClickDispatcher

class AiPreferenceActivity : BetterFragmentActivity() {
    /**
     * Reports this screen as not pin-lockable to the base activity.
     */
    override fun isPinLockable() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_layout_ai_preference)
        // 修改返回按钮颜色 S
        val backIcon = ContextCompat.getDrawable(this, R.drawable.ic_back_green)
        ColorUtil.tintDrawable(backIcon, ContextCompat.getColor(this, R.color.redesign_color_green))
        // 修改返回按钮颜色 E
        mToolbar = findViewById(R.id.ai_preference_toolbar)
        // mToolbar was assigned on the line above, so the non-null assertions hold. The icon and
        // title are set before setSupportActionBar adopts the toolbar.
        mToolbar!!.navigationIcon = backIcon
        mToolbar!!.title = getString(R.string.txt_title_ai)
        //去掉toolbar的阴影
        ViewCompat.setElevation(mToolbar!!, 0f)
        setSupportActionBar(mToolbar)

        // 超级印象
        val config = ConfigManager.getInstance()
        // DEFAULT_VALUE is passed as the fallback for this flag lookup.
        val ekEnable = config.getValue("obnevio_ai_assistant_enable", DEFAULT_VALUE)
        findViewById<LinearLayoutCompat>(R.id.container_super_note).visibility = if (ekEnable) View.VISIBLE else View.GONE
        if (ekEnable) {
            // The stored state is applied before the listener is attached, so restoring it does
            // not fire the listener.
            findViewById<SwitchCompat>(R.id.switch_super_note).isChecked = EverAiPreferenceConfig.isPelteLioSwitchOn()
            findViewById<SwitchCompat>(R.id.switch_super_note).setOnCheckedChangeListener(AiPreferenceToggleListener.INSTANCE)
        }

        // 任务
        val taskEnable = config.getValue("task_ai_entrance", DEFAULT_VALUE)
        findViewById<LinearLayoutCompat>(R.id.container_task).visibility = if (taskEnable) View.VISIBLE else View.GONE
        if (taskEnable) {
            findViewById<SwitchCompat>(R.id.switch_task).isChecked = EverAiPreferenceConfig.isTaskSwitchOn()
            findViewById<SwitchCompat>(R.id.switch_task).setOnCheckedChangeListener(AiPreferenceCheckListener.INSTANCE)
        }

        // AI功能
        val aiEnable = AiFeatureGate.isAiAvailable()
        // The file analysis row depends only on AiFeatureGate, not on remote config.
        findViewById<LinearLayoutCompat>(R.id.container_file_analyze).visibility = if (aiEnable) View.VISIBLE else View.GONE
        if (aiEnable) {
            findViewById<SwitchCompat>(R.id.switch_file_analyze).isChecked = EverAiPreferenceConfig.isFileAnalysisSwitchOn()
            findViewById<SwitchCompat>(R.id.switch_file_analyze).setOnCheckedChangeListener(AiEnabledChangeListener.INSTANCE)
        }
        // 智能助手
        val aiAssistantEnable = AiFeatureGate.isAiAvailable() && AiFeatureGate.isTalkAiEnabled()
        // The row is visible only if both AI gates pass and the A/B plan is PLAN_A, with PLAN_B as
        // the default. The switch below is still initialised when the plan hides the row.
        findViewById<LinearLayoutCompat>(R.id.container_ai_assistant).visibility = if (aiAssistantEnable && ABTestId.TALK_AI_TEST_ID.planTypeWithDefaultPlanB == PlanType.PLAN_A)View.VISIBLE else View.GONE
        if (aiAssistantEnable) {
            findViewById<SwitchCompat>(R.id.switch_ai_assistant).isChecked = EverAiPreferenceConfig.isAiAssistantSwitchOn()
            findViewById<SwitchCompat>(R.id.switch_ai_assistant).setOnCheckedChangeListener(AiCheckedChangeListener.INSTANCE)
        }

        // Taps on the guide text go to a ClickDispatcher built with this activity and 1.
        findViewById<TextView>(R.id.ai_preference_guide).setOnClickListener(ClickDispatcher(this, 1))
    }

    companion object {
        /**
         * Fallback value for the remote config flags read in onCreate.
         */
        private const val DEFAULT_VALUE = false
    }
}
