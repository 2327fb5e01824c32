/*
 * A base fragment that registers itself with the default RxBus while attached and unregisters on
 * detach. It names itself by its runtime simple class name and reports dialog id 0.
 */
package com.evernote.task.ui.fragment;

import android.content.Context;

import com.evernote.ui.EvernoteFragment;

public class BaseRefreshFragment extends EvernoteFragment {

    @Override
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is paired with the unregister call in onDetach, so the bus does not keep a
        // detached fragment.
        com.obnevio.rxbus.RxBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        com.obnevio.rxbus.RxBus.getDefault().unregister(this);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

}
