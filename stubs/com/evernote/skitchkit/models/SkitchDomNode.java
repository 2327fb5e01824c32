// Stand-in for skitchkit's SkitchDomNode (com.evernote.skitchkit.models): one element of a drawing
// (shape, stamp, text or bitmap), known by its guid.
package com.evernote.skitchkit.models;

import java.util.UUID;

public abstract class SkitchDomNode {

    private UUID guid = UUID.randomUUID();

    public UUID getGuid() {
        return guid;
    }

    public void setGuid(UUID guid) {
        this.guid = guid;
    }
}
