// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// the card's storage (device data, sub-code 0x02): free bytes, then total bytes, 4 bytes each, low byte first.
package packet;

import protocol.ReceivedPacket;

public class SpacePacket extends ReceivedPacket {

    public SpacePacket(byte[] frame) {
        super(frame);
    }

    public long getResidueSpace() {
        return uint32(1);
    }

    public long getTotalSpace() {
        return uint32(5);
    }
}
