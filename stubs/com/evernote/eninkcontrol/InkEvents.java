// Stand-in for the ink control's InkEvents (com.evernote.eninkcontrol): the reasons an ink edit ends.
package com.evernote.eninkcontrol;

public final class InkEvents {

    private InkEvents() {
    }

    public enum InkSaveReason {
        ReasonSave
    }
}
