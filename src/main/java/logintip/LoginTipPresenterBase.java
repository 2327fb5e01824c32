package logintip;

import android.os.CountDownTimer;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the page a code presenter works for, the requests it has running and the resend countdown
 * that follows every sent code.
 */
public abstract class LoginTipPresenterBase<V extends LoginTipResult> {
    /** Seconds before a new code may be asked for. */
    public static final int COUNTDOWN_SECONDS = 60;

    public final V host;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private CountDownTimer countDownTimer;

    protected LoginTipPresenterBase(V host) {
        this.host = host;
    }

    /** True while the resend countdown runs. */
    public boolean isCountingDown() {
        return countDownTimer != null;
    }

    /** Starts the resend countdown; ticks and the end go to the host while it is active. */
    protected void startCountdown() {
        cancelCountdown();
        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick reports the full 60.
                onCountdownTick((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                onCountdownFinished();
            }
        };
        countDownTimer.start();
    }

    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    protected abstract void onCountdownTick(int left);

    protected abstract void onCountdownFinished();

    /** Cancels the countdown and the running requests; the host is gone. */
    public void detach() {
        cancelCountdown();
        disposables.clear();
    }
}
