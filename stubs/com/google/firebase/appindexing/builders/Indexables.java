// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.builders.Indexables
// (com.google.firebase:firebase-appindexing, not served by the registry): the factory of typed builders.
package com.google.firebase.appindexing.builders;

public final class Indexables {

    private Indexables() {
    }

    public static NoteDigitalDocumentBuilder noteDigitalDocumentBuilder() {
        return new NoteDigitalDocumentBuilder();
    }
}
