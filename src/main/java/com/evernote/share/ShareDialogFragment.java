/*
 * Shows a bottom sheet of share targets for a note or share card and routes the chosen action.
 * newInstance packs the inputs into arguments and shows the fragment. onCreateView reads them
 * back, sizes and wires the buttons, hides requested views and, while the publish row is visible,
 * asks the server whether the note is published so updatePublishState can switch the row. onClick
 * hands shareInfo to ShareManager (after an optional thumbnail load), copies its link, builds a
 * share image through performShare, or runs publish and unpublish. Host activities may supply a
 * bitmap, a thumbnail loader and a publish-state listener through the nested interfaces.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsDimension;
import app.net.callback.ResponseHandler;
import app.share.ShareChannel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubShareCardActivity;
import com.obnevio.discoveryinxiang.ShareUserHomePageActivity;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.util.ShareImageHelper;
import com.obnevio.discoveryinxiang.util.ShareTracker;
import com.obnevio.everhub.EverHubNotePublishActivity;
import com.obnevio.share.weibo.WBEntryActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import share.ShareManager;
import app.sync.SyncUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final int DEFAULT_STYLE_ID = 0;

    // 发布页面的状态监听
    public interface PublishStateListener {
        /**
         * Called by updatePublishState only when the note is shown as not published, which
         * includes after a successful unpublish.
         */
        void onPublishStateChanged();
    }

    /**
     * Set in onAttach when the host implements the interface; it stays null otherwise, and
     * updatePublishState checks for that before calling it.
     */
    private PublishStateListener publishStateListener;

    // 提供获取到分享长图bitmap的Interface
    public interface BitmapSupplier {
        /**
         * Called when the share-image button is pressed; the result is set on a copy of shareInfo
         * before performShare runs.
         */
        @Nullable
        Bitmap getShareBitmap();
    }

    private BitmapSupplier bitmapSupplier;

    // 支持分享出去的图片需要请求图片信息的
    public interface ThumbnailRequester {
        /**
         * The callback gets the bitmap, which is put on a copy of shareInfo and passed to
         * performShare; the lambda in onClick returns null for Unit.
         */
        void requestThumbnail(Function1<Bitmap, Unit> callback);
    }

    private ThumbnailRequester thumbnailRequester;

    /**
     * View IDs to hide after inflation; null or empty hides nothing.
     */
    private int[] hideViewIds;

    /**
     * String resource for the icon title; 0 keeps the layout's own title.
     */
    private int iconTitleRes;

    /**
     * 为true时，微博分享通过WBEntryActivity调起
     */
    private boolean weiboInvoked = false;

    /**
     * Read from the arguments in onCreateView, or a fresh ShareInfo when there are none; onClick
     * ignores clicks while it is null.
     */
    private ShareInfo shareInfo;

    /**
     * Only set when the arguments carry it; performShare opens the user home page share only when
     * it is non-null.
     */
    private EverHubShareUserInfo shareUserInfo;

    /**
     * Kept so updatePublishState, which is static, can find the publish views; it is null until
     * onCreateView runs.
     */
    private View rootView;
    /**
     * 当前打开的笔记guid
     */
    private String noteGuid;

    /**
     * 笔记发布来源标识
     */
    private String publishChannel;

    /**
     * The empty constructor lets the fragment manager recreate the fragment; every input travels
     * through the arguments set in newInstance.
     */
    public ShareDialogFragment() {
    }

    /**
     * Each host interface is checked on its own, so a host may implement any of them or none.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PublishStateListener) {
            publishStateListener =
                    (PublishStateListener) context;
        }

        if (context instanceof BitmapSupplier) {
            bitmapSupplier = (BitmapSupplier) context;
        }

        if (context instanceof ThumbnailRequester) {
            thumbnailRequester = (ThumbnailRequester) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal style with the app's dialog theme; onStart then places the window at the bottom.
        setStyle(STYLE_NORMAL, com.obnevio.R.style.public_notebook_dialog_style);
    }

    /**
     * Builds the arguments and shows the dialog at once under the tag "ShareDialogFragment", so
     * the returned fragment has already been added. Optional values are left out when null, empty
     * or 0, and onCreateView reads them back with the same keys, getting 0 or null for anything
     * left out.
     */
    public static ShareDialogFragment newInstance(
            FragmentActivity activity, ShareInfo shareInfo, @Nullable EverHubShareUserInfo userInfo, int[] hideViewIds,
            int iconTitleRes, boolean weiboInvoked, String noteGuid, String publishChannel) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("share_model", shareInfo);
        if (hideViewIds != null) {
            args.putIntArray("extra_hide_view_ids", hideViewIds);
        }
        if (iconTitleRes != 0) {
            args.putInt("EXRTA_SHARE_ICON_TITLE_RES", iconTitleRes);
        }
        // weiboInvoked is always written, unlike the other optional values.
        args.putBoolean("EXRTA_SHARE_WEIBO_INVOKE", weiboInvoked);
        if (!TextUtils.isEmpty(noteGuid)) {
            args.putString("EXRTA_NOTE_GUID", noteGuid);
        }
        if (userInfo != null) {
            args.putSerializable("share_user_model", userInfo);
        }
        if (!TextUtils.isEmpty(publishChannel)) {
            args.putString("extra_publish_channel", publishChannel);
        }
        dialogFragment.setArguments(args);
        dialogFragment.show(activity.getSupportFragmentManager(), "ShareDialogFragment");
        return dialogFragment;
    }

    /**
     * The arguments are read before any view setup, since the title, hidden views and GUID used
     * below come from them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.obnevio.R.layout.dialog_share_note, container);
        if (getArguments() != null) {
            // These keys must match the ones written in newInstance; missing ints read as 0 and
            // missing strings as null.
            shareInfo = (ShareInfo) getArguments().getSerializable("share_model");
            hideViewIds = getArguments().getIntArray("extra_hide_view_ids");
            iconTitleRes = getArguments().getInt("EXRTA_SHARE_ICON_TITLE_RES");
            weiboInvoked = getArguments().getBoolean("EXRTA_SHARE_WEIBO_INVOKE");
            noteGuid = getArguments().getString("EXRTA_NOTE_GUID");
            if (getArguments().containsKey("share_user_model")) {
                shareUserInfo = (EverHubShareUserInfo) getArguments().getSerializable("share_user_model");
            }
            publishChannel = getArguments().getString("extra_publish_channel");
        } else {
            // Without arguments an empty ShareInfo keeps onClick from ignoring every click.
            shareInfo = new ShareInfo();
        }

        final Activity activity = getActivity();
        // All view setup below is skipped when there is no activity, leaving the bare layout.
        if (activity != null) {
            if (iconTitleRes != 0) {
                TextView title = (TextView) rootView.findViewById(com.obnevio.R.id.share_icon_title);
                title.setText(iconTitleRes);
            }
            // Screen size in pixels, used to give five share buttons equal widths.
            Point p = new Point();
            activity.
                    getWindowManager().getDefaultDisplay().getSize(p);

            float density = activity.
                    getResources().getDisplayMetrics().density;

            // On a 1080 px wide screen at density 3, 20dp is 60.5 and is cut to 60, so each button
            // gets (1080 - 60) / 5 - 1 = 203 px and five fit in a row.
            int left = (int) (density * 20 + 0.5f);// 20dp转换为像素
            // 按屏幕宽度计算每个分享按钮的宽度
            int dialogWidth = (p.x - left) / 5 - 1;

            // Only these buttons get the computed width and this fragment as click listener; the
            // dismiss and unpublish views are wired below, and the publish row only through
            // updatePublishState.
            int[] shareBtnIds = new int[]{
                    com.obnevio.R.id.dialog_share_image,
                    com.obnevio.R.id.dialog_share_wechat,
                    com.obnevio.R.id.dialog_share_moment,
                    com.obnevio.R.id.dialog_share_weibo,
                    com.obnevio.R.id.dialog_share_qq,
                    com.obnevio.R.id.dialog_share_qzone,
                    com.obnevio.R.id.dialog_share_link,
                    com.obnevio.R.id.dialog_share_report,
            };
            for (int id : shareBtnIds) {
                TextView view = rootView.
                        findViewById(id);
                // IDs missing from the layout are skipped, so a layout may omit any of these
                // buttons.
                if (view != null && view.getLayoutParams() != null) {
                    view.getLayoutParams().width = dialogWidth;
                    view.setOnClickListener(this);
                }
            }
            // Hiding runs before the publish-row visibility check, so putting that row in
            // hideViewIds also skips the existence request.
            if (hideViewIds != null && hideViewIds.length != 0) {
                for (int id : hideViewIds) {
                    View view = rootView.
                            findViewById(id);
                    if (view != null && view.getLayoutParams() != null) {
                        view.
                                setVisibility(View.GONE);
                    }
                }
            }
            // The dismiss view closes the sheet, and publish_note_decor_txt starts the unpublish
            // flow in onClick.
            rootView.findViewById(com.obnevio.R.id.dialog_share_dismiss).setOnClickListener(ShareDialogFragment.this);
            rootView.findViewById(com.obnevio.R.id.publish_note_decor_txt).setOnClickListener(ShareDialogFragment.this);

            // 发布按钮可见时，查询当前笔记是否已发布
            if (rootView.findViewById(com.obnevio.R.id.share_to_homepage_layout).getVisibility() == View.VISIBLE) {

                ImageView logo = (ImageView) rootView.findViewById(com.obnevio.R.id.publish_notes_logo);
                TextView desc = (TextView) rootView.findViewById(com.obnevio.R.id.publish_notes_desc);
                ImageView loading = (ImageView) rootView.findViewById(com.obnevio.R.id.everhub_state_loading);

                // Until a reply arrives the row shows its logo and description with the loading
                // image hidden.
                logo.setVisibility(View.VISIBLE);
                desc.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

                String curUid = "";
                // Any exception while reading the account keeps the empty default, and the request
                // is still sent.
                try {
                    curUid = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception e) {
                }

                // The request carries the token in the "auth" header and the note GUID and goes to
                // the current account's service URL; NoteExistsCallback receives this fragment to
                // act on the reply.
                ApiRequest request = AppEventBusHolder.getInstance().get();
                request.addHeader("auth", curUid);
                request.addParam("noteGuid", noteGuid);
                request.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/exists");

                request.execute(new NoteExistsCallback(ShareDialogFragment.this));
            }
        }
        return rootView;
    }

    // 更新当前已发布和未发布样式
    static void updatePublishState(ShareDialogFragment dialog, boolean published) {
        // Needs rootView from onCreateView. When published, the row's click listener is removed so
        // publishing cannot start again; otherwise clicks reach onClick, which opens the publish
        // screen.
        if (published) {
            dialog.rootView.findViewById(com.obnevio.R.id.share_to_homepage_layout).setOnClickListener(null);
        } else {
            dialog.rootView.findViewById(com.obnevio.R.id.share_to_homepage_layout).setOnClickListener(dialog);
        }

        final ImageView icon_publish = (ImageView) dialog.rootView.findViewById(com.obnevio.R.id.publish_notes_logo);
        final TextView desc_prompt = (TextView) dialog.rootView.findViewById(com.obnevio.R.id.publish_notes_desc);
        final ImageView loading_unpublish = (ImageView) dialog.rootView.findViewById(com.obnevio.R.id.publish_note_decor);
        final TextView desc_unpublish = (TextView) dialog.rootView.findViewById(com.obnevio.R.id.publish_note_decor_txt);

        // The logo and prompt are shown in both states; only their image and text change.
        icon_publish.setVisibility(View.VISIBLE);
        desc_prompt.setVisibility(View.VISIBLE);

        // Published shows publish_note_decor_txt, which onClick treats as the unpublish action,
        // and hides publish_note_decor; not published does the reverse.
        if (published) {
            icon_publish.setImageResource(com.obnevio.R.drawable.unpublish_notes_logo);
            desc_prompt.setText(com.obnevio.R.string.publish_note_has_been_published);
            loading_unpublish.setVisibility(View.GONE);
            desc_unpublish.setVisibility(View.VISIBLE);
        } else {
            icon_publish.setImageResource(com.obnevio.R.drawable.publish_notes_logo);
            desc_prompt.setText(com.obnevio.R.string.publish_note_to_homepage);
            loading_unpublish.setVisibility(View.VISIBLE);
            desc_unpublish.setVisibility(View.GONE);
        }

        // The listener fires only for the not-published state, never for the published one.
        if (!published && dialog.publishStateListener != null) {
            dialog.publishStateListener.onPublishStateChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the screen width, is as
        // tall as its content and sits at the bottom.
        params.width = -1;
        params.height = -2;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * A set shareChannel sends the flow to the block after the switch, which shares and then
     * dismisses; the image, dismiss, unpublish and publish cases leave it null and finish their
     * own work.
     */
    @Override
    public void onClick(View view) {
        final Activity activity = getActivity();
        // A missing or finishing activity or a null model ignores the click, dismiss included.
        if (activity == null || activity.isFinishing() || shareInfo == null) {
            return;
        }

        // The channel event is logged for any click past the guard, dismiss included, before the
        // switch decides what the click does.
        final boolean fromChannel = shareInfo.isFromChannel();
        if (fromChannel) {
            HashMap<String, String> param = new HashMap<>();
            param.put("source", "channel");
            SyncUtils.putUserId(param, "userid");
            Tracker.trackEvent("discover", "shitang_share", "share_finish", null, param);
        }

        shareInfo.setMsgTypeToCommon();
        ShareChannel shareChannel = null;
        switch (view.getId()) {
            case com.obnevio.R.id.dialog_share_image:
                if (shareInfo == null) {
                    dismissAllowingStateLoss();
                    return;
                }

                // 保存图片时显示加载框
                ShareImageHelper.INSTANCE.showLoadingDialogForContext(getActivity(), com.obnevio.R.string.ever_hub_saving, true, null);

                // The bitmap is set on the copy saveInfo, not on shareInfo.
                ShareInfo saveInfo = shareInfo.clone();

                // performShare hides the loading dialog and closes the sheet once a bitmap has
                // been set.
                if (bitmapSupplier != null) {
                    Bitmap shareImageBmp = bitmapSupplier.getShareBitmap();
                    saveInfo.setBmp(shareImageBmp);

                    performShare(activity, saveInfo);
                }

                if (thumbnailRequester != null) {
                    // The requester may answer later; dismissAllowingStateLoss in performShare
                    // still works if the state has been saved by then.
                    thumbnailRequester.requestThumbnail(bitmap -> {
                        saveInfo.setBmp(bitmap);
                        performShare(activity, saveInfo);
                        return null;
                    });
                }
                break;
            case com.obnevio.R.id.dialog_share_wechat:
                shareChannel = ShareChannel.WECHAT;
                trackShareClick("click_share_wechat");
                break;
            case com.obnevio.R.id.dialog_share_moment:
                shareChannel = ShareChannel.MOMENTS;
                trackShareClick("click_share_moment");
                break;
            case com.obnevio.R.id.dialog_share_weibo:
                shareChannel = ShareChannel.WEIBO;
                trackShareClick("click_share_weibo");
                break;
            case com.obnevio.R.id.dialog_share_qq:
                shareChannel = ShareChannel.QQ;
                trackShareClick("click_share_qq");
                break;
            case com.obnevio.R.id.dialog_share_qzone:
                shareChannel = ShareChannel.QZONE;
                trackShareClick("click_share_qzone");
                break;
            case com.obnevio.R.id.dialog_share_link:
                shareChannel = ShareChannel.CopyLink;
                trackShareClick("click_share_link");
                break;
            case com.obnevio.R.id.dialog_share_dismiss:
                dismiss();
                break;
            // 点击已发布提示，取消发布
            case com.obnevio.R.id.publish_note_decor_txt:
            {
                // guid为空时不处理点击
                if (TextUtils.isEmpty(noteGuid)) {
                    // Without a GUID there is nothing to unpublish, so no dialog is shown.
                    return;
                }
                if (shareInfo.isFromPublicNoteDetail()) {
                    Tracker.trackEvent("discover", "homepage_detail", "click_detail_unpublish", null);
                }

                // When publishChannel is DISCOVERY_APP only a message is shown and its button
                // closes the sheet; no request is sent.
                if (!TextUtils.isEmpty(publishChannel) && "DISCOVERY_APP".equals(publishChannel)) {
                    new ENAlertDialogBuilder(view.getContext())
                            .setMessage(com.obnevio.R.string.un_publish_evehub_app_tip)
                            .setPositiveButton(com.obnevio.R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    dismiss();
                                }
                            }).create().show();
                } else {
                    // Otherwise the negative button, labelled confirm, sends the unpublish
                    // request, and the positive one, labelled cancel, only closes the sheet.
                    new ENAlertDialogBuilder(view.getContext())
                            .setMessage(com.obnevio.R.string.unpublish_confirm_dialog_title)
                            .setNegativeButton(com.obnevio.R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String curUid = "";
                                    // Same token read as in onCreateView: an exception keeps the
                                    // empty default.
                                    try {
                                        curUid = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
                                    } catch (Exception e) {
                                    }

                                    // Built through ShareHelper, which puts the token in the
                                    // "auth" header.
                                    ApiRequest request = ShareHelper.createAuthRequest("auth", curUid);
                                    request.addParam("noteGuid", noteGuid);
                                    request.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish");
                                    request.execute(new ResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, String body) {
                                            ToastUtils.show(com.obnevio.R.string.unpublish_suc_toast);
                                            // This shows the unpublished state, notifies
                                            // publishStateListener and then closes the sheet.
                                            // On failure a toast is shown and the sheet stays open.
                                            updatePublishState(ShareDialogFragment.this, false);
                                            ShareDialogFragment.this.dismiss();
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String reason) {
                                            ToastUtils.show(com.obnevio.R.string.operation_failed);
                                        }
                                    });
                                }
                            })
                            .setPositiveButton(com.obnevio.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            }).create().show();
                }
                break;
            }

            // 发布当前笔记
            case com.obnevio.R.id.share_to_homepage_layout:
            {
                // Opens the publish screen for noteGuid and closes the sheet; this view reaches
                // onClick only while updatePublishState shows the not-published state.
                EverHubNotePublishActivity.Launcher.start(requireContext(), noteGuid, true);
                dismiss();
                break;
            }
        }

        // targetUrl is the text copied for CopyLink.
        String cardContent = shareInfo.targetUrl;
        if (shareChannel != null) {
            if (shareChannel == ShareChannel.CopyLink) {
                // The boolean from copyToClipboard picks the toast.
                boolean success = DisplayUtils.copyToClipboard(getActivity(), cardContent);

                if (success) {
                    ToastUtils.show(com.obnevio.R.string.copy_url);
                } else {
                    ToastUtils.show(com.obnevio.R.string.operation_failed);
                }
            } else {
                // With weiboInvoked set, Weibo goes through WBEntryActivity with the model instead
                // of ShareManager.
                if (weiboInvoked && shareChannel == ShareChannel.WEIBO) {
                    WBEntryActivity.invoke(getActivity(), shareInfo);
                } else {
                    // Moments loads wxMiniAppIcon and every other channel wxMiniAppImage; an empty
                    // URL shares at once with whatever thumbData the model already holds.
                    String iconUrl = shareChannel == ShareChannel.MOMENTS ? shareInfo.wxMiniAppIcon : shareInfo.wxMiniAppImage;
                    if (!TextUtils.isEmpty(iconUrl)) {
                        // Effectively final copy for use inside the anonymous target.
                        final ShareChannel channel = shareChannel;
                        Glide.with(getContext())
                                .load(iconUrl)
                                .into(new CustomTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        // Other drawable types are drawn into a new bitmap.
                                        Bitmap iconBm = resource instanceof BitmapDrawable ? ((BitmapDrawable) resource).getBitmap() : drawableToBitmap(resource);
                                        // 缩略图上限为64kb
                                        if (iconBm.getByteCount() > 64 * 1024) {
                                            // 超过64kb时按面积进行缩减
                                            double multiple = Math.sqrt((iconBm.getByteCount() * 1.0) / (64 * 1024));
                                            // Both sides shrink by the square root of the byte
                                            // ratio, so the area and the byte count drop to about
                                            // 64 KB: a 512x512 ARGB_8888 bitmap has 1,048,576
                                            // bytes, the ratio is 16, the factor 4, and the result
                                            // is 128x128 with 65,536 bytes.
                                            iconBm = Bitmap.createScaledBitmap(iconBm, (int) (iconBm.getWidth() / multiple), (int) (iconBm.getHeight() / multiple), true);
                                        }

                                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                                        // PNG is lossless and ignores the quality value, so the
                                        // compressed bytes can still exceed 64 KB.
                                        iconBm.compress(Bitmap.CompressFormat.PNG, 100, output);
                                        // 朋友圈分享时，压缩后仍大于64kb则不替换图标
                                        if (channel == ShareChannel.MOMENTS) {
                                            // For Moments an oversized PNG leaves thumbData
                                            // unchanged; other channels take the bytes whatever
                                            // their size.
                                            if (output.toByteArray().length <= 64 * 1024) {
                                                shareInfo.thumbData = output.toByteArray();
                                            }
                                        } else {
                                            shareInfo.thumbData = output.toByteArray();
                                        }

                                        // This runs only when loading finishes, after dismiss at
                                        // the end of onClick, so it uses the activity captured
                                        // before the switch.
                                        ShareManager.getInstance().share(activity, channel, shareInfo);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        // A failed load still shares, with thumbData unchanged.
                                        ShareManager.getInstance().share(activity, channel, shareInfo);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });
                    } else {
                        ShareManager.getInstance().share(activity, shareChannel, shareInfo);
                    }
                }
            }

            // Runs for every channel right after the share or copy has started.
            dismiss();
        }
    }

    /**
     * Logs the card share, then opens a screen by share type: 1, 2, 4 and 5 open the share card
     * activity; any other type opens the user home page share when shareUserInfo is set and logs
     * by source. The loading dialog and the sheet are closed in every case.
     */
    private void performShare(Activity activity, ShareInfo saveInfo) {
        // The source flag here comes from shareInfo, while the type and the later flags come from
        // the copy saveInfo.
        ShareTracker.INSTANCE.trackShitangShare("share_finish", shareInfo.isFromRecBlogMore() ? "recommend_note_more" : null, "card", null);
        final int type = saveInfo.getShareType();
        if (type == 1 || type == 2) {
            EverHubShareCardActivity.Companion.launch(activity, saveInfo);
        } else if (type == 5 || type == 4) {
            EverHubShareCardActivity.Companion.launch(activity, saveInfo);
        } else {
            if (shareUserInfo != null) {
                ShareUserHomePageActivity.start(getActivity(), saveInfo, shareUserInfo);
            }

            if (saveInfo.isFromUserHomePage()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("ver", "2022");

                Tracker.trackEvent("discover", "homepage_share", "click_share_pic", null, params);
            } else if (saveInfo.isFromPublicNoteDetail()) {
                Tracker.trackEvent("discover", "homepage_detail", "click_share_pic", null);
            } else if (saveInfo.isFromFollowListNoFans()) {
                ShareTracker.INSTANCE.trackShitangShare("share_finish", "nullfan", null, null);
            }
        }

        ShareImageHelper.INSTANCE.dismissLoadingDialog();
        dismissAllowingStateLoss();
    }

    /**
     * Sends the note ID as a dimension and adds a second map only when there is a publish time or
     * a clipper; an empty publishTime with isClipper false uses the four-argument trackEvent,
     * while publishTime "123" adds publish_time and uses the five-argument one.
     */
    public static void trackShareEvent(String page, @NonNull String subPage, @NonNull String action, String noteGuid, String publishTime, boolean isClipper) {
        HashMap<AnalyticsDimension, String> param = new HashMap<>();
        param.put(AnalyticsDimension.NOTE_ID, noteGuid);
        HashMap<String, String> param2 = null;
        if (!TextUtils.isEmpty(publishTime) || isClipper) {
            param2 = new HashMap<>();
            if (!TextUtils.isEmpty(publishTime)) {
                param2.put("publish_time", publishTime);
            }
            if (isClipper) {
                param2.put("articletype", "clipper");
                param2.put("articlefrom", "weixin");
            }
        }
        if (param2 == null) {
            Tracker.trackEvent(page, subPage, action, param);
        } else {
            Tracker.trackEvent(page, subPage, action, param, param2);
        }
    }

    /**
     * Like trackShareEvent, but the second map is always built and always carries "ver", so the
     * five-argument trackEvent is always used.
     */
    public static void trackShareEventWithVersion(String page, @NonNull String subPage, @NonNull String action, String noteGuid, String publishTime, boolean isClipper, String ver) {
        HashMap<AnalyticsDimension, String> param = new HashMap<>();
        param.put(AnalyticsDimension.NOTE_ID, noteGuid);
        HashMap<String, String> param2 = new HashMap<>();
        if (!TextUtils.isEmpty(publishTime) || isClipper) {
            if (!TextUtils.isEmpty(publishTime)) {
                param2.put("publish_time", publishTime);
            }
            if (isClipper) {
                param2.put("articletype", "clipper");
                param2.put("articlefrom", "weixin");
            }
        }
        param2.put("ver", ver);
        Tracker.trackEvent(page, subPage, action, param, param2);
    }

    /**
     * Sources are tested in order and the first match decides the event; a model matching none
     * logs nothing.
     */
    private void trackShareClick(String action) {
        if (shareInfo.isFromTypeUnkown()) {
            Tracker.trackEvent("discover", action, "", null);
        } else if (shareInfo.isFromUserHomePage()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ver", "2022");

            Tracker.trackEvent("discover", "homepage_share", action, null, params);
        } else if (shareInfo.isFromPublicNoteDetail()) {
            trackShareEvent("discover", "homepage_detail", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromEverHubNoteDetail()) {
            // Within EverHub note details, Moments is logged without "ver" while other channels
            // add ver 2022.
            if (action.equals("click_share_moment")) {
                trackShareEvent("discover", "note_details", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
            } else {
                trackShareEventWithVersion("discover", "note_details", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper(), "2022");
            }
        } else if (shareInfo.isFromTopicList()) {
            trackShareEvent("discover", "theme", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromTagTopicList()) {
            trackShareEvent("discover", "shitang_tag_special", action, noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
        } else if (shareInfo.isFromFollowListNoFans()) {
            ShareTracker.INSTANCE.trackShitangShare("share_finish", "nullfan", null, null);
        } else if (shareInfo.isFromRecBlogMore()) {
            ShareTracker.INSTANCE.trackShitangShare("share_finish", "recommend_note_more", null, null);
        }
    }

    /**
     * Drawables without an intrinsic size, which report -1, get a 1x1 bitmap, since createBitmap
     * rejects sizes of 0 or less; the bounds are set to the bitmap size so the drawable fills it.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(b));
        return b;
    }
}
