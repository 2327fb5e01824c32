/*
 * Shows a dialog that lists the coupons passed in the fragment arguments, which are read once in
 * onCreate. The number of coupons chooses single or multi mode. That mode then decides which
 * layout is inflated, what styling onViewCreated applies, whether the list scrolls and how items
 * are spaced. onStart sizes the window. Every dismissal, including a tap on the background image
 * or the close button, writes the activity-scoped view model's selected sku code back to it.
 */
package com.obnevio.coupon.ui

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.dpToPx
import com.obnevio.R
import com.obnevio.coupon.adapter.ReceiveCouponAdapter
import com.obnevio.coupon.model.respone.UserCoupon
import com.obnevio.coupon.viewmodel.ToolCashierVM
import logging3.Timber as AppLogger
import app.privilege.VipLevel

class ReceiveCouponDialog : DialogFragment() {

    /**
     * Created lazily in onViewCreated and kept across view recreation, so the same adapter is
     * attached to each new RecyclerView.
     */
    private var adapter: ReceiveCouponAdapter? = null
    /**
     * Filled once in onCreate from the arguments and handed to the adapter at the end of the list
     * setup in onViewCreated.
     */
    private val coupons: MutableList<UserCoupon> = mutableListOf()
    /**
     * Scoped to the host activity, so the selected sku code it holds outlives this dialog.
     */
    private val viewModel by activityViewModels<ToolCashierVM>()

    /**
     * True only when exactly one coupon arrived; an empty list gives false and falls to the multi
     * layout.
     */
    private var singleMode = true

    /**
     * Set only in single mode, from the sole coupon; it stays null otherwise.
     */
    private var serviceLevel: VipLevel? = null

    companion object {
        private val DEFAULT_STYLE = R.style.public_notebook_dialog_style
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, DEFAULT_STYLE)
        // A missing arguments bundle or key gives an empty list rather than null.
        coupons.addAll(arguments?.getParcelableArrayList("extra_coupon_list") ?: arrayListOf())
        singleMode = coupons.size == 1
        if (singleMode)
            // Index 0 exists here because the size was just checked to be 1.
            serviceLevel = coupons[0].serviceLevel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both layouts must supply the ids that onViewCreated looks up, such as coupon_dialog_bg
        // and coupon_dialog_btn_ok.
        val layout = if (singleMode) R.layout.dialog_coupon_receive_layout_single else R.layout.dialog_coupon_receive_layout_multi
        return inflater.inflate(layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The attributes are set in onStart, when the dialog's window exists, so the dialog spans
        // the full width, wraps its height and sits centred.
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val lp: WindowManager.LayoutParams = window.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                lp.gravity = Gravity.CENTER
                window.attributes = lp
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the dismissal and passes the current selected sku code straight back to
        // setSelectedSkuCode.
        viewModel.setSelectedSkuCode(viewModel.getSelectedSkuCode())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In single mode with a null level, no tier styling is applied and the layout defaults remain.
        serviceLevel.let { vipLevel ->
            if (singleMode && vipLevel != null) {
                // Declared without values; each is assigned exactly once in every branch of the
                // when below.
                val background: Int
                val titleColor: Int
                val msgColor: Int
                val msgText: Int
                val okBtnColor: Int
                // Any level other than PRO, PLUS or PREMIUM takes the svip resources.
                when (vipLevel) {
                    VipLevel.PRO -> {
                        background = R.drawable.coupon_dialog_pro
                        titleColor = R.color.single_coupon_dialog_title_pro
                        msgColor = R.color.single_coupon_dialog_msg_pro
                        msgText = R.string.dialog_single_coupon_msg_pro
                        okBtnColor = R.color.coupon_dialog_btn_ok_pro
                    }
                    VipLevel.PLUS -> {
                        background = R.drawable.coupon_dialog_plus
                        titleColor = R.color.single_coupon_dialog_title_plus
                        msgColor = R.color.single_coupon_dialog_msg_plus
                        msgText = R.string.dialog_single_coupon_msg_plus
                        okBtnColor = R.color.coupon_dialog_btn_ok_plus
                    }
                    VipLevel.PREMIUM -> {
                        background = R.drawable.coupon_dialog_pre
                        titleColor = R.color.single_coupon_dialog_title_pre
                        msgColor = R.color.single_coupon_dialog_msg_pre
                        msgText = R.string.dialog_single_coupon_msg_pre
                        okBtnColor = R.color.coupon_dialog_btn_ok_pre
                    }
                    else -> {
                        background = R.drawable.coupon_dialog_svip
                        titleColor = R.color.single_coupon_dialog_title_svip
                        msgColor = R.color.single_coupon_dialog_msg_svip
                        msgText = R.string.dialog_single_coupon_msg_svip
                        okBtnColor = R.color.coupon_dialog_btn_ok_svip
                    }
                }
                // With no attached context nothing is restyled, because the colours need a context
                // to resolve.
                context?.let {
                    view.findViewById<AppCompatImageView>(R.id.coupon_dialog_bg).setImageResource(background)
                    view.findViewById<TextView>(R.id.coupon_dialog_title).setTextColor(ContextCompat.getColor(it, titleColor))
                    view.findViewById<TextView>(R.id.dialog_coupon_msg).setTextColor(ContextCompat.getColor(it, msgColor))
                    view.findViewById<TextView>(R.id.dialog_coupon_msg).text = getString(msgText)
                    view.findViewById<TextView>(R.id.coupon_dialog_btn_ok).setTextColor(ContextCompat.getColor(it, okBtnColor))
                    view.findViewById<TextView>(R.id.coupon_dialog_btn_ok).text = getString(R.string.dialog_single_coupon_button)
                }
            } else if (!singleMode) {
                // Multi mode gets one shared background and button label, whatever the coupons'
                // levels are.
                view.findViewById<AppCompatImageView>(R.id.coupon_dialog_bg).setImageResource(R.drawable.coupon_dialog_multi)
                view.findViewById<TextView>(R.id.coupon_dialog_btn_ok).text = getString(R.string.dialog_multi_coupon_button)
            }
        }
        // Any exception while building the list is logged below instead of thrown, so the click
        // listeners after this block are still set.
        kotlin.runCatching {
            if (adapter == null) {
                // Only the first onViewCreated builds the adapter; later views reuse it.
                adapter = ReceiveCouponAdapter(requireContext())
            }
            // A single coupon is shown without scrolling
            val layoutManager = object : LinearLayoutManager(requireContext()) {
                override fun canScrollVertically(): Boolean {
                    return !singleMode
                }
            }
            // More than two coupons cap the list at 235 dp, while two or fewer keep the layout's
            // own height. Without a context the dp value is converted by hand: for example,
            // density 3.0 gives 235 × 3.0 + 0.5 = 705.5, truncated to 705 px.
            if (coupons.size > 2) {
                view.findViewById<RecyclerView?>(R.id.coupon_dialog_recycler_view)?.layoutParams?.let {
                    it.height = context?.let { con ->
                        val height = 235
                        con.dpToPx(height)
                    } ?: (235 * resources.displayMetrics.density + 0.5f).toInt()
                }
            }
            view.findViewById<RecyclerView?>(R.id.coupon_dialog_recycler_view)?.setHasFixedSize(true)
            view.findViewById<RecyclerView?>(R.id.coupon_dialog_recycler_view)?.isNestedScrollingEnabled = false
            view.findViewById<RecyclerView?>(R.id.coupon_dialog_recycler_view)?.layoutManager = layoutManager
            // A new decoration is added to each newly created RecyclerView, and single mode zeroes
            // every item's offsets.
            view.findViewById<RecyclerView?>(R.id.coupon_dialog_recycler_view)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    if (singleMode) {
                        outRect.set(0, 0, 0, 0)
                    } else {
                        // For example, with three items, positions 0 and 1 get only top, left and
                        // right offsets, while position 2 also gets the bottom offset.
                        val position = parent.getChildAdapterPosition(view)
                        val itemCount = state.itemCount
                        val offsetTop = resources.getDimensionPixelSize(R.dimen.ui_6_dp)
                        val left = resources.getDimensionPixelSize(R.dimen.ui_6_dp)
                        val right = resources.getDimensionPixelSize(R.dimen.ui_6_dp)
                        // Only the last item gets a bottom offset
                        val offsetBottom = if (itemCount > 0 && position == itemCount - 1) {
                            resources.getDimensionPixelSize(R.dimen.ui_6_dp)
                        } else {
                            0
                        }
                        outRect.set(left, offsetTop, right, offsetBottom)
                    }
                }
            })
            // The adapter is attached first, and then its data is replaced with the coupons read
            // in onCreate.
            view.findViewById<RecyclerView?>(R.id.coupon_dialog_recycler_view)?.adapter = adapter
            adapter?.replaceCoupons(coupons)
        }.exceptionOrNull()?.let {
            // Logs only when the logger reports ERROR as loggable.
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "initCouponList throw exception:::$it")
            }
        }
        // Tapping the background image closes the dialog the same way the close button does,
        // through the overridden dismiss.
        view.findViewById<ImageView?>(R.id.coupon_dialog_bg)?.setOnClickListener {
            dismiss()
        }
        view.findViewById<ImageView?>(R.id.coupon_dialog_btn_close)?.setOnClickListener {
            dismiss()
        }
    }

}
