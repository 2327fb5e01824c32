/*
 * Rx consumer shared by two fragments, where kind decides both the type of the target and the type
 * of the value it receives.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.ui.presenter.TaskOperateResult;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.mine.fragment.MineFragment;

import io.reactivex.functions.Consumer;

public final class FragmentResultConsumer implements Consumer {

    public final int kind;
    public final Object target;

    public FragmentResultConsumer(EvernoteFragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public final void accept(Object object) {
        // Kind 0 reads the value as a TaskFragment delete/convert result. Every other kind reads
        // it as a Throwable for MineFragment's sync failure handler, which fits an Rx error
        // callback.
        switch (kind) {
            case 0:
                TaskFragment.handleDeleteConvertResult((TaskFragment) target, (TaskOperateResult) object);
                return;

            default:
                MineFragment.onSyncFailure((MineFragment) target, (Throwable) object);
                return;
        }
    }

}
