// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// the card's serial number (device data, sub-code 0x0d), as text.
package packet;

import protocol.ReceivedPacket;

public class SnPacket extends ReceivedPacket {

    public SnPacket(byte[] frame) {
        super(frame);
    }

    public String getSnData() {
        return new String(dataFrom(1), java.nio.charset.StandardCharsets.UTF_8);
    }
}
