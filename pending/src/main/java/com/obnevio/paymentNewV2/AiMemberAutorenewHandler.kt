/*
 * Turns a reply from the AI member autorenew lookup into a MembershipData or null and passes it to
 * the callback. The reply leads to a product lookup through RenewalActivity.fetchProductDetails
 * only when its code is 200, its data is non-null and its status equals the RECURRING value. In
 * that case the callback runs from the lookup's completion; otherwise it gets null at once.
 * createAiMembershipData builds the level 2 record from the reply data and the product, which may
 * be null.
 */
package com.obnevio.paymentNewV2

import android.util.Log
import com.obnevio.R
import com.obnevio.paymentNewV2.api.AutorenewStatus
import com.obnevio.paymentNewV2.api.GetUserAutorenewInfoData
import com.obnevio.paymentNewV2.api.GetUserAutorenewReply
import com.obnevio.paymentNewV2.api.ProductWrapVo
import logging3.Timber as AppLog

/**
 * 处理AI会员自动续费状态的回调
 */
class AiMemberAutorenewHandler(
    private val activity: RenewalActivity,
    private val authToken: String,
    private val callback: (MembershipData?) -> Unit
) : (GetUserAutorenewReply) -> Unit {

    override fun invoke(reply: GetUserAutorenewReply) {
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "RenewalActivity: getAiMemberAutorenew API success: code=${reply.code}")
        }

        // A 200 code with null data counts as a failure and goes to the else branch, so the
        // callback gets null there too.
        if (reply.code == 200 && reply.data != null) {
            val aiData = reply.data!!

            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "RenewalActivity: AI member data: status=${aiData.status}, orderNumber=${aiData.orderNumber}, productCode=${aiData.productCode}")
            }

            // 检查AI会员状态是否为活跃续费状态
            if (aiData.status == AutorenewStatus.RECURRING.value) {
                if (AppLog.isLoggable(Log.DEBUG, null)) {
                    AppLog.log(Log.DEBUG, null, null, "RenewalActivity: AI member has active renewal, fetching product details")
                }
                // 获取产品详细信息
                RenewalActivity.fetchProductDetails(activity, authToken, aiData.productCode) { productResponse ->
                    val aiMembershipData = createAiMembershipData(aiData, productResponse)
                    // Runs inside the product lookup's completion, so the callback fires only when
                    // that lookup reports back, possibly with a null product.
                    callback.invoke(aiMembershipData)
                }
            } else {
                if (AppLog.isLoggable(Log.DEBUG, null)) {
                    AppLog.log(Log.DEBUG, null, null, "RenewalActivity: AI member not in recurring status: ${aiData.status}")
                }
                callback.invoke(null)
            }
        } else {
            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "RenewalActivity: getAiMemberAutorenew API failed: ${reply.message}")
            }
            callback.invoke(null)
        }
    }

    private fun createAiMembershipData(
        aiData: GetUserAutorenewInfoData,
        productResponse: ProductWrapVo?
    ): MembershipData {
        // 解析日期
        val expiryDate = try {
            // A non-numeric value such as "n/a" throws here and becomes 0L instead of failing the
            // whole conversion; "12345" gives 12345L.
            aiData.npd.toLong()
        } catch (e: NumberFormatException) {
            0L
        }

        val nextPaymentDate = try {
            aiData.nextChargeData.toLong()
        } catch (e: NumberFormatException) {
            0L
        }

        // "ANNUALLY" and "MONTHLY_" map to localized labels, any other unit is shown as its raw
        // string, and a missing product leaves the type empty.
        val subscriptionType = if (productResponse != null) {
            when (productResponse.productAttributes.valueUnit) {
                "ANNUALLY" -> activity.getString(R.string.renew_annual)
                "MONTHLY_" -> activity.getString(R.string.renew_monthly)
                else -> productResponse.productAttributes.valueUnit
            }
        } else {
            ""
        }

        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "RenewalActivity: createAiMembershipData: expiryDate=$expiryDate, nextPaymentDate=$nextPaymentDate, subscriptionType=$subscriptionType, payType=${aiData.payType}")
        }

        // isAutoRenewal repeats the status check, so a record reached through invoke always has it
        // true.
        return MembershipData(
            level = 2, // AI会员等级
            memberType = activity.getString(R.string.renew_ai_vip), // 使用AI会员的类型描述
            subscriptionType = subscriptionType,
            expiryDate = expiryDate,
            isMember = true,
            isAutoRenewal = aiData.status == AutorenewStatus.RECURRING.value, // AI会员的自动续费状态
            nextPaymentDate = nextPaymentDate,
            activityCode = "",
            orderNumber = aiData.orderNumber, // AI会员的订单号
            payType = aiData.payType, // AI会员的支付方式
            aiMemberData = aiData  // 添加AI会员数据
        )
    }
}
