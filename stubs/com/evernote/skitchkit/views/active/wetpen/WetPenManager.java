// Stand-in for skitchkit's WetPenManager (com.evernote.skitchkit.views.active.wetpen): holds the pen
// stroke that is currently drying, if any.
package com.evernote.skitchkit.views.active.wetpen;

public final class WetPenManager {

    private static final WetPenManager INSTANCE = new WetPenManager();

    private WetPen currentWetPen;

    private WetPenManager() {
    }

    public static WetPenManager getInstance() {
        return INSTANCE;
    }

    public synchronized WetPen getCurrentWetPen() {
        return currentWetPen;
    }

    public synchronized void setCurrentWetPen(WetPen wetPen) {
        currentWetPen = wetPen;
    }

    synchronized void clearCurrentWetPen(WetPen wetPen) {
        if (currentWetPen == wetPen) {
            currentWetPen = null;
        }
    }
}
