package codec;

/**
 * A packed packet from PacketCodec.encode: its bytes and whether the value inside was gzip-compressed
 * (decode then decompresses it).
 */
public final class CompressedPayload {
    public final boolean compressed;
    public final byte[] data;

    public CompressedPayload(boolean compressed, byte[] data) {
        this.compressed = compressed;
        this.data = data;
    }
}
