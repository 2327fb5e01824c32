// Stand-in for the service SDK's thrift TBinaryProtocol (com.evernote.thrift.protocol): the binary
// wire format. Numbers are big-endian, strings and binaries are an i32 length and the bytes (UTF-8),
// a field header is its type byte and i16 id, a list or set header its element type byte and i32
// size, and a message header (strict form) is i32 0x80010000|type, the name and the i32 sequence id.
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

import java.nio.charset.StandardCharsets;

public class TBinaryProtocol extends TProtocol {

    private static final int VERSION_MASK = 0xffff0000;
    private static final int VERSION_1 = 0x80010000;

    private final byte[] buffer = new byte[8];

    public TBinaryProtocol(TTransport transport) {
        super(transport);
    }

    @Override
    public void writeMessageBegin(TMessage message) throws TException {
        writeI32(VERSION_1 | (message.type & 0xff));
        writeString(message.name);
        writeI32(message.seqid);
    }

    @Override
    public void writeFieldBegin(TField field) throws TException {
        writeByte(field.type);
        writeI16(field.id);
    }

    @Override
    public void writeBool(boolean value) throws TException {
        writeByte(value ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte value) throws TException {
        buffer[0] = value;
        trans_.write(buffer, 0, 1);
    }

    @Override
    public void writeI16(short value) throws TException {
        buffer[0] = (byte) (value >> 8);
        buffer[1] = (byte) value;
        trans_.write(buffer, 0, 2);
    }

    @Override
    public void writeI32(int value) throws TException {
        for (int i = 0; i < 4; i++) {
            buffer[i] = (byte) (value >> (24 - 8 * i));
        }
        trans_.write(buffer, 0, 4);
    }

    @Override
    public void writeI64(long value) throws TException {
        for (int i = 0; i < 8; i++) {
            buffer[i] = (byte) (value >> (56 - 8 * i));
        }
        trans_.write(buffer, 0, 8);
    }

    @Override
    public void writeDouble(double value) throws TException {
        writeI64(Double.doubleToLongBits(value));
    }

    @Override
    public void writeString(String value) throws TException {
        writeBinary(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void writeBinary(byte[] value) throws TException {
        writeI32(value.length);
        trans_.write(value, 0, value.length);
    }

    @Override
    public TMessage readMessageBegin() throws TException {
        int size = readI32();
        if (size < 0) {
            if ((size & VERSION_MASK) != VERSION_1) {
                throw new TProtocolException("Bad version in readMessageBegin");
            }
            String name = readString();
            return new TMessage(name, (byte) (size & 0xff), readI32());
        }
        String name = readStringBody(size);
        byte type = readByte();
        return new TMessage(name, type, readI32());
    }

    /** The binary format has no end marker after a message: nothing is read. */
    @Override
    public void readMessageEnd() {
    }

    @Override
    public TField readFieldBegin() throws TException {
        byte type = readByte();
        short id = type == TType.STOP ? 0 : readI16();
        return new TField("", type, id);
    }

    @Override
    public TList readListBegin() throws TException {
        byte elemType = readByte();
        return new TList(elemType, readSize());
    }

    @Override
    public TSet readSetBegin() throws TException {
        byte elemType = readByte();
        return new TSet(elemType, readSize());
    }

    @Override
    public boolean readBool() throws TException {
        return readByte() == 1;
    }

    @Override
    public byte readByte() throws TException {
        trans_.readAll(buffer, 0, 1);
        return buffer[0];
    }

    @Override
    public short readI16() throws TException {
        trans_.readAll(buffer, 0, 2);
        return (short) (((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff));
    }

    @Override
    public int readI32() throws TException {
        trans_.readAll(buffer, 0, 4);
        return ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
    }

    @Override
    public long readI64() throws TException {
        trans_.readAll(buffer, 0, 8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buffer[i] & 0xff);
        }
        return value;
    }

    @Override
    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        return readStringBody(readSize());
    }

    @Override
    public byte[] readBinary() throws TException {
        byte[] bytes = new byte[readSize()];
        trans_.readAll(bytes, 0, bytes.length);
        return bytes;
    }

    private String readStringBody(int size) throws TException {
        byte[] bytes = new byte[size];
        trans_.readAll(bytes, 0, size);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private int readSize() throws TException {
        int size = readI32();
        if (size < 0) {
            throw new TProtocolException("Negative length: " + size);
        }
        return size;
    }
}
