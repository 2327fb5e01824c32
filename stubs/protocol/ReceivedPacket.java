// Stand-in for the recording card's Bluetooth packet SDK (the card maker's, served by no registry):
// one frame that came from the card, as PacketBuilder frames it: 0xAA, data type (0 device, 1 live
// recording, 2 files, 3 card recording), data length (2 bytes, low byte first), the data (its first
// byte is the sub-code), and a check byte (XOR of type, length and data).
package protocol;

public class ReceivedPacket {

    static final byte HEAD = (byte) 0xAA;

    private final int dataType;
    private final byte[] data;

    /** Throws IllegalArgumentException when the frame is cut short or its head or check byte is wrong. */
    public ReceivedPacket(byte[] frame) {
        if (frame == null || frame.length < 5 || frame[0] != HEAD) {
            throw new IllegalArgumentException("not a card frame");
        }
        int length = (frame[2] & 0xff) | (frame[3] & 0xff) << 8;
        if (frame.length < length + 5) {
            throw new IllegalArgumentException("frame shorter than its length " + length);
        }
        if (PacketBuilder.check(frame, 1, length + 3) != frame[length + 4]) {
            throw new IllegalArgumentException("bad check byte");
        }
        dataType = frame[1] & 0xff;
        data = new byte[length];
        System.arraycopy(frame, 4, data, 0, length);
    }

    public int getDataType() {
        return dataType;
    }

    public byte[] getData() {
        return data;
    }

    /** The data from the given offset on (the bytes after the sub-code and its fixed fields). */
    protected byte[] dataFrom(int offset) {
        byte[] rest = new byte[Math.max(0, data.length - offset)];
        System.arraycopy(data, offset, rest, 0, rest.length);
        return rest;
    }

    /** Four data bytes at offset as an unsigned number, low byte first (the card's byte order). */
    protected long uint32(int offset) {
        return (data[offset] & 0xffL) | (data[offset + 1] & 0xffL) << 8 | (data[offset + 2] & 0xffL) << 16
                | (data[offset + 3] & 0xffL) << 24;
    }
}
