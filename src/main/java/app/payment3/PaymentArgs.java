/*
 * Holds the offer code, promotion code and offer type for one payment, and is Serializable.
 */
package app.payment3;

import java.io.Serializable;

import offer.OfferType;

/**
 * <pre>
 *     desc   : some args for payment
 * </pre>
 */
public class PaymentArgs implements Serializable {

    public String offerCode;
    /**
     * promotion code
     */
    public String promoCode;

    /**
     * Chooses which fragment createPaymentFragment builds.
     */
    public OfferType payTabType;


    /**
     * Fills a single PaymentArgs through chained with- setters. build returns that same instance
     * rather than a copy, so any setter called after build changes the object already handed out.
     */
    public static class PaymentArgsBuilder {

        private PaymentArgs args;

        public PaymentArgsBuilder() {
            args = new PaymentArgs();
        }

        public PaymentArgs build() {
            return args;
        }

        public PaymentArgsBuilder withOfferCode(String offerCode) {
            this.args.offerCode = offerCode;
            return this;
        }

        public PaymentArgsBuilder withPayTabType(OfferType payTabType) {
            this.args.payTabType = payTabType;
            return this;
        }

        public PaymentArgsBuilder withPromoCode(String promoCode) {
            this.args.promoCode = promoCode;
            return this;
        }
    }
}
