/*
 * Holds a 16-bit little-endian value that is read from or written as two bytes.
 */
package app.ble.codec;

public final class ShortValue implements Cloneable {

    private int value;

    /**
     * Takes values[0] as the low byte and values[1] as the high byte, masking each so sign bits
     * drop; {0x34, 0x12} gives 4660. The array needs at least two elements.
     */
    public ShortValue(byte[] values) {
        this.value = (this.value + (values[1] << 8 & 0xFF00));
        this.value = (this.value + (values[0] & 0xFF));
    }

    public ShortValue(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof ShortValue) && this.value == ((ShortValue) o).value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[2];
        // Only the low 16 bits are written out, low byte first.
        bytes[0] = (byte) (this.value & 0x000000FF);
        bytes[1] = (byte) ((this.value & 0x0000FF00) >> 8);
        return bytes;
    }

    public int getValue() {
        return value;
    }
}
