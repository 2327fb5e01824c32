/*
 * Holds a single pending authenticator response in a process-wide singleton, so the authentication
 * flow can later deliver a result, error or continuation to it. Each send method does nothing
 * while no response is held.
 */
package app.account;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcelable;

public class AuthResponseHolder
{
    private static AuthResponseHolder instance;

    private AccountAuthenticatorResponse response = null;

    public static synchronized AuthResponseHolder getInstance()
    {
        if (instance == null)
        {
            instance = new AuthResponseHolder();
        }
        return instance;
    }

    public void setResponse(Parcelable response)
    {
        // The argument must be an AccountAuthenticatorResponse or null, since any other Parcelable
        // fails the cast.
        this.response = (AccountAuthenticatorResponse) response;
    }

    public void clearResponse()
    {
        response = null;
    }

    public boolean hasResponse()
    {
        return response != null;
    }

    public void sendError(int i, String s)
    {
        // The field is read once into a local, so a concurrent clearResponse cannot null it
        // between the check and the call.
        AccountAuthenticatorResponse current = response;
        if (current != null)
        {
            current.onError(i, s);
        }
    }

    public void sendRequestContinued()
    {
        AccountAuthenticatorResponse current = response;
        if (current != null)
        {
            current.onRequestContinued();
        }
    }

    public void sendResult(Bundle bundle)
    {
        AccountAuthenticatorResponse current = response;
        if (current != null)
        {
            current.onResult(bundle);
        }
    }

}
