package login.tip;

import android.app.Activity;
import android.content.Context;

import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.obnevio.wxapi.ApiProvider;
import com.obnevio.wxapi.JsonCallback;
import com.obnevio.wxapi.WechatAuthCallback;

/**
 * The steps of signing in with WeChat, for the phone sign-up screen that it presents (null when
 * started from elsewhere).
 */
public abstract class WechatLoginPresenter extends LoginPresenter {
    protected final WechatCreateWithMobileFragment view;

    protected WechatLoginPresenter(WechatCreateWithMobileFragment view) {
        this.view = view;
    }

    /** Sends a sign-in request to WeChat for a normal login. */
    public abstract void handleLoginNormal(ApiProvider provider);

    /** Sends a sign-in request to WeChat to confirm deleting the account. */
    public abstract void handleExpungeLogin(ApiProvider provider);

    /** Asks the server for the state of the current WeChat session. */
    public abstract void checkLoginStatus(JsonCallback jsonCallback);

    /** Has the server check the code that WeChat returned. */
    public abstract void verifyAuthCode(WechatAuthCallback callback, String authCode);

    /** Binds the WeChat session to the account of the token. */
    public abstract void bindUser(String authToken, JsonCallback jsonCallback);

    /** Opens account creation for the WeChat session. */
    public abstract void startCreateAccount(Activity context);

    /** Checks whether a phone number can sign up; true when a lookup was started. */
    public abstract boolean checkPhoneSignupStatus(String phoneNumber, Context context);

    /** Asks the server for the WeChat sign-in of a user. */
    public abstract void queryLoginInfo(String payload, JsonCallback jsonCallback);
}
