package com.evernote.android.multishotcamera.magic

/**
 * The magic camera's part of the application component (com.evernote.ApplicationComponent merges
 * it); the camera code asks it for nothing yet.
 */
interface MagicCameraComponentCreator
