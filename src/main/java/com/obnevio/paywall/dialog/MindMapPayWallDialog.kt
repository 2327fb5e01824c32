/*
 * Shows a full-screen paywall dialog whose icon, texts, colors and main action all come from a
 * Builder. build() passes the Builder to the private constructor, while the public no-arg
 * constructor, which the framework uses when it recreates a fragment, gets a fresh Builder holding
 * only default values. onViewCreated styles the window, binds the Builder values to
 * MindmapPaywallDialogBinding and sends every click to onClick. Across the lifecycle, onAttach
 * records the host activity's requested orientation, onResume forces portrait and onStop restores
 * the recorded value, with both steps skipped on API 26.
 */
package com.obnevio.paywall.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.helper.CommonUtils
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.ai.assistant.BridgeDispatchRunnable
import com.obnevio.databinding.MindmapPaywallDialogBinding
import com.obnevio.discoveryinxiang.ui.UiActionRunnable

class MindMapPayWallDialog private constructor(val builder: Builder): DialogFragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView and read in onViewCreated, which runs afterwards.
     */
    private lateinit var layoutbinding: MindmapPaywallDialogBinding
    /**
     * Starts as UNSPECIFIED and is replaced in onAttach when the host is an Activity; onStop
     * writes this value back.
     */
    private var originalOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    constructor(): this(Builder())

    /**
     * A mutable holder in which -1 for iconRes, bgColor or either text color means unset, leaving
     * the layout's default in place.
     */
    class Builder {
        @DrawableRes
        var iconRes = -1
        var title = ""
        var subTitle = ""

        var operateTitle = ""
        var operateSubTitle = ""
        // Called with the dialog itself when either unlock view is clicked; when it is null, the
        // click only schedules the delayed runnable.
        var action: ((DialogFragment) -> Unit)? = null

        // This is a color resource id, not a color int, because onViewCreated resolves it with
        // ContextCompat.getColor.
        var bgColor = -1

        var operateTitleColor = -1
        var operateSubTitleColor = -1

        fun build(): MindMapPayWallDialog {
            return MindMapPayWallDialog(this)
        }
    }

    /**
     * Treats colorRes as a color resource id, and -1 leaves the current text color as it is, so an
     * operateTitleColor left at -1 keeps the layout's color.
     */
    private fun setOperateTextColor(view: TextView, colorRes: Int) {
        if (colorRes != -1) {
            view.setTextColor(ContextCompat.getColor(view.context, colorRes))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            // Recorded before onResume forces portrait, so that onStop can restore whatever the
            // activity had requested.
            originalOrientation = context.requestedOrientation
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> dismissAllowingStateLoss()
            R.id.trial_unlock,
            R.id.bg_operate -> {
                // The caller's action runs first, and then a UiActionRunnable is posted on the
                // clicked view to run 2000 ms later.
                builder.action?.invoke(this)
                v?.postDelayed(UiActionRunnable(this, 5), 2000)
            }
            R.id.sub_operation_tv -> {
                // Only posts a BridgeDispatchRunnable to run after 2000 ms; no Builder action runs
                // for this view.
                v?.postDelayed(BridgeDispatchRunnable(this, 2), 2000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutbinding = MindmapPaywallDialogBinding.inflate(inflater, container)
        return layoutbinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        // API 26 is left out of both the portrait lock here and the restore in onStop, which keeps
        // the two paired.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Restores the value recorded in onAttach, or UNSPECIFIED if the host was not an Activity.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            if (activity?.requestedOrientation != originalOrientation){
                activity?.requestedOrientation = originalOrientation
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.let {
            val window = it.window!!
            val params: WindowManager.LayoutParams = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params

            // The translucent flag has to be cleared and bar backgrounds enabled for the
            // statusBarColor and navigationBarColor set below to take effect.
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            @Suppress("DEPRECATION")
            val color = resources.getColor(R.color.white)

            window.navigationBarColor = Color.BLACK
            // The light status bar flag exists from API 23, which gives a white bar with dark
            // icons; older versions cannot ask for dark icons, so they get a gray bar instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor = color
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                @Suppress("DEPRECATION")
                window.statusBarColor = resources.getColor(R.color.redesign_color_gray)
            }
        }

        dialog?.setOnKeyListener(MindMapPayWallKeyListener(this))

        context?.apply {
            layoutbinding.ivMainIcon.apply {
                // INVISIBLE rather than GONE keeps the space the icon takes up when no iconRes is
                // set.
                if (builder.iconRes != -1) {
                    setImageResource(builder.iconRes)
                } else {
                    visibility = View.INVISIBLE
                }
            }
            layoutbinding.tvTitle.text = builder.title
            layoutbinding.tvSubTitle.text = builder.subTitle
            if (builder.bgColor != -1) {
                // bgColor is resolved as a color resource with this Context.
                layoutbinding.bgOperate.setBackgroundColor(ContextCompat.getColor(this, builder.bgColor))
            }
            setOperateTextColor(layoutbinding.tvOperateTitle, -1)
            setOperateTextColor(layoutbinding.tvOperateSubTitle, -1)
            layoutbinding.unlockView.visibility = View.VISIBLE
            layoutbinding.tvOperateTitle.text = builder.operateTitle
            layoutbinding.tvOperateSubTitle.text = builder.operateSubTitle
            setOperateTextColor(layoutbinding.tvOperateTitle, builder.operateTitleColor)
            setOperateTextColor(layoutbinding.tvOperateSubTitle, builder.operateSubTitleColor)
            // The operate background and trialUnlock both reach builder.action through onClick.
            layoutbinding.bgOperate.setOnClickListener(this@MindMapPayWallDialog)
            // The sub operation text is always empty, so the link stays hidden
            layoutbinding.subOperationTv.visibility = if (TextUtils.isEmpty("")) View.GONE else View.VISIBLE
            if (!TextUtils.isEmpty("")) {
                layoutbinding.subOperationTv.paint?.flags = Paint.UNDERLINE_TEXT_FLAG
                layoutbinding.subOperationTv.text = ""
                // The margin changes only when the bottom layout uses margin params, and assigning
                // layoutParams back makes the new 80 dp margin take effect.
                if (layoutbinding.bottomLayout.layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutbinding.bottomLayout.layoutParams = (layoutbinding.bottomLayout.layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 80f) }
                }
            } else {
                // When the link is hidden, the bottom layout gets a 50 dp bottom margin instead of
                // 80 dp.
                if (layoutbinding.bottomLayout.layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutbinding.bottomLayout.layoutParams = (layoutbinding.bottomLayout.layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 50f) }
                }
            }

            layoutbinding.trialUnlock.setOnClickListener(this@MindMapPayWallDialog)
            layoutbinding.ivClose.setOnClickListener(this@MindMapPayWallDialog)
            // This listener is registered even while the view is GONE, so it can only fire if the
            // view is shown.
            layoutbinding.subOperationTv.setOnClickListener(this@MindMapPayWallDialog)
        }
    }
}
