package com.evernote.billing;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.jakewharton.rxrelay2.BehaviorRelay;

import java.util.HashMap;
import java.util.Map;

import billing.BillingProviderType;
import io.reactivex.Observable;

/**
 * The headless fragment a purchase screen adds (BillingUtil.getBillingFragment) to buy through the account's
 * billing provider: it publishes the provider's prices and starts purchases. The prices live in a relay kept per
 * provider (getRxCacheKey), so a recreated screen gets the last prices at once.
 */
public abstract class BillingFragment extends BetterFragment<BetterFragmentActivity> implements BillingFragmentInterface {

    static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";

    private static final Map<String, BehaviorRelay<Map<String, Price>>> PRICE_RELAYS = new HashMap<>();

    /** The offer code purchases are tracked with (the screen's, or the one a web page names). */
    protected String mOfferCode;

    /**
     * The fragment of the provider: Google Play or the web store; null for any other provider, as
     * the screens then sell nothing.
     */
    @Nullable
    public static BillingFragment newInstance(@Nullable BillingProviderType providerType, Account2 account, String offerCode) {
        BillingFragment fragment;
        if (BillingProviderType.GOOGLE.equals(providerType)) {
            fragment = new GoogleBillingFragment();
        } else if (BillingProviderType.WEB.equals(providerType)) {
            fragment = new WebBillingFragment();
        } else {
            LOGGER.warn("newInstance - no billing fragment for provider " + providerType, null);
            return null;
        }
        Bundle args = new Bundle();
        args.putString(EXTRA_OFFER_CODE, offerCode);
        fragment.setArguments(args);
        fragment.mOfferCode = offerCode;
        if (account != null) {
            fragment.setAccount(account, false);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOfferCode == null && getArguments() != null) {
            mOfferCode = getArguments().getString(EXTRA_OFFER_CODE);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_OFFER_CODE)) {
            mOfferCode = savedInstanceState.getString(EXTRA_OFFER_CODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_OFFER_CODE, mOfferCode);
    }

    /** The key the provider's price relay is kept under. */
    abstract String getRxCacheKey();

    /** The relay the provider's prices are published on. */
    protected BehaviorRelay<Map<String, Price>> getPriceSubject() {
        synchronized (PRICE_RELAYS) {
            BehaviorRelay<Map<String, Price>> relay = PRICE_RELAYS.get(getRxCacheKey());
            if (relay == null) {
                relay = BehaviorRelay.create();
                PRICE_RELAYS.put(getRxCacheKey(), relay);
            }
            return relay;
        }
    }

    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        return getPriceSubject().hide();
    }

    @Override
    public void updateOfferCode(String offerCode) {
        mOfferCode = offerCode;
    }

    public String getOfferCode() {
        return mOfferCode;
    }
}
