// Stand-in for skitchkit's SkitchDomStamp (com.evernote.skitchkit.models): a stamp placed on a drawing,
// in its frame.
package com.evernote.skitchkit.models;

public interface SkitchDomStamp {
    SkitchDomRect getFrame();
}
