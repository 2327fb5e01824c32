// Stand-in for the notes service (a server that can't be had here): a small HTTP server on loopback that
// answers the thrift calls (binary protocol over HTTP POST) that sign-in and sync make, from what it keeps in
// memory. The user store is at <service>/edam/user: version check, bootstrap info with one profile whose
// service host is this server, login info, sign-in (it is not a sign-in service: any non-empty name and
// password sign in as the user of that name, made on first use), the user, its urls and subscription. Each
// user's note store (StandInNoteStore) is at <service>/shard/s1/notestore. Run on its own:
// java -cp <classes> servicestandin.NotesServiceStandIn [port]   (port 0 or none: a free one).
package servicestandin;

import com.evernote.android.edam.EdamErrors;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import app.image.Note;
import app.image.Notebook;
import app.image.SubscriptionInfo;
import app.image.Tag;
import app.model2.SyncChunkFilter;
import edam.EDAMNotFoundException;
import edam.EDAMUserException;
import edam.ErrorCode;

public final class NotesServiceStandIn {

    private static final String SHARD = "s1";
    /** A session lasts a year. */
    private static final long SESSION_MILLIS = 365L * 24 * 3600 * 1000;

    private final HttpServer server;
    private final String url;
    private final Map<String, StandInNoteStore> usersByName = new HashMap<>();
    private final Map<String, StandInNoteStore> usersByToken = new HashMap<>();

    private NotesServiceStandIn(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        url = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        // calls are answered one at a time, on the server's own thread
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on loopback at the port (0: a free one). */
    public static NotesServiceStandIn start(int port) throws IOException {
        return new NotesServiceStandIn(port);
    }

    /** The service URL, as the app's service override takes it. */
    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NotesServiceStandIn service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("notes service stand-in at " + service.getUrl());
    }

    /** The user of this name (null: none yet), as the note store keeps it. */
    public StandInNoteStore getUser(String username) {
        return usersByName.get(username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            reply = answer(exchange.getRequestURI().getPath(), in.readAllBytes());
        } catch (TException | RuntimeException e) {
            reply = String.valueOf(e).getBytes();
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Reads one call from the body and answers it: its result, a declared error, or an application error. */
    private synchronized byte[] answer(String path, byte[] body) throws TException {
        Transport transport = new Transport(body);
        TProtocol protocol = new TBinaryProtocol(transport);
        TMessage call = protocol.readMessageBegin();
        Map<Short, Object> args = readStruct(protocol, structArgument(call.name));
        protocol.writeMessageBegin(new TMessage(call.name, (byte) 2, call.seqid));
        try {
            if (path.endsWith("/edam/user")) {
                userStore(call.name, args, protocol);
            } else if (path.endsWith("/shard/" + SHARD + "/notestore")) {
                user((String) args.get((short) 1)).call(call.name, args, protocol);
            } else {
                throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, "no service at " + path);
            }
        } catch (EDAMUserException e) {
            field(protocol, TType.STRUCT, 1);
            EdamErrors.writeUserException(protocol, e);
        } catch (EDAMNotFoundException e) {
            field(protocol, TType.STRUCT, 3);
            EdamErrors.writeNotFoundException(protocol, e);
        } catch (TApplicationException e) {
            transport.out.reset();
            protocol.writeMessageBegin(new TMessage(call.name, (byte) 3, call.seqid));
            field(protocol, TType.STRING, 1);
            protocol.writeString(e.getMessage());
            field(protocol, TType.I32, 2);
            protocol.writeI32(e.getType());
        }
        protocol.writeByte(TType.STOP);
        return transport.out.toByteArray();
    }

    private void userStore(String method, Map<Short, Object> args, TProtocol out) throws TException, EDAMUserException {
        switch (method) {
            case "checkVersion":
                // the client speaks EDAM 1.x
                field(out, TType.BOOL, 0);
                out.writeBool((Short) args.get((short) 2) == 1);
                break;
            case "getYXBootstrapInfo":
            case "getBootstrapInfo":
                field(out, TType.STRUCT, 0);
                writeBootstrapInfo(out);
                break;
            case "getLoginInfo": {
                // any user name signs in with a password (the user is made on first sign-in)
                String name = (String) struct(args, 1).get((short) 1);
                if (name == null || name.isEmpty()) {
                    throw userError(ErrorCode.DATA_REQUIRED, "usernameOrEmail");
                }
                field(out, TType.STRUCT, 0);
                field(out, TType.I32, 1);
                out.writeI32(1); // LoginStatus.PASSWORD
                out.writeByte(TType.STOP);
                break;
            }
            case "authenticateLongSessionV2": {
                Map<Short, Object> request = struct(args, 1);
                String name = (String) request.get((short) 9);
                String password = (String) request.get((short) 10);
                if (name == null || name.isEmpty()) {
                    throw userError(ErrorCode.DATA_REQUIRED, "usernameOrEmail");
                }
                if (password == null || password.isEmpty()) {
                    throw userError(ErrorCode.INVALID_AUTH, "password");
                }
                StandInNoteStore user = usersByName.get(name);
                if (user == null) {
                    user = new StandInNoteStore(usersByName.size() + 1, name);
                    usersByName.put(name, user);
                }
                String token = "S=" + SHARD + ":U=" + Integer.toHexString(user.id) + ":" + UUID.randomUUID();
                usersByToken.put(token, user);
                long now = System.currentTimeMillis();
                field(out, TType.STRUCT, 0);
                field(out, TType.I64, 1);
                out.writeI64(now);
                writeString(out, 2, token);
                field(out, TType.I64, 3);
                out.writeI64(now + SESSION_MILLIS);
                field(out, TType.STRUCT, 4);
                writeUser(out, user);
                writeString(out, 6, noteStoreUrl());
                writeString(out, 7, shardUrl() + "/");
                field(out, TType.STRUCT, 10);
                writeUserUrls(out);
                out.writeByte(TType.STOP);
                break;
            }
            case "getUser":
                field(out, TType.STRUCT, 0);
                writeUser(out, user((String) args.get((short) 1)));
                break;
            case "getUserUrls":
                user((String) args.get((short) 1));
                field(out, TType.STRUCT, 0);
                writeUserUrls(out);
                break;
            case "getSubscriptionInfo":
                // no subscription: the user is on the basic level
                user((String) args.get((short) 1));
                field(out, TType.STRUCT, 0);
                new SubscriptionInfo(System.currentTimeMillis(), false, false, false, false, new HashSet<>()).write(out);
                break;
            case "revokeLongSession":
                user((String) args.get((short) 1));
                usersByToken.remove((String) args.get((short) 1));
                break;
            default:
                throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, "user store: no method " + method);
        }
    }

    /** The signed-in user of the token; a token that signs in no one is refused as the service does. */
    private StandInNoteStore user(String token) throws EDAMUserException {
        StandInNoteStore user = token == null ? null : usersByToken.get(token);
        if (user == null) {
            throw userError(ErrorCode.AUTH_EXPIRED, "authenticationToken");
        }
        return user;
    }

    static EDAMUserException userError(ErrorCode code, String parameter) {
        EDAMUserException e = new EDAMUserException();
        e.setErrorCode(code);
        e.setParameter(parameter);
        return e;
    }

    private String shardUrl() {
        return url + "/shard/" + SHARD;
    }

    private String noteStoreUrl() {
        return shardUrl() + "/notestore";
    }

    /** One profile, the app's own service, whose service host is this server. */
    private void writeBootstrapInfo(TProtocol out) throws TException {
        field(out, TType.LIST, 1);
        out.writeByte(TType.STRUCT);
        out.writeI32(1);
        writeString(out, 1, "Evernote-China");
        field(out, TType.STRUCT, 2);
        writeString(out, 1, url.substring(url.indexOf("://") + 3));
        field(out, TType.BOOL, 2);
        out.writeBool(true);
        field(out, TType.BOOL, 3);
        out.writeBool(true);
        out.writeByte(TType.STOP);
        out.writeByte(TType.STOP);
        out.writeByte(TType.STOP);
    }

    private void writeUser(TProtocol out, StandInNoteStore user) throws TException {
        field(out, TType.I32, 1);
        out.writeI32(user.id);
        writeString(out, 2, user.username);
        writeString(out, 4, user.username);
        field(out, TType.I32, 5);
        out.writeI32(1); // ServiceLevel.BASIC
        writeString(out, 6, SHARD);
        out.writeByte(TType.STOP);
    }

    /** The user's urls: every store and page points back at this server. */
    private void writeUserUrls(TProtocol out) throws TException {
        writeString(out, 1, noteStoreUrl());
        writeString(out, 2, shardUrl() + "/");
        writeString(out, 3, url);
        writeString(out, 4, shardUrl() + "/utility");
        writeString(out, 5, shardUrl() + "/messagestore");
        writeString(out, 6, "ws" + shardUrl().substring(4) + "/socket");
        writeString(out, 7, url + "/commengine");
        writeString(out, 8, url + "/workspaces");
        out.writeByte(TType.STOP);
    }

    // ---------------------------------------------------------------- the wire

    /** The struct argument of the calls that take one, read with the project's own struct. */
    private static TBase<?> structArgument(String method) {
        switch (method) {
            case "getFilteredSyncChunk":
                return new SyncChunkFilter();
            case "createNotebook":
            case "updateNotebook":
                return new Notebook();
            case "createTag":
            case "updateTag":
                return new Tag();
            case "createNote":
            case "updateNote":
                return new Note();
            default:
                return null;
        }
    }

    /**
     * A struct's fields by id: numbers and strings; a struct field is read into the given struct when there is
     * one, else as a map of its own fields.
     */
    private static Map<Short, Object> readStruct(TProtocol in, TBase<?> struct) throws TException {
        Map<Short, Object> fields = new HashMap<>();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                return fields;
            }
            if (field.type == TType.STRUCT && struct != null) {
                struct.read(in);
                fields.put(field.id, struct);
            } else {
                fields.put(field.id, readValue(in, field.type));
            }
        }
    }

    private static Object readValue(TProtocol in, byte type) throws TException {
        switch (type) {
            case TType.BOOL:
                return in.readBool();
            case TType.BYTE:
                return in.readByte();
            case TType.I16:
                return in.readI16();
            case TType.I32:
                return in.readI32();
            case TType.I64:
                return in.readI64();
            case TType.STRING:
                return in.readString();
            case TType.STRUCT:
                return readStruct(in, null);
            default:
                TProtocolUtil.skip(in, type, Integer.MAX_VALUE);
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Short, Object> struct(Map<Short, Object> fields, int id) {
        Object value = fields.get((short) id);
        return value instanceof Map ? (Map<Short, Object>) value : new HashMap<>();
    }

    static void field(TProtocol out, byte type, int id) throws TException {
        out.writeFieldBegin(new TField("", type, (short) id));
    }

    private static void writeString(TProtocol out, int id, String value) throws TException {
        field(out, TType.STRING, id);
        out.writeString(value);
    }

    /** Reads the call from its bytes and collects the reply's. */
    private static final class Transport extends TTransport {
        private final byte[] in;
        private int pos;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Transport(byte[] in) {
            this.in = in;
        }

        @Override
        public int read(byte[] buf, int off, int len) {
            int n = Math.min(len, in.length - pos);
            System.arraycopy(in, pos, buf, off, n);
            pos += n;
            return n;
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            out.write(buf, off, len);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
