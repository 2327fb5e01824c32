/*
 * Shared Runnable that reads TrialNotebookCreator's static instance, which initializes that class,
 * then passes ExperienceNoteTracker's instance to RalveRixTracker's trackEvent.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.RalveRixTracker;

public final class PenLibraryInitializer implements Runnable {
    public static final PenLibraryInitializer INSTANCE = new PenLibraryInitializer();

    private PenLibraryInitializer() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        TrialNotebookCreator trialNotebookCreator = TrialNotebookCreator.INSTANCE;
        RalveRixTracker.INSTANCE.trackEvent(ExperienceNoteTracker.INSTANCE);
    }
}
