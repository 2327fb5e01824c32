package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.util.ProgressDialogHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging2.Logger2;

/**
 * Failure hook for creating a notebook from the style screen: closes the progress dialog that the
 * confirm click opened and logs the error code (the executor has already shown its toast; 12023
 * means the server already holds that notebook).
 */
public final class NotebookCreateErrorCallback implements Function1<Integer, Unit> {
    public static final NotebookCreateErrorCallback INSTANCE = new NotebookCreateErrorCallback();

    private NotebookCreateErrorCallback() {
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(Integer errorCode) {
        Logger2.logInfo("RALVERIX createNotebook failed, code " + errorCode);
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        return Unit.INSTANCE;
    }
}
