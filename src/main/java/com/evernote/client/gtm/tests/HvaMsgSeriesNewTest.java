/*
 * Defines the card orderings for the new-user HVA message series, and reads the device's NewGroup
 * from ExperimentManager to choose among them. Its isControlGroup check also decides whether a
 * device joins the images and duration experiments. Unlike the existing-user test, clearing its
 * state resets HvaCards preferences.
 */
package com.evernote.client.gtm.tests;

import com.evernote.messages.HvaCards;
import com.evernote.messages.MessageCard.CardType;
import com.evernote.AppPreferences;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.ExperimentManager;
import com.evernote.util.PrefKeys;

public class HvaMsgSeriesNewTest extends ExperimentTest<NewGroup> {
    /**
     * Each of these four arrays orders the same four new-user cards, and each one starts with a
     * different card.
     */
    final static CardType[] B_CAMERA_SEQUENCE = {
            CardType.HVA_CAMERA_CARD,
            CardType.HVA_DESKTOP_CARD,
            CardType.HVA_CLIP_CARD,
            CardType.HVA_PHOTOS_LIBRARY_CARD
    };

    final static CardType[] C_DESKTOP_SEQUENCE = {
            CardType.HVA_DESKTOP_CARD,
            CardType.HVA_CLIP_CARD,
            CardType.HVA_CAMERA_CARD,
            CardType.HVA_PHOTOS_LIBRARY_CARD
    };

    final static CardType[] D_CLIP_SEQUENCE = {
            CardType.HVA_CLIP_CARD,
            CardType.HVA_DESKTOP_CARD,
            CardType.HVA_CAMERA_CARD,
            CardType.HVA_PHOTOS_LIBRARY_CARD
    };

    final static CardType[] E_LIBRARY_SEQUENCE = {
            CardType.HVA_PHOTOS_LIBRARY_CARD,
            CardType.HVA_DESKTOP_CARD,
            CardType.HVA_CLIP_CARD,
            CardType.HVA_CAMERA_CARD
    };

    /**
     * Control reuses the camera-first array object, so the control and camera groups show the
     * cards in the same order.
     */
    final static CardType[] A_CONTROL_SEQUENCE = B_CAMERA_SEQUENCE;

    public HvaMsgSeriesNewTest() {
        super(ExperimentKey.HVA_MSG_SERIES_NEW, NewGroup.class);
    }

    @Override
    public NewGroup getDefaultGroup() {
        return NewGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        // Of the HVA tests, this is the one that clears HvaCards preferences and returns true when
        // its test state is cleared.
        HvaCards.resetPrefs();
        HvaCards.resetCardsUsedPrefs();
        return true;
    }

    protected static NewGroup getEnabledGroup(){
        return (NewGroup) ExperimentManager.getGroup(ExperimentKey.HVA_MSG_SERIES_NEW);
    }

    public static String getEnabledGroupName(){
        return getEnabledGroup().getName();
    }

    public static boolean isControlGroup(){
        return getEnabledGroup() == NewGroup.A_CONTROL;
    }

    public static CardType getCard(int pos) {
        CardType[] array = getEnabledGroup().getCardList();
        // Null when the group has no card list; otherwise pos must be a valid index into that
        // list.
        if (array != null) {
            return array[pos];
        }

        return null;
    }

    public static CardType[] getCards(){
        return getEnabledGroup().getCardList();
    }

    public static boolean shouldEnableExperiment(){
        // Requires newPref to be set, with the key 1 flag on and the key 29 flag off.
        return AppPreferences.newPref.isSet() && AppPreferences.newPref.isFlagSet(PrefKeys.getKey(1)) && !AppPreferences.newPref.isFlagSet(PrefKeys.getKey(29));
    }
}
