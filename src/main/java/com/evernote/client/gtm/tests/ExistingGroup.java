package com.evernote.client.gtm.tests;

import com.evernote.messages.MessageCard.CardType;

/** Groups of {@link HvaMsgSeriesExistingTest}: the order of the card series shown to existing users. */
public enum ExistingGroup {
    A_CONTROL(HvaMsgSeriesExistingTest.A_CONTROL_SEQUENCE),
    B_CAMERA(HvaMsgSeriesExistingTest.B_CAMERA_SEQUENCE),
    C_DESKTOP(HvaMsgSeriesExistingTest.C_DESKTOP_SEQUENCE),
    D_CLIP(HvaMsgSeriesExistingTest.D_CLIP_SEQUENCE),
    E_LIBRARY(HvaMsgSeriesExistingTest.E_LIBRARY_SEQUENCE);

    private final CardType[] mCardList;

    ExistingGroup(CardType[] cardList) {
        mCardList = cardList;
    }

    public CardType[] getCardList() {
        return mCardList;
    }

    public String getName() {
        return name();
    }
}
