// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.builders.NoteDigitalDocumentBuilder
// (com.google.firebase:firebase-appindexing, not served by the registry): the builder of a note's Indexable.
package com.google.firebase.appindexing.builders;

public final class NoteDigitalDocumentBuilder extends IndexableBuilder<NoteDigitalDocumentBuilder> {

    NoteDigitalDocumentBuilder() {
        super("NoteDigitalDocument");
    }
}
