/*
 * Holds the identity of a login, a username on a service host, plus its port, data directory and
 * database name. Equality and hashing use only username and host, compared case-insensitively, so
 * instances that differ in port or storage paths still match.
 */
package com.evernote.client.login;

public class LoginInfo {
    private String username;
    private String serviceHost;
    private String dataDir;
    private String dbBasename;
    private Integer servicePort;

    public LoginInfo(boolean checkInput, String username, String dataDir, String host, String port, String dbBasename, Integer servicePort) {
        // With checkInput false nothing is checked, so username and host may be null or empty; an
        // instance with either one null equals only itself.
        if( checkInput ) {
            if( username == null|| username.length() < 1) {
                throw new IllegalArgumentException("Username is required");
            }
            if( host == null|| host.length() < 1) {
                throw new IllegalArgumentException("Service host is required");
            }
            // The port must lie in 0..65535, the unsigned 16-bit range.
            if( servicePort == null || servicePort < 0 || servicePort > 65535 ) {
                throw new IllegalArgumentException("Service port required & 16-bit");
            }
        }
        this.username = username;
        this.serviceHost = host;
        this.dataDir = dataDir;
        this.dbBasename = dbBasename;
        this.servicePort = servicePort;
    }

    public String getServiceHost() {
        return serviceHost;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Two LoginInfo instances are equal if they have the same username and same host.
     * Username and host are both case-insensitive.
     */
    @Override
    public boolean equals(Object obj) {
        if( obj == this )
            return true;
        if( obj == null )
            return false;
        // Requires an exact class match, so a subclass instance never equals a LoginInfo.
        if( !(obj.getClass().equals(LoginInfo.class)) )
            return false;
        LoginInfo other = (LoginInfo)obj;
        if( username == null|| other.username == null|| serviceHost == null|| other.serviceHost == null) {
            return false; // cannot compare usernames
        }
        if( !username.toLowerCase().equals(other.username.toLowerCase())) {
            return false;
        }
        return this.serviceHost.toLowerCase().equals(other.serviceHost.toLowerCase());
    }

    /**
     * Hash code is case-insensitive (lowercases input).
     */
    @Override
    public int hashCode() {
        // For example, username "User" and host "Host" hash as hash("user") + 3 * hash("host"),
        // the same as "USER" on "HOST", so equal instances always share a hash code. With either
        // field null the result is 0.
        int result = 0;
        if( username == null || serviceHost == null ) {
            result = 0;
        }
        else {
            result += username.toLowerCase().hashCode();
            result += (serviceHost.toLowerCase().hashCode() * 3);
        }
        return result;
    }

    @Override
    public String toString() {
    	final StringBuilder result = new StringBuilder("LoginInfo {").append(" username=").append(username)
				.append(" serviceHost=").append(serviceHost).append(" servicePort=").append(servicePort)
				.append(" dataDir=").append(dataDir).append(" dbBasename=");
        return result.append(dbBasename).append("}").toString();
    }
}
