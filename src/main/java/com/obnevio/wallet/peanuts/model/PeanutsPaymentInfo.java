/*
 * Adapts a tier record and a SKU list into the BasePaymentInfo queries that a payment screen asks.
 * Most answers come straight from tierData: days left, renewal state, pay type, redemption code
 * and the optional pro banner. skuData supplies the plus SKU as the purchase target. Both public
 * fields must be filled before use, because only isSelectable and isITunesPay check for null and
 * the other getters dereference them directly.
 */
package com.obnevio.wallet.peanuts.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import com.evernote.util.AccountUtils;

import com.evernote.Evernote;
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServiceLevelSkuListModel;
import com.obnevio.R;

import wallet.PayType;

@Keep
public class PeanutsPaymentInfo extends BasePaymentInfo {

    public ServiceLevelSkuListModel skuData;

    public PeanutsTierData tierData;

    @Override
    public int daysLeft() {
        return tierData.daysLeft;
    }

    @Override
    public boolean isProBannerVisible() {
        return tierData.upgradeProBanner != null;
    }

    @Override
    public boolean isCurrentRecurring() {
        return tierData.isRenewing;
    }

    /**
     * Both arguments are ignored; the recurring option can be changed only while the current plan
     * is not already renewing.
     */
    @Override
    public boolean isRecurringEnable(boolean isUpgrade, boolean isSelectRecurring) {
        return !tierData.isRenewing;
    }

    @Override
    public boolean isRecurringCheckOn(boolean isUpgrade, boolean isSelectRecurring) {
        return true;
    }

    @Override
    public String currentPayType() {
        return tierData.currentPayType;
    }

    @Override
    public ServiceLevelSkuData targetSkuData() {
        return skuData.plus;
    }

    public boolean isSelectable() {
        if (skuData != null && skuData.plus != null) {
            return skuData.plus.selectable;
        } else {
            return false;
        }
    }

    /**
     * Supported means the current pay type is not the iTunes one and the signed-in account is not
     * a super VIP; either condition alone turns support off.
     */
    @Override
    public boolean isSupport() {
        return !TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name()) && !AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip();
    }

    /**
     * Uses the same iTunes test as isSupport to pick the message; every other case, including the
     * super VIP one, gets the recurring message.
     */
    @Override
    public String unSupportText() {
        if (TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name())) {
            return Evernote.getAppContext().getString(R.string.yx_payment_unsupport_itunes);
        } else {
            return Evernote.getAppContext().getString(R.string.res_payment_unsupport_recurring);
        }
    }

    @Override
    public boolean isITunesPay() {
        return tierData != null && TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name());
    }

    @Override
    public String redemptionCode() {
        return tierData.redemptionCode;
    }

    /**
     * With no banner the link is null, while the two text getters below return an empty string
     * instead.
     */
    @Override
    public String proBannerDeepLink() {
        if (tierData.upgradeProBanner != null) {
            return tierData.upgradeProBanner.bannerLink;
        }
        return null;
    }

    @Override
    public String proBannerContent() {
        if (tierData.upgradeProBanner != null) {
            return tierData.upgradeProBanner.bannerContent;
        }
        return "";
    }

    @Override
    public String proBannerPromoContent() {
        if (tierData.upgradeProBanner != null) {
            return tierData.upgradeProBanner.promoContent;
        }
        return "";
    }
}
