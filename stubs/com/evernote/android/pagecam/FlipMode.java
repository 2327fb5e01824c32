// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): how an image is turned while it is loaded into a session: as it
// is (NOP), mirrored left-right (FLIP_HORZ) or top-bottom (FLIP_VERT), or rotated clockwise.
package com.evernote.android.pagecam;

public enum FlipMode {
    NOP,
    FLIP_HORZ,
    FLIP_VERT,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270;

    /** The rotation by the given degrees (a multiple of 90, negative meaning counter-clockwise). */
    public static FlipMode fromValue(int degrees) {
        switch (((degrees % 360) + 360) % 360) {
            case 0:
                return NOP;
            case 90:
                return ROTATE_90;
            case 180:
                return ROTATE_180;
            case 270:
                return ROTATE_270;
            default:
                throw new IllegalArgumentException("Not a multiple of 90 degrees: " + degrees);
        }
    }
}
