package com.evernote.ui.avatar;

/**
 * The square sizes, in pixels, an avatar is shown or prepared at: LARGE for the settings header, XLARGE for a new
 * profile photo before it is uploaded.
 */
public enum AvatarSize {
    LARGE(256),
    XLARGE(512);

    private final int sizePx;

    AvatarSize(int sizePx) {
        this.sizePx = sizePx;
    }

    public int getWidthPx() {
        return sizePx;
    }

    public int getHeightPx() {
        return sizePx;
    }
}
