package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evernote.billing.prices.Price;

import io.reactivex.Observable;

import java.util.Map;

/**
 * What the purchase screens (tier carousel, choice screen, renewal screens) ask of the billing
 * fragment that BillingUtil.getBillingFragment adds to them for the account's billing provider.
 */
public interface BillingFragmentInterface {

    /**
     * The prices of the provider's SKUs, keyed by SKU, each time they are known anew.
     */
    Observable<Map<String, Price>> observePriceEvents();

    /**
     * Starts the purchase of the SKU (an internal SKU such as "premium_1year") from the activity.
     */
    void purchaseItem(String internalSku, Activity activity);

    /**
     * The offer code the following purchases are tracked with.
     */
    void updateOfferCode(String offerCode);

    /**
     * The billing dialog with this id (the screens' onCreateDialog hands its ids on).
     */
    Dialog buildDialog(int id);

    /**
     * The screens hand on the results of the activities the purchase started.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
