/*
 * Keeps a list of payment-info listeners and calls each one, in the order added, with a
 * PaymentInfoModel whenever notifyListeners runs. Adding ignores null and any listener already
 * present by equals, so each listener appears once.
 */
package com.evernote.ui.tiers;

import com.evernote.ui.new_tier.PaymentInfoModel;

import java.util.ArrayList;
import java.util.List;

public class PaymentInfoNotifier {

    public interface PaymentInfoListener {

        void onPaymentInfoChanged(PaymentInfoModel fragment);
    }

    private List<PaymentInfoListener> listeners = new ArrayList<>();

    public void addListener(PaymentInfoListener listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void notifyListeners(PaymentInfoModel fragment) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }

        // A listener must not add or remove listeners from inside its callback, or the ArrayList
        // iterator throws ConcurrentModificationException.
        for (PaymentInfoListener listener : listeners) {
            listener.onPaymentInfoChanged(fragment);
        }
    }

    public void removeListener(PaymentInfoListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

}
