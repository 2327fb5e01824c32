/*
 * Routes an RxJava Observable subscription to one of two fragments' static onSubscribe methods,
 * chosen by an integer kind given at construction along with the fragment.
 */
package com.obnevio.everscan.ui;

import androidx.fragment.app.Fragment;

import com.obnevio.everscan.ui.audio.AudioPlayerFragment;

public final class FragmentSubscriber implements io.reactivex.ObservableOnSubscribe {
    public final int kind;
    public final Object target;

    public FragmentSubscriber(Fragment fragment, int i) {
        this.kind = i;
        this.target = fragment;
    }

    @Override
    public final void subscribe(io.reactivex.ObservableEmitter emitter) {
        // Kind 0 selects ScanDetailFragment. Any other value, not only 1, selects
        // AudioPlayerFragment. The stored fragment must match the chosen type, or the cast throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                ScanDetailFragment.onSubscribe((ScanDetailFragment) this.target, emitter);
                return;
            default:
                AudioPlayerFragment.onSubscribe((AudioPlayerFragment) this.target, emitter);
                return;
        }
    }
}
