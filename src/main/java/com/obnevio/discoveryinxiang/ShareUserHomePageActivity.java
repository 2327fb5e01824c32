/*
 * Shows a preview card of a user's public home page that can be shared or saved as an image. start
 * puts the share info and user info into the intent, moving the note capture bitmap out of the
 * share info through ShareImageHelper before serialization. onCreate fills in the background,
 * avatar, counts, the registration line, a QR code for the target URL and the optional note
 * capture. When the share bar or the save option asks for content, the scrollable card is captured
 * to a bitmap. That bitmap is either returned for saving or attached to the share info as an image
 * message.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.ui.ScrollShareView;
import com.obnevio.discoveryinxiang.util.ShareImageHelper;
import com.obnevio.discoveryinxiang.util.ShareTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.helper.CommonUtils;
import app.share.ShareChannel;

public class ShareUserHomePageActivity extends EvernoteActivity implements View.OnClickListener {
    private ImageView bgView;
    private AvatarImageView avatarView;
    private TextView nickNameTv;
    private TextView regDateTv;
    private TextView descTv;
    private ScrollShareView scrollShareView;
    private TextView publicNotesNumTv;
    private NestedScrollView nestedShareContent;
    private TextView likeNumTv;
    private ImageView qrcodeImg;
    private TextView fansNumTv;
    private TextView focusNumTv;
    /**
     * Read from the intent in onCreate; buildShareInfo changes and returns this same object.
     */
    private ShareInfo shareInfo;
    /**
     * Latest capture of the card, replaced on each share or save.
     */
    private Bitmap shareBitmap;
    /**
     * QR code for the target URL, built once in onCreate and set on qrcodeImg again before every
     * capture.
     */
    private Bitmap qrCode;
    private Space bgContentBottom;
    private Group groupNoteList;
    private ImageView ivNoteCapture;

    /**
     * After this call, the passed share info's bitmap is null, because it is cleared before the
     * share info is put into the intent.
     */
    public static void start(Context context, ShareInfo shareInfo, EverHubShareUserInfo userinfo) {
        Intent intent = new Intent(context, ShareUserHomePageActivity.class);
        // The bitmap is handed over through the helper, and onCreate reads it back with getBitmap;
        // it must be attached before setBmp(null) clears it.
        ShareImageHelper.INSTANCE.attachBitmap(intent, shareInfo.getBmp());
        ShareTracker.INSTANCE.trackShitangShare("share_finish_card_previewshow", null, null, null);
        shareInfo.setBmp(null);
        intent.putExtra("extra_share_info", shareInfo);
        intent.putExtra("extra_share_user_info", userinfo);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close button is registered with this listener, so every other id is ignored.
        if (id == R.id.close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user_home_page);
        bgView = findViewById(R.id.bg);
        avatarView = findViewById(R.id.avatar);
        nickNameTv = findViewById(R.id.nick_name);
        regDateTv = findViewById(R.id.reg_time);
        descTv = findViewById(R.id.desc);
        scrollShareView = findViewById(R.id.scroll_share);
        publicNotesNumTv = findViewById(R.id.public_notes_num);
        nestedShareContent = findViewById(R.id.nested_share_content);
        likeNumTv = findViewById(R.id.tv_like_num);
        qrcodeImg = findViewById(R.id.qrcode_img);
        fansNumTv = findViewById(R.id.tv_fans_num);
        focusNumTv = findViewById(R.id.tv_focus_num);
        ivNoteCapture = findViewById(R.id.iv_note_capture);
        groupNoteList = findViewById(R.id.group_recently_note);
        bgContentBottom = findViewById(R.id.bg_content_bottom);

        findViewById(R.id.close).setOnClickListener(this);

        // Both extras must be present; if the user info is missing, the Glide call below throws
        // NullPointerException.
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("extra_share_info");
        EverHubShareUserInfo userinfo = (EverHubShareUserInfo) getIntent().getSerializableExtra("extra_share_user_info");
        // The background is loaded with rounded corners of 16dp, converted to pixels for this
        // screen.
        Glide.with(bgView)
                .load(userinfo.getUserInfo().backgroundImageUrl)
                .apply(new RequestOptions().transform(new RoundedCorners(CommonUtils.dpToPx(this, 16.0f))))
                .into(bgView);

        avatarView.loadAvatar(userinfo.getUserInfo().avatarUrl);
        String name = userinfo.getUserInfo().nickname;
        // An empty or null nickname leaves the text view unchanged.
        if (!TextUtils.isEmpty(name)) {
            nickNameTv.setText(name);
        }

        long timestamp = userinfo.getUserInfo().registerTime;
        // Formats the millisecond registerTime as a four-digit year and a two-digit month in the
        // device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        String dateStr = simpleDateFormat.format(new Date(timestamp));
        // The registration line and the introduction are shown only when userId equals the current user id.
        // Otherwise the date keeps its space (INVISIBLE) and the description takes none (GONE).
        if (userinfo.getUserInfo().userId == com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()) {
            regDateTv.setText(dateStr + "开始使用印象笔记");
            descTv.setText(userinfo.getUserInfo().introduction);
            //其它用户不需要显示Description
            regDateTv.setVisibility(View.VISIBLE);
            // An introduction made only of whitespace counts as empty and hides the description.
            int descVisibility = TextUtils.isEmpty(descTv.getText().toString().trim()) ? View.GONE : View.VISIBLE;
            descTv.setVisibility(descVisibility);
        } else {
            regDateTv.setVisibility(View.INVISIBLE);
            descTv.setVisibility(View.GONE);
        }
        ShareImageHelper imageHelper = ShareImageHelper.INSTANCE;
        imageHelper.setCountText(fansNumTv, userinfo.getFollowedCount());
        imageHelper.setCountText(focusNumTv, userinfo.getFollowingCount());
        imageHelper.setCountText(publicNotesNumTv, userinfo.getPublishNoteCount());
        imageHelper.setCountText(likeNumTv, userinfo.getLikeAndSaveCount());
        // The QR code encodes the target URL with the share card page source appended, sized from
        // two 57dp values; shareInfo must be non-null here, because targetUrl is read directly.
        qrCode = DisplayUtils.createQrCode(imageHelper.appendPageSource(shareInfo.targetUrl, "android_shitang_share_card"), DisplayUtils.dpToPx(57.0f), DisplayUtils.dpToPx(57.0f),
                null, null, "0", getResources().getColor(R.color.black),
                getResources().getColor(R.color.yxcommon_day_ffffff));
        // Puts the QR bitmap into its image view so the card shows it before any capture.
        applyQrCode(false);

        // The share bar calls this block for each channel to obtain the share info to send.
        scrollShareView.setShareBlock((shareChannel, pageSource, shareType) -> buildShareInfo(shareChannel, pageSource, shareType));
        // Saving to the album passes the share title, or null when there is no share info, and
        // captureCard as the source of the image.
        scrollShareView.addSaveToAlbumOption(shareInfo == null ? null : shareInfo.title,
                () -> captureCard());

        // With no note capture, the bottom background is shown and the recent note group is
        // hidden; with one, the capture is shown in the group and the background is hidden.
        Bitmap noteCaptureBmp = imageHelper.getBitmap(getIntent());
        if (noteCaptureBmp == null) {
            bgContentBottom.setVisibility(View.VISIBLE);
            groupNoteList.setVisibility(View.GONE);
        } else {
            ivNoteCapture.setImageBitmap(noteCaptureBmp);
            bgContentBottom.setVisibility(View.GONE);
            groupNoteList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs a save event, sets the QR image again and captures the whole scroll content, keeping
     * the result in shareBitmap for the caller.
     */
    private Bitmap captureCard() {
        ShareTracker.INSTANCE.trackShitangShare("share_finish_card_finish", null, "save", null);
        applyQrCode(false);
        shareBitmap = ShareImageHelper.INSTANCE.captureView(nestedShareContent);
        return shareBitmap;
    }

    /**
     * Logs the page source and share type, captures the card, and then turns the share info into
     * an image message carrying the capture and a thumbnail compressed with the size argument 300
     * * 1024 = 307200.
     */
    private ShareInfo buildShareInfo(ShareChannel shareChannel, String pageSource, String shareType) {
        HashMap<String, String> pvparam = new HashMap<String, String>();
        pvparam.put("ver", "2022");
        Tracker.trackEvent("discover", "homepage_detail", pageSource, null, pvparam);
        ShareTracker.INSTANCE.trackShitangShare("share_finish_card_finish", null, shareType, null);
        applyQrCode(false);
        shareBitmap = ShareImageHelper.INSTANCE.captureView(nestedShareContent);
        // These calls change the single shareInfo held by the activity, so each share overwrites
        // the previous bitmap and thumbnail.
        shareInfo.disableDisplayMiniAppOnWxMsg();
        shareInfo.setMsgTypeToImg();
        shareInfo.setBmp(shareBitmap);
        shareInfo.thumbData = DisplayUtils.compressThumbnail(shareBitmap, 300 * 1024);
        return shareInfo;
    }

    /**
     * Sets the QR bitmap only when displayInCard is false; every caller in this class passes
     * false.
     */
    private void applyQrCode(boolean displayInCard) {
        if (!displayInCard) {
            qrcodeImg.setImageBitmap(qrCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on each resume: makes the status and navigation bars transparent, lays
        // content out under the status bar and asks for light-style navigation bar icons.
        Window window = getWindow();
        // The translucent flag must be cleared and the bar-background flag added for the status
        // bar colour set below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // setSystemUiVisibility replaces any earlier flags with just these two.
        decorView.setSystemUiVisibility(option);
        window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }
}
