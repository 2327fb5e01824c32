// Stand-in for the old Amazon in-app purchasing SDK's com.amazon.inapp.purchasing.SubscriptionPeriod: when a
// subscription runs (an open end is null).
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {
    private final Date startDate;
    private final Date endDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return "SubscriptionPeriod{" + startDate + " - " + endDate + "}";
    }
}
