/*
 * Lifecycle observer that routes each changed value to a static handler on one of several screens,
 * chosen by the integer kind given at construction. The target is cast to the screen type, and the
 * value is cast to the type that screen expects, so kind and target must match or onChanged throws
 * ClassCastException.
 */
package com.obnevio.discoveryinxiang;

import androidx.lifecycle.Observer;

import com.obnevio.cyrilin.excerpt.fragment.EMBookSearchFragmentV2;
import com.obnevio.ralverix.activity.RalveRixContentPreviewActivity;
import com.obnevio.peltelio.note.PelteLioFragment;
import com.obnevio.task.calendar.CalendarFragment;
import com.obnevio.task.calendar.common.ViewType;

import kotlin.Pair;

public final class DispatchingObserver implements Observer {
    public final int kind;
    public final Object target;

    public DispatchingObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                EverHubFragment.onBooleanChanged((EverHubFragment) this.target, (Boolean) obj);
                return;
            case 1:
                EMBookSearchFragmentV2.onBooleanChanged((EMBookSearchFragmentV2) this.target, (Boolean) obj);
                return;
            case 2:
                RalveRixContentPreviewActivity.onPairChanged((RalveRixContentPreviewActivity) this.target, (Pair) obj);
                return;
            case 3:
                PelteLioFragment.onStringChanged((PelteLioFragment) this.target, (String) obj);
                return;
            // Any kind other than 0 to 3, including negative values, falls through to the calendar
            // handler, which expects a ViewType value.
            default:
                CalendarFragment.onViewTypeChanged((CalendarFragment) this.target, (ViewType) obj);
                return;
        }
    }
}
