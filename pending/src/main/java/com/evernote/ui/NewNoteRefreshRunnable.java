/*
 * A Runnable that calls the fragment's uploadNextAttachment whenever it is run or posted.
 */
package com.evernote.ui;

class NewNoteRefreshRunnable implements Runnable
{
    final NewNoteFragment fragment;

    NewNoteRefreshRunnable(NewNoteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.uploadNextAttachment();
    }
}
