// Stand-in for the QQ open SDK's table of request codes: which QQ action (action_login, action_share ...) an
// activity result answers. This stand-in SDK starts no QQ request, so no request code is one of its actions.
package openutil;

public final class RequestActions {

    private RequestActions() {
    }

    /** The QQ action of the request code, or null when the code is not a QQ request. */
    public static String actionFor(int requestCode) {
        return null;
    }
}
