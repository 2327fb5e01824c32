// Stand-in for the camera library's CameraLifecycleListener (com.evernote.android.camera, the maker's
// camera library): what CameraHolder reports about the camera. Methods named ...Ui run on the main
// thread, the others on the thread that made the change; each does nothing unless overridden.
package com.evernote.android.camera;

import androidx.annotation.NonNull;

public interface CameraLifecycleListener {

    default void onCameraOpened() {
    }

    default void onCameraOpenedUi() {
    }

    default void onCameraPreviewStarted() {
    }

    /** Runs after onCameraPreviewStarted, on the same thread, for work that follows it. */
    default void onCameraPreviewStartedExtension() {
    }

    default void onCameraPreviewStartedUi() {
    }

    default void onCameraPreviewStopped() {
    }

    default void onCameraPreviewStoppedUi() {
    }

    default void onCameraReleased() {
    }

    default void onCameraChangeSettings(@NonNull CameraSettings.Change change) {
    }

    /** The camera failed to open or to work; runs on the main thread. */
    default void onBadStateOccurred(@NonNull CameraException e) {
    }

    /** A listener to override only the events wanted. */
    class Adapter implements CameraLifecycleListener {
    }
}
