// Stand-in for thoughtbot expandable-recycler-view (built on the old support library): com.thoughtbot.expandablecheckrecyclerview.listeners
// .OnChildCheckChangedListener: told when a row's check box is tapped.
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

public interface OnChildCheckChangedListener {
    void onChildCheckChanged(View view, boolean checked, int flatPos);
}
