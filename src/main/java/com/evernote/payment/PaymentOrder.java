/*
 * Serializable holder for one payment order's display data: a two-language name, order id, total,
 * debit, period, saved amount and recurring flag. Getters are public, but every setter except
 * setOrderDebit is package-private, so values are filled from within this package.
 */
package com.evernote.payment;

import java.io.Serializable;

public class PaymentOrder implements Serializable {

    private LocalizedName name;
    private String orderId;
    private String orderTotal;
    private String orderDebit;
    private String period;
    private String saved;
    private boolean isRecurring;

    public boolean getIsRecurring() {
        return isRecurring;
    }

    void setIsRecurring(boolean mIsRecurring) {
        this.isRecurring = mIsRecurring;
    }

    public LocalizedName getName() {
        return name;
    }

    /**
     * Creates the name holder on the first call only, then overwrites both language strings, so a
     * later call replaces the previous pair in the same object.
     */
    void setName(String cn, String en) {
        if (name == null) {
            name = new LocalizedName();
        }
        name.setCn(cn);
        name.setEn(en);
    }

    public String getOrderId() {
        return orderId;
    }

    void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getPeriod() {
        return period;
    }

    void setPeriod(String period) {
        this.period = period;
    }

    public String getSaved() {
        return saved;
    }

    void setSaved(String saved) {
        this.saved = saved;
    }

    public String getOrderDebit() {
        return orderDebit;
    }

    public void setOrderDebit(String orderDebit) {
        this.orderDebit = orderDebit;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing order, and
     * that order is serialized along with it.
     */
    public class LocalizedName implements Serializable {
        private String cn;
        private String en;

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }

        public void setCn(String mCn) {
            this.cn = mCn;
        }

        public void setEn(String mEn) {
            this.en = mEn;
        }
    }
}
