/*
 * Shows a full-screen paywall dialog whose texts, colors, icons, layout variant and callbacks come
 * from a Builder that the caller fills in and build() passes to the private constructor. On attach
 * it records the host activity's orientation, forces portrait while resumed and restores the
 * recorded value on stop. onViewCreated sizes and tints the window, then picks between a trial
 * layout and a direct-unlock layout, and between a mind-map variant and the plan variants, binding
 * views from the Builder's fields. Clicks go through onClick to the Builder's callbacks; some also
 * dismiss the dialog after a delay or open a second dialog over a snapshot of this one.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.evernote.Evernote
import com.evernote.ui.widget.RoundedFrameLayout
import com.obnevio.R
import com.obnevio.abtest.PlanType
import com.obnevio.paywall.model.FeatureInfo
import app.helper.CommonUtils
import java.util.ArrayList

/**
 * The Builder is kept by reference, not copied, so view setup and click handling read its fields
 * as they are at that moment.
 */
class ABTestPayWallDialog private constructor(val builder: Builder) : DialogFragment(), View.OnClickListener {
    /**
     * Orientation saved in onAttach and put back in onStop; -1 equals
     * ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so if the context was not an Activity, onStop
     * sets the activity to unspecified.
     */
    private var originalOrientation: Int = -1

    /**
     * Fragment recreation goes through this no-arg constructor, so a recreated instance has a
     * default Builder: empty texts, -1 resources and no callbacks.
     */
    constructor() : this(Builder())

    companion object {
        const val DEFAULT_STYLE = 0

        /** The shown dialog's dismissal: runs the builder's onDismiss, as the dialog's own listener does. */
        @JvmStatic
        fun onDismissDialog(target: ABTestPayWallDialog, dialog: DialogInterface) {
            target.builder.onDismiss?.invoke()
        }
    }

    /**
     * The value is a color resource ID resolved through ContextCompat.getColor, not an ARGB int;
     * -1 means unset and leaves the color from the layout.
     */
    private fun setTextColorRes(binding: TextView, textColorRes: Int) {
        if (textColorRes != -1) {
            val color = ContextCompat.getColor(binding.context, textColorRes)
            binding.setTextColor(color)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            originalOrientation = context.requestedOrientation
        }
    }

    /**
     * Dispatches on the clicked view's ID; a null view matches no branch because v?.id is then
     * null. Each branch runs its Builder callback first, and a null callback is skipped.
     */
    override fun onClick(v: View?) {
        when {
            R.id.iv_close == v?.id -> {
                builder.onCloseClick?.invoke()
                // The state-loss-tolerant dismiss lets a close tap that comes after
                // onSaveInstanceState go through without throwing.
                dismissAllowingStateLoss()
            }
            R.id.tv_feature == v?.id -> {
                builder.onUnlockClick?.invoke()
                // Each args field is fed from the Builder field on its right, for example
                // args.title from featureDialogBody and args.footerText from featureDialogTitle,
                // so editing either side means keeping this mapping in step.
                val args = ABTestFeatureDialog.FeatureDialogArgs()
                args.topIconRes = builder.featureDialogIconRes
                args.title = builder.featureDialogBody
                args.description = builder.featureDialogFooter
                args.features = builder.secondaryFeatures
                args.moreFeatures = builder.primaryFeatures
                args.hasMoreFeatures = builder.featureGridEnabled
                args.moreTitle = builder.featureDialogSubtitle
                args.footerText = builder.featureDialogTitle
                args.footerTextColorRes = builder.featureDialogPosition
                args.onMoreClick = builder.onSecondaryClick
                args.showFooter = builder.subOperationEnabled
                val topView = requireView().findViewById<ConstraintLayout>(R.id.baseView)
                // Snapshots the laid-out paywall for the second dialog. RGB_565 has no alpha
                // channel, so the canvas is filled white first to give transparent areas a fixed
                // backdrop. Width and height must be above zero or createBitmap throws, which
                // holds once baseView has been laid out.
                val bitmap = Bitmap.createBitmap(topView.width, topView.height, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE)
                topView.draw(canvas)
                args.bitmap = bitmap
                // Shown on childFragmentManager, so the feature dialog belongs to this fragment
                // and is removed along with it.
                val abTestFeatureDialog = ABTestFeatureDialog(args)
                abTestFeatureDialog.show(
                    childFragmentManager,
                    "ABTestFeatureDialog"
                )
            }
            R.id.trial_unlock == v?.id || R.id.bg_operate == v?.id -> {
                // The trial button and the unlock area share one path: onDialogShow receives this
                // fragment, and the dialog closes 2000 ms later, so the callback has that window
                // while the dialog is still on screen.
                builder.onDialogShow?.invoke(this)
                v?.postDelayed({
                    dismissAllowingStateLoss()
                }, 2000)
            }
            R.id.free_trial == v?.id -> {
                // Unlike the other action branches, this one does not dismiss; the dialog stays
                // open unless the callback closes it.
                builder.onFreeTrialClick?.invoke()
            }
            R.id.sub_operation_tv == v?.id -> {
                // Same pattern as the unlock path: callback first, dismissal 2000 ms later.
                builder.onSubOperationClick?.invoke()
                v?.postDelayed({
                    dismissAllowingStateLoss()
                }, 2000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle must run before the dialog is created, and onCreate comes before
        // onCreateDialog.
        super.onCreate(savedInstanceState)
        // 设置Dialog全屏
        setStyle(
            STYLE_NORMAL,
            com.obnevio.R.style.fullscreen_dialog_style
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            com.obnevio.R.layout.abtest_paywall_dialog,
            container
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        builder.onDismiss?.invoke()
    }

    override fun onResume() {
        // Forces portrait only when it is not already set, and does so before super.onResume. API
        // level 26 is skipped here and in onStop, so forcing and restoring always happen on the
        // same devices.
        if (Build.VERSION.SDK_INT != 26 &&
            activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, so a dialog that goes to the background and comes back is forced to
        // portrait again by onResume.
        if (Build.VERSION.SDK_INT != 26 && activity?.requestedOrientation != originalOrientation) {
            activity?.requestedOrientation = originalOrientation
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stretches the window to match the parent in both directions, then asks it to draw its
        // own system bar backgrounds, which the status and navigation bar colors below need in
        // order to take effect.
        if (dialog != null) {
            val window = dialog!!.window!!
            val wlp = window.attributes
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = wlp
            //沉浸式
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //状态栏颜色区域改变颜色
            val statusBarColor = resources.getColor(com.obnevio.R.color.white)
            window.navigationBarColor = Color.BLACK
            // android 6.0 以后可以对状态栏文字颜色和图标进行修改dark
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor = statusBarColor
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.statusBarColor = resources.getColor(
                    com.obnevio.R.color.redesign_color_gray
                )
            }
        }

        dialog?.setOnKeyListener(
            ABTestPayWallKeyListener(
                this
            )
        )

        // run makes the Context the receiver, so inside this block `this` is the Context, used for
        // colors, dp values and inflation, and the fragment has to be written
        // this@ABTestPayWallDialog. With no context, the whole binding block is skipped.
        context?.run {

            // 应用图标
            requireView().findViewById<ImageView>(com.obnevio.R.id.iv_main_icon)?.apply {
                // -1 means no icon: the view turns INVISIBLE, which keeps its space so the layout
                // around it does not shift.
                if (builder.iconRes != -1) {
                    setImageResource(builder.iconRes)
                } else {
                    visibility = View.INVISIBLE
                }
            }

            // 标题
            val title = requireView().findViewById<TextView>(com.obnevio.R.id.tv_title)
            title.text = builder.title

            // 副标题
            val subTitle = requireView().findViewById<TextView>(com.obnevio.R.id.tv_sub_title)
            subTitle.text = builder.subTitle

            // 解锁模块背景色
            if (builder.bgColor != -1) {
                val operateBgView =
                    requireView().findViewById<RoundedFrameLayout>(com.obnevio.R.id.bg_operate)
                operateBgView.setBackgroundColor(ContextCompat.getColor(this, builder.bgColor))
            }

            // 解锁模块标题
            val operateTitle =
                requireView().findViewById<TextView>(com.obnevio.R.id.tv_operate_title)
            // These two colors apply in both modes. In the non-trial branch the compact colors are
            // applied afterwards and win when set: operateTitleColor = color A with
            // compactOperateTitleColor = -1 leaves A, and setting both leaves the compact one.
            setTextColorRes(operateTitle, builder.operateTitleColor)

            // 解锁模块副标题
            val operateSubTitle =
                requireView().findViewById<TextView>(com.obnevio.R.id.tv_operate_sub_title)
            setTextColorRes(operateSubTitle, builder.operateSubTitleColor)
            // 如果试用模式
            if (builder.trialMode) {
                requireView().findViewById<ConstraintLayout>(com.obnevio.R.id.unlock_view).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(com.obnevio.R.id.free_trial_view).visibility =
                    View.VISIBLE
                // 试用按钮文案
                requireView().findViewById<TextView>(com.obnevio.R.id.trial_unlock).text =
                    builder.trialUnlockText
                setTextColorRes(
                    requireView().findViewById(com.obnevio.R.id.trial_unlock),
                    builder.trialUnlockTextColor
                )
                // 直接解锁连接文案
                requireView().findViewById<TextView>(com.obnevio.R.id.free_trial).text =
                    builder.freeTrialText

                // The trial button always gets a fresh drawable with 4 dp rounded corners. With
                // trialUnlockBgColor unset, no fill color is set, so the layout's original
                // background is replaced by an unfilled shape.
                val drawable = GradientDrawable()
                drawable.cornerRadius = CommonUtils.dpToPx(this, 4f).toFloat()
                if (builder.trialUnlockBgColor != -1) {
                    drawable.setColor(ContextCompat.getColor(this, builder.trialUnlockBgColor))
                }
                requireView().findViewById<TextView>(com.obnevio.R.id.trial_unlock).background =
                    drawable

                // An empty discount text hides the label with GONE, which also removes its space;
                // the discount view in the non-trial branch follows the same rule.
                if (builder.discountText.isNotEmpty()) {
                    requireView().findViewById<TextView>(com.obnevio.R.id.free_trial_discount).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(com.obnevio.R.id.free_trial_discount).text =
                        builder.discountText
                } else {
                    requireView().findViewById<TextView>(com.obnevio.R.id.free_trial_discount).visibility =
                        View.GONE
                }
                // 试用按钮
                requireView().findViewById<TextView>(com.obnevio.R.id.trial_unlock)
                    .setOnClickListener(this@ABTestPayWallDialog)
                // 直接解锁按钮
                requireView().findViewById<TextView>(com.obnevio.R.id.free_trial)
                    .setOnClickListener(this@ABTestPayWallDialog)
            } else {
                requireView().findViewById<ConstraintLayout>(com.obnevio.R.id.unlock_view).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(com.obnevio.R.id.free_trial_view).visibility =
                    View.GONE
                // 解锁模块应用图标
                requireView().findViewById<ImageView>(com.obnevio.R.id.iv_operate_logo)?.apply {
                    if (builder.operateLogo != -1) {
                        setImageResource(builder.operateLogo)
                    } else {
                        visibility = View.INVISIBLE
                    }
                }

                // 解锁模块标题
                val operateTitle =
                    requireView().findViewById<TextView>(com.obnevio.R.id.tv_operate_title)
                operateTitle.text = builder.operateTitle

                // 解锁模块副标题
                val operateSubTitle =
                    requireView().findViewById<TextView>(com.obnevio.R.id.tv_operate_sub_title)
                operateSubTitle.text = builder.operateSubTitle

                // Applied after the shared colors set above, so a set compact color replaces them
                // and -1 keeps them.
                setTextColorRes(operateTitle, builder.compactOperateTitleColor)
                // 解锁模块副标题
                setTextColorRes(operateSubTitle, builder.compactOperateSubTitleColor)

                requireView().findViewById<RoundedFrameLayout>(com.obnevio.R.id.bg_operate)
                    .setOnClickListener(this@ABTestPayWallDialog)

                if (builder.discountText.isNotEmpty()) {
                    requireView().findViewById<TextView>(com.obnevio.R.id.discount).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(com.obnevio.R.id.discount).text =
                        builder.discountText
                } else {
                    requireView().findViewById<TextView>(com.obnevio.R.id.discount).visibility =
                        View.GONE
                }
            }
            // Mind-map mode takes precedence over plan: the plan switch is never reached and
            // title_desc is hidden. mindMapType 4 or 5 hides the container and any other value
            // shows it; only type 1 also shows the outline line. So type 1 shows both, type 3
            // shows the container alone and type 5 shows neither. The add-node line is always
            // hidden in this mode.
            if (builder.mindMapMode) {
                requireView().findViewById<ConstraintLayout>(com.obnevio.R.id.title_desc).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(com.obnevio.R.id.mind_map_pay_wall_container).visibility =
                    if (builder.mindMapType == 5
                        || builder.mindMapType == 4
                    ) View.GONE else View.VISIBLE
                requireView().findViewById<View>(com.obnevio.R.id.tv_mind_map_pay_wall_sub_outline).visibility =
                    if (builder.mindMapType == 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                requireView().findViewById<View>(com.obnevio.R.id.tv_mind_map_pay_wall_sub_add_node).visibility =
                    View.GONE
            } else {
                // PLAN_A keeps the layout defaults; PLAN_B swaps the feature link for a detail
                // block with an icon row; PLAN_C shows the link with the Builder's text and color.
                when (builder.plan) {
                    PlanType.PLAN_A -> {
                    }
                    PlanType.PLAN_B -> {
                        requireView().findViewById<TextView>(com.obnevio.R.id.tv_feature).visibility =
                            View.GONE
                        requireView().findViewById<ConstraintLayout>(com.obnevio.R.id.feature_detail).visibility =
                            View.VISIBLE

                        requireView().findViewById<TextView>(com.obnevio.R.id.feature_detail_desc).text =
                            builder.featureDetailDesc

                        // A null list and an empty list both leave the icon row as inflated.
                        if (builder.features != null && builder.features!!.isNotEmpty()) {
                            var i = 0
                            for (feature in builder.features!!) {
                                // Inflated with no parent, so each item takes its size only from
                                // lp: a fixed width of 50 dp and a wrapping height.
                                val view = LayoutInflater.from(this).inflate(
                                    com.obnevio.R.layout.include_radioview,
                                    null, false
                                )
                                view.findViewById<ImageView>(com.obnevio.R.id.icon)
                                    .setImageResource(feature.iconResId)
                                view.findViewById<AppCompatTextView>(com.obnevio.R.id.desc).text =
                                    getString(feature.textResId)
                                val lp =
                                    LinearLayout.LayoutParams(CommonUtils.dpToPx(this, 50f), ViewGroup.LayoutParams.WRAP_CONTENT)
                                // Every item except the first gets a 10 dp start margin. With
                                // three features the margins are 0, 10 and 10 dp, and the row
                                // spans 3×50 + 2×10 = 170 dp.
                                if (i != 0) {
                                    lp.marginStart = CommonUtils.dpToPx(this, 10f)
                                }
                                requireView().findViewById<LinearLayout>(com.obnevio.R.id.feature_icon_container).addView(
                                    view,
                                    lp
                                )
                                i++
                            }
                        }
                    }
                    PlanType.PLAN_C -> {
                        requireView().findViewById<TextView>(com.obnevio.R.id.tv_feature).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(com.obnevio.R.id.feature_detail).visibility =
                            View.GONE

                        requireView().findViewById<TextView>(com.obnevio.R.id.tv_feature).text =
                            builder.featureLinkText

                        // featureTextColor follows the same -1 rule as the other colors.
                        setTextColorRes(requireView().findViewById(com.obnevio.R.id.tv_feature), builder.featureTextColor)
                    }
                    else -> {
                    }
                }

            }

        }

        // A null or empty subOperationText hides the link entirely; the block below also picks the
        // bottom margin from the same test.
        requireView().findViewById<TextView>(R.id.sub_operation_tv)?.visibility = if (builder.subOperationText.isNullOrEmpty()) View.GONE else View.VISIBLE

        if (!builder.subOperationText.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.sub_operation_tv)?.apply {
                // Assigning flags replaces every paint flag with the underline flag alone, which
                // clears anti-aliasing, so isAntiAlias is set again on the next line; putting
                // these two lines in the other order would drop it.
                paint?.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
                paint?.isAntiAlias = true //抗锯齿
                text = builder.subOperationText
            }
            // With the link shown, the operation layout sits 80 dp above the bottom, otherwise 50
            // dp. Reassigning layoutParams makes the view lay out again with the new margin. A
            // layout whose params are not MarginLayoutParams keeps its current margin.
            requireView().findViewById<ConstraintLayout>(R.id.operation_layout)?.apply {
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 80f) }
                }
            }

        } else {
            requireView().findViewById<ConstraintLayout>(R.id.operation_layout)?.apply {
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply { bottomMargin = CommonUtils.dpToPx(Evernote.getAppContext(), 50f) }
                }
            }
        }



        // These listeners are set in every mode. A view hidden with GONE, such as tv_feature in
        // PLAN_B, receives no taps.
        requireView().findViewById<ImageView>(com.obnevio.R.id.iv_close).setOnClickListener(this)
        requireView().findViewById<TextView>(com.obnevio.R.id.tv_feature).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.sub_operation_tv)?.setOnClickListener(this)
    }

    /**
     * Plain holder of settings that the dialog reads. -1 in any resource or color field means
     * unset, and color fields hold color resource IDs, not color ints. Nothing is checked at build
     * time; missing values show up as empty texts, hidden icons or layout defaults.
     */
    class Builder {
        /**
         * 顶部图标
         */
        @DrawableRes
        var iconRes = -1

        /**
         * 标题
         */
        var title: String = ""
        /**
         * 副标题
         */
        var subTitle: String = ""
        /**
         * 制定按钮文案
         */
        var featureLinkText: String = ""

        var featureTextColor = -1
        /**
         * 特权详情副标题
         */
        var featureDetailDesc: String = ""
        /**
         * 特权列表
         */
        var features: ArrayList<FeatureDetail>? = null
        /**
         * 解锁模块标题
         */
        var operateTitle: String = ""
        /**
         * 解锁模块副标题
         */
        var operateSubTitle: String = ""

        /**
         * Called on a tap on the trial button or the unlock area with the dialog itself, 2000 ms
         * before the dialog dismisses.
         */
        var onDialogShow: ((dialog: DialogFragment) -> Unit)? = null

        /**
         * 解锁模块应用图标
         */
        @DrawableRes
        var operateLogo = -1
        /**
         * 解锁模块背景颜色
         */
        var bgColor = -1
        /**
         * 解锁模块标题颜色
         */
        var operateTitleColor = -1
        /**
         * 解锁模块副标题颜色
         */
        var operateSubTitleColor = -1

        /**
         * 解锁按钮A文字颜色
         */
        var compactOperateTitleColor = -1
        /**
         * 解锁按钮B文字颜色
         */
        var compactOperateSubTitleColor = -1

        /**
         * Runs from the fragment's onDismiss and also through the companion's onDismissDialog.
         */
        var onDismiss: (() -> Unit)? = null

        /**
         * Runs before the close tap dismisses the dialog.
         */
        var onCloseClick: (() -> Unit)? = null

        /**
         * Runs on a tap on tv_feature, before the feature dialog opens.
         */
        var onUnlockClick: (() -> Unit)? = null

        /**
         * 试用模式
         */
        var trialMode = false

        /**
         * Read only when mindMapMode is false.
         */
        var plan : PlanType = PlanType.PLAN_A

        /**
         * 折扣文案
         */
        var discountText: String = ""

        /**
         * 试用按钮文案
         */
        var trialUnlockText: String = ""

        /**
         * 试用按钮文字颜色
         */
        var trialUnlockTextColor = -1

        /**
         * 试用按钮背景颜色
         */
        var trialUnlockBgColor = -1

        /**
         * 直接解锁文案
         */
        var freeTrialText: String? = ""

        /**
         * The only callback here whose tap leaves the dialog open.
         */
        var onFreeTrialClick: (() -> Unit)? = null

        /**
         * 设置次级入口
         */
        var subOperationEnabled: Boolean = false

        /**
         * Ends up as the feature dialog's footerText.
         */
        var featureDialogTitle: String = ""
        /**
         * 特权弹窗操作按钮文字颜色
         */
        var featureDialogPosition = -1

        /**
         * 特权弹窗点击更多
         */
        var onSecondaryClick: (() -> Unit)? = null

        /**
         * A null or empty value hides the link and sets a 50 dp bottom margin; any other value
         * shows the link underlined and sets an 80 dp margin.
         */
        var subOperationText: String? = ""

        /**
         * Runs on a tap on the link; the dialog dismisses 2000 ms later.
         */
        var onSubOperationClick: (() -> Unit)? = null

        /**
         * Passed on as the feature dialog's title.
         */
        var featureDialogBody: String = ""

        /**
         * Passed on as the feature dialog's description.
         */
        var featureDialogFooter: String = ""
        /**
         * 特权弹窗上层图标
         */
        var featureDialogIconRes = -1

        /**
         * Passed on as hasMoreFeatures.
         */
        var featureGridEnabled = false
        /**
         *  二级特权列表
         */
        var secondaryFeatures: ArrayList<FeatureInfo>? = null

        /**
         * Passed on as moreFeatures, while secondaryFeatures is passed as features.
         */
        var primaryFeatures: ArrayList<FeatureInfo>? = null
        /**
         * 特权弹窗icon下的副标题
         */
        var featureDialogSubtitle: String = ""
        /**
         * 是否是思维导图的回声
         */
        var mindMapMode = false
        /**
         * 思维导图的回声类型
         */
        var mindMapType = -1
        /**
         * Returns a dialog holding this same Builder, so edits made to it before the view is
         * created still reach the views.
         */
        fun build(): ABTestPayWallDialog {
            return ABTestPayWallDialog(this)
        }
    }

}
