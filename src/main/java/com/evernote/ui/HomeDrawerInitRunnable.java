/*
 * Posts the home drawer fragment's init() to run later instead of calling it directly.
 */
package com.evernote.ui;

class HomeDrawerInitRunnable implements Runnable
{
    final HomeDrawerFragment fragment;

    HomeDrawerInitRunnable(HomeDrawerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.init();
    }
}
