package device;

/**
 * What the card's Bluetooth service knows of the card: its name and address, whether it is
 * connected, and the recording mode the app last set (0 stopped, 1 recording, 2 paused).
 */
public class DeviceState {

    public String deviceName;
    public String address;
    public boolean connected;
    public int mode;
}
