/*
 * Declares one bindService operation taking a context, an intent, a connection and flags.
 */
package com.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface ServiceBinder {

    boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags);

}
