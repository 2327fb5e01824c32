package com.evernote.billing;

import com.android.vending.billing.IInAppBillingService;

/**
 * Work that needs the bound Google Play billing service; {@link BillingUtil#invokeService} runs it once the
 * service is bound.
 */
public interface BillingServiceClient {

    void invoke(IInAppBillingService service);
}
