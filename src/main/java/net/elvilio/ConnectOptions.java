/*
 * Bundle of a target URI, a proxy URI and a protocol list, set once in the constructor.
 * getProtocols returns the stored array itself, so changes to it affect this object.
 */
package net.elvilio;

import channel.ApkChannelReader;

import java.net.URI;

public class ConnectOptions extends ApkChannelReader {

    private final URI uri;
    private final URI proxyUri;
    private final String[] protocols;

    ConnectOptions(URI _uri, URI _proxyUri, String[] _protocols) {
        uri = _uri;
        proxyUri = _proxyUri;
        protocols = _protocols;
    }

    public URI getProxyUri() {
        return proxyUri;
    }

    public String[] getProtocols() {
        return protocols;
    }

    public URI getUri() {
        return uri;
    }
}
