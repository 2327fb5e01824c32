/*
 * Two no-argument callbacks, oldPayment and newPayment, which an implementer must both supply.
 */
package app.payment2;

public interface PaymentCallback { void oldPayment(); void newPayment();}
