package com.evernote.cardscan;

import logging2.Logger2;

/**
 * A background refresh of an account's card scanning state, started by CardscanManagerHelper after a
 * sign-in and after a social search: it reads whether scanning is still allowed (the manager's end date
 * provider fetches the end date from the service when its cached value is older than 20 seconds) and
 * whether LinkedIn is connected, so the scanning screens open on fresh values. The name is the one the
 * callers give (the maker's library keeps this thread under an obfuscated name).
 */
final class AccessibilityHelper extends Thread {

    private static final Logger2 LOG = Logger2.forClass(AccessibilityHelper.class);

    private final CardscanManager mManager;

    AccessibilityHelper(CardscanManager manager) {
        super("CardscanStateRefresh");
        mManager = manager;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            boolean allowed = mManager.isCardScanningAllowed();
            boolean linkedIn = mManager.isLinkedInConnected();
            LOG.debug("card scanning allowed = " + allowed + "; LinkedIn connected = " + linkedIn);
        } catch (Throwable t) {
            LOG.error("Couldn't refresh card scanning state", t);
        }
    }
}
