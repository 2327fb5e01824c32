/*
 * Decides whether a gift campaign applies to a membership tier by combining a remote JSON config
 * with flags on the current account. Each public check passes its own config key to
 * isVipTypeInConfig, which parses a GiftConfig and picks the flag for the given VipType. All
 * checks except isVerseGift also need an account flag.
 */
package com.obnevio.home.constants

import android.text.TextUtils

import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.config2.ConfigManager

object SuperVipConfig {

    private fun isVipTypeInConfig(
        configName: String,
        vipType: VipType,
    ): Boolean {
        // The empty default makes a missing key behave like a disabled config, so the method
        // returns false.
        val config = ConfigManager.getInstance().getValue(configName, "")

        if (TextUtils.isEmpty(config)) {
            return false
        }

        // The config is parsed afresh on each call, so no parsed state is kept between checks.
        val giftConfig = Gson().fromJson<GiftConfig>(
            config,
            object : TypeToken<GiftConfig>() {}.type
        )
        // The when is exhaustive, so adding a VipType needs a matching GiftConfig field and
        // branch.
        return when (vipType) {
            VipType.PLUS -> giftConfig.plus
            VipType.PRE -> giftConfig.premium
            VipType.PRO -> giftConfig.pro
            VipType.SVIP -> giftConfig.svip
        }
    }

    /**
     * ever_mind_gift，先看会员是否开通，若未开通，直接返回false
     * 然后看配置中是否对该会员类型开启此活动，若未开启，直接返回false
     * 最后再判断账户条件
     */
    fun isEverMindGift(vipType: VipType): Boolean {
        if (!AccountUtils.accountManager().currentAccount().info().isMembershipActive()) {
            return false
        }
        // The && short-circuits, so the account flag is read only when the config enables this
        // tier.
        return isVipTypeInConfig("ever_mind_gift_config", vipType) && AccountUtils.accountManager()
            .currentAccount().info().isEverMindVipEnabled()
    }

    /**
     * ever_time_gift
     * 首先看配置中是否对该会员类型开启此活动，若未开启，直接返回false
     * 然后再判断账户条件
     */
    fun isEverTimeGift(vipType: VipType): Boolean {
        return isVipTypeInConfig("ever_time_gift_config", vipType) && AccountUtils.accountManager()
            .currentAccount()
            .info()
            .isEverTimeVipEnabled();
    }

    /**
     * kollector_gift
     * 首先看配置中是否对该会员类型开启此活动，若未开启，直接返回false
     * 然后再判断账户条件
     */
    fun isKollectorGift(vipType: VipType): Boolean {
        return isVipTypeInConfig("kollector_gift_config", vipType) && AccountUtils.accountManager()
            .currentAccount()
            .info()
            .isCollectionVipEnabled();
    }

    /**
     * note_it_gift
     * 首先看配置中是否对该会员类型开启此活动，若未开启，直接返回false
     * 然后再判断账户条件
     */
    fun isNoteItGift(vipType: VipType): Boolean {
        return isVipTypeInConfig("note_it_gift_config", vipType) && AccountUtils.accountManager()
            .currentAccount()
            .info()
            .isNoteIoVipEnabled();
    }

    /**
     * verse_gift
     * 只看配置中是否对该会员类型开启此活动
     */
    fun isVerseGift(vipType: VipType): Boolean {
        // There is no account condition, so this is true whenever the config flag for the tier is
        // set.
        return isVipTypeInConfig("verse_gift_config", vipType)
    }
}
