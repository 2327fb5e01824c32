/*
 * Calls onSelectionReset on the held fragment for every broadcast it receives, whatever the
 * intent's action or extras.
 */
package com.evernote.sharing.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FragmentRefreshReceiver extends BroadcastReceiver {
    final ProfileBaseFragment fragment;

    FragmentRefreshReceiver(ProfileBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.onSelectionReset();
    }
}
