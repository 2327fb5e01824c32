/*
 * Reads the stored channel version from the app's private update_channel_info preferences when
 * called, returning -1 when no value has been saved.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;

import java.util.concurrent.Callable;

class UpdateChannelCallable implements Callable {

    UpdateChannelCallable(UpdateChannelUtil updateChannelUtil) {}

    @Override
    public Object call() throws Exception {
        return Evernote.getAppContext().getSharedPreferences("update_channel_info", Context.MODE_PRIVATE)
                .getInt("channel_version_key", -1);
    }
}
