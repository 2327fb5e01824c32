/*
 * Decides whether paywall discount features show for the current account, and supplies their text,
 * promotion code and banner image. Every public method checks isEligibleAccount before it reads
 * config. Each reads a JSON string from ConfigManager and parses it with Gson into
 * PayWallDiscountBean or PayWallDiscountNewUserBean. An empty or unparsable string counts as no
 * config, which yields false, an empty string, null or no banner, depending on the method.
 * New-user data lives under the paywall_discount_new_register_user key, while discount text and
 * promotion codes use the caller's source as the key.
 */
package paywall

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import account.AccountType
import app.config2.ConfigManager
import com.evernote.util.AccountUtils
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.util.LocaleUtils2
import com.google.gson.Gson
import com.obnevio.paywall.discount.bean.PayWallDiscountBean
import com.obnevio.paywall.discount.bean.PayWallDiscountNewUserBean
import com.obnevio.utils.DarkModeUtils

object PayWallDiscountHelper {
    /**
     * 付费墙新用户banner可用性判断
     */
    @JvmStatic
    fun isNewUserDiscountAvailable(): Boolean {
        // Ineligible accounts return before ConfigManager is read.
        val isEligible = isEligibleAccount()
        if (!isEligible) {
            return false
        }
        val account = AccountUtils.accountManager().account
        val isBusiness = account.info().isBusinessUser
        val isPremium = account.info().isPremium
        val time = account.info().accountCreatedDate

        var show = false
        var typeMatched = false
        val newUser = (ConfigManager.getInstance().getValue("paywall_discount_new_register_user", "") as String?)?.let { configStr ->
            if (configStr.isNotEmpty()) {
                try {
                    Gson().fromJson(configStr, PayWallDiscountNewUserBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        }
        newUser?.let {
            // Counts whole days since accountCreatedDate, treated as epoch milliseconds. Integer
            // division rounds down, so 36 hours gives 1. With days set to 7, day 6 shows the
            // banner and day 7 does not.
            val day = (System.currentTimeMillis() - time) / (24 * 3600 * 1000)
            //日期判断，是否在新用户注册后x天内
            show = it.days > day
            //账号类型判断
            typeMatched = if (TextUtils.isEmpty(it.targetAccountType)) {
                true
            } else {
                !((it.targetAccountType == "pro" && isBusiness)
                        || (it.targetAccountType == "premium" && (isPremium || isBusiness)))
            }
        }
        // Without parsable config both flags stay false, so the result is false.
        return show && typeMatched
    }

    @JvmStatic
    fun getDiscountText(source: String): String {
        var text = ""
        if (isEligibleAccount()) {
            // A blank source skips the lookup and leaves the text empty. Chinese locales get cn
            // and all others get en.
            val config = (if (!TextUtils.isEmpty(source)) ConfigManager.getInstance().getValue(source, "") as String? else null)?.let { configStr ->
                if (configStr.isNotEmpty()) {
                    try {
                        Gson().fromJson(configStr, PayWallDiscountBean::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            }
            config?.let {
                it.text?.let { wT ->
                    text = if (LocaleUtils2.isChinese()) {
                        wT.cn
                    } else {
                        wT.en
                    }
                }
            }
        }
        return text
    }

    /**
     * 获取新用户banner配置信息
     */
    @JvmStatic
    fun getNewUserDiscount(): PayWallDiscountNewUserBean? {
        if (isEligibleAccount()) {
            // Returns the bean only when both the eligibility check and the new-user check pass.
            // The config is parsed again here rather than passed along.
            if (isNewUserDiscountAvailable()) {
                val config = (ConfigManager.getInstance().getValue("paywall_discount_new_register_user", "") as String?)?.let { configStr ->
                    if (configStr.isNotEmpty()) {
                        try {
                            Gson().fromJson(configStr, PayWallDiscountNewUserBean::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        null
                    }
                }
                config?.let {
                    return it
                }
            }
        }
        return null
    }

    /**
     * 根据配置key获取PromotionCode
     */
    @JvmStatic
    fun getPromotionCode(source: String): String {
        var promotionCode = ""
        if (TextUtils.isEmpty(source)) {
            return promotionCode
        }
        if (isEligibleAccount() ) {
            val config = (ConfigManager.getInstance().getValue(source, "") as String?)?.let { configStr ->
                if (configStr.isNotEmpty()) {
                    try {
                        Gson().fromJson(configStr, PayWallDiscountBean::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            }
            config?.let {
                if (it.text != null) {
                    val discountText = if (LocaleUtils2.isChinese()) {
                        it.text!!.cn
                    } else {
                        it.text!!.en
                    }
                    // The code is returned only when the localized text is non-empty. An entry
                    // with no text for the current language therefore yields no code, matching
                    // what getDiscountText shows.
                    if (!TextUtils.isEmpty(discountText)) {
                        promotionCode = it.promotionCode
                    }
                }
            }
        }
        return promotionCode
    }

    /**
     * 是否满足付费墙折扣的显示账号要求
     * 当前账号并非专业版或企业版
     */
    private fun isEligibleAccount(): Boolean {
        // Requires a China (discount) account that is not a business account, and an account type
        // that is neither PRO nor BUSINESS.
        val account = AccountUtils.accountManager().account
        return account.info().isChinaAccount() && !account.info().isBusinessAccount()
                && account.accountType != AccountType.PRO && account.accountType != AccountType.BUSINESS
    }

    @JvmStatic
    fun showNewUserBanner(view: ImageView) {
        var imgUrl = ""
        if (isEligibleAccount()) {
            if (!TextUtils.isEmpty("paywall_discount_new_register_user")) {
                val config = (ConfigManager.getInstance().getValue("paywall_discount_new_register_user", "") as String?)?.let { configStr ->
                    if (configStr.isNotEmpty()) {
                        try {
                            Gson().fromJson(configStr, PayWallDiscountNewUserBean::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else {
                        null
                    }
                }
                config?.let {
                    // Dark mode decides which x3 icon variant is used. A missing icon or x3 entry,
                    // or an ineligible account, leaves imgUrl empty.
                    it.icon?.let { icon->
                        icon.x3?.let { x3->
                            imgUrl = if (DarkModeUtils.isDarkMode()) {
                                x3.dark
                            } else{
                                x3.light
                            }
                        }
                    }
                }
            }
        }
        // With no URL, the view is left untouched and nothing is tracked. Otherwise the image
        // loads through Glide, the view gets wrap-content LinearLayout.LayoutParams, and a show
        // event is tracked on every call.
        if(!TextUtils.isEmpty(imgUrl)){
            Glide.with(view).load(imgUrl).into(view)
            view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            Tracker.trackEvent("new_user_discount_banner",
                "show_new_user_discount_banner", " ", null)
        }
    }

    @JvmStatic
    fun openPaywall() {
        // Ineligible accounts skip the fetch entirely. This method only requests the config file
        // and shows nothing itself.
        if(isEligibleAccount()){
            ConfigManager.getInstance().fetchConfigFile("YXFontEnd.android.paywall")
        }
    }
}
