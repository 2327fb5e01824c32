// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// the card's Wi-Fi state (device data, sub-code 0x14): the state byte (0 connected), then the network name as UTF-8.
package packet;

import protocol.ReceivedPacket;

public class WifiStatePacket extends ReceivedPacket {

    public WifiStatePacket(byte[] frame) {
        super(frame);
    }

    public int getState() {
        return getData()[1] & 0xff;
    }

    public String getWifiNameData() {
        return new String(dataFrom(2), java.nio.charset.StandardCharsets.UTF_8);
    }
}
