/*
 * Shows a bottom-anchored dialog that lets the user pick one coupon from a list passed in its
 * arguments. onCreate copies that list into coupons and marks the preselected entry. onViewCreated
 * connects the RecyclerView to a SelectCouponAdapter and installs a SelectCouponListener, which
 * reads and changes coupons and adapter directly. onStart then sizes the window to the measured
 * header plus list height, kept between a minimum and a screen-based maximum.
 */
package com.obnevio.coupon.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.coupon.adapter.SelectCouponAdapter
import com.obnevio.coupon.model.respone.UserCoupon
import com.obnevio.coupon.viewmodel.ToolCashierVM
import logging3.Timber as Logger

class SelectCouponDialog : DialogFragment() {

	/**
	 * Keyed by view id; cleared in onDestroyView so views from a destroyed hierarchy are never
	 * handed back.
	 */
	var viewCache = mutableMapOf<Int, View?>()

	private lateinit var selectedCode: String

	internal val viewModel: ToolCashierVM by activityViewModels()

	internal var adapter: SelectCouponAdapter? = null

	internal val coupons = mutableListOf<UserCoupon>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(DialogFragment.STYLE_NORMAL, R.style.public_notebook_dialog_style)
		// Missing arguments or a missing list both produce an empty list rather than null.
		val couponList = arguments?.getParcelableArrayList<UserCoupon>("extra_coupon_list") ?: arrayListOf()
		arguments?.getString("extra_product_code")
		selectedCode = arguments?.getString("extra_coupon_selected") ?: ""
		// Each coupon whose code equals the passed selected code is flagged, and every other
		// coupon is cleared.
		if (couponList.isNotEmpty()) {
			couponList.forEach { userCoupon ->
				userCoupon.selected = userCoupon.couponCode == selectedCode
			}
		}
		// Clearing first keeps coupons equal to the argument list, even if onCreate runs again on
		// the same instance.
		coupons.clear()
		coupons.addAll(couponList)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.dialog_coupon_select, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		viewCache.clear()
	}

	override fun onStart() {
		super.onStart()
		val defaultMinHeight = resources.getDimensionPixelSize(R.dimen.select_coupon_dialog_height)
		// For example, a 2000 px screen gives a cap of 1720 px, so a needed height of 1800 px is
		// cut to 1720 px.
		val maxHeight = (DisplayUtils.getScreenHeight() * 0.86).toInt()

		// Measuring with spec 0 (unspecified) gives the natural content height before the window
		// is resized.
		findView<View>(R.id.select_coupon_header)?.measure(0, 0)
		val headerHeight = findView<View>(R.id.select_coupon_header)?.measuredHeight ?: 0
		findView<View>(R.id.select_coupon_recycler_view)?.measure(0, 0)
		val recyclerViewHeight = findView<View>(R.id.select_coupon_recycler_view)?.measuredHeight ?: 0
		val neededHeight = headerHeight + recyclerViewHeight

		dialog?.window?.let {
			it.attributes = it.attributes.apply {
				width = ViewGroup.LayoutParams.MATCH_PARENT

				// Fit the content, but stay between the minimum height and the screen-based maximum
				height = if (neededHeight > maxHeight) {
					maxHeight
				} else {
					if (neededHeight >= defaultMinHeight) {
						neededHeight
					} else {
						defaultMinHeight
					}
				}

				gravity = Gravity.BOTTOM
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		try {
			// An adapter that already exists is reused, so a recreated view keeps the same adapter
			// instance.
			if (adapter == null) {
				adapter = SelectCouponAdapter(requireContext())
			}
			val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

			findView<RecyclerView>(R.id.select_coupon_recycler_view)?.let {
				it.setHasFixedSize(true)
				it.isNestedScrollingEnabled = false
				it.layoutManager = layoutManager
				it.addItemDecoration(object : RecyclerView.ItemDecoration() {
					override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
						super.getItemOffsets(outRect, view, parent, state)
						// A view that is being removed can report no position (-1), which never
						// matches the last index, so it gets no extra bottom space.
						val pos = parent.getChildAdapterPosition(view)
						val count = state.itemCount
						val padding = resources.getDimensionPixelSize(R.dimen.ui_15_dp)
						val paddingBottom = resources.getDimensionPixelSize(R.dimen.ui_70_dp)
						val rightPadding = resources.getDimensionPixelSize(R.dimen.ui_15_dp)
						// Extra bottom space only below the last item
						outRect.set(padding, padding, rightPadding, if (count > 0 && pos == count - 1) paddingBottom else 0)
					}
				})
				it.adapter = adapter
			}
			// The listener receives this dialog, so it works on the same coupons list that was
			// handed to the adapter.
			adapter?.replaceCoupons(coupons)
			adapter?.setListener(SelectCouponListener(this))
		} catch (throwable: Throwable) {
			if (Logger.isLoggable(6, null)) {
				Logger.log(6, null, null, "initCouponList throw exception:::$throwable")
			}
		}

		findView<AppCompatImageView>(R.id.select_coupon_dialog_close)?.setOnClickListener {
			dismissAllowingStateLoss()
		}
	}

	// Looks a view up once and caches it while the view hierarchy lives
	@Suppress("UNCHECKED_CAST")
	private fun <T : View> findView(id: Int): T? {
		var cached = viewCache[id]
		if (cached == null) {
			// If there is no view yet or the id is not found, null is returned and nothing is
			// cached, so a later call looks the view up again.
			cached = view?.findViewById<View>(id) ?: return null
			viewCache[id] = cached
		}
		// A cached view of a different type yields null instead of throwing.
		return cached as? T
	}

}
