// Stand-in for skitchkit's SkitchDomStampImpl (com.evernote.skitchkit.models): the stamp node, a
// SkitchDomStamp with its frame.
package com.evernote.skitchkit.models;

public class SkitchDomStampImpl extends SkitchDomNode implements SkitchDomStamp {

    private SkitchDomRect frame = new SkitchDomRect();
    private String stampName;

    @Override
    public SkitchDomRect getFrame() {
        return frame;
    }

    public void setFrame(SkitchDomRect frame) {
        this.frame = frame;
    }

    /** The stamp's kind, a reverse-domain name such as "com.evernote.daltetro.rejected". */
    public void setStampName(String stampName) {
        this.stampName = stampName;
    }

    public String getStampName() {
        return stampName;
    }
}
