package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOLegacyWebActivity;
import com.obnevio.R;

/**
 * The landing's page for a login that the service answered with "sign in through your business's single sign-on"
 * (login status 5): it says so and offers the SSO sign-in page (SSOLegacyWebActivity), handing it the login's
 * extras that the host put on its intent. A signed-in result finishes the landing like any login; cancel takes the
 * page off the back stack, back to the login page.
 */
public class AskSSOFragment<T extends BetterFragmentActivity & LandingHost> extends BaseAuthFragment<T> {

    private static final int REQUEST_SSO = 1205;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Activity context = getActivity();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setClickable(true);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(context);
        title.setText(R.string.sso_prompt_title);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(context);
        message.setText(R.string.sso_authentication_required);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding, 0, padding);
        root.addView(message);

        Button signIn = new Button(context);
        signIn.setText(R.string.sign_in);
        signIn.setOnClickListener(v -> openSsoSignIn());
        root.addView(signIn);

        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> close());
        root.addView(cancel);
        return root;
    }

    private void openSsoSignIn() {
        Intent intent = new Intent(getActivity(), SSOLegacyWebActivity.class);
        Intent hostIntent = getActivity().getIntent();
        if (hostIntent != null && hostIntent.getExtras() != null) {
            intent.putExtras(hostIntent.getExtras());
        }
        intent.putExtra("SOURCE_KEY", "AskSSOFragment");
        startActivityForResult(intent, REQUEST_SSO);
    }

    private void close() {
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SSO) {
            return;
        }
        logger.info("SSO sign-in finished with result " + resultCode);
        if (resultCode == Activity.RESULT_OK && activity != null) {
            activity.exitActivityOnSuccessfulLogin();
        }
        // Otherwise the page stays, to try again or cancel.
    }
}
