// Stand-in for the QQ open SDK's UIListenerManager: the listeners of running QQ requests, by action. QQ sign-in
// is not available here (the user is never signed in with QQ), so no request runs and no listener is held.
package uilisteners;

import com.tencent.tauth.IUiListener;

public final class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    /** The listener waiting for the result of the action, or null when none waits. */
    public IUiListener getListener(String action) {
        return null;
    }
}
