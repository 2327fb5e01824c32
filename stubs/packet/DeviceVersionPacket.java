// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// the card's firmware version (device data, sub-code 0x0b): the version as UTF-8 text.
package packet;

import protocol.ReceivedPacket;

public class DeviceVersionPacket extends ReceivedPacket {

    public DeviceVersionPacket(byte[] frame) {
        super(frame);
    }

    public String getDeviceVersion() {
        return new String(dataFrom(1), java.nio.charset.StandardCharsets.UTF_8);
    }
}
