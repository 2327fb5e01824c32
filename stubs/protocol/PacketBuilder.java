// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// frames a command for the card's write characteristic, in the form ReceivedPacket reads: 0xAA,
// data type, data length (2 bytes, low byte first), the data (sub-code and arguments), check byte.
package protocol;

public class PacketBuilder {

    private final Commands command;
    private final byte dataType;

    /**
     * head: the command's leading bytes as the caller names them; the first is the data type that
     * goes into the frame's header, the rest repeat what the command's bytes hold.
     */
    public PacketBuilder(Commands command, byte... head) {
        this.command = command;
        this.dataType = head[0];
    }

    public byte[] toBytes() {
        byte[] bytes = command.bytes;
        int length = bytes.length - 1;
        byte[] frame = new byte[length + 5];
        frame[0] = ReceivedPacket.HEAD;
        frame[1] = dataType;
        frame[2] = (byte) length;
        frame[3] = (byte) (length >> 8);
        System.arraycopy(bytes, 1, frame, 4, length);
        frame[length + 4] = check(frame, 1, length + 3);
        return frame;
    }

    /** XOR of frame[from..to]. */
    static byte check(byte[] frame, int from, int to) {
        byte x = 0;
        for (int i = from; i <= to; i++) {
            x ^= frame[i];
        }
        return x;
    }
}
