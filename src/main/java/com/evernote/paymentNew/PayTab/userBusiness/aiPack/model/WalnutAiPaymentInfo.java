/*
 * Narrows the inherited payment info so the purchase is refused for ITUNES_PAY and PRESENT payment
 * types, for super-VIP accounts and for tiers that are not selectable. unSupportText gives an
 * iTunes-specific message for ITUNES_PAY and one general message for every other refusal, both
 * read from app string resources.
 */
package com.evernote.paymentNew.PayTab.userBusiness.aiPack.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import com.evernote.util.AccountUtils;

import com.evernote.Evernote;
import com.obnevio.R;
import com.obnevio.wallet.peanuts.model.PeanutsPaymentInfo;

import wallet.PayType;

@Keep
public class WalnutAiPaymentInfo extends PeanutsPaymentInfo {
    /**
     * Unsupported for iTunes or present payments, when AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip() is true, or when the tier is not
     * selectable.
     */
    @Override
    public boolean isSupport() {
        return !TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name())
                && !TextUtils.equals(tierData.currentPayType, PayType.PRESENT.name()) 
                && !AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip() 
                && isSelectable();
    }

    @Override
    public String unSupportText() {
        // PRESENT payments, super-VIP accounts and unselectable tiers all fall through to the
        // general message.
        if (TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name())) {
            return Evernote.getAppContext().getString(R.string.yx_payment_unsupport_itunes);
        }
        return Evernote.getAppContext().getString(R.string.ai_payment_unsupport_text);
    }

}
