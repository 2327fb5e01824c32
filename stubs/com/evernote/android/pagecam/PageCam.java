// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the entry point. A session is opened in a mode, handed to the
// caller's function and closed again; the result comes as a Single that runs the work when subscribed
// (an error of the function comes out as the Single's error). One session is open at a time. The
// session is a DefaultPageCamSession unless another one was set with setInstructor (a debug option).
package com.evernote.android.pagecam;

import app.functional.UnaryFunction;
import io.reactivex.Single;
import kotlin.jvm.functions.Function1;

public final class PageCam {

    public static final PageCam instance = new PageCam();

    private PageCamSession mInstructor = new DefaultPageCamSession();

    private PageCam() {
    }

    public synchronized void setInstructor(PageCamSession instructor) {
        mInstructor = instructor;
    }

    public <T> Single<T> runWithSession(PageCamMode mode, boolean flag, UnaryFunction<? super PageCamSession, ? extends T> function) {
        return Single.fromCallable(() -> {
            synchronized (PageCam.this) {
                PageCamSession session = mInstructor;
                session.setMode(mode, flag);
                try {
                    return function.invoke(session);
                } finally {
                    session.close();
                }
            }
        });
    }

    public static <T> Single<T> withSession(PageCamMode mode, boolean flag, Function1<? super PageCamSession, ? extends T> function) {
        return instance.runWithSession(mode, flag, function::invoke);
    }

    public static <T> Single<T> withInstructor(PageCamMode mode, boolean flag, Function1<? super PageCamSession, ? extends T> function) {
        return withSession(mode, flag, function);
    }
}
