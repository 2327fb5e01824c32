/*
 * Runs the fragment's action button click handling as though the user tapped it, reading the
 * button field at the moment the task runs.
 */
package com.obnevio.everheadset.ota.ui.activity;

class OtaConfigClickTask implements Runnable {

    final OtaConfigFragment fragment;

    OtaConfigClickTask(OtaConfigFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.actionButton.performClick();
    }
}
