// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch), an MVP library: TiPresenter, a presenter that lives from create() to destroy() and has its
// view attached and detached in between; subclasses hook onCreate, onAttachView, onDetachView and onDestroy, and may override attachView/detachView (calling super).
package net.grandcentrix.thirtyinch;

import java.util.ArrayList;
import java.util.List;

public abstract class TiPresenter<V extends TiView> {

    public enum State { INITIALIZED, CREATED_WITH_DETACHED_VIEW, VIEW_ATTACHED, VIEW_DETACHED, DESTROYED }

    private final List<TiLifecycleObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;
    private V view;

    public State getState() {
        return state;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /** Adds an observer of the state changes; the returned Runnable removes it. */
    public Runnable addLifecycleObserver(TiLifecycleObserver observer) {
        observers.add(observer);
        return () -> observers.remove(observer);
    }

    public final void create() {
        if (state != State.INITIALIZED) {
            return;
        }
        moveTo(State.CREATED_WITH_DETACHED_VIEW, false);
        onCreate();
        moveTo(State.CREATED_WITH_DETACHED_VIEW, true);
    }

    public void attachView(V view) {
        if (state == State.INITIALIZED) {
            create();
        }
        if (state == State.DESTROYED) {
            throw new IllegalStateException("The presenter is destroyed: no view can be attached");
        }
        if (this.view == view) {
            return;
        }
        if (this.view != null) {
            detachView();
        }
        this.view = view;
        moveTo(State.VIEW_ATTACHED, false);
        onAttachView(view);
        moveTo(State.VIEW_ATTACHED, true);
    }

    public void detachView() {
        if (view == null) {
            return;
        }
        moveTo(State.VIEW_DETACHED, false);
        onDetachView();
        view = null;
        moveTo(State.VIEW_DETACHED, true);
    }

    public final void destroy() {
        if (state == State.DESTROYED) {
            return;
        }
        detachView();
        moveTo(State.DESTROYED, false);
        onDestroy();
        moveTo(State.DESTROYED, true);
        observers.clear();
    }

    private void moveTo(State next, boolean afterLifecycleMethod) {
        state = next;
        for (TiLifecycleObserver observer : new ArrayList<>(observers)) {
            observer.onChange(next, afterLifecycleMethod);
        }
    }

    protected void onCreate() {
    }

    protected void onAttachView(V view) {
    }

    protected void onDetachView() {
    }

    protected void onDestroy() {
    }
}
