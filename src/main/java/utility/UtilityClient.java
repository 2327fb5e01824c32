package utility;

import app.userclient.UserStoreClient;

import com.evernote.thrift.protocol.TProtocol;

/**
 * The utility service's client under the name the sessions use for it: the calls are those of
 * {@link UserStoreClient}, the client of that service.
 */
public class UtilityClient extends UserStoreClient {

    public UtilityClient(TProtocol iprot, TProtocol oprot) {
        super(iprot, oprot);
    }
}
