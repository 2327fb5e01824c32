/*
 * Stateless no-argument callback, shared through its single instance, that dismisses the progress
 * dialog held by ProgressDialogHelper and returns null.
 */
package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.util.ProgressDialogHelper;

import kotlin.jvm.functions.Function0;

public final class CoverUtilRefreshAction implements Function0 {

    public static final CoverUtilRefreshAction instance = new CoverUtilRefreshAction();

    @Override
    public final Object invoke() {
        int unused = RalveRixNotebookCoverActivity.DEFAULT_REQUEST_CODE;
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        return null;
    }

    private CoverUtilRefreshAction() {}
}
