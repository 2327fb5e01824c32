/*
 * Lets the user choose the marker's pause time from three preset options and shows a check mark
 * next to the current one. The current value comes from the shared view model's pauseTime; while
 * it is null, it is requested from the device. An observer redraws the marks whenever the value
 * changes. A tap goes through the companion onSettingClick, which requires a marker connection,
 * then launches the suspending instance onSettingClick, which sends the value and posts it back to
 * the view model on success.
 */
package com.obnevio.cyrilin.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import ui.toolbar.ToolbarStyler

/**
 * CyriLin 暂停时间设置页面
 */
class CyriLinPauseTimeActivity : BetterFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cyrilin_pause_time)
        ToolbarStyler.setupToolbar(
            this,
            findViewById<Toolbar>(R.id.cyrilin_toolbar),
            R.string.cyrilin_pause_time
        )
        // Null means the device's pause time has not been read yet; no mark is drawn until it
        // arrives.
        val initialPauseTime = CyriLinDeviceInfo.viewModel.pauseTime.value
        if (initialPauseTime == null) {
            lifecycleScope.launch {
                CyriLinDeviceInfo.getDevicePauseTime()
            }
        } else {
            updateSelection(initialPauseTime)
        }
        CyriLinDeviceInfo.viewModel.pauseTime.observe(this) { pauseTime ->
            updateSelection(pauseTime)
        }

        // The labels are formatted from the same pauseTimeOptions array that clicks send, so each
        // view's text and value share an index.
        findViewById<TextView>(R.id.tv_first_value).run {
            text = String.format(
                getString(R.string.cyrilin_pasue_time_item), pauseTimeOptions[0].toString()
            )
        }
        findViewById<TextView>(R.id.tv_second_value).run {
            text = String.format(
                getString(R.string.cyrilin_pasue_time_item), pauseTimeOptions[1].toString()
            )
        }
        findViewById<TextView>(R.id.tv_third_value).run {
            text = String.format(
                getString(R.string.cyrilin_pasue_time_item), pauseTimeOptions[2].toString()
            )
        }

        // One listener serves all three options; onSettingClick tells them apart by view id.
        val clickListener = View.OnClickListener { onSettingClick(this, it) }
        val firstValue = findViewById<TextView>(R.id.tv_first_value)
        val secondValue = findViewById<TextView>(R.id.tv_second_value)
        val thirdValue = findViewById<TextView>(R.id.tv_third_value)
        firstValue.setOnClickListener(clickListener)
        secondValue.setOnClickListener(clickListener)
        thirdValue.setOnClickListener(clickListener)

    }

    private suspend fun onSettingClick(view: View) {
        // An unknown id falls back to 3L, the same value as the first option.
        val value = when (view.id) {
            R.id.tv_first_value -> {
                pauseTimeOptions[0]
            }
            R.id.tv_second_value -> {
                pauseTimeOptions[1]
            }
            R.id.tv_third_value -> {
                pauseTimeOptions[2]
            }
            else -> 3L
        }
        // Without a marker id in the view model, this returns silently: no command is sent and no
        // toast is shown.
        val id = CyriLinDeviceInfo.viewModel.markerId.value ?: return
        val success = CyriLinDeviceInfo.setDevicePausedTime(value)
        // Only a successful reply counts. The cached pause time changes only then, so after a
        // failure the old check mark stays.
        if (success) {
            ToastUtils.show(R.string.everamrker_setting_success)
            // postValue hands the value to the observer, which calls updateSelection to move the
            // check mark to this option.
            CyriLinDeviceInfo.viewModel.pauseTime.postValue(value)
        } else {
            ToastUtils.show(R.string.everamrker_setting_failed)
        }
    }

    /**
     * A pause time matching none of the options, or null, clears all three marks.
     */
    internal fun updateSelection(pauseTime: Long?) {
        findViewById<TextView>(R.id.tv_first_value).apply {
            setOptionSelected(this, pauseTime == pauseTimeOptions[0])
        }
        findViewById<TextView>(R.id.tv_second_value).apply {
            setOptionSelected(this, pauseTime == pauseTimeOptions[1])
        }
        findViewById<TextView>(R.id.tv_third_value).apply {
            setOptionSelected(this, pauseTime == pauseTimeOptions[2])
        }

    }

    /**
     * Only the end (right) drawable slot is used; resource id 0 removes the mark.
     */
    private fun setOptionSelected(textView: TextView, selected: Boolean) {
        textView.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (selected) R.drawable.ic_cyrilin_setting_selected else 0,
            0
        )
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    companion object {
        /** An option's click: without a marker connection, no command is sent and only a toast is shown. */
        @JvmStatic
        fun onSettingClick(activity: CyriLinPauseTimeActivity, view: View) {
            if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
                ToastUtils.show(R.string.everamrker_setting_connect_first)
            } else {
                activity.lifecycleScope.launch {
                    activity.onSettingClick(view)
                }
            }
        }

        /**
         * The order is the index mapping: 0, 1 and 2 go to the first, second and third text views,
         * in both the labels and the clicks.
         */
        internal val pauseTimeOptions = arrayOf(3L, 5L, 7L)
    }
}
