// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// the name of the file the card starts sending (file data, sub-code 3), as UTF-8 text.
package packet;

import protocol.ReceivedPacket;

public class FileNamePacket extends ReceivedPacket {

    public FileNamePacket(byte[] frame) {
        super(frame);
    }

    public String getFileName() {
        return new String(dataFrom(1), java.nio.charset.StandardCharsets.UTF_8);
    }
}
