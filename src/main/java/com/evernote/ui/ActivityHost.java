/*
 * Contract for an object that can start activities, hand back its own Activity and report whether
 * it has exited.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {

    void startActivity(Intent intent);

    Activity self();

    boolean isExited();
}
