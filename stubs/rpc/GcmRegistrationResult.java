// Stand-in for the service API's GcmRegistrationResult (user store): the service's answer to a push
// registration, with the shared secret it may hand back.
package rpc;

public class GcmRegistrationResult {

    private String sharedSecret;

    public boolean isSetSharedSecret() {
        return sharedSecret != null;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }
}
