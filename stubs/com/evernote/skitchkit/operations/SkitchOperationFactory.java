// Part of the stand-in for skitchkit's operations (com.evernote.skitchkit.operations): makes the edits
// of the drawing that a drawing view shows.
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

public class SkitchOperationFactory {

    private final SkitchDomDocument document;

    public SkitchOperationFactory(SkitchDomDocument document) {
        this.document = document;
    }

    /** Removes the node from the document; kept for undo only when there was a node to remove. */
    public SkitchOperation createDeleteNodeOperation(final SkitchDomNode node) {
        return new SkitchOperation() {
            @Override
            public void apply() {
                if (document != null && node != null) {
                    document.getNodes().remove(node);
                }
            }

            @Override
            public boolean shouldAddToBackstack() {
                return document != null && node != null;
            }
        };
    }
}
