/*
 * Shared Runnable whose run does nothing, for places that need a callback where no action is
 * wanted.
 */
package com.obnevio.mine.fragment;

public final class MineFragmentRunnable implements Runnable {

    public static final MineFragmentRunnable instance = new MineFragmentRunnable();

    private MineFragmentRunnable() {
    }

    @Override
    public final void run() {
        // 空操作
    }
}
