/*
 * Implements an androidx Observer that routes each value to one of two static handlers, chosen by
 * the type code fixed at construction, and passes the stored target along with the value.
 */
package com.obnevio.personalinfo;

import androidx.lifecycle.Observer;

import com.obnevio.task.ai.core.fragment.TaskAiResultFragment;
import com.obnevio.task.ai.core.net.model.LimitCountModel;

// Forwards observed values to the handler selected by type.

public final class ObserverDispatcher implements Observer {
    public final int type;
    public final Object target;

    public ObserverDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        // Only 0 selects the statistics handler and any other code falls to the limit handler;
        // both casts throw ClassCastException if target and value do not match.
        switch (type) {
            case 0:
                PersonalInfoDetailActivity.onRangeStateChanged((PersonalInfoDetailActivity) target,
                        (StatisticsState) obj);
                break;
            default:
                TaskAiResultFragment.onLimitChanged((TaskAiResultFragment) target, (LimitCountModel) obj);
                break;
        }
    }
}
