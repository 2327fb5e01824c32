/*
 * Shows a full-screen paywall whose icons, strings, callbacks and some colors come from a
 * PayWallBuilder, created through PayWallBuilder.build or, with default values, the no-argument
 * constructor. onAttach records the host activity's requested orientation, onResume forces
 * portrait, and onStop restores the recorded value. onCreateView fills each view from the builder
 * and hands clicks to listener objects given this dialog. The public click methods run the
 * matching builder callback, and three of the four also dismiss. The dismiss callback is reached
 * from both the dialog's dismiss listener and onStop during removal.
 */
package com.obnevio.paywall.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.evernote.android.multishotcamera.magic.fragment.FragmentActionClickListener
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.ui.ViewClickHandler
import com.evernote.ui.note.nativehistory.DispatchClickListener
import com.obnevio.R
import app.ext.dpToPx as dp
import app.ui.listener.DelegatingClickListener

class PayWallDialog private constructor(private val builder: PayWallBuilder) : DialogFragment() {

    /**
     * Defaults to unspecified and stays so when attached to a non-Activity context; onStop writes
     * this value back to the activity.
     */
    private var savedOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /**
     * A fragment recreated by the framework goes through this no-argument constructor, so it gets
     * a builder with all default values and no callbacks.
     */
    constructor() : this(PayWallBuilder())

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context !is Activity) return
        savedOrientation = context.requestedOrientation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // DialogFragment sets its own dismiss listener after onCreateDialog, so dismissCallback
        // runs from onStop once the fragment is removed.
        dialog.setOnDismissListener { di ->
            onDismissed(di)
        }
        dialog.setOnKeyListener(PayWallKeyListener(this@PayWallDialog))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are configured only when the fragment has a context; without one the layout is
        // returned as inflated.
        val binding = inflater.inflate(R.layout.dialog_pay_wall, container)
        context?.let { context ->

            binding?.findViewById<View>(R.id.normal_unlock_view)?.apply {
                // coinUnlock picks which unlock view shows: false shows normal_unlock_view, true
                // shows coin_unlock_view, and the other becomes GONE.
                visibility = if (!builder.coinUnlock) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            binding?.findViewById<View>(R.id.coin_unlock_view)?.apply {
                visibility = if (builder.coinUnlock) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                setOnClickListener (ViewClickHandler(this@PayWallDialog,10))
            }

            binding?.findViewById<TextView>(R.id.tv_coin_text)?.text = builder.coinText

            // One listener instance is shared by the operate logo, both operate titles and the
            // operate background.
            val actionClickListener =
                FragmentActionClickListener(this@PayWallDialog,13)

            binding?.findViewById<ImageView>(R.id.iv_main_icon)
                ?.setImageResource(builder.iconRes)
            binding?.findViewById<TextView>(R.id.tv_title)
                ?.bindText(builder.titleRes)
            binding?.findViewById<TextView>(R.id.tv_sub_title)
                ?.bindText(builder.subTitleRes)
            binding?.findViewById<TextView>(R.id.tv_title_desc)
                ?.bindText(builder.titleDescRes, builder.titleDescClick)

            binding?.findViewById<ImageView>(R.id.iv_operate_logo)?.apply {
                // A non-zero operateLogoRes wins; otherwise Glide loads a drawable chosen by
                // payWallType, for example 3 gives ic_paywall_upgrade and 2 falls through to
                // ic_ai_unlock_brown.
                if (builder.operateLogoRes != 0) {
                    setImageResource(builder.operateLogoRes)
                } else {
                    Glide.with(context).load(
                        when (builder.payWallType) {
                            1 -> R.drawable.ic_ai_unlock
                            3 -> R.drawable.ic_paywall_upgrade
                            else -> R.drawable.ic_ai_unlock_brown
                        }
                    ).into(this)
                }
                setOnClickListener(actionClickListener)
            }
            binding?.findViewById<TextView>(R.id.tv_operate_title)?.apply {
                bindText(builder.operateTitleRes)
                setTextColor(resolveTextColor())
                setOnClickListener(actionClickListener)
            }
            binding?.findViewById<TextView>(R.id.tv_operate_sub_title)?.apply {
                bindText(builder.operateSubTitleRes)
                setTextColor(resolveTextColor())
                setOnClickListener(actionClickListener)
            }
            binding?.findViewById<TextView>(R.id.tv_extra_operate)?.apply {
                // This is the only text bound with dismissOnClick set to true.
                bindText(builder.extraOperateRes, builder.extraClick, true)
                // The underline is added to the existing paint flags, so anti-aliasing stays on.
                if (builder.extraOperateRes != 0 && builder.strikeThrough) {
                    paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
                }
                // extraTextRes defaults to -1, so both -1 and 0 mean no extra text is set.
                if (builder.extraTextRes != 0 && builder.extraTextRes != -1 && builder.price.isNotEmpty()) {
                    // This makes the view visible even when extraOperateRes is 0 and bindText hid
                    // it, and it replaces any text and click listener that bindText set.
                    visibility = View.VISIBLE
                    val inputPrice = builder.price
                    // Worked case: a format "Only %s" with price "9.99" gives "Only 9.99"; indexOf
                    // returns 5, so the span covers 5 to 9 and colors only the price, while the
                    // rest takes yxcommon_day_00b548. The format must put the price into the text,
                    // since an indexOf of -1 would make setSpan reject the negative start.
                    val extraText = getString(builder.extraTextRes, inputPrice)
                    val textStart = extraText.indexOf(inputPrice)
                    val textEnd = textStart + inputPrice.length
                    val spannableExtraText = SpannableString(extraText)
                    spannableExtraText.setSpan(
                        ForegroundColorSpan("#FAD347".toColorInt()),
                        textStart,
                        textEnd,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    setTextColor(
                        ContextCompat.getColor(
                            this.context,
                            R.color.yxcommon_day_00b548
                        )
                    )
                    text = spannableExtraText
                    setOnClickListener (
                        DelegatingClickListener(
                            this@PayWallDialog,
                            6
                        )
                    )
                }
            }
            binding?.findViewById<View>(R.id.bg_operate)?.apply {
                setOnClickListener(actionClickListener)
                // payWallType picks the base color, where 1 and 3 each have their own and all
                // other values share the third. A non-zero backgroundColor then overrides it, so a
                // color int of 0 cannot be chosen through the builder.
                setBackgroundColor(
                    when (builder.payWallType) {
                        1 -> "#7861FF"
                        3 -> "#2DBE60"
                        else -> "#FF3A3544"
                    }.toColorInt()
                )
                if (builder.backgroundColor != 0) {
                    setBackgroundColor(builder.backgroundColor)
                }
            }

            binding?.findViewById<View>(R.id.iv_close)?.run {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    // The top margin is the status bar height plus 14 dp and the right margin 14
                    // dp, so the icon sits below the status bar.
                    val statusBarHeight = ViewUtil.getStatusBarHeight(resources)
                    // 这里直接写一个 14
                    val activity = requireActivity()
                    setMargins(
                        0,
                        statusBarHeight + activity.dp(14),
                        activity.dp(14),
                        0
                    )
                    // Assigning the params back makes the view request a new layout with the
                    // changed margins.
                    layoutParams = this
                }
                setOnClickListener (
                    DispatchClickListener(
                        this@PayWallDialog,
                        9
                    )
                )
            }
        }
        return binding
    }

    /**
     * A zero resource makes the text INVISIBLE, so it keeps its layout space. Otherwise the text
     * is set and a listener is attached that carries the optional callback, the dismiss flag and
     * this dialog.
     */
    private fun TextView.bindText(
        @StringRes textRes: Int,
        click: (() -> Unit)? = null,
        dismissOnClick: Boolean = false
    ) {
        if (textRes == 0) {
            visibility = View.INVISIBLE
        } else {
            setText(textRes)
            visibility = View.VISIBLE
            setOnClickListener(
                PayWallClickListener(
                    click,
                    dismissOnClick,
                    this@PayWallDialog
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        // Portrait is requested only when the activity is not already in it, so an
        // already-portrait host gets no redundant request.
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // onStop also runs when the host goes to the background without a dismissal, so
        // dismissCallback fires only while the fragment is being removed.
        if (isRemoving) {
            builder.dismissCallback?.invoke()
        }

        // Restores the orientation captured in onAttach. Because onResume forces portrait again, a
        // stop and restart switches between the two values.
        if (activity?.requestedOrientation != savedOrientation) {
            activity?.requestedOrientation = savedOrientation
        }
    }

    companion object {
        /** The primary button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onPrimaryClick(dialog: PayWallDialog, view: View) = dialog.onPrimaryClick(view)
    }

    fun onPrimaryClick(view: View) {
        builder.primaryClick?.invoke()
        dismissAllowingStateLoss()
    }

    fun onOperateClick(view: View) {
        builder.operateClick?.invoke()
        dismissAllowingStateLoss()
    }

    /**
     * Unlike the other click methods, this one leaves the dialog open.
     */
    fun onUnlockClick(view: View) {
        builder.unlockClick?.invoke()
    }

    fun onCloseClick(view: View) {
        builder.unlockClick?.invoke()
        dismissAllowingStateLoss()
    }

    fun onDismissed(di: DialogInterface) {
        builder.dismissCallback?.invoke()
    }

    /**
     * Runs primaryClick only on the back key's release, so one press and release fire it once.
     * Returning false leaves the event unconsumed, so the dialog's normal back handling still
     * runs.
     */
    fun onKeyBack(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            builder.primaryClick?.invoke()
        }
        return false
    }

    /**
     * Types 1 and 3 use #FFFFFF and every other type uses #FFE7C3, matching the same type split
     * used for the background in onCreateView.
     */
    private fun resolveTextColor(): Int {
        return when {
            builder.payWallType == 1 || builder.payWallType == 3 -> "#FFFFFF"
            else -> "#FFE7C3"
        }.toColorInt()
    }

    /**
     * Mutable settings read by the dialog. A zero string id hides its text, a zero operateLogoRes
     * switches to the type-based drawable, and null callbacks are skipped.
     */
    class PayWallBuilder{
        @DrawableRes var iconRes: Int = 0
        @StringRes var titleRes: Int = 0
        @StringRes var subTitleRes: Int  = 0
        @StringRes var titleDescRes: Int = 0
        @StringRes var operateTitleRes: Int = 0
        @StringRes var operateSubTitleRes: Int = 0
        @StringRes var extraOperateRes: Int = 0
        /**
         * -1 (like 0) means no extra text; the check above skips both.
         */
        var extraTextRes: Int = -1
        var price: String = ""
        var strikeThrough = true
        var titleDescClick: (() -> Unit)? = null
        var operateClick: (() -> Unit)? = null
        var extraClick: (() -> Unit)? = null
        var unlockClick: (() -> Unit)? = null
        /**
         * The default of 1 selects ic_ai_unlock, the #7861FF background and white operate text.
         */
        var payWallType = 1
        var operateLogoRes: Int = 0
        var backgroundColor: Int = 0
        var coinUnlock: Boolean = false
        var coinText: String = ""

        // dismiss回调
        var dismissCallback: (() -> Unit)? = null
        //点击回调，手动dismiss
        var primaryClick: (() -> Unit)? = null

        fun build(): PayWallDialog {
            return PayWallDialog(this)
        }
    }

}
