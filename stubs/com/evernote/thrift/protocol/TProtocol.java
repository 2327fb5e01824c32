// Stand-in for the service SDK's thrift TProtocol (com.evernote.thrift.protocol): reads and writes the
// parts of thrift messages and structs on a transport.
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

public abstract class TProtocol {

    protected final TTransport trans_;

    protected TProtocol(TTransport transport) {
        trans_ = transport;
    }

    public TTransport getTransport() {
        return trans_;
    }

    public abstract void writeMessageBegin(TMessage message) throws TException;

    public abstract void writeFieldBegin(TField field) throws TException;

    public abstract void writeBool(boolean value) throws TException;

    public abstract void writeByte(byte value) throws TException;

    public abstract void writeI16(short value) throws TException;

    public abstract void writeI32(int value) throws TException;

    public abstract void writeI64(long value) throws TException;

    public abstract void writeDouble(double value) throws TException;

    public abstract void writeString(String value) throws TException;

    public abstract void writeBinary(byte[] value) throws TException;

    public abstract TMessage readMessageBegin() throws TException;

    public abstract void readMessageEnd() throws TException;

    public abstract TField readFieldBegin() throws TException;

    public abstract TList readListBegin() throws TException;

    public abstract TSet readSetBegin() throws TException;

    public abstract boolean readBool() throws TException;

    public abstract byte readByte() throws TException;

    public abstract short readI16() throws TException;

    public abstract int readI32() throws TException;

    public abstract long readI64() throws TException;

    public abstract double readDouble() throws TException;

    public abstract String readString() throws TException;

    public abstract byte[] readBinary() throws TException;
}
