/*
 * Restarts the app process through AccountUtils when run; the activity passed to the constructor
 * is not stored.
 */
package com.evernote.ui;

import com.evernote.util.AccountUtils;

class EvernoteProcessRunnable implements Runnable
{
    EvernoteProcessRunnable(TestPreferenceActivity activity)
    {
    }

    @Override
    public void run()
    {
        AccountUtils.evernoteProcess().restart();
    }
}
