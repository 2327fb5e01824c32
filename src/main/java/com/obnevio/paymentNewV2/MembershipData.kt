/*
 * Holds one membership entry, main or AI, and derives whether its auto-renewal can be cancelled
 * and which button text to show. MAIN entries are judged by the string paymentMethod and AI
 * entries by the numeric payType through RenewalPayType, so each category needs a different field
 * filled. The text comes from app resources, and an empty string is returned when no rule matches.
 */
package com.obnevio.paymentNewV2

import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.paymentNewV2.api.GetUserAutorenewInfoData
import com.obnevio.paymentNewV2.api.SkuFeatureData

/**
 * 会员数据类
 */
data class MembershipData(
    val category: Category,  // 会员类型: MAIN 或 AI
    val serviceName: String,  // 服务名称
    val subscriptionType: String,  // 订阅周期
    val expiryDate: Long,  // 到期时间
    val isActive: Boolean,  // 是否生效
    val isRecurring: Boolean,  // 是否自动续费
    val nextPaymentDate: Long = 0L,  // 下次扣费时间
    val paymentMethod: String = "",  // 支付方式: ALIPAY_R, WXPAY_R, ITUNES 等
    val orderNumber: String = "",  // 订单号 (AI 会员使用)
    val payType: Int = 0,  // 支付方式数字代码
    val skuFeatureData: SkuFeatureData? = null,  // 功能特征数据
    val aiMemberData: GetUserAutorenewInfoData? = null  // AI 会员详细数据
) {
    enum class Category {
        MAIN,  // 主会员
        AI     // AI 会员
    }

    /**
     * 是否可以取消自动续费
     * MAIN (主会员): 只有 ALIPAY_R 和 WXPAY_R 支持取消
     * AI (AI 服务): 只有阿里和微信代扣协议支持取消
     */
    fun isCancellable(): Boolean {
        return when (category) {
            // The match is exact and case-sensitive, so "alipay_r" is not cancellable.
            Category.MAIN -> {
                // 主会员：只有代扣协议可以取消
                paymentMethod == "ALIPAY_R" || paymentMethod == "WXPAY_R"
            }
            // An AI entry also needs an orderNumber. With the default "" it is never cancellable,
            // even when payType is 14.
            Category.AI -> {
                // AI 服务：只有阿里和微信代扣协议支持取消
                orderNumber.isNotEmpty() && (
                    RenewalPayType.isAlipayRecurring(payType) ||
                    RenewalPayType.isWxPayRecurring(payType)
                )
            }
        }
    }
    
    /**
     * 获取取消按钮文本
     */
    fun getCancelButtonText(): String {
        return when (category) {
            Category.MAIN -> {
                when {
                    paymentMethod == "ALIPAY_R" -> Evernote.getAppContext().getString(R.string.renew_ali_cancle)
                    paymentMethod == "WXPAY_R" -> Evernote.getAppContext().getString(R.string.renew_wx_cancle)
                    paymentMethod.contains("ITUNES") -> Evernote.getAppContext().getString(R.string.renew_itunes_tip)
                    else -> ""
                }
            }
            Category.AI -> {
                when {
                    // This branch ignores orderNumber, so payType 15 with no order number still
                    // gets the Alipay cancel text while isCancellable returns false.
                    RenewalPayType.isAlipayRecurring(payType) -> Evernote.getAppContext().getString(R.string.renew_ali_cancle)
                    RenewalPayType.isWxPayRecurring(payType) -> Evernote.getAppContext().getString(R.string.renew_wx_cancle)
                    // Code 11 is in neither recurring list, so these entries get the tip text but
                    // are never cancellable.
                    payType in listOf(11) /* ITunes */ -> Evernote.getAppContext().getString(R.string.renew_itunes_tip)
                    else -> ""
                }
            }
        }
    }
}
