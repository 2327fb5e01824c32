// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch), an MVP library: TiDialogFragment, a DialogFragment that owns a TiPresenter made by
// createPresenter(): the presenter is created with the fragment, has the fragment as its view while the fragment is
// started, and is destroyed with it.
package net.grandcentrix.thirtyinch;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

public abstract class TiDialogFragment<P extends TiPresenter<V>, V extends TiView> extends DialogFragment {

    private P presenter;

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.create();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStart() {
        super.onStart();
        presenter.attachView((V) this);
    }

    @Override
    public void onStop() {
        presenter.detachView();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }
}
