// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// the end of a file transfer (file data, sub-code 5): one byte, how it ended (0 complete, 1 no such file, 2 offset past the end, 3 stopped otherwise).
package packet;

import protocol.ReceivedPacket;

public class FileEndPacket extends ReceivedPacket {

    public FileEndPacket(byte[] frame) {
        super(frame);
    }

    public int getFileEnd() {
        return getData()[1] & 0xff;
    }
}
