/*
 * Routes the firmware download's RxJava events to the detail fragment. On subscription, the
 * Disposable is stored in the fragment. The emitted File triggers onDownloadComplete. An error is
 * logged, reported through onOtaDownloadError and followed by dialog 6461. Completion does
 * nothing.
 */
package com.obnevio.ralverix.notebook;

import io.reactivex.disposables.Disposable;

import java.io.File;

import logging2.Logger2;
import io.reactivex.Observer;

/** Observes the OTA firmware file download. */
class OtaDownloadObserver implements Observer {
    final RalveRixDetailFragment fragment;

    OtaDownloadObserver(RalveRixDetailFragment ralveRixDetailFragment) {
        this.fragment = ralveRixDetailFragment;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable throwable) {
        Logger2.logError(throwable, "【OTA】下载文件错误");
        RalveRixDetailFragment.onOtaDownloadError(this.fragment);
        // The fragment handles the error before the dialog is requested.
        this.fragment.betterShowDialog(6461);
    }

    @Override
    public void onNext(Object obj) {
        File file = (File) obj;
        Logger2.logInfo("【OTA】下载文件完成");
        RalveRixDetailFragment.onDownloadComplete(this.fragment);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.fragment.disposable = disposable;
    }
}
