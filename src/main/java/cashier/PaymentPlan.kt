/*
 * Holds the fixed set of cashier plans. Each plan pairs a numeric level with the string and color
 * resource ids a cashier screen needs for its tab title, tab indicator, background, slogan, price
 * and pay button. Levels run from 1 to 6 in declaration order. The last two plans have no slogan
 * and put -1 in all three slogan fields.
 */
package cashier

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.obnevio.R

enum class PaymentPlan constructor(
        val value: Int, // 计划等级
        @StringRes val title: Int, // 标题

        @ColorRes val selectedTitleColor: Int, // 选中的标题颜色
        @ColorRes val selectedTabIndicatorColor: Int, // 选中的标签指示器颜色

        @ColorRes val bgColor: Int, // 背景颜色
        @StringRes val sloganText: Int, // slogan
        @ColorRes val sloganTextColor: Int, // slogan字体颜色
        @ColorRes val sloganBgColor: Int, // slogan背景色
        @ColorRes val priceColor: Int, // 价格颜色
        @ColorRes val purchaseBgColor: Int // 支付按钮背景
) {
    /**
     * PLUS, PREMIUM, PRO and SVIP fill all ten slots with resources named after the plan itself.
     */
    PLUS(
            1,
            R.string.plus,
            R.color.cashier_selected_tab_title_color_plus,
            R.color.cashier_selected_tab_indicator_color_plus,
            R.color.cashier_bg_color_plus,
            R.string.text_cashier_account_desc_for_plus,
            R.color.cashier_account_desc_color_for_plus,
            R.color.bg_cashier_account_desc_for_plus,
            R.color.text_payment_details_payment_amount_for_plus,
            R.color.bg_color_cashier_confirm_pay_for_plus
    ),

    PREMIUM(
            2,
            R.string.premium,
            R.color.cashier_selected_tab_title_color_premium,
            R.color.cashier_selected_tab_indicator_color_premium,
            R.color.cashier_bg_color_premium,
            R.string.text_cashier_account_desc_for_premium,
            R.color.cashier_account_desc_color_for_premium,
            R.color.bg_cashier_account_desc_for_premium,
            R.color.text_payment_details_payment_amount_for_premium,
            R.color.bg_color_cashier_confirm_pay_for_premium
    ),

    PRO(
            3,
            R.string.pro,
            R.color.cashier_selected_tab_title_color_pro,
            R.color.cashier_selected_tab_indicator_color_pro,
            R.color.cashier_bg_color_pro,
            R.string.text_cashier_account_desc_for_pro,
            R.color.cashier_account_desc_color_for_pro,
            R.color.bg_cashier_account_desc_for_pro,
            R.color.text_payment_details_payment_amount_for_pro,
            R.color.bg_color_cashier_confirm_pay_for_pro
    ),

    SVIP(
            4,
            R.string.svip,
            R.color.cashier_selected_tab_title_color_svip,
            R.color.cashier_selected_tab_indicator_color_svip,
            R.color.cashier_bg_color_svip,
            R.string.text_cashier_account_desc_for_svip,
            R.color.cashier_account_desc_color_for_svip,
            R.color.bg_cashier_account_desc_for_svip,
            R.color.text_payment_details_payment_amount_for_svip,
            R.color.bg_color_cashier_confirm_pay_for_svip
    ),

    /**
     * RES_PEANUT reuses its background color as its selected title color. It passes -1 for slogan
     * text, slogan text color and slogan background, so anyone reading those fields gets -1
     * instead of a resource id.
     */
    RES_PEANUT(
            5,
            R.string.res_pack,
            R.color.cashier_bg_color_res_peanuts,
            R.color.cashier_selected_tab_indicator_color_res_peanuts,
            R.color.cashier_bg_color_res_peanuts,
            -1,
            -1,
            -1,
            R.color.text_payment_details_payment_amount_for_peanut,
            R.color.bg_color_cashier_confirm_pay_for_peanut
    ),

    /**
     * AI_WALNUT follows the same pattern as RES_PEANUT, with its own walnut colors and -1 in all
     * three slogan fields.
     */
    AI_WALNUT(
            6,
            R.string.ai_vip,
            R.color.cashier_bg_color_ai_walnuts,
            R.color.cashier_selected_tab_indicator_color_ai_walnuts,
            R.color.cashier_bg_color_ai_walnuts,
            -1,
            -1,
            -1,
            R.color.text_payment_details_payment_amount_for_walnut,
            R.color.bg_color_cashier_confirm_pay_for_walnut
    )
    ;

    companion object

}
