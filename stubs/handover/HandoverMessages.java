// Stand-in for the phone maker's cross-device handover SDK (Honor; served by no registry): the
// messages channel to a nearby device of the same account. No handover service runs on this device:
// Init reports the service as unavailable (state SERVICE_UNAVAILABLE) to the listener, and send
// fails, as the SDK does where the system service is missing.
package handover;

import android.content.Context;

import org.json.JSONObject;

public class HandoverMessages {

    /** The kinds of message ("msgType") the channel carries. */
    public enum MessageType {
        NORMAL_MSG,
        CONTINUITY_MSG,
        CONTINUITY_REQUEST,
        CONTINUITY_BROADCAST,
        CONTINUITY_STOP_BROADCAST,
        CONTINUITY_RESULT_FEEDBACK,
        CONTINUITY_FAILED,
        CONTINUITY_DEVICE_EVENT
    }

    /** Service state reported when the device has no handover service. */
    public static final int SERVICE_UNAVAILABLE = 1;

    private static final HandoverMessages INSTANCE = new HandoverMessages();

    private HandoverDataListener listener;

    public static HandoverMessages getInstance() {
        return INSTANCE;
    }

    public void Init(Context context, HandoverDataListener listener) {
        this.listener = listener;
        listener.onStateChange(SERVICE_UNAVAILABLE);
    }

    public void DeInit(Context context) {
        listener = null;
    }

    public void send(Context context, JSONObject message) {
        throw new IllegalStateException("no handover service on this device");
    }
}
