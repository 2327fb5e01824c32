// Stand-in for the recording card's Bluetooth SDK (the card maker's, served by no registry): where
// the SDK keeps the application it runs in, set by the service that uses it.
package context;

import android.app.Application;

public class AppContext {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
