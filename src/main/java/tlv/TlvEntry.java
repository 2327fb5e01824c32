/*
 * Holds an iv byte array and an array of key/value pairs, with value-based equality, hashing and a
 * hex string form. createPair builds a Pair2 whose key and value fields are the narrowest of byte,
 * short, int and long that its upper-bound checks allow. Each pair returns its key from clear()
 * and its value from value(). encodedLength adds to the iv length 2 bytes plus 6 per pair when any
 * pairs are present, whatever field widths createPair chose.
 */
package tlv;

import java.math.BigInteger;
import java.util.Arrays;

import app.usb.HexUtils;

public class TlvEntry {

    /**
     * Initialization Vector.
     */
    public byte[] iv = new byte[0];

    public Pair2[] pairs = null;


    // Picks the narrowest field types that can hold the given key and value.
    public Pair2 createPair(int key, long value) {
        // Only upper bounds are checked, so negative inputs take the narrowest branch and are
        // truncated by the casts: createPair(5, -1000) gives a BytePair whose value is (byte)-1000
        // = 24. createPair(200, 40000) gives a ShortIntPair.
        if (key <= 127) {
            if (value <= 127) {
                return new BytePair(key, value);
            } else if (value <= 32767) {
                return new ByteShortPair(key, value);
            } else if (value <= 2147483647) {
                return new ByteIntPair(key, value);
            } else {
                return new ByteLongPair(key, value);
            }
        } else if (key <= 32767) {
            if (value <= 127) {
                return new ShortBytePair(key, value);
            } else if (value <= 32767) {
                return new ShortShortPair(key, value);
            } else if (value <= 2147483647) {
                return new ShortIntPair(key, value);
            } else {
                return new ShortLongPair(key, value);
            }
        } else {
            if (value <= 127) {
                return new IntBytePair(key, value);
            } else if (value <= 32767) {
                return new IntShortPair(key, value);
            } else if (value <= 2147483647) {
                return new IntIntPair(key, value);
            } else {
                return new IntLongPair(key, value);
            }
        }
    }

    /**
     * Example: a 16-byte iv with 3 pairs gives 16 + 2 + 3*6 = 36. With pairs null or empty it is
     * just 16. iv must be non-null here.
     */
    public int encodedLength() {
        int length = iv.length;
        if (pairs == null || pairs.length <= 0) {
            return length;
        }
        length += 2;
        length += pairs.length * 6;
        return length;
    }

    /**
     * clear() returns the key and value() the value, both widened back from the stored field type.
     */
    public interface Pair2 {
        int clear();

        long value();
    }

    private abstract class AbstractPair implements Pair2 {

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // Equality needs the same concrete pair class as well as equal key and value.
            if (obj == null || getClass() != obj.getClass()) return false;
            Pair2 other = (Pair2) obj;
            if (clear() != other.clear()) return false;
            return value() == other.value();
        }

        @Override
        public int hashCode() {
            // Built from the same key and value that equals compares, so equal pairs hash alike.
            return 31 * clear() + Long.hashCode(value());
        }

        @Override
        public String toString() {
            return "P(" + clear() + "|" + value() + ")";
        }
    }

    /**
     * A byte key and a byte value; the casts keep exactly the non-negative inputs up to 127 that
     * createPair sends here.
     */
    private class BytePair extends AbstractPair {
        private byte key;
        private byte value;

        public BytePair(int key, long value) {
            this.key = (byte) key;
            this.value = (byte) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    private class ByteShortPair extends AbstractPair {
        private byte key;
        private short value;

        public ByteShortPair(int key, long value) {
            this.key = (byte) key;
            this.value = (short) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }


    private class ByteIntPair extends AbstractPair {
        private byte key;
        private int value;

        public ByteIntPair(int key, long value) {
            this.key = (byte) key;
            this.value = (int) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }


    /**
     * Only the key is narrowed; the long value is stored unchanged.
     */
    private class ByteLongPair extends AbstractPair {
        private byte key;
        private long value;

        public ByteLongPair(int key, long value) {
            this.key = (byte) key;
            this.value = value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    /**
     * createPair(200, 5) lands here, storing key (short)200 and value (byte)5.
     */
    private class ShortBytePair extends AbstractPair {
        private short key;
        private byte value;

        public ShortBytePair(int key, long value) {
            this.key = (short) key;
            this.value = (byte) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    private class ShortShortPair extends AbstractPair {
        private short key;
        private short value;

        public ShortShortPair(int key, long value) {
            this.key = (short) key;
            this.value = (short) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    private class ShortIntPair extends AbstractPair {
        private short key;
        private int value;

        public ShortIntPair(int key, long value) {
            this.key = (short) key;
            this.value = (int) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    private class ShortLongPair extends AbstractPair {
        private short key;
        private long value;

        public ShortLongPair(int key, long value) {
            this.key = (short) key;
            this.value = value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    /**
     * An int key needs no cast; only the value is narrowed to a byte.
     */
    private class IntBytePair extends AbstractPair {
        private int key;
        private byte value;

        public IntBytePair(int key, long value) {
            this.key = key;
            this.value = (byte) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    private class IntShortPair extends AbstractPair {
        private int key;
        private short value;

        public IntShortPair(int key, long value) {
            this.key = key;
            this.value = (short) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    private class IntIntPair extends AbstractPair {
        private int key;
        private int value;

        public IntIntPair(int key, long value) {
            this.key = key;
            this.value = (int) value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }

    /**
     * Nothing is narrowed, so this class holds any int key and long value unchanged.
     */
    private class IntLongPair extends AbstractPair {
        private int key;
        private long value;

        public IntLongPair(int key, long value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public long value() {
            return this.value;
        }

        @Override
        public int clear() {
            return key;
        }
    }


    @Override
    public boolean equals(Object  obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || TlvEntry.class != obj.getClass()) {
            return false;
        }

        TlvEntry entry = (TlvEntry) obj;

        // Arrays.equals compares the pairs with each pair's equals, so entries with equal pairs in
        // the same order and the same iv bytes are equal.
        if (!Arrays.equals(iv, entry.iv)) return false;
        // A null pairs array equals only another null, not an empty array, although encodedLength
        // treats the two alike.
        if (pairs != null ? !Arrays.equals(pairs, entry.pairs) : entry.pairs != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same iv bytes and pair order that equals compares, so equal entries get equal
        // hashes.
        int result = iv != null ? Arrays.hashCode(iv) : 0;
        result = 31 * result + (pairs != null ? Arrays.hashCode(pairs) : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the iv as hex and each pair as P(key|value).
        return "Entry{" +
                "iv=" + HexUtils.bytesToHex(iv) +
                ", pairs=" + Arrays.toString(pairs) +
                '}';
    }
}
