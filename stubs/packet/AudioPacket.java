// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// live audio of a recording (recording data, sub-code 0x01): the encoded audio after the sub-code.
package packet;

import protocol.ReceivedPacket;

public class AudioPacket extends ReceivedPacket {

    public AudioPacket(byte[] frame) {
        super(frame);
    }

    public byte[] getAudioData() {
        return dataFrom(1);
    }
}
