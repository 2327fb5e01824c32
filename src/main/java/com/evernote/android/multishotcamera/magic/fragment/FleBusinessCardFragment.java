/*
 * Upsell overlay shown over a business-card image. It is built by create with only the image id
 * and looks the image up again in the container when needed. While the overlay is resumed the
 * activity is held in portrait. The orientation recorded in onAttach is put back in onStop. One of
 * two layout containers is shown, chosen by the adapter's isChinaVersion flag. Every button in
 * both goes through handleClick. Upgrade buttons lead to a free-trial interstitial or the upgrade
 * flow. The not-a-card, close and back actions turn the image into a document and hide the
 * overlay. Upsell seen, dismissed and accepted events are tracked along the way.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.util.TrackingHelper;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.util.ScanCardLauncher;

import java.util.Objects;

public class FleBusinessCardFragment extends BaseMagicFragment {

    public static final int CONNECT_WITH_LINKED_IN = 849;
    public static final String TAG = "FleBusinessCardFragment";
    public static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";

    /**
     * Stays -1 unless onAttach gets an Activity; -1 is SCREEN_ORIENTATION_UNSPECIFIED, which
     * onStop would then request.
     */
    private int originalOrientation = -1;

    /**
     * Only the id is stored, so the image must still be in the container when getImage runs, or it
     * returns null.
     */
    public static FleBusinessCardFragment create(MagicImage image) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_IMAGE_ID, image.getId());

        FleBusinessCardFragment f = new FleBusinessCardFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
        // when the screen rotation has occurred make sure not to log again
            mActivity.getEvernoteAppHelper().getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.SAW_UPSELL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_fle_business_card, container, false);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onResume() {
        // Portrait is requested only when it differs from the current request, which avoids
        // setting the same orientation again on every resume.
        if (getActivity() != null && (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restored in onStop to match the portrait lock taken in onResume.
        if (getActivity() != null && (getActivity().getRequestedOrientation() != originalOrientation)) {
            getActivity().setRequestedOrientation(originalOrientation);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The stateless adapter must be a ScanCardLauncher, or this cast throws a
        // ClassCastException.
        boolean chinaVersion = ((ScanCardLauncher) mActivity.getStatelessAdapter()).isChinaVersion();

        if (chinaVersion) {
            view.findViewById(R.id.container_en).setVisibility(View.GONE);
            view.findViewById(R.id.container_yx).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.container_en).setVisibility(View.VISIBLE);
            view.findViewById(R.id.container_yx).setVisibility(View.GONE);
        }

        // find views
        final View.OnClickListener listener = this::handleClick;
        // Views in both containers get the same listener, including those in the container that is
        // hidden. handleClick tells the buttons apart by view id.
        TextView goPremiumTextView = (TextView) view.findViewById(R.id.amsc_textView_go_premium_en);
        goPremiumTextView.setOnClickListener(listener);
        view.findViewById(R.id.amsc_bg_go_premium_yx).setOnClickListener(listener);
        view.findViewById(R.id.amsc_textView_go_premium_yx).setOnClickListener(listener);
        view.findViewById(R.id.tv_operate_sub_title_yx).setOnClickListener(listener);
        view.findViewById(R.id.iv_operate_logo_yx).setOnClickListener(listener);
        view.findViewById(R.id.amsc_textView_not_a_business_card_yx).setOnClickListener(listener);
        view.findViewById(R.id.amsc_textView_not_a_business_card_en).setOnClickListener(listener);
        view.findViewById(R.id.amsc_iv_close_yx).setOnClickListener(listener);
        TextView notNowTextView = view.findViewById(R.id.amsc_tv_buy_walnut_yx);
        notNowTextView.setOnClickListener(listener);
        notNowTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // incentive start trial overlay text change, showing start trial instead of premium
        if (mActivity.getEvernoteAppHelper().showIncentive()) {
            goPremiumTextView.setText(R.string.amsc_start_free_trial);
        }

    }

    /**
     * A click on one of the card's buttons (FragmentRoutingClickListener, action 0).
     */
    public static void dispatchClick(FleBusinessCardFragment fragment, View view) {
        // Forwards to the private handleClick, so a click routed from outside follows the same id
        // rules.
        fragment.handleClick(view);
    }

    private void handleClick(View view) {
        int id = view.getId();
        // Views whose id matches none of these groups are ignored.
        if (id == R.id.amsc_textView_go_premium_en
                || id == R.id.amsc_bg_go_premium_yx
                || id == R.id.amsc_textView_go_premium_yx
                || id == R.id.tv_operate_sub_title_yx
                || id == R.id.iv_operate_logo_yx) {
            // show free trial modal if incentive available after upsell CTA is clicked
            if (mActivity.getEvernoteAppHelper().showIncentive()) {
                showFreeTrialInterstitial();
            } else {
                goPremium();
            }
        } else if (id == R.id.amsc_textView_not_a_business_card_en
                || id == R.id.amsc_textView_not_a_business_card_yx
                || id == R.id.amsc_iv_close_yx) {
            changeMode();
        } else if (id == R.id.amsc_tv_buy_walnut_yx) {
            // Throws if the activity has no stateless adapter. The same context string is passed
            // for both label arguments.
            Objects.requireNonNull(mActivity.getStatelessAdapter()).showScanPaywall(mActivity,
                    mActivity.getSupportFragmentManager(), "ctxt_businesscard_overlay_unlock", "ctxt_businesscard_overlay_unlock", false);
        }
    }

    /**
     * Tracks the dismissal, switches the image to DOCUMENT mode if it still exists, and hides the
     * overlay in either case.
     */
    private void changeMode() {
        mActivity.getEvernoteAppHelper().getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.DISMISSED_UPSELL);
        MagicImage image = getImage();
        if (image != null) {
            mActivity.onModeChanged(image, ImageMode.DOCUMENT);
        } else {
            logging2.Logger2.logError("Image is null");
        }
        mActivity.hideBusinessCardFle(true);
    }

    /**
     * The accepted-upsell event is tracked and its label is also passed to launchUpgrade.
     */
    private void goPremium() {
        mActivity.getEvernoteAppHelper().getTrackingHelper().trackUpSell(TrackingHelper.UpSellEvent.ACCEPTED_UPSELL);
        ((ScanCardLauncher) mActivity.getStatelessAdapter()).launchUpgrade(mActivity, TrackingHelper.UpSellEvent.ACCEPTED_UPSELL.getLabel());
    }

    private void showFreeTrialInterstitial() {
        ScanCardLauncher statelessAdapter = (ScanCardLauncher) mActivity.getStatelessAdapter();
        Context baseContext = mActivity.getBaseContext();
        Objects.requireNonNull(statelessAdapter);
        // The intent is built with the base context and started from the activity, with no extra
        // arguments beyond the context string.
        Intent intent = InterstitialActivity.createIntent(
                baseContext,
                FreeTrialInterstitialActivity.class,
                "ctxt_businesscard_overlay_modal",
                null,
                null);
        mActivity.startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Recorded at attach time, before onResume forces portrait, so onStop can restore the
            // orientation the activity had before.
            originalOrientation = ((Activity) context).getRequestedOrientation();
        }
        // Tells the activity the preview is hidden as soon as the overlay attaches, before its
        // view exists.
        mActivity.onPreviewHidden(true);
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like "not a business card" and is always consumed.
        changeMode();
        return true;
    }

    public MagicImage getImage() {
        // Requires arguments set by create. It returns whatever the container holds for that id,
        // possibly null.
        return mImageContainer.getImageById(getArguments().getLong(EXTRA_IMAGE_ID));
    }
}
