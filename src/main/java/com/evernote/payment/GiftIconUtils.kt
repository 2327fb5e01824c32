/*
 * Builds the gift icon list shown for memberships and reads from remote config whether the
 * pay-success feature is enabled. buildGiftIconList maps the account's present membership names to
 * icons, lists the owned icons first, and then lists the other icons. isPaySuccessFeatureEnabled
 * parses a JSON config string with Gson and picks one flag from it by member type.
 */
package com.evernote.payment

import android.text.TextUtils
import com.evernote.payment.GiftIcon.GIFT_ICON_COLLECTION
import com.evernote.payment.GiftIcon.GIFT_ICON_EVER_MIND
import com.evernote.payment.GiftIcon.GIFT_ICON_EVER_TASK
import com.evernote.payment.GiftIcon.GIFT_ICON_NOTE_IT
import com.evernote.payment.GiftIcon.GIFT_ICON_VERSE
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.home.constants.MemberType
import com.obnevio.home.constants.MemberType.SVIP
import com.obnevio.home.constants.MemberType.VIP
import com.obnevio.home.constants.PaySuccessConfig
import com.obnevio.membership.model.MembershipType
import com.obnevio.membership.model.MembershipType.CHART_NOTE_VIP
import com.obnevio.membership.model.MembershipType.COLLECTOR_VIP
import com.obnevio.membership.model.MembershipType.MEMO_VIP
import com.obnevio.membership.model.MembershipType.TIME_VIP
import com.obnevio.membership.model.MembershipType.VERSE_VIP
import kotlin.Pair as Pair2
import app.config2.ConfigManager

object GiftIconUtils {
    // Owned gift icons come first (true), followed by the remaining ones (false); the last icon is left out
    @JvmStatic
    fun buildGiftIconList(): List<Pair2<GiftIcon, Boolean>> {
        val list = mutableListOf<Pair2<GiftIcon, Boolean>>()

        val allIcons = GiftIcon.values().toMutableList()
        allIcons.removeAt(allIcons.lastIndex)

        val hasIconList = mutableListOf<GiftIcon>()
        // Each name is turned into a MembershipType by valueOf, which throws
        // IllegalArgumentException for a name the enum lacks. A null membership list becomes an
        // empty memberList.
        val memberShipResponseEntity =
            AccountUtils.accountManager().getAccount().getInfo().getPresentMembershipList()?.map { MembershipType.valueOf(it) }
        val memberList =
            memberShipResponseEntity?.filter {
                it == VERSE_VIP || it == TIME_VIP
                        || it == CHART_NOTE_VIP || it == MEMO_VIP || it == COLLECTOR_VIP
            } ?: emptyList()

        // Owned icons keep the order of the account's memberships, and a repeated membership adds
        // its icon twice. Example: [TIME_VIP, VERSE_VIP] yields (GIFT_ICON_EVER_TASK, true) and
        // then (GIFT_ICON_VERSE, true), followed by the rest as false.
        memberList.forEach {
            when (it) {
                VERSE_VIP -> GIFT_ICON_VERSE
                TIME_VIP -> GIFT_ICON_EVER_TASK
                CHART_NOTE_VIP -> GIFT_ICON_EVER_MIND
                MEMO_VIP -> GIFT_ICON_NOTE_IT
                COLLECTOR_VIP -> GIFT_ICON_COLLECTION
                else -> null
            }?.let {
                hasIconList.add(it)
                list.add(Pair2(it, true))
            }
        }

        // The filter runs over allIcons, which has already lost its last entry, so that icon never
        // appears among the false pairs.
        val notHasIconList = allIcons.filter { !hasIconList.contains(it) }

        notHasIconList.forEach {
            list.add(Pair2(it, false))
        }

        return list
    }

    @JvmStatic
    fun isPaySuccessFeatureEnabled(): Boolean {
        // memberType is fixed to SVIP, so only the svip field of the parsed config decides the
        // result.
        val memberType = MemberType.SVIP
        val configContent =
            ConfigManager.getInstance().getValue("payment_success_all_feature_config", "")

        // A missing or empty config returns false without parsing. Malformed JSON is not caught
        // here, so Gson's exception reaches the caller.
        return if (TextUtils.isEmpty(configContent)) false else {
            Gson().fromJson<PaySuccessConfig>(
                configContent,
                object : TypeToken<PaySuccessConfig>() {}.type
            ).run {
                when (memberType) {
                    VIP -> vip
                    SVIP -> svip
                }
            }
        }
    }
}
