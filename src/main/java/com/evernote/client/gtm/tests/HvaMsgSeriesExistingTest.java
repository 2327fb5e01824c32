/*
 * Defines the card orderings for the HVA message series shown to existing users, and reads the
 * device's ExistingGroup from ExperimentManager to pick one. Each group supplies its ordering
 * through getCardList, and getCard and getCards expose it to callers by position.
 * shouldEnableExperiment decides from existingPref whether the experiment applies at all.
 */
package com.evernote.client.gtm.tests;

import com.evernote.messages.MessageCard.CardType;
import com.evernote.AppPreferences;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;
import com.evernote.util.PrefKeys;

public class HvaMsgSeriesExistingTest extends ExperimentTest<ExistingGroup> {
    /**
     * Each of these four arrays orders the same four existing-user cards, and each one leads with
     * a different card.
     */
    final static CardType[] B_CAMERA_SEQUENCE = {
            CardType.HVA_CAMERA_CARD_EXISTING,
            CardType.HVA_DESKTOP_CARD_EXISTING,
            CardType.HVA_CLIP_CARD_EXISTING,
            CardType.HVA_PHOTOS_LIBRARY_CARD_EXISTING
    };

    final static CardType[] C_DESKTOP_SEQUENCE = {
            CardType.HVA_DESKTOP_CARD_EXISTING,
            CardType.HVA_CLIP_CARD_EXISTING,
            CardType.HVA_CAMERA_CARD_EXISTING,
            CardType.HVA_PHOTOS_LIBRARY_CARD_EXISTING
    };

    final static CardType[] D_CLIP_SEQUENCE = {
            CardType.HVA_CLIP_CARD_EXISTING,
            CardType.HVA_DESKTOP_CARD_EXISTING,
            CardType.HVA_CAMERA_CARD_EXISTING,
            CardType.HVA_PHOTOS_LIBRARY_CARD_EXISTING
    };

    final static CardType[] E_LIBRARY_SEQUENCE = {
            CardType.HVA_PHOTOS_LIBRARY_CARD_EXISTING,
            CardType.HVA_DESKTOP_CARD_EXISTING,
            CardType.HVA_CLIP_CARD_EXISTING,
            CardType.HVA_CAMERA_CARD_EXISTING
    };

    /**
     * The control group shares the camera-first array object itself, so both names always refer to
     * one ordering.
     */
    final static CardType[] A_CONTROL_SEQUENCE = B_CAMERA_SEQUENCE;

    public HvaMsgSeriesExistingTest() {
        super(ExperimentKey.HVA_MSG_SERIES_EXISTING, ExistingGroup.class);
    }

    @Override
    public ExistingGroup getDefaultGroup() {
        return ExistingGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    protected static ExistingGroup getEnabledGroup() {
        return (ExistingGroup) ExperimentManager.getGroup(ExperimentKey.HVA_MSG_SERIES_EXISTING);
    }

    public static String getEnabledGroupName(){
        return getEnabledGroup().getName();
    }

    public static boolean isControlGroup() {
        return getEnabledGroup() == ExistingGroup.A_CONTROL;
    }

    public static CardType getCard(int pos) {
        CardType[] array = getEnabledGroup().getCardList();
        // A group with no card list yields null; otherwise pos must lie inside that list's bounds,
        // which is 0 to 3 for the four-card arrays above.
        if (array != null) {
            return array[pos];
        }

        return null;
    }

    public static CardType[] getCards() {
        return getEnabledGroup().getCardList();
    }

    public static boolean shouldEnableExperiment() {
        // True only when existingPref has been set and the flag for PrefKeys key 28 is not set on
        // it.
        return AppPreferences.existingPref.isSet() && !AppPreferences.existingPref.isFlagSet(PrefKeys.getKey(28));
    }
}
