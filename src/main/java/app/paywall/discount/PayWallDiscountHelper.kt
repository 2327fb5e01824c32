/*
 * Reads paywall discount settings from remote configuration JSON and exposes them only to eligible
 * accounts. Each public function checks eligibility first. It then parses a Gson bean from the
 * config value for a given key or the fixed new-user key. It returns an empty string or null when
 * the account is ineligible, the value is empty, or parsing fails. Config is read and parsed anew
 * on every call.
 */
@file:JvmName("PayWallDiscountHelper")

package app.paywall.discount

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import app.image.ServiceLevel
import com.evernote.client.analytics.AnalyticsTracker
import app.config2.ConfigManager as ConfigurationManager
import com.evernote.util.LocaleUtils2
import com.evernote.util.AccountUtils
import com.obnevio.paywall.discount.bean.PayWallDiscountBean
import com.obnevio.paywall.discount.bean.PayWallDiscountNewUserBean
import com.google.gson.internal.Primitives
import com.google.gson.Gson

/**
 * The config file is fetched only for eligible accounts.
 */
fun preloadPaywallFont(){
    if(!isPaywallEligible()){
        return
    }
    ConfigurationManager.getInstance().fetchConfigFile("YXFontEnd.android.paywall")
}

fun showDiscountBanner(iv:ImageView){
    // bannerUrl stays empty unless the account is eligible and the new-user bean has icon.x3, in
    // which case its light value is used. The new-user day and account-type limits are not checked
    // here.
    var bannerUrl: String? = ""
    if (isPaywallEligible()) {
        val newUserBean = NewUserDiscount()
        val x3 = newUserBean?.icon?.x3
        if (x3 != null) {
            bannerUrl = x3.light
        }
    }
    if(!TextUtils.isEmpty(bannerUrl)) {
        Glide.with(iv).load(bannerUrl).into(iv)
        // The size is reset to wrap content, and the analytics event fires on each call that loads
        // a URL.
        iv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        AnalyticsTracker.trackEvent("new_user_discount_banner", "show_new_user_discount_banner", " ",null)
    }
}


/**
 * The promotion code is returned only when the localized text is non-empty: cn for a Chinese
 * locale, en otherwise.
 */
fun getPromotionCode(key:String):String{
    if(TextUtils.isEmpty(key)){
        return ""
    }
    if (isPaywallEligible()) {
        val discountBean = getDiscountBean(key)
        if (discountBean != null) {
            val text = discountBean.text
            if (text != null && !TextUtils.isEmpty(if (LocaleUtils2.isChinese()) text.cn else text.en)) {
                return discountBean.promotionCode
            }
        }
    }
    return ""
}

/**
 * An empty key needs no check here because getDiscountBean returns null for it.
 */
fun getDiscountText(key:String): String {
    if (isPaywallEligible()) {
        val text = getDiscountBean(key)?.text
        if (text != null) {
            return if (LocaleUtils2.isChinese()) text.cn else text.en
        }
    }
    return ""
}

/**
 * Eligible means a China (discount) account that is not a business account, and neither PRO nor
 * BUSINESS service level.
 */
private fun isPaywallEligible(): Boolean {
    val account = AccountUtils.accountManager().account
    return (account.info().isChinaAccount() && !account.info().isBusinessAccount()) && !(account.info().serviceLevel() == ServiceLevel.PRO || account.info().serviceLevel() == ServiceLevel.BUSINESS)
}


fun getNewUserDiscountBean(): PayWallDiscountNewUserBean? {
    // Returns null when the account is ineligible or the offer is unavailable. NewUserDiscount may
    // also return null when the config is missing or unparsable.
    return if (isPaywallEligible()) if (isNewUserDiscountAvailable()) NewUserDiscount() else null else null
}

fun isNewUserDiscountAvailable(): Boolean {
    if (!isPaywallEligible()) {
        return false
    }
    val account = AccountUtils.accountManager().account
    val premium = account.info().isPremium()
    val pro = account.info().isPro()
    val creationTime: Long = account.info().getAccountCreatedDate()
    val newUserDiscountBean = NewUserDiscount()
    var validTime = false
    // If the bean is null, validTime stays false, so the result is false whatever the type check
    // gives.
    var validType = true
    if (newUserDiscountBean != null) {
        val now = System.currentTimeMillis()
        val delta = now - creationTime
        // d is one day in ms (86,400,000), which fits in an Int.
        val d = 1000 * 60 * 60 * 24
        // Integer division drops partial days. For example, an account created 90 hours ago gives
        // 3, which is valid when the bean allows 4 days and invalid when it allows 3.
        val days = delta / d
        validTime = days < newUserDiscountBean.days
        if (!TextUtils.isEmpty(newUserDiscountBean.targetAccountType)) {
            // A "pro" target excludes pro users, and a "premium" target excludes premium or pro
            // users. Any other value leaves the type valid.
            if (newUserDiscountBean.targetAccountType == "pro" && pro) {
                validType = false
            }
            if (newUserDiscountBean.targetAccountType == "premium" && (premium || pro)) {
                validType = false
            }
        }
    }
    return validTime && validType
}

private fun getDiscountBean(payWallToken:String): PayWallDiscountBean? {
    var discountBean: PayWallDiscountBean? = null
    if (!TextUtils.isEmpty(payWallToken)) {
        var discountStr: String = ConfigurationManager.getInstance().getValue(payWallToken, "")
        if (!TextUtils.isEmpty(discountStr)) {
            try {
                // Malformed JSON and any other exception during parsing are printed and leave the
                // result null.
                discountBean = Primitives.wrap(PayWallDiscountBean::class.java).cast(Gson().fromJson(discountStr, PayWallDiscountBean::class.java))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
    return discountBean
}

private fun NewUserDiscount(): PayWallDiscountNewUserBean? {
    var discountBean: PayWallDiscountNewUserBean? = null
    if (!TextUtils.isEmpty("paywall_discount_new_register_user")) {
        val discountStr: String = ConfigurationManager.getInstance().getValue("paywall_discount_new_register_user", "")
        if (!TextUtils.isEmpty(discountStr)) {
            try {
                discountBean = Primitives.wrap(PayWallDiscountNewUserBean::class.java).cast(Gson().fromJson(discountStr, PayWallDiscountNewUserBean::class.java))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }
    return discountBean
}
