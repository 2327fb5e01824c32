package com.evernote.android.multishotcamera.task;

import app.functional.UnaryFunction;

import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamSession;

import io.reactivex.functions.Function;

import net.vrallev.android.task.Task;

import unit.UnitValue;

import logging2.Logger2;

/**
 * Clears the history of a PageCam AUTO session; the task's own result is always null.
 */
public class ResetPageCamTask extends Task<Void> {
    @Override
    protected Void execute() {
        PageCam.instance.runWithSession(PageCamMode.AUTO, true, new UnaryFunction<PageCamSession, UnitValue>() {
            @Override
            public UnitValue invoke(PageCamSession pageCamSession) {
                pageCamSession.resetHistory();
                Logger2.logDebug("History reset");
                return UnitValue.INSTANCE;
            }
        }).onErrorReturn(new Function<Throwable, UnitValue>() {
            @Override
            public UnitValue apply(final Throwable e) throws Exception {
                // The error is logged and turned into UnitValue rather than rethrown.
                Logger2.logErrorWithCause(e, "Could not reset history");
                return UnitValue.INSTANCE;
            }
        }).blockingGet();
        return null;
    }
}
