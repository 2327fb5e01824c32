// Stand-in for the service API's GcmRegistration (user store): the push registration id an account
// sends to the service.
package rpc;

public class GcmRegistration {

    private String gcmRegistrationId;

    public String getGcmRegistrationId() {
        return gcmRegistrationId;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }
}
