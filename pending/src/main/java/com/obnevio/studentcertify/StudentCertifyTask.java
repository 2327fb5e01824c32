package com.obnevio.studentcertify;

import io.sentry.android.replay.u_2;

public final class StudentCertifyTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * target and argument must have the types that kind selects, or run throws ClassCastException.
     */
    public StudentCertifyTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                StudentCertifyPaymentActivity.showPaymentError((StudentCertifyPaymentActivity) target, (String) argument);
                break;
            // Every kind other than 0 takes this branch.
            default:
                u_2.b((u_2) target, (io.sentry.android.replay.viewhierarchy.b_2) argument);
        }
    }
}
