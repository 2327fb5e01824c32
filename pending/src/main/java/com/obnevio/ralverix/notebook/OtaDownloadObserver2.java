/*
 * Observes the download of the OTA firmware file for the selector fragment. A delivered file
 * starts the OTA flow. An error is logged, the loading dialog is hidden and dialog 6461 opens.
 */
package com.obnevio.ralverix.notebook;

import java.io.File;

import io.reactivex.disposables.Disposable;
import logging2.Logger2;
import io.reactivex.Observer;

class OtaDownloadObserver2 implements Observer<File> {
    final RalveRixNotebookSelectorFragment fragment;

    OtaDownloadObserver2(RalveRixNotebookSelectorFragment ralveRixNotebookSelectorFragment) {
        this.fragment = ralveRixNotebookSelectorFragment;
    }

    @Override // reactive.ReactiveObserver
    public void onError(Throwable th) {
        Logger2.logError(th, "【OTA】下载文件错误");
        RalveRixNotebookSelectorFragment.dismissLoadingDialog(this.fragment);
        this.fragment.buildDialog(6461);
    }

    @Override // reactive.ReactiveObserver
    public void onNext(File file) {
        Logger2.logDebug("【OTA】下载文件完成");
        RalveRixNotebookSelectorFragment.startOtaFlow(this.fragment);
    }

    @Override // reactive.ReactiveObserver
    public void onSubscribe(Disposable disposable) {
        // Kept on the fragment, which then holds the handle that can cancel this download.
        this.fragment.disposable = disposable;
    }

    /**
     * Nothing happens on completion; the OTA flow starts only from onNext.
     */
    @Override // reactive.ReactiveObserver
    public void onComplete() {
    }
}
