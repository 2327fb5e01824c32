package com.evernote.android.edam;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import edam.ErrorCode;

/**
 * Reads and writes the service's three declared errors as the structs they are on the wire: a user
 * or system error is field 1 errorCode (i32) and field 2 parameter or message (string); a not-found
 * error is field 1 identifier and field 2 key (strings). Unknown fields are skipped.
 */
public final class EdamErrors {

    private static final TField ERROR_CODE = new TField("errorCode", TType.I32, (short) 1);
    private static final TField PARAMETER = new TField("parameter", TType.STRING, (short) 2);
    private static final TField IDENTIFIER = new TField("identifier", TType.STRING, (short) 1);
    private static final TField KEY = new TField("key", TType.STRING, (short) 2);

    private EdamErrors() {
    }

    public static EDAMUserException readUserException(TProtocol in) throws TException {
        EDAMUserException e = new EDAMUserException();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                return e;
            }
            if (field.id == 1 && field.type == TType.I32) {
                e.setErrorCode(ErrorCode.findByValue(in.readI32()));
            } else if (field.id == 2 && field.type == TType.STRING) {
                e.setParameter(in.readString());
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    public static EDAMSystemException readSystemException(TProtocol in) throws TException {
        EDAMSystemException e = new EDAMSystemException();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                return e;
            }
            if (field.id == 1 && field.type == TType.I32) {
                e.setErrorCode(ErrorCode.findByValue(in.readI32()));
            } else if (field.id == 2 && field.type == TType.STRING) {
                e.setMessage(in.readString());
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    public static EDAMNotFoundException readNotFoundException(TProtocol in) throws TException {
        EDAMNotFoundException e = new EDAMNotFoundException();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                return e;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                e.setIdentifier(in.readString());
            } else if (field.id == 2 && field.type == TType.STRING) {
                e.setKey(in.readString());
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    public static void writeUserException(TProtocol out, EDAMUserException e) throws TException {
        writeErrorCode(out, e.getErrorCode());
        if (e.getParameter() != null) {
            out.writeFieldBegin(PARAMETER);
            out.writeString(e.getParameter());
        }
        out.writeByte(TType.STOP);
    }

    /** The message is not readable back from the exception, so only the code is written. */
    public static void writeSystemException(TProtocol out, EDAMSystemException e) throws TException {
        writeErrorCode(out, e.getErrorCode());
        out.writeByte(TType.STOP);
    }

    public static void writeNotFoundException(TProtocol out, EDAMNotFoundException e) throws TException {
        if (e.getIdentifier() != null) {
            out.writeFieldBegin(IDENTIFIER);
            out.writeString(e.getIdentifier());
        }
        if (e.getKey() != null) {
            out.writeFieldBegin(KEY);
            out.writeString(e.getKey());
        }
        out.writeByte(TType.STOP);
    }

    private static void writeErrorCode(TProtocol out, ErrorCode code) throws TException {
        if (code != null) {
            out.writeFieldBegin(ERROR_CODE);
            out.writeI32(code.getValue());
        }
    }
}
