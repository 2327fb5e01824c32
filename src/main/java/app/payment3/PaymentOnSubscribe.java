/*
 * Wraps loadMaterialMembership as an RxJava ObservableOnSubscribe. The request parameters are
 * fixed at construction. Each subscription starts a new request, and its result or failure reaches
 * the emitter through a PaymentSubscriberAdapter.
 */
package app.payment3;

import com.evernote.client.Account2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class PaymentOnSubscribe implements ObservableOnSubscribe {
    public final Class infoClass;
    public final Account2 account;
    public final String auth;
    public final String membershipType;
    public final String promoCode;
    @Override
    public final void subscribe(final ObservableEmitter subscriber) {
        // Every subscribe call sends its own request and nothing is shared between subscribers;
        // infoClass decides which BasePaymentInfo subclass Gson builds.
        PaymentFlowUtils.loadMaterialMembership(this.auth, this.account, this.promoCode, this.membershipType, new PaymentSubscriberAdapter(this.infoClass, subscriber));
    }

    public PaymentOnSubscribe(final String auth, final Account2 account, final String promoCode, final String membershipType, final Class infoClass) {
        this.auth = auth;
        this.account = account;
        this.promoCode = promoCode;
        this.membershipType = membershipType;
        this.infoClass = infoClass;
    }
}
