// Stand-in for the service SDK's thrift TTransport (com.evernote.thrift.transport): the byte stream
// that a protocol reads and writes; flush sends what was written.
package com.evernote.thrift.transport;

public abstract class TTransport {

    /** Reads up to len bytes; returns how many were read. */
    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    public abstract void flush() throws TTransportException;

    public abstract void close();

    /** Reads exactly len bytes. */
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        int got = 0;
        while (got < len) {
            int n = read(buf, off + got, len - got);
            if (n <= 0) {
                throw new TTransportException("Cannot read. Remote side has closed. Tried to read " + len
                        + " bytes, but only got " + got + " bytes.");
            }
            got += n;
        }
        return got;
    }
}
