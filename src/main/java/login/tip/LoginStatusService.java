package login.tip;

import com.evernote.android.edam.EdamEncoder;
import com.evernote.ui.helper.BootstrapManager;

import app.auth.rpc.LoginResponse;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import userstore.LoginInfoRequest;

/**
 * Asks the bootstrap service host which sign-in an identity (phone number, email or user name)
 * has. The request runs on the io scheduler and the answer is handed to the callback on the main
 * thread; a failed request is logged and not handed on.
 */
public class LoginStatusService {

    public void queryLoginStatus(final String identity, final LoginStatusCallback callback) {
        Single.fromCallable(() -> {
            LoginInfoRequest request = new LoginInfoRequest();
            request.setUsernameOrEmail(identity);
            String serviceHost = BootstrapManager.getInstance().getServiceHost();
            LoginResponse response = EdamEncoder.createUserStore(serviceHost, null).getLoginInfo(request);
            return response;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onLoginResponse,
                        error -> LoginPresenter.logger.error("queryLoginStatus(): failed", error));
    }
}
