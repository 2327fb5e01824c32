package com.evernote.android.multishotcamera;

/**
 * What the camera hands back when it exits. The preference stores the ordinal (see
 * MultiShotCameraService.setPreferredResultType), so {@link #fromId(int)} reads it back by
 * position.
 */
public enum ResultType {
    IMAGES,
    IMAGES_AND_PDF,
    PDF,
    OPEN_ALBUM;

    /**
     * Images only, used when no result type is stored.
     */
    public static final ResultType DEFAULT = IMAGES;

    /**
     * @param id an ordinal as stored by the preference, -1 when none is stored
     * @return the type at that position, {@link #DEFAULT} for an unknown id
     */
    public static ResultType fromId(int id) {
        ResultType[] values = values();
        return id >= 0 && id < values.length ? values[id] : DEFAULT;
    }
}
