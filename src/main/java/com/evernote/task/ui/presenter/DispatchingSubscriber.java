/*
 * Observable source that chooses its work by type: 0 deletes the task list named by the String
 * source, and any other value runs TaskMoveOperation's task-rule load on the source; each is given
 * the emitter.
 */
package com.evernote.task.ui.presenter;

public final class DispatchingSubscriber implements io.reactivex.ObservableOnSubscribe {
    public final int type;
    public final Object source;

    public DispatchingSubscriber(Object obj, int i) {
        this.type = i;
        this.source = obj;
    }

    /**
     * The source object must match the type, or the cast throws ClassCastException.
     */
    public final void subscribe(io.reactivex.ObservableEmitter observableEmitter) {
        switch (this.type) {
            case 0:
                TaskListPresenter2.INSTANCE.deleteTaskList((String) this.source, observableEmitter);
                return;
            default:
                TaskMoveOperation.subscribeLoadTaskRule((TaskMoveOperation) this.source, observableEmitter);
                return;
        }
    }
}
