// Stand-in for the camera library's CameraException (com.evernote.android.camera, the maker's camera
// library): the camera could not be opened or used; listeners get it in onBadStateOccurred.
package com.evernote.android.camera;

public class CameraException extends Exception {

    public CameraException(String message) {
        super(message);
    }
}
