// Stand-in for Google's instance ID client (push token registration). Push is not available in this
// build: no token is handed out, so the app registers no push id and keeps its WebSocket fallback.
package gcm;

import android.content.Context;

import java.io.IOException;

public class InstanceIdClient {

    private static InstanceIdClient instance;

    private InstanceIdClient() {
    }

    public static synchronized InstanceIdClient getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceIdClient();
        }
        return instance;
    }

    /**
     * The push token for the sender: none.
     */
    public String getToken(String senderId) throws IOException {
        return null;
    }

    /**
     * Drops the instance id and its tokens; there are none.
     */
    public void deleteInstanceId() throws IOException {
    }
}
