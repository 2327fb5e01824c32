/*
 * Shows and updates a fixed-width status dialog whose image, title, tip, progress bar and buttons
 * are switched by an OtaUiStatus value. showOtaDialog inflates the layout, shows the dialog, sets
 * its width to 80% of the screen and then renders the first status. Callers keep the returned
 * dialog and call renderStatus on it again to move to another state. Each call looks views up by
 * id and changes only the views its branch names, so any view a branch leaves alone keeps whatever
 * an earlier render or the layout gave it.
 */
package dorrino

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R
import kotlin.math.roundToInt

/**
 * Holds no state of its own; every view change goes through the dialog that is passed in or
 * received.
 */
object OtaDialogHelper {

    /**
     * Returns the dialog already shown and rendered. The three callbacks are attached only by the
     * NewVersionStatus and SuccessStatus branches of renderStatus; for other statuses they are
     * accepted but never wired.
     */
    fun showOtaDialog(
        context: Context,
        otaUiStatus: OtaUiStatus,
        onCancel: ((AlertDialog) -> Unit)? = null,
        onConfirm: ((AlertDialog) -> Unit)? = null,
        onReconnect: ((AlertDialog) -> Unit)? = null
    ): AlertDialog {
        val builder = AlertDialog.Builder(
            context,
            R.style.style_color_fff_corner_24_light
        ).apply {
            setView(LayoutInflater.from(context).inflate(R.layout.dialog_cyrilin_ota_new_version, null, false))
            // Together with setCanceledOnTouchOutside(false) below, back press and outside taps do
            // not close the dialog. It closes only through the close icon in failure states or
            // through whatever the callbacks do.
            setCancelable(false)
        }
        val dialog = builder.create()
        // The width is set after show, once the window's attributes can be read and written.
        // Example: a screen 1080 px wide gives 1080 * 0.8 = 864 px.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        // If the dialog has no window, lp is null and the setAttributes call below is skipped by
        // the safe call, so the width stays unchanged.
        val lp = dialog.window?.attributes
        lp?.width = (context.resources.displayMetrics.widthPixels * 0.8f).roundToInt()
        dialog.window?.setAttributes(lp)

        // All three callbacks are forwarded here
        dialog.renderStatus(otaUiStatus, onCancel, onConfirm, onReconnect)
        // The caller needs this reference to call renderStatus again when the state changes.
        return dialog
    }


    /**
     * 更新页面可根据此类型更换图片与文案
     * Downloading 和 Installing 状态不可响应事件
     * NewVersion 和 Success 状态才可响应事件
     */
    sealed class OtaUiStatus {
        /**
         * The only status that carries data; its reason picks the text and image in renderStatus.
         */
        data class OtaFailed(val otaFailedReason: OtaFailedReason) : OtaUiStatus()
        object NewVersionStatus : OtaUiStatus()
        object DownloadingStatus : OtaUiStatus()
        object InstallingStatus : OtaUiStatus()
        object SuccessStatus : OtaUiStatus()
    }

    /**
     * Each reason maps to one failure branch. ConnectionLostReason, NoNetworkReason and
     * VersionCheckFailedReason share the same image and title and differ only in the tip text.
     */
    sealed class OtaFailedReason {
        object LowPowerReason : OtaFailedReason()
        object ConnectionLostReason : OtaFailedReason()
        object NoNetworkReason : OtaFailedReason()
        object MemoryNotEnoughReason : OtaFailedReason()
        object VersionCheckFailedReason : OtaFailedReason()
    }

    /**
     * Redraws this dialog in place for the given status. If the window or the view with id cl_root
     * cannot be found, it returns without changing anything. Callbacks passed here replace the
     * click listeners that an earlier call set on the same buttons.
     */
    fun AlertDialog.renderStatus(
        otaUiStatus: OtaUiStatus,
        onCancel: ((AlertDialog) -> Unit)? = null,
        onConfirm: ((AlertDialog) -> Unit)? = null,
        onReconnect: ((AlertDialog) -> Unit)? = null
    ) {
        val rootView = window?.decorView?.findViewById<ConstraintLayout>(R.id.cl_root) ?: return
        when (otaUiStatus) {
            is OtaUiStatus.OtaFailed -> {
                // Every failure branch hides the progress bar, both divider lines and the cancel
                // and confirm buttons. Each then sets a title, tip and image and shows the close
                // icon.
                when (otaUiStatus.otaFailedReason) {
                    OtaFailedReason.LowPowerReason -> {
                        rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).visibility = View.GONE
                        // Unlike the other failure branches, this one uses a low-power title and
                        // reuses the new-version tip instead of the upgrade-failed title.
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_low_power)
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_new_version_tip)
                        (rootView.findViewById<View>(R.id.iv_cyrilin_ota) as ImageView).setImageResource(R.drawable.ic_cyrilin_ota_lowpower)
                        rootView.findViewById<ImageView>(R.id.iv_cyrilin_ota_close).apply {
                            visibility = View.VISIBLE
                            // Close dismisses the dialog directly and calls none of the callbacks.
                            setOnClickListener { this@renderStatus.dismiss() }
                        }
                    }
                    // The title is the shared upgrade-failed text, and the tip asks the user to
                    // check the connection.
                    OtaFailedReason.ConnectionLostReason -> {
                        rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).visibility = View.GONE
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_upgrade_failed)
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_please_check_connection)
                        (rootView.findViewById<View>(R.id.iv_cyrilin_ota) as ImageView).setImageResource(R.drawable.ic_cyrilin_ota_lost_connection)
                        rootView.findViewById<ImageView>(R.id.iv_cyrilin_ota_close).apply {
                            visibility = View.VISIBLE
                            setOnClickListener { this@renderStatus.dismiss() }
                        }
                    }
                    // This branch is the same as ConnectionLostReason except for the no-network
                    // tip.
                    OtaFailedReason.NoNetworkReason -> {
                        rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).visibility = View.GONE
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_upgrade_failed)
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_no_network)
                        (rootView.findViewById<View>(R.id.iv_cyrilin_ota) as ImageView).setImageResource(R.drawable.ic_cyrilin_ota_lost_connection)
                        rootView.findViewById<ImageView>(R.id.iv_cyrilin_ota_close).apply {
                            visibility = View.VISIBLE
                            setOnClickListener { this@renderStatus.dismiss() }
                        }
                    }
                    // Only this failure reason sets the memory image.
                    OtaFailedReason.MemoryNotEnoughReason -> {
                        rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).visibility = View.GONE
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_upgrade_failed)
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_memory_not_enough)
                        (rootView.findViewById<View>(R.id.iv_cyrilin_ota) as ImageView).setImageResource(R.drawable.ic_cyrilin_ota_memory_not_enough)
                        rootView.findViewById<ImageView>(R.id.iv_cyrilin_ota_close).apply {
                            visibility = View.VISIBLE
                            setOnClickListener { this@renderStatus.dismiss() }
                        }
                    }
                    // This branch reuses the lost-connection image with a version-check tip.
                    OtaFailedReason.VersionCheckFailedReason -> {
                        rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).visibility = View.GONE
                        rootView.findViewById<View>(R.id.v_line_ota).visibility = View.GONE
                        rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).visibility = View.GONE
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_upgrade_failed)
                        rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_version_check_failed)
                        (rootView.findViewById<View>(R.id.iv_cyrilin_ota) as ImageView).setImageResource(R.drawable.ic_cyrilin_ota_lost_connection)
                        rootView.findViewById<ImageView>(R.id.iv_cyrilin_ota_close).apply {
                            visibility = View.VISIBLE
                            setOnClickListener { this@renderStatus.dismiss() }
                        }
                    }
                }

            }
            is OtaUiStatus.DownloadingStatus -> {
                //正在下载或安装时不可点击
                rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.VISIBLE
                // With both buttons and the dividers gone, nothing in this state can be clicked.
                // The image, close icon and reconnect button are not touched, so they keep their
                // previous state.
                rootView.findViewById<View>(R.id.v_line).visibility = View.GONE
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).visibility = View.GONE
                rootView.findViewById<View>(R.id.v_line_ota).visibility = View.GONE
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_new_version_downloading)
                rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_tip)
            }
            is OtaUiStatus.InstallingStatus -> {
                //正在下载或安装时不可点击
                rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.VISIBLE
                // The layout is the same as DownloadingStatus; only the title string differs.
                rootView.findViewById<View>(R.id.v_line).visibility = View.GONE
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).visibility = View.GONE
                rootView.findViewById<View>(R.id.v_line_ota).visibility = View.GONE
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_new_version_installing)
                rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_tip)
            }
            is OtaUiStatus.NewVersionStatus -> {
                //可点击
                rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.GONE
                // This branch attaches listeners but does not change the visibility of the buttons
                // or dividers, so they show only if the layout or an earlier render left them
                // visible. A null callback makes the click do nothing, and the dialog stays open
                // unless the callback dismisses it.
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).setOnClickListener { onCancel?.invoke(this) }
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).setOnClickListener { onConfirm?.invoke(this) }
                rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_new_version)
                rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_new_version_tip)
            }
            is OtaUiStatus.SuccessStatus -> {
                //可点击
                rootView.findViewById<View>(R.id.progress_evermerker_ota).visibility = View.GONE
                // This is the only branch that makes v_line visible while hiding both cancel and
                // confirm. That leaves reconnect as the single action.
                rootView.findViewById<View>(R.id.v_line).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_cancel).visibility = View.GONE
                // onReconnect receives the dialog, not the clicked view, so the callback can
                // dismiss it or call renderStatus again.
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_reconnect).apply {
                    visibility = View.VISIBLE
                    setOnClickListener { onReconnect?.invoke(this@renderStatus) }
                }
                rootView.findViewById<View>(R.id.v_line_ota).visibility = View.GONE
                rootView.findViewById<View>(R.id.tv_cyrilin_ota_confirm).visibility = View.GONE
                rootView.findViewById<TextView>(R.id.tv_cyrilin_ota).setText(R.string.cyrilin_ota_upgrade_success)
                rootView.findViewById<TextView>(R.id.tv_cyrilin_ota_tip).setText(R.string.cyrilin_ota_success)
                (rootView.findViewById<View>(R.id.iv_cyrilin_ota) as ImageView).setImageResource(R.drawable.ic_cyrilin_ota_success)
                // This bottom spacer is shown only in the success state. No other branch hides it
                // again.
                rootView.findViewById<View>(R.id.v_bottom_space_ota).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Forwards the value to the given bar without looking anything up in a dialog. ProgressBar
     * clamps values outside its min and max range.
     */
    fun setProgress(viewId: ProgressBar, progress: Int) {
        viewId.setProgress(progress)
    }


}
