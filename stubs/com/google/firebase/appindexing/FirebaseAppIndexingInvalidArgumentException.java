// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException
// (com.google.firebase:firebase-appindexing, not served by the registry): the failure of an update or removal
// whose arguments the library refuses.
package com.google.firebase.appindexing;

import com.google.firebase.FirebaseException;

public class FirebaseAppIndexingInvalidArgumentException extends FirebaseException {

    public FirebaseAppIndexingInvalidArgumentException(String message) {
        super(message);
    }
}
