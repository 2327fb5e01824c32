package com.obnevio.membership.model;

/**
 * Membership kinds, each with a fixed numeric code read through type(). NONE is what refreshAll
 * passes.
 */
public enum MembershipType {
    NONE(0),
    SCANNER_VIP(4),
    MATERIAL_VIP(5),
    AI_VIP(8),
    VERSE_VIP(10),
    YX_VIP(12),
    TIME_VIP(13),
    CHART_NOTE_VIP(14),
    MEMO_VIP(15),
    COLLECTOR_VIP(16);

    private final int type;

    private MembershipType(int i) {
        this.type = i;
    }

    public int type() {
        return this.type;
    }
}
