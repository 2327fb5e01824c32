// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// the card's battery level (device data, sub-code 0x04): one byte, the charge in percent.
package packet;

import protocol.ReceivedPacket;

public class CbcPacket extends ReceivedPacket {

    public CbcPacket(byte[] frame) {
        super(frame);
    }

    public int getCbc() {
        return getData()[1] & 0xff;
    }
}
