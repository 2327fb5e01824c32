package codec;

/**
 * One key and its value, the plain form of a packet (PacketCodec.encode packs it, decode returns it).
 */
public final class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
