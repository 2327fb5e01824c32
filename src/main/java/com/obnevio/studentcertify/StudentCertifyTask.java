/*
 * Runs a deferred action picked by kind. Kind 0 shows the argument string as a payment error on
 * the StudentCertifyPaymentActivity target, and every other kind does nothing.
 */
package com.obnevio.studentcertify;


public final class StudentCertifyTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public StudentCertifyTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((StudentCertifyPaymentActivity) target).showPaymentError((String) argument);
                break;
        }
    }
}
