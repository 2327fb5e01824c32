/*
 * Background task that clears the PageCam session history in AUTO mode and waits for that work
 * before returning null. No session error escapes execute, so callers of the task never see a
 * failure from it.
 */
package com.evernote.android.multishotcamera.task;

import app.functional.UnaryFunction;

import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamSession;

import io.reactivex.functions.Function;

import net.vrallev.android.task.Task;

import kotlin.Unit;

import logging2.Logger2;

public class ResetPageCamTask extends Task<Void> {
    @Override
    protected Void execute() {
        PageCam.instance.runWithSession(PageCamMode.AUTO, true, new UnaryFunction<PageCamSession, Unit>() {
            @Override
            public Unit invoke(PageCamSession pageCamSession) {
                pageCamSession.resetHistory();
                Logger2.logDebug("History reset");
                return Unit.INSTANCE;
            }
        }).onErrorReturn(new Function<Throwable, Unit>() {
            @Override
            public Unit apply(final Throwable e) throws Exception {
                // The error is logged and turned into Unit rather than rethrown.
                Logger2.logError(e, "Could not reset history");
                return Unit.INSTANCE;
            }
        }).blockingGet();
        return null;
    }
}
