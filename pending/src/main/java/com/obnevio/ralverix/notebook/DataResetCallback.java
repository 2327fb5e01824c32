/*
 * Callback that casts its one argument to Integer and dismisses the shared processing dialog
 * through ProgressDialogHelper, returning null; a single shared instance serves every caller.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.util.ProgressDialogHelper;

import app.functional.UnaryFunction;

public final class DataResetCallback implements UnaryFunction {
    public static final DataResetCallback INSTANCE = new DataResetCallback();

    private DataResetCallback() {
    }

    @Override // app.functional.UnaryFunction
    public final Object invoke(Object obj) {
        Integer it = (Integer) obj;
        int defaultTab = RalveRixNotebookStyleFragment.DEFAULT_TAB;
        ProgressDialogHelper progressDialogHelper = ProgressDialogHelper.INSTANCE;
        progressDialogHelper.dismissProcessing();
        return null;
    }
}
