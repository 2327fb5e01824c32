package com.evernote.client.gtm.tests;

import com.evernote.messages.MessageCard.CardType;

/** Groups of {@link HvaMsgSeriesNewTest}: the order of the card series shown to new users. */
public enum NewGroup {
    A_CONTROL(HvaMsgSeriesNewTest.A_CONTROL_SEQUENCE),
    B_CAMERA(HvaMsgSeriesNewTest.B_CAMERA_SEQUENCE),
    C_DESKTOP(HvaMsgSeriesNewTest.C_DESKTOP_SEQUENCE),
    D_CLIP(HvaMsgSeriesNewTest.D_CLIP_SEQUENCE),
    E_LIBRARY(HvaMsgSeriesNewTest.E_LIBRARY_SEQUENCE);

    private final CardType[] mCardList;

    NewGroup(CardType[] cardList) {
        mCardList = cardList;
    }

    public CardType[] getCardList() {
        return mCardList;
    }

    public String getName() {
        return name();
    }
}
