package com.evernote.android.permission;

/**
 * The runtime permission groups that the app asks for. The order is relied on: the permission
 * analytics map ordinals 0..8 to calendar, camera, contacts, location, voice, phone state,
 * sensors, sms and storage.
 */
public enum Permission {
    CALENDAR,
    CAMERA,
    CONTACTS,
    LOCATION,
    MICROPHONE,
    PHONE,
    SENSORS,
    SMS,
    STORAGE,
    BLUETOOTH_SCAN
}
