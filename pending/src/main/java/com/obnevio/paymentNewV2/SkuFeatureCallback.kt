/*
 * Builds a level 1 MembershipData from SKU feature data and the given account info, or passes null
 * to the callback when the data is null. The member type joins the app name with a level label
 * chosen from the account, and the subscription type comes from the SKU period. Expiry and next
 * payment both take the account's service level expiry, auto renewal is always true, and the
 * activity code holds the account's auto renew platform or an empty string.
 */
package com.obnevio.paymentNewV2

import android.util.Log
import com.evernote.Evernote
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.paymentNewV2.api.SkuFeatureData
import logging3.Timber as AppLog
import app.image.ServiceLevel

/**
 * 处理SKU功能数据回调
 */
class SkuFeatureCallback(
    private val activity: RenewalActivity,
    private val accountInfo: AccountInfo,
    private val callback: (MembershipData?) -> Unit
) : (SkuFeatureData?) -> Unit {

    override fun invoke(skuFeatureData: SkuFeatureData?) {
        if (AppLog.isLoggable(Log.DEBUG, null)) {
            AppLog.log(Log.DEBUG, null, null, "RenewalActivity: SKU feature data callback received")
        }

        skuFeatureData?.let { data ->
            // 创建MembershipData
            val notebookD = accountInfo.serviceLevel
            val currentServiceLevelExpire = accountInfo.serviceLevelExpire
            val currentAutoRenew = true
            val currentAutoRenewExpectedChargeTime = currentServiceLevelExpire
            val currentAutoRenewPlatform = accountInfo.autoRenewPlatform

            // The general-service check reads the account manager's current account, not
            // accountInfo, and wins over any service level. The rest compare by reference with
            // PLUS, PREMIUM and PRO, and any other value falls back to the plus label.
            val userLevel =
                if (AccountUtils.accountManager().account.info.isGeneralService) {
                    Evernote.getAppContext().getString(R.string.master)
                } else if (notebookD === ServiceLevel.PLUS) {
                    Evernote.getAppContext().getString(R.string.plus)
                } else if (notebookD === ServiceLevel.PREMIUM) {
                    Evernote.getAppContext().getString(R.string.premium)
                } else if (notebookD === ServiceLevel.PRO) {
                    Evernote.getAppContext().getString(R.string.renew_title_pro)
                } else {
                    Evernote.getAppContext().getString(R.string.plus)
                }

            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "RenewalActivity: getCurrentUserLevel: serviceLevel=$notebookD, result=$userLevel")
            }


            // Joined with no separator, so the result is the app name directly followed by the
            // level label.
            val memberType = "${activity.getString(R.string.app_name)}$userLevel"
            // MONTHLY and MONTHLY_ both give the monthly label, and an unknown period gives an
            // empty string rather than the raw value.
            val subscriptionType = when (data.period) {
                "MONTHLY", "MONTHLY_" -> activity.getString(R.string.renew_monthly)
                "QUARTERLY" -> activity.getString(R.string.renew_quarterly)
                "ANNUALLY" -> activity.getString(R.string.renew_annual)
                else -> ""
            }

            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "RenewalActivity: getSubscriptionTypeFromSkuData: period=${data.period}, result=$subscriptionType")
            }

            val membershipData = MembershipData(
                level = 1, // 基础会员等级
                memberType = memberType, // 使用普通会员类型
                subscriptionType = subscriptionType,//订阅类型
                expiryDate = currentServiceLevelExpire, // 到期时间戳
                isMember = true,
                isAutoRenewal = currentAutoRenew, // 自动续费状态
                nextPaymentDate = currentAutoRenewExpectedChargeTime, // 为自动续费状态设置为expiryDate
                activityCode = currentAutoRenewPlatform ?: "",
                orderNumber = "",
                skuFeatureData = data
            )
            callback.invoke(membershipData)
        } ?: run {
            if (AppLog.isLoggable(Log.DEBUG, null)) {
                AppLog.log(Log.DEBUG, null, null, "RenewalActivity: SKU feature data is null")
            }
            callback.invoke(null)
        }
    }
}
