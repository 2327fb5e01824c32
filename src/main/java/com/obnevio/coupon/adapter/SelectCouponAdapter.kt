/*
 * Shows selectable coupons in a dialog list, each row with amount, name, expiry and a selected or
 * unselected icon. replaceCoupons swaps the whole list and rebinds it. Tapping a row reports its
 * position to the CouponSelectListener as a select or a deselect, chosen from the coupon's
 * selected flag when the row was bound. The adapter never changes that flag itself, so the
 * listener's owner must update the model and call replaceCoupons before the icon changes.
 */
package com.obnevio.coupon.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.DateFormatter
import com.obnevio.R
import com.obnevio.coupon.model.respone.UserCoupon
import java.text.DecimalFormat
import java.util.Locale

/**
 * 选中优惠券 弹窗列表
 */
class SelectCouponAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val coupons = mutableListOf<UserCoupon>()

    override fun getItemCount(): Int {
        return coupons.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceCoupons(data: List<UserCoupon>) {
        coupons.clear()
        coupons.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Optional. While it is null, taps on rows do nothing.
     */
    private var listener: CouponSelectListener? = null

    fun setListener(listener: CouponSelectListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CouponViewHolder
        val data = coupons[position]

        val money = data.couponPresent
        // 金额单位为分, 转换为元后按需保留 0~2 位小数
        val moneyYuan = money / 100f
        // This uses the same cents-to-yuan rule as the receive dialog: 800 becomes "8", 1250
        // becomes "12.5" and 1999 becomes "19.99".
        val decimalFormat = when {
            money % 100 == 0 -> DecimalFormat("0")
            10 * moneyYuan % 1 == 0f -> DecimalFormat("0.0")
            else -> DecimalFormat("0.00")
        }
        val result = decimalFormat.format(moneyYuan)
        holder.moneyView.text = result

        val moneyLength = (result).length
        // There are only three sizes here: "8" (length 1) gets 24f, "12.5" (length 4) gets 18f,
        // and "1234.56" (length 7) gets 15f.
        holder.moneyView.textSize = when {
            moneyLength <= 3 -> 24f
            moneyLength <= 6 -> 18f
            else -> 15f
        }

        holder.nameView.text = data.couponName

        val expireTime = data.expireTime
        val validPeriod = DateFormatter.formatDate(
            context.getString(R.string.coupon_valid_until),
            Locale.getDefault(),
            expireTime
        )
        holder.dateView.text = validPeriod ?: ""

        // The icon only reflects data.selected at bind time; it updates only when the row is bound
        // again.
        holder.selectView.setImageResource(if (data.selected){
            R.drawable.ic_coupon_selected
        }else{
            R.drawable.ic_coupon_unselect
        })

        // The lambda captures position and data when the row is bound. replaceCoupons calls
        // notifyDataSetChanged, so rows are rebound with fresh values after each replacement.
        holder.itemView.setOnClickListener {
            if (data.selected){
                listener?.onCouponDeselected(position)
            }else{
                listener?.onCouponSelected(position)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_coupon_select_dialog, parent, false)
        return CouponViewHolder(view)
    }

    inner class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val moneyView: TextView = view.findViewById(R.id.coupon_card_money)
        val nameView: TextView = view.findViewById(R.id.coupon_card_name)
        val dateView: TextView = view.findViewById(R.id.coupon_card_date)
        val selectView: AppCompatImageView = view.findViewById(R.id.coupon_card_select)
    }

    /**
     * Receives the tapped row's position. Which method fires depends on whether that coupon was
     * selected when its row was bound.
     */
    interface CouponSelectListener{
        fun onCouponSelected(position: Int)
        fun onCouponDeselected(position: Int)
    }

}
