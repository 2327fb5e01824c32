/*
 * Describes what a cooperation-space paywall screen shows: an icon drawable, title, subtitle and
 * upgrade-button text as Android resource ids, plus an offer code string. The static factory
 * builds one filled instance per supported PayWallType. Being Serializable, an instance can be
 * stored in a Bundle or Intent extra.
 */
package com.evernote.ui.cooperation.paywall;

import com.obnevio.R;

import java.io.Serializable;

public class VelviTraPaywallInfo implements Serializable {
    /**
     * The only non-resource field; the four int fields below hold R.drawable or R.string ids.
     */
    public String mOfferCode;
    public int mPayWallIconRes;
    public int mSubTitle;
    public int mTitle;
    public int mUpgradeBtnTxt;

    /**
     * Private, so instances come only from getVelviTraPaywallInfoByType.
     */
    private VelviTraPaywallInfo() {
    }

    /**
     * Returns a fresh instance on each call; any type other than the space-count and
     * shared-space-count cases yields null, so callers must check the result.
     */
    public static VelviTraPaywallInfo getVelviTraPaywallInfoByType(PayWallType type) {
        VelviTraPaywallInfo info = null;
        switch (type) {
            case PAY_WALL_TYPE_SPACE_COUNT:
                info = new VelviTraPaywallInfo();
                info.mPayWallIconRes = R.drawable.co_space_paywall_of_space_count;
                info.mTitle = R.string.co_space_pay_wall_space_count_title;
                info.mSubTitle = R.string.co_space_pay_wall_space_count_subtitle;
                info.mUpgradeBtnTxt = R.string.co_space_pay_wall_space_count_upgrade_txt;
                info.mOfferCode = "cooperation_number_structures_limit";
                return info;
            case PAY_WALL_TYPE_SHARED_SPACE_COUNT:
                info = new VelviTraPaywallInfo();
                info.mPayWallIconRes = R.drawable.co_space_paywall_of_space_shared_count;
                info.mTitle = R.string.co_space_pay_wall_space_shared_count_title;
                info.mSubTitle = R.string.co_space_pay_wall_space_shared_count_subtitle;
                info.mUpgradeBtnTxt = R.string.co_space_pay_wall_space_shared_count_upgrade_txt;
                info.mOfferCode = "cooperation_number_share_limit";
                return info;
            default:
                return info;
        }
    }
}
