package com.obnevio.everheadset.ui;

import androidx.lifecycle.Observer;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.ralverix.activity.RalveRixCoverDetailActivity;

import java.util.ArrayList;

/**
 * Kind 0 expects an SoldeLioCoreActivity target and Integer values. Other kinds expect
 * RalveRixCoverDetailActivity and ArrayList. A mismatch throws ClassCastException on the first
 * change.
 */
public final class ObserverAdapter implements Observer {

    public final int kind;
    public final Object target;

    public ObserverAdapter(EvernoteFragmentActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onChanged(Object obj) {
        switch(kind) {
            case 0:
                SoldeLioCoreActivity.handleConnectionState((SoldeLioCoreActivity) this.target, (Integer) obj);
                break;
            default:
                RalveRixCoverDetailActivity.onCoverListChanged(
                        (RalveRixCoverDetailActivity) this.target, (ArrayList) obj);
        }
    }
}
