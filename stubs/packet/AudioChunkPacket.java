// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// one chunk of a file the card sends (file data, sub-code 4): the file's bytes after the sub-code.
package packet;

import protocol.ReceivedPacket;

public class AudioChunkPacket extends ReceivedPacket {

    public AudioChunkPacket(byte[] frame) {
        super(frame);
    }

    public byte[] getAudioData() {
        return dataFrom(1);
    }
}
