// Stand-in for skitchkit's SkitchOperation (com.evernote.skitchkit.operations): one edit of a drawing,
// applied once and kept on the undo stack when it says so.
package com.evernote.skitchkit.operations;

public interface SkitchOperation {
    void apply();

    boolean shouldAddToBackstack();
}
