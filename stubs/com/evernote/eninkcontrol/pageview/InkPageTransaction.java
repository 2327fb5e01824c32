// Stand-in for the ink control's InkPageTransaction (com.evernote.eninkcontrol.pageview): an edit of the
// current page; beginEdit keeps the page as it was for undo.
package com.evernote.eninkcontrol.pageview;

public class InkPageTransaction {

    public final InkPage page;
    private final InkPageController controller;
    private boolean editing;

    InkPageTransaction(InkPageController controller, InkPage page) {
        this.controller = controller;
        this.page = page;
    }

    public void beginEdit() {
        if (!editing) {
            editing = true;
            controller.pushUndo(page);
        }
    }

    public void endEdit() {
        editing = false;
    }

    public void setRevision(long revision) {
        page.revision = revision;
    }

    /** The page is written out again when the blocks are saved. */
    public void markDirty() {
        page.dirty = true;
    }
}
