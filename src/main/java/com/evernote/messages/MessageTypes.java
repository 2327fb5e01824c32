package com.evernote.messages;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.help.TutorialManager;

import logging2.Logger2;

/**
 * Starts the first-launch tutorial and names the prompts it tracks.
 */
public final class MessageTypes {

    private static final Logger2 LOGGER = Logger2.forClass(MessageTypes.class);

    /** Delay before the skittle prompt of the first launch, so the note list has settled. */
    private static final long SKITTLE_PROMPT_DELAY_FIRST_LAUNCH_MS = 1500L;

    /** Delay before the skittle prompt when it is shown again. */
    private static final long SKITTLE_PROMPT_DELAY_MS = 500L;

    /** The analytics labels of the first-launch tutorial's prompts. */
    public enum TutorialMessageKey implements NauPrompts.Prompt {
        SKITTLE_INTRODUCTION_SHOWN("skittle_introduction_shown"),
        COMPLETED("completed"),
        TUTORIAL_1_STARTED("tutorial_1_started"),
        TUTORIAL_1_CANCELED("tutorial_1_canceled"),
        TUTORIAL_2_STARTED("tutorial_2_started"),
        TUTORIAL_2_SKIPPED("tutorial_2_skipped"),
        TUTORIAL_3_STARTED("tutorial_3_started"),
        TUTORIAL_3_SKIPPED("tutorial_3_skipped");

        private final String label;

        TutorialMessageKey(String label) {
            this.label = label;
        }

        @Override
        public String getLabel() {
            return label;
        }
    }

    private MessageTypes() {
    }

    /**
     * Starts the first-launch tutorial for the account that just logged in. The tutorial's first
     * step waits for the note list; a preserved intent the login opened instead is only logged.
     */
    public static void startForAccount(Account2 account, @Nullable Intent preservedIntent) {
        LOGGER.info("startForAccount - starting the first-launch tutorial"
                + (preservedIntent != null ? "; the login opens " + preservedIntent : ""), null);
        TutorialManager.INSTANCE.startTutorial(account, TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE);
    }

    /**
     * Runs the first-launch tutorial again (test settings): it is marked not completed and started,
     * and the intent, when given, is opened.
     */
    public static void launchTutorial(Account2 account, @Nullable Intent intent) {
        TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE.completedPref.setValue(false);
        startForAccount(account, null);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Evernote.getAppContext().startActivity(intent);
        }
    }

    /** The delay before the skittle prompt shows: longer on the first launch. */
    public static long getSkittlePromptDelay(boolean firstLaunch) {
        return firstLaunch ? SKITTLE_PROMPT_DELAY_FIRST_LAUNCH_MS : SKITTLE_PROMPT_DELAY_MS;
    }
}
