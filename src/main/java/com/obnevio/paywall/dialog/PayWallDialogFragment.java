/*
 * Full-screen paywall dialog built from a PayWallInfo passed through the fragment arguments.
 * newInstance stores the info, keeps the callback in a field and shows the dialog. onCreateView
 * then fills either the material-library group (preview image, size info, optional title) or the
 * normal group chosen by channel. It also fills the shared upgrade button, protocol, coin-unlock
 * and detail texts. Clicks go to PayWallCallback, and some of them dismiss. setMaterialTitle and
 * updateMaterialInfo can change the material views later, and onActivityCreated stretches the
 * window and sets the system bar colors.
 */
package com.obnevio.paywall.dialog;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.helper.CommonUtils;
import app.image.ServiceLevel;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

import com.bumptech.glide.Glide;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.obnevio.R;
import com.obnevio.paywall.model.FeatureInfo;
import com.obnevio.paywall.model.PayWallInfo;

public class PayWallDialogFragment extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView detailView;
    /**
     * Read from the arguments in onCreateView, and later edited in place by updateMaterialInfo.
     */
    private PayWallInfo payWallInfo;
    private TextView materialTitleView;
    private View basicView;
    private TextView specView;
    private TextView sizeView;
    private TextView protocolView;
    private TextView evercoinView;
    private ImageView logoView;
    private View actionView;
    /**
     * Set only by newInstance and not kept in the arguments, so a fragment the system recreates
     * has no callback. Every use checks for null.
     */
    private PayWallCallback listener;

    /**
     * The framework needs this public no-argument constructor to recreate the fragment, so all
     * input comes through the arguments and newInstance.
     */
    public PayWallDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style must be set here, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style);
    }

    /**
     * Needs payWallInfo, which onCreateView reads from the arguments.
     */
    private boolean isMaterialChannel(){
        return payWallInfo.getChannel() == PayWallInfo.PayWallChannel.PEANUT_MATERIAL_LIBRARY;
    }

    public static PayWallDialogFragment newInstance(FragmentManager manager, PayWallInfo payWallInfo, PayWallCallback listener) {
        PayWallDialogFragment fragment = new PayWallDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_paywall_info", payWallInfo);
        fragment.setArguments(args);
        fragment.listener = listener;
        // Shows the dialog at once, tagged with the class's simple name, so the returned fragment
        // is already being added.
        fragment.show(manager, PayWallDialogFragment.class.getSimpleName());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_paywall, container);
        Bundle args = getArguments();
        // Missing arguments or missing info dismiss the dialog. dismissAllowingStateLoss avoids an
        // exception if state was already saved.
        if (args == null) {
            dismissAllowingStateLoss();
        } else {
            payWallInfo = args.getParcelable("extra_paywall_info");
        }
        if (payWallInfo == null) {
            dismissAllowingStateLoss();
        } else {
            Group normalView = rootView.findViewById(R.id.group_normal);
            Group materialView = rootView.findViewById(R.id.group_material);
            detailView = rootView.findViewById(R.id.tv_know_vip_detail);
            actionView = rootView.findViewById(R.id.action_upgrade);
            logoView = rootView.findViewById(R.id.iv_action_logo);
            TextView titleView = rootView.findViewById(R.id.tv_action_title);
            TextView descView = rootView.findViewById(R.id.tv_action_desc);
            protocolView = rootView.findViewById(R.id.tv_protocol);
            evercoinView = rootView.findViewById(R.id.tv_use_evercoin);
            basicView = rootView.findViewById(R.id.basic);
            // The material channel shows the material group, hides the normal one and uses the
            // green upgrade button.
            if (isMaterialChannel()) {
                materialView.setVisibility(View.VISIBLE);
                normalView.setVisibility(View.GONE);
                ImageView materialImage = rootView.findViewById(R.id.iv_material);
                materialTitleView = rootView.findViewById(R.id.tv_material_title);
                specView = rootView.findViewById(R.id.tv_spec);
                sizeView = rootView.findViewById(R.id.tv_size);
                logoView.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_paywall_upgrade));
                actionView.setBackgroundColor(Color.parseColor("#00B548"));
                materialTitleView.setText(payWallInfo.getTitle());
                if (StringUtils2.isEmpty(payWallInfo.getTitle())) {
                    materialTitleView.setVisibility(View.GONE);
                } else {
                    materialTitleView.setVisibility(View.VISIBLE);
                }
                // The size info stays hidden until updateMaterialInfo supplies real values.
                basicView.setVisibility(View.GONE);
                specView.setText(getString(R.string.pay_wall_dialog_material_basic_info_picture_size, payWallInfo.getSpecSize()));
                sizeView.setText(getString(R.string.pay_wall_dialog_material_basic_info_file_size, payWallInfo.getFileSize()));
                // A ratio of 0 keeps the layout's own image size. Otherwise the image spans the
                // screen width less 24dp and its height follows the ratio. For example, on a
                // 1080px screen at density 3, 24dp is 72px, so the width is 1008 and a ratio of
                // 0.5 gives a height of 504.
                if (payWallInfo.getImageRation() != 0) {
                    float width = DisplayUtils.getScreenWidth() - CommonUtils.dpToPx(requireContext(), 24);
                    ViewGroup.LayoutParams lp = materialImage.getLayoutParams();
                    lp.width = (int) width;
                    lp.height = (int) (width * payWallInfo.getImageRation());
                    materialImage.setLayoutParams(lp);
                }
                // Rounds all four corners with a 4dp radius converted to pixels.
                float radio = CommonUtils.dpToPx(requireContext(), 4f);
                Glide.with(materialImage).load(payWallInfo.getThumbUrl()).transform(new GranularRoundedCorners(radio, radio, radio, radio)).into(materialImage);
            } else {
                materialView.setVisibility(View.GONE);
                normalView.setVisibility(View.VISIBLE);
                // A null channel is not the material channel, so it reaches this branch and is
                // dismissed here.
                if (payWallInfo.getChannel() == null) {
                    dismissAllowingStateLoss();
                } else {
                    ImageView paywallLogoView = rootView.findViewById(R.id.iv_paywall_logo);
                    TextView paywallTitleView = rootView.findViewById(R.id.tv_title);
                    TextView paywallDescView = rootView.findViewById(R.id.tv_desc);
                    // Each channel picks the big logo. Font and template also switch to the green
                    // button and hide the detail link, which the isShowDetail step below can show
                    // again.
                    int iconRes = 0;
                    switch (payWallInfo.getChannel()) {
                        case PEANUT_FONT:
                            logoView.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_paywall_upgrade));
                            actionView.setBackgroundColor(Color.parseColor("#00B548"));
                            detailView.setVisibility(View.GONE);
                            iconRes = R.drawable.paywall_font_logo;
                            break;
                        case PEANUT_BACKGROUND:
                            iconRes = R.drawable.paywall_background_logo;
                            break;
                        case UPGRADE_ACCOUNT_TEMPLATE:
                            logoView.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_paywall_upgrade));
                            actionView.setBackgroundColor(Color.parseColor("#00B548"));
                            detailView.setVisibility(View.GONE);
                            // falls through: the template channel shows the mould logo
                        case PEANUT_MOULD:
                            iconRes = R.drawable.paywall_mould_logo;
                            break;
                        // Long picture uses a dark button and the list upgrade icon, and keeps the
                        // detail link.
                        case PEANUT_LONG_PICTURE:
                            actionView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.yxcommon_day_3a3544));
                            logoView.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_paywall_list_upgrade));
                            iconRes = R.drawable.paywall_long_pic_logo;
                            break;
                        default:
                            break;
                    }
                    paywallLogoView.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), iconRes));
                    paywallTitleView.setText(payWallInfo.getTitle());
                    paywallDescView.setText(payWallInfo.getDesc());
                }
            }
            // The button texts and the optional lines below apply to both groups.
            titleView.setText(payWallInfo.getBtnTitle());
            descView.setText(payWallInfo.getBtnDesc());
            // A price spannable turns the coin line on, and the useEverCoin block below can
            // replace its text.
            if (!TextUtils.isEmpty(payWallInfo.getPriceSpannable())) {
                evercoinView.setVisibility(View.VISIBLE);
                evercoinView.setText(payWallInfo.getPriceSpannable());
            }
            if (!TextUtils.isEmpty(payWallInfo.getProtocolSpannable())) {
                protocolView.setVisibility(View.VISIBLE);
                protocolView.setText(payWallInfo.getProtocolSpannable());
            }
            // Checked after the spannable, so a plain protocol string wins when both are set.
            if (!TextUtils.isEmpty(payWallInfo.getProtocol())) {
                protocolView.setVisibility(View.VISIBLE);
                protocolView.setText(payWallInfo.getProtocol());
            }
            // The coin unlock builds a sentence from the price and a channel-specific item type,
            // then colors the price orange.
            if (payWallInfo.useEverCoin()) {
                evercoinView.setVisibility(View.VISIBLE);
                if (isMaterialChannel()) {
                    evercoinView.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.yxcommon_day_ff333333_1));
                    TextPaint tp = evercoinView.getPaint();
                    // setFlags replaces every paint flag with underline only, so antialiasing is
                    // turned back on next.
                    tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tp.setAntiAlias(true);
                }
                String price = getString(R.string.pay_wall_dialog_evercoin, payWallInfo.getPrice());
                String type = "";
                // Channels without a case, such as background or long picture, keep an empty type.
                if (payWallInfo.getChannel() != null) switch (payWallInfo.getChannel()) {
                    case PEANUT_MATERIAL_LIBRARY:
                        type = getString(R.string.pay_wall_dialog_material_image);
                        break;
                    case PEANUT_FONT:
                        type = getString(R.string.pay_wall_dialog_material_font);
                        break;
                    case PEANUT_MOULD:
                    case UPGRADE_ACCOUNT_TEMPLATE:
                        type = getString(R.string.pay_wall_dialog_material_template);
                        break;
                }
                String content = getString(R.string.pay_wall_dialog_unlock_by_evercoin, price, type);
                // The span starts at the price's first occurrence and runs for its length, e.g.
                // index 7 with a 5-character price colors characters 7 to 11. EXCLUSIVE_INCLUSIVE
                // also colors text inserted right after the price.
                int index = content.indexOf(price);
                SpannableString ss = new SpannableString(content);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#DA8100")), index, index + price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                evercoinView.setText(ss);
            }
            if (!TextUtils.isEmpty(payWallInfo.getDetail())) {
                detailView.setText(payWallInfo.getDetail());
            }
            // Runs after the channel setup, so it overrides the earlier GONE. INVISIBLE keeps the
            // link's space in the layout.
            detailView.setVisibility(payWallInfo.isShowDetail() ? View.VISIBLE : View.INVISIBLE);
        }
        detailView.setOnClickListener(this);
        // Close and complete share one handler in onClick.
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.tv_complete).setOnClickListener(this);
        protocolView.setOnClickListener(this);
        actionView.setOnClickListener(this);
        evercoinView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        // The window's own bar colors take effect only after translucent status is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = getResources().getColor(R.color.white);
        window.setNavigationBarColor(Color.BLACK);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. Below that, the status bar is gray
        // instead of white with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(statusBarColor);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.setStatusBarColor(getResources().getColor(R.color.redesign_color_gray));
        }
    }

    /**
     * Ignores an empty title. Does nothing when the material views were never created, e.g. for
     * non-material channels or before onCreateView.
     */
    public void setMaterialTitle(String title) {
        if (StringUtils2.isEmpty(title)) {
            return;
        }
        if (materialTitleView == null) {
            return;
        }
        materialTitleView.setText(title);
        materialTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Of these actions, only coin, close and complete dismiss the
        // dialog themselves.
        switch (v.getId()) {
            case R.id.tv_know_vip_detail:
                // Opens the feature list as a child dialog with the PEANUT channel, and this
                // paywall stays open underneath.
                FeatureDialog.show(getChildFragmentManager(), FeatureInfo.FeatureChannel.PEANUT);
                if (listener != null) {
                    listener.onDetailClick();
                }
                break;
            case R.id.tv_use_evercoin:
                if (listener != null) {
                    listener.onEvercoinUse();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.iv_close:
            case R.id.tv_complete:
                if (listener != null) {
                    listener.onClose();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.tv_protocol:
                if (listener != null) {
                    listener.onProtocolClick(v);
                }
                break;
            case R.id.action_upgrade:
                // Non-material channels launch the upgrade screen with the channel's offer code,
                // at PRO for long picture and PREMIUM otherwise. The material channel only
                // notifies the callback.
                if (!isMaterialChannel()) {
                    ServiceLevel serviceLevel = ServiceLevel.PREMIUM;
                    if (payWallInfo.getChannel() == PayWallInfo.PayWallChannel.PEANUT_LONG_PICTURE) {
                        serviceLevel = ServiceLevel.PRO;
                    }
                    getContext().startActivity(NewTierCarouselActivity.createIntent(
                            AccountUtils.accountManager().getCurrentAccount(), requireContext(),
                            true, serviceLevel, payWallInfo.getChannelOfferCode(), "",""));
                }
                if (listener != null) {
                    // The callback receives this dialog, because the upgrade click itself does not
                    // dismiss it.
                    listener.onUpgrade(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Works only after onCreateView ran for the material channel: onCreateView sets basicView, but
     * specView and sizeView only in the material branch. Stores the sizes in payWallInfo and shows
     * the info row.
     */
    public void updateMaterialInfo(String specSize, String fileSize) {
        basicView.setVisibility(View.VISIBLE);
        payWallInfo.setFileSize(fileSize);
        payWallInfo.setSpecSize(specSize);
        specView.setText(getString(R.string.pay_wall_dialog_material_basic_info_picture_size, payWallInfo.getSpecSize()));
        sizeView.setText(getString(R.string.pay_wall_dialog_material_basic_info_file_size, payWallInfo.getFileSize()));
    }

    /**
     * Notified from onClick. onUpgrade fires for the button, onProtocolClick gets the clicked
     * view, onEvercoinUse and onClose fire before dismissal, and onDetailClick fires after the
     * feature dialog opens.
     */
    public interface PayWallCallback {
        void onUpgrade(@NonNull DialogFragment dialog);

        void onProtocolClick(View v);

        void onEvercoinUse();

        void onClose();

        void onDetailClick();
    }
}
