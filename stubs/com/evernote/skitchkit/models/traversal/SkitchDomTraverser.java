// Stand-in for skitchkit's SkitchDomTraverser (com.evernote.skitchkit.models.traversal): visits the
// nodes of a document in order, calling the execute method for each node's kind.
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

public abstract class SkitchDomTraverser {

    public void traverseNodes(SkitchDomDocument document) {
        if (document == null) {
            return;
        }
        for (SkitchDomNode node : document.getNodes()) {
            if (node instanceof SkitchDomArrow) {
                execute((SkitchDomArrow) node);
            } else if (node instanceof SkitchDomVector) {
                execute((SkitchDomVector) node);
            } else if (node instanceof SkitchDomText) {
                execute((SkitchDomText) node);
            } else if (node instanceof SkitchDomStamp) {
                execute((SkitchDomStamp) node);
            } else if (node instanceof SkitchDomBitmap) {
                execute((SkitchDomBitmap) node);
            } else {
                execute(node);
            }
        }
    }

    public abstract void execute(SkitchDomArrow node);

    public abstract void execute(SkitchDomVector node);

    public abstract void execute(SkitchDomText node);

    public abstract void execute(SkitchDomStamp node);

    public abstract void execute(SkitchDomBitmap node);

    public abstract void execute(SkitchDomNode node);
}
