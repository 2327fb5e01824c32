package com.evernote.client.gtm.tests;

/**
 * Groups of {@link HVAMsgSeriesCopy}: which of the three texts of a card is shown, and the tag its
 * events carry. D_MIXED_COPY has neither: each device draws one of the first three once.
 */
public enum CopyGroup {
    A_TAKE_ACTION(0, "take_action"),
    B_COPY_TWO(1, "copy_two"),
    C_COPY_THREE(2, "copy_three"),
    D_MIXED_COPY(null, null);

    public final Integer position;
    public final String eventTag;

    CopyGroup(Integer position, String eventTag) {
        this.position = position;
        this.eventTag = eventTag;
    }
}
