/*
 * ByteArrayOutputStream whose only addition is a constructor taking initial capacity.
 */
package net.elvilio;

import java.io.ByteArrayOutputStream;

public class ByteArrayBuffer extends ByteArrayOutputStream {

    public ByteArrayBuffer(int size) {
        super(size);
    }
}
