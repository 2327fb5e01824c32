/*
 * Shows coupons in the receive dialog, turning each amount from cents into a yuan string and
 * sizing its text by length. replaceCoupons fills the private list and rebinds every row.
 * getItemViewType then picks the single-coupon layout only when the list holds exactly one entry,
 * and onCreateViewHolder inflates the layout for that type. onBindViewHolder fills in the money,
 * name and expiry date.
 */
package com.obnevio.coupon.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.DateFormatter
import com.obnevio.R
import com.obnevio.coupon.model.respone.UserCoupon
import java.text.DecimalFormat
import java.util.Locale

/**
 * 优惠券领取弹窗
 * 表现两种: 一是单优惠券时, 二是多张优惠券
 */
class ReceiveCouponAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only replaceCoupons changes this list, and it always notifies the adapter afterwards.
     */
    private val coupons = mutableListOf<UserCoupon>()

    override fun getItemCount(): Int {
        return coupons.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 means the whole list holds exactly one coupon, and every row of a longer list
        // gets type 0. So the layout depends on the list size, not on the item.
        return if (coupons.size == 1) 1 else 0
    }

    fun replaceCoupons(data: List<UserCoupon>) {
        coupons.clear()
        coupons.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CouponViewHolder
        val data = coupons[position]

        val money = data.couponPresent
        // 金额单位为分, 转换为元后按需保留 0~2 位小数
        val moneyYuan = money / 100f
        // Example: 1250 cents gives 12.5. 1250 % 100 is 50, but 10 * 12.5 % 1 is 0, so the "0.0"
        // pattern prints "12.5". Likewise 1999 prints "19.99" and 500 prints "5".
        val decimalFormat = when {
            money % 100 == 0 -> DecimalFormat("0")
            10 * moneyYuan % 1 == 0f -> DecimalFormat("0.0")
            else -> DecimalFormat("0.00")
        }
        val result = decimalFormat.format(moneyYuan)
        holder.moneyView.text = result

        val moneyLength = (result).length
        // Longer strings get smaller text. "12.5" has length 4, so it fails the first test and
        // gets 32f; "19.99" has length 5 and gets 24f.
        holder.moneyView.textSize = when {
            moneyLength < 4 -> 38f
            moneyLength < 5 -> 32f
            moneyLength < 6 -> 24f
            moneyLength < 7 -> 22f
            moneyLength < 8 -> 18f
            else -> 14f
        }

        holder.nameView.text = data.couponName
        val expireTime = data.expireTime
        val validPeriod = DateFormatter.formatDate(
            context.getString(R.string.coupon_valid_until),
            Locale.getDefault(),
            expireTime
        )
        // When formatDate returns null, the date line is left empty.
        holder.dateView.text = validPeriod ?: ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 如果列表只有 1 项 展示 single
        val layout = if (viewType == 1) {
            R.layout.item_coupon_receive_dialog_single
        } else {
            R.layout.item_coupon_receive_dialog
        }
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        return CouponViewHolder(view)
    }

    inner class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val moneyView: TextView = view.findViewById(R.id.coupon_card_money)
        val nameView: TextView = view.findViewById(R.id.coupon_card_name)
        val dateView: TextView = view.findViewById(R.id.coupon_card_date)
    }

}
