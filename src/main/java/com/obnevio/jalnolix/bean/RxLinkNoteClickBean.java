package com.obnevio.jalnolix.bean;

/**
 * Posted on the RxBus when a button of a linked-note card is tapped: the link (href) and note of
 * the card, and what was tapped (clickType 1 edit, 2 copy, 3 unlink).
 */
public class RxLinkNoteClickBean {

    private String href;
    private String noteGuid;
    private int clickType;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }
}
