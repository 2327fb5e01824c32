/*
 * Full-screen DialogFragment that shows either a payment success page or a payment failure page.
 * The companion factories store the page type, a PayStatusDialogInfo and the SVIP flag in the
 * arguments, set the callbacks directly on the instance, and add the fragment with a
 * state-loss-tolerant commit. onCreate applies the fullscreen style, onCreateView reads the
 * arguments and fills in one of the two view groups, and onViewCreated resizes the window and
 * colours the system bars. A click on close, retry or back runs confirmAction and then dismisses,
 * and onDismiss runs dismissAction.
 */
package com.obnevio.material.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.payment.CommonPayedRxEvent
import com.evernote.payment.GiftIconUtils
import com.obnevio.R
import tier.TierLotteryUi
import com.obnevio.rxbus.RxBus as EventBus

class CommonPayResultDialog : DialogFragment(), View.OnClickListener {

    /**
     * Run by onClick for the close, retry and back views before dismissal. All factories assign it
     * after construction.
     */
    var confirmAction: (() -> Unit)? = null
    /**
     * Only showSuccessDialogFull sets this; it runs from onDismiss, after any confirmAction.
     */
    private var dismissAction: (() -> Unit)? = null

    /**
     * Holds "type_success" or "type_failure" from the arguments. It stays empty when the arguments
     * are null, and then neither configuration branch in onCreateView runs.
     */
    private var statusType: String = ""
    /**
     * Always false for failure dialogs, because showFailureDialog puts no KEY_SVIP and getBoolean
     * defaults to false.
     */
    private var isSvip = false
    val viewCache = mutableMapOf<kotlin.Int, View>()
    /**
     * When the caller passes null, every customisation step is skipped and the layout keeps its
     * own defaults.
     */
    private var payStatusInfo: PayStatusDialogInfo? = null

    companion object {
        private const val KEY_SVIP = "key_svip"
        private const val KEY_TYPE = "key_type"
        private const val KEY_INFO = "key_info"
        private const val DIALOG_TAG = "CommonPayResultDialog"

        /**
         * Delegates with svip false and no dismiss action.
         */
        @JvmStatic
        fun showSuccessDialog(
            fm: FragmentManager,
            info: PayStatusDialogInfo?,
            confirmAction: (() -> Unit)?
        ) {
            return showSuccessDialogFull(fm, false, info, confirmAction, null)
        }

        /**
         * Delegates with the caller's svip flag and no dismiss action.
         */
        @JvmStatic
        fun showSuccessDialogWithSvip(
            manager: FragmentManager,
            svip: Boolean,
            info: PayStatusDialogInfo?,
            confirmAction: (() -> Unit)?,
        ) {
            return showSuccessDialogFull(manager, svip, info, confirmAction, null)
        }

        @JvmStatic
        fun showSuccessDialogFull(
            manager: FragmentManager,
            svip: Boolean,
            info: PayStatusDialogInfo?,
            confirmAction: (() -> Unit)?,
            dismissAction: (() -> Unit)?
        ) {
            val dialog = CommonPayResultDialog()
            dialog.arguments = Bundle().apply {
                putString(KEY_TYPE, "type_success")
                putParcelable(KEY_INFO, info)
                putBoolean(KEY_SVIP, svip)
            }
            dialog.confirmAction = confirmAction
            dialog.dismissAction = dismissAction
            // The dialog is added as a tagged fragment rather than through show(). The state-loss
            // commit lets this run even after the host has saved its state.
            manager.beginTransaction()
                .add(dialog, DIALOG_TAG)
                .commitAllowingStateLoss()
        }

        /**
         * Unlike the success path, this puts no SVIP flag and sets no dismissAction.
         */
        @JvmStatic
        fun showFailureDialog(
            fm: FragmentManager,
            info: PayStatusDialogInfo?,
            confirmAction: (() -> Unit)?,
        ) {
            val dialog = CommonPayResultDialog()
            dialog.arguments = Bundle().apply {
                putString(KEY_TYPE, "type_failure")
                putParcelable(KEY_INFO, info)
            }
            dialog.confirmAction = confirmAction
            fm.beginTransaction()
                .add(dialog, DIALOG_TAG)
                .commitAllowingStateLoss()
        }

    }

    /**
     * Listeners are attached only to rl_back, rl_retry and iv_close. Any click that does arrive
     * still dismisses, even if it falls to the empty else branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.rl_retry, R.id.rl_back -> {
                confirmAction?.invoke()
            }

            else -> {

            }
        }
        // Dismissal comes after confirmAction, so the order is always confirmAction, then
        // dismissAction via onDismiss.
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog window exists by now, so it can be sized and styled here.
        dialog?.window?.run {
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Reassigning calls setAttributes; changing the returned params alone would not resize
            // the window to match_parent.
            attributes = attributes
            // The translucent flag must be cleared and system bar backgrounds enabled for the bar
            // colours below to take effect.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val statusBarColor = Color.parseColor("#FFFFFF")
            // Opaque black: the Long 0xFF000000 becomes a negative Int whose alpha byte is full.
            val navigationColor = (0xFF000000L).toInt()
            navigationBarColor = navigationColor
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices get a gray
            // bar instead of white with dark icons.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val lightBackgroundColor = resources.getColor(R.color.redesign_color_gray)
                setStatusBarColor(lightBackgroundColor)
            } else {
                // 设置黑色字体模式
                setStatusBarColor(statusBarColor)
                // Plain assignment replaces any other systemUiVisibility flags already set on the
                // decor view.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_peanuts_upgrade_result, container)
        // With no arguments the dismiss is only requested; the view is still built and returned
        // with its listeners, with statusType left empty.
        if (arguments == null) {
            dismissAllowingStateLoss()
        } else {
            // A missing type falls back to the success page.
            statusType = arguments?.getString(KEY_TYPE) ?: "type_success"
            payStatusInfo = arguments?.getParcelable(KEY_INFO)
            isSvip = arguments?.getBoolean(KEY_SVIP) ?: false
        }
        // If both background fields are set, the colour applied next replaces this drawable.
        payStatusInfo?.background?.let {
            view.background = ContextCompat.getDrawable(Evernote.getAppContext(), it)
        }
        payStatusInfo?.backgroundColor?.let {
            view.setBackgroundColor(it)
            val container = view.findViewById<View>(R.id.rl_back_container)
            container.setBackgroundColor(it)
        }

        // The event is posted each time the view is created, so a recreated success dialog posts
        // it again.
        if (statusType == "type_success") {
            EventBus.getDefault().post(CommonPayedRxEvent(true))
            view.findViewById<Group>(R.id.success_view).visibility = View.VISIBLE
            view.findViewById<Group>(R.id.failure_view).visibility = View.GONE
            view.findViewById<ConstraintLayout>(R.id.svip_rights_container).visibility =
                if (isSvip) View.VISIBLE else View.GONE
            if (isSvip) {
                // img6 is always hidden for SVIP. img4, img5, img7, img8 and img9 follow
                // GiftIconUtils.isPaySuccessFeatureEnabled, and img1 switches drawables on the same check.
                view.findViewById<ImageView>(R.id.svip_rights_img6).visibility = View.GONE
                view.findViewById<ImageView>(R.id.svip_rights_img4).visibility = if (GiftIconUtils.isPaySuccessFeatureEnabled()) View.VISIBLE else View.GONE
                view.findViewById<ImageView>(R.id.svip_rights_img7).visibility = if (GiftIconUtils.isPaySuccessFeatureEnabled()) View.VISIBLE else View.GONE
                view.findViewById<ImageView>(R.id.svip_rights_img8).visibility = if (GiftIconUtils.isPaySuccessFeatureEnabled()) View.VISIBLE else View.GONE
                view.findViewById<ImageView>(R.id.svip_rights_img9).visibility = if (GiftIconUtils.isPaySuccessFeatureEnabled()) View.VISIBLE else View.GONE
                if (GiftIconUtils.isPaySuccessFeatureEnabled()) {
                    view.findViewById<ImageView>(R.id.svip_rights_img1)
                        .setImageResource(R.drawable.rights_svip_img1_3)
                    view.findViewById<ImageView>(R.id.svip_rights_img5).visibility = View.VISIBLE
                } else {
                    view.findViewById<ImageView>(R.id.svip_rights_img1)
                        .setImageResource(R.drawable.rights_svip_img1_no_feature)
                    view.findViewById<ImageView>(R.id.svip_rights_img5).visibility = View.GONE
                }
                // The lottery click is bound only for SVIP, with a PayResultDismissAction wrapping
                // this dialog.
                TierLotteryUi.bindLotteryClick(context, 4, view.findViewById(R.id.rl_go_lottery), PayResultDismissAction(this))
            }
            // Each info field is optional on its own; a null field leaves that part of the layout
            // unchanged.
            payStatusInfo?.let { info ->
                info.closeBtnResId?.let {
                    view.findViewById<ImageView>(R.id.iv_close).setImageResource(it)
                }

                info.logoResID?.let {
                    view.findViewById<ImageView>(R.id.iv_logo).setImageResource(it)

                }
                info.title?.let {
                    val titleTv = view.findViewById<TextView>(R.id.tv_success_title)
                    titleTv.text = it
                    // A title colour is applied only when a title is present; the same holds for
                    // the description below.
                    info.titleColor?.let { colorValue ->
                        titleTv.setTextColor(colorValue)
                    }
                }
                info.desc?.let {
                    val descTv = view.findViewById<TextView>(R.id.tv_success_desc)
                    descTv.text = it
                    info.descColor?.let { colorValue ->
                        descTv.setTextColor(colorValue)
                    }
                }
                // Both the back and lottery buttons get this colour, even when the SVIP container
                // is hidden.
                info.bottomBtnColor?.let { colorValue ->
                    view.findViewById<View>(R.id.rl_back).setBackgroundColor(colorValue)
                    view.findViewById<View>(R.id.rl_go_lottery).setBackgroundColor(colorValue)
                }
                // The text goes only to the back button. Its colour reaches the lottery button
                // only for SVIP and only when bottomBtnText is also set.
                info.bottomBtnText?.let { text ->
                    val btnBack = view.findViewById<TextView>(R.id.tv_back)
                    val btnForward = view.findViewById<TextView>(R.id.tv_go_lottery)
                    btnBack.text = text
                    info.bottomBtnTextColor?.let {
                        btnBack.setTextColor(it)
                        if (isSvip) {
                            btnForward.setTextColor(it)
                        }
                    }
                }
            }
        } else if (statusType == "type_failure") {
            // The success Group is hidden, and each view it references is also set GONE directly,
            // not left to the Group alone.
            val successView = view.findViewById<Group>(R.id.success_view).apply {
                visibility = View.GONE
            }
            successView.referencedIds.forEach {
                view.findViewById<View>(it).visibility = View.GONE
            }
            view.findViewById<Group>(R.id.failure_view).apply {
                visibility = View.VISIBLE
            }
            payStatusInfo?.let { info ->
                info.closeBtnResId?.let {
                    view.findViewById<ImageView>(R.id.iv_close).setImageResource(it)
                }

                // pageTitle and notice (below) are used only on the failure page.
                info.pageTitle?.let {
                    view.findViewById<TextView>(R.id.tv_failure_title).text = it
                }
                info.logoResID?.let {
                    view.findViewById<ImageView>(R.id.iv_failure_logo).setImageResource(it)

                }
                info.title?.let {
                    val tvTitle = view.findViewById<TextView>(R.id.tv_failure_content_title)
                    tvTitle.text = it
                    info.titleColor?.let { colorValue ->
                        tvTitle.setTextColor(colorValue)
                    }
                }
                info.desc?.let {
                    val tvDesc = view.findViewById<TextView>(R.id.tv_failure_content_desc)
                    tvDesc.text = it
                    info.descColor?.let { colorValue ->
                        tvDesc.setTextColor(colorValue)
                    }
                }
                info.notice?.let {
                    view.findViewById<TextView>(R.id.tv_failure_notice).text = it
                }

                // Only the retry button is coloured; the failure page has no lottery button.
                info.bottomBtnColor?.let { colorValue ->
                    view.findViewById<View>(R.id.rl_retry).setBackgroundColor(colorValue)
                }
                info.bottomBtnText?.let { text ->
                    val btnRetry = view.findViewById<TextView>(R.id.tv_retry)
                    btnRetry.text = text
                    info.bottomBtnTextColor?.let {
                        btnRetry.setTextColor(it)
                    }
                }
            }
        }
        // All three listeners are set for either page type, and also when the arguments were null.
        view.findViewById<View>(R.id.rl_back).setOnClickListener(this)
        view.findViewById<View>(R.id.rl_retry).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_close).setOnClickListener(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // viewCache is emptied together with the fragment's view.
        viewCache.clear()
    }

    /**
     * This runs on every dismissal path, including the click handler above, so dismissAction fires
     * once per dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction?.invoke()
    }
}
