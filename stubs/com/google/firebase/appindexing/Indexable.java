// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.Indexable
// (com.google.firebase:firebase-appindexing, not served by the registry): one item for the on-device index,
// its type, name, URL and text, as the builders of com.google.firebase.appindexing.builders set them.
package com.google.firebase.appindexing;

public interface Indexable {

    String getType();

    String getName();

    String getUrl();

    String getText();
}
