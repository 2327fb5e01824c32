// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// the card's recording state (card recording data, sub-code 0x14): one byte (1 recording, 2 not recording, 3 paused).
package packet;

import protocol.ReceivedPacket;

public class DeviceStatePacket extends ReceivedPacket {

    public DeviceStatePacket(byte[] frame) {
        super(frame);
    }

    public int getDeviceState() {
        return getData()[1] & 0xff;
    }
}
