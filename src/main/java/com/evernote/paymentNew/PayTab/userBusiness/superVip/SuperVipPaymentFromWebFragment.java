/*
 * Subclass of SuperVipPaymentFragment that inherits its behaviour unchanged.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip;

public class SuperVipPaymentFromWebFragment extends SuperVipPaymentFragment {
}
