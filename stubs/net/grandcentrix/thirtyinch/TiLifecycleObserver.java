// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch), an MVP library: TiLifecycleObserver, told of each state a TiPresenter enters, once before
// its lifecycle method runs (false) and once after (true).
package net.grandcentrix.thirtyinch;

public interface TiLifecycleObserver {
    void onChange(TiPresenter.State state, boolean hasLifecycleMethodBeenCalled);
}
