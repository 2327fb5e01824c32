// Stand-in for the phone maker's cross-device handover SDK (Honor; served by no registry): what the
// SDK tells the app, a message from the peer device (JSON text) and its service state (0 available).
package handover;

public interface HandoverDataListener {

    void onDataEvent(String data);

    void onStateChange(int state);
}
