package app.payment3;

import com.evernote.client.Account2;

import fs.u_2;
import fs.v_2;

/**
 * Each subscribe call starts a new membership load with the stored arguments and reports to that
 * subscriber only.
 */
public final class PaymentOnSubscribe implements v_2 {
    public final Class infoClass;
    public final Account2 account;
    public final String auth;
    public final String membershipType;
    public final String promoCode;
    @Override
    public final void subscribe(final u_2 subscriber) {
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
