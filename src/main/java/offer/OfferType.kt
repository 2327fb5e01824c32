package offer

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import cashier.PaymentPlan
import com.evernote.Evernote

/**
 * What a tab of the payment screen (MultiTabPaymentActivity) sells; PaymentFlowUtils picks the tab's
 * fragment by it. Each tab takes its title and its colours from the payment plan it sells.
 */
enum class OfferType(private val plan: PaymentPlan) {
    SUPER_VIP(PaymentPlan.SVIP),
    /** The super VIP offer opened from a web page. */
    SUPER_VIP_H5(PaymentPlan.SVIP),
    AI_PACK(PaymentPlan.AI_WALNUT),
    RES_PACK(PaymentPlan.RES_PEANUT);

    /** The tab's title. */
    @StringRes
    fun res(): Int = plan.title

    /** The title bar's background while the tab is selected. */
    fun getBackground(): Drawable = ColorDrawable(color(plan.bgColor))

    @ColorInt
    fun getTextColor(): Int = color(plan.selectedTitleColor)

    @ColorInt
    fun getIndicatorColor(): Int = color(plan.selectedTabIndicatorColor)

    private fun color(res: Int): Int = ContextCompat.getColor(Evernote.getAppContext(), res)
}
