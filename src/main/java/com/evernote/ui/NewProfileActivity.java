/*
 * Lets a signed-in user edit their public profile: a nickname, a self-introduction capped at 50
 * characters, and an avatar taken with the camera or picked from the in-app album screen. Watchers
 * on the two text fields set profileChanged, and a photo result sets imageChanged; either flag
 * makes the save item visible. Saving first uploads avatarBitmap with OkHttp as multipart form
 * data when it is set. It then posts a JSON profile update that carries only the fields that
 * differ from the values loaded on entry. On success it refreshes the cached user info and closes
 * the screen.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import app.component.ComponentResolver;

import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.discoveryinxiang.util.UserInfoManager;

import logging2.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileActivity extends EvernoteActivity {
    protected static final Logger2 LOG = Logger2.forTag("NewProfileActivity");
    protected AvatarImageView avatarView;
    protected LinearLayout photoPickLayout;
    // 显示用户名称，实际用户名称保存在nameEdit中
    protected TextView fullNameView;
    protected EditText nameEdit;
    protected EditText introEdit;
    protected View profileOverlay;
    protected ProgressDialog progressDialog;
    /**
     * Set by the first edit to the name or introduction field; it controls the save item, and
     * onBackPressed reads it to decide whether to ask before discarding.
     */
    protected boolean profileChanged;
    /**
     * 如果头像没改过则保存的时候不做保存
     */
    private boolean imageChanged;
    /**
     * 点击保存的时候如果切头像没切好则在切好头像后再保存
     */
    protected boolean saveAfterUpload;
    /**
     * Output location handed to the camera; onSaveInstanceState keeps it across recreation so the
     * result of request 1 can still be found.
     */
    private Uri imageUri;
    /**
     * Image to upload on save; when it is null, uploadAvatarAndSave skips the upload and posts
     * only the text changes.
     */
    protected Bitmap avatarBitmap;
    /**
     * Set once the window is detached, so the progress dialog is not shown on a window that is
     * gone.
     */
    protected boolean detached;
    /**
     * Nickname as it stood on entry; postProfileUpdate sends a nickname only when the trimmed edit
     * differs from it.
     */
    private String originalName;
    private TextView emailView;
    private TextView avatarEmptyView;
    private MaterialProgressSpinner progressSpinner;
    private Toolbar toolbar;
    /**
     * Introduction as loaded from the cached user info; compared, after trimming, against the
     * field when posting.
     */
    private String originalIntro;

    /**
     * True when some activity can handle the intent; used to hide camera or album entries the
     * device cannot serve.
     */
    private boolean canResolveIntent(Intent intent) {
        return intent.resolveActivity(getPackageManager()) != null;
    }

    /**
     * Standard capture intent; launchCamera adds EXTRA_OUTPUT before starting it.
     */
    private Intent createCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * Explicit intent to the in-app album screen, asking for at most one picked image.
     */
    private Intent createAlbumIntent() {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("EXTRA_MAX_COUNT", 1);
        return intent;
    }

    /**
     * Builds the JSON profile update and sends it. Each field carries an is...Set flag, and the
     * value itself is included only when it changed. Example: a name loaded as "Ann" and edited to
     * "Ann " gives isNicknameSet false, because the trimmed strings match. An intro changed to
     * "Hi" adds introduction "Hi" with isIntroductionSet true. A null or empty avatarUrl gives
     * isAvatarUrlSet false.
     */
    private void postProfileUpdate(final String avatarUrl) {
        // If the token lookup throws, the request still goes out, with an empty auth header.
        String auth = "";
        try {
            auth = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOG.error("Got Exception in doPost while building request", e);
        }
        JSONObject body = new JSONObject();
        try {
            if (!TextUtils.equals(originalName, nameEdit.getText().toString().trim())) {
                body.put("nickname", nameEdit.getText().toString().trim());
                body.put("isNicknameSet", true);
            } else {
                body.put("isNicknameSet", false);
            }
            if (!TextUtils.equals(originalIntro, introEdit.getText().toString().trim())) {
                body.put("introduction", introEdit.getText().toString().trim());
                body.put("isIntroductionSet", true);
            } else {
                body.put("isIntroductionSet", false);
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                body.put("avatarUrl", avatarUrl);
                body.put("isAvatarUrlSet", true);
            } else {
                body.put("isAvatarUrlSet", false);
            }
            // The background image is always reported as unset from this screen.
            body.put("isBackgroundImageUrlSet", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ApiRequest apiRequest = AppEventBusHolder.getInstance().newRequest();
        apiRequest.setBody(body.toString());
        apiRequest.addHeader("auth", auth);
        apiRequest.setUrl(getAccount().getInfo().getServiceUrl() + "/third/profile/public/restful/public-user-profile");
        ResponseHandler callback = new ResponseHandler() {
            @Override
            public void onSuccess(int code, String response) {
                progressDialog.dismiss();
                LOG.info("public-user-profile : onSuccess " + response, null);
                // The cached user info takes the new avatar URL only when one was uploaded.
                // requestPersonalInfo (a fresh read of the profile) runs after every success.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    final CommonUserInfo commonUserInfo = UserInfoManager.getInstance().getUserInfo();
                    commonUserInfo.avatarUrl = avatarUrl;
                    commonUserInfo.userId = getAccount().getUserId();
                    UserInfoManager.getInstance().saveUserInfo(commonUserInfo);
                }
                UserInfoManager.getInstance().requestPersonalInfo();
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                progressDialog.dismiss();
                // A 400 reply shows a message about the nickname or introduction, and any other
                // failure shows the generic profile error; the activity stays open, so the user
                // can press save again.
                if (code == 400) {
                    ToastUtils.show(R.string.modify_nickname_or_intro, Toast.LENGTH_LONG, 0);
                } else {
                    ToastUtils.show(R.string.profile_error, Toast.LENGTH_LONG, 0);
                }
                LOG.info("public-user-profile : onFailure " + msg, null);
            }
        };
        apiRequest.execute(callback);
    }

    /**
     * Saves the profile, uploading the avatar first when avatarBitmap is set. The bitmap is
     * written to a cache file and posted as multipart form data, and the returned publicAccessUrl
     * is passed to postProfileUpdate. If the upload fails at the network level, the text changes
     * are still saved without an avatar.
     */
    protected void uploadAvatarAndSave() {
        if (avatarBitmap != null) {
            final File avatarFile = FileUtils2.saveBitmapToCache(this, "file.png", avatarBitmap);
            // 获取用于网络请求的auth字段
            String auth = "";
            try {
                auth = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
            } catch (Exception e) {
                LOG.error("Got Exception in doPost while building request", e);
            }
            // 配置图片上传服务的参数
            JSONObject body = new JSONObject();
            try {
                // Together with serviceType "3", this describes the upload: type 1, with PNG as
                // both mime type and extension.
                body.put("type", 1);
                body.put("mime", "image/png");
                body.put("extension", "png");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 生成图片上传的RequestBody
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse("image/*"), avatarFile);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("file", avatarFile.getName(), fileBody);
            builder.addFormDataPart("serviceType", "3");
            builder.addFormDataPart("serviceData", body.toString());
            MultipartBody multipartBody = builder.build();
            // 配置图片上传的请求细节
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(getAccount().getInfo().getServiceUrl() + "/files/common-services/uploaded/single");
            requestBuilder.header("auth", auth);
            requestBuilder.method("POST", multipartBody);
            // 执行图片上传请求
            final Request uploadRequest = requestBuilder.build();
            // enqueue runs the call asynchronously, so the callbacks below arrive after this
            // method has returned.
            OkHttpClient client = new OkHttpClient();
            client
                    .newCall(uploadRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LOG.error("Upload Img failed. " + e.getMessage(), null);
                            postProfileUpdate(null);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // With no response body, this returns before either the profile update
                            // or the temp-file deletion.
                            if (response.body() == null) {
                                return;
                            }
                            String resString = response.body().string();
                            LOG.info("Upload Img success. " + resString, null);
                            String url = null;
                            try {
                                JSONObject result = new JSONObject(resString);
                                // optString yields an empty string when the key is absent, and
                                // postProfileUpdate treats that the same as having no avatar.
                                url = result.optString("publicAccessUrl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            LOG.info("Upload Img url : " + url, null);
                            postProfileUpdate(url);
                            // 如果上传成功要把临时的图片文件删除掉
                            LOG.error("Temp Img file is del : " + avatarFile.delete(), null);
                        }
                    });
        } else {
            // No bitmap, so only the name and introduction are posted.
            postProfileUpdate(null);
        }
    }

    /**
     * Called once the avatar image is ready: shows the avatar, hides the empty state and camera
     * icon, and stops and hides the spinner.
     */
    public void showAvatarView() {
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        avatarEmptyView.setVisibility(View.GONE);
        progressSpinner.stop();
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Launch the camera application if available.
     */
    protected void launchCamera() {
        // Without camera permission, this asks for it and stops; onRequestPermissionsResult calls
        // this method again once it is granted.
        if (!PermissionHelper.getInstance().hasPermission(Permission.CAMERA)) {
            PermissionHelper.getInstance().requestPermission(Permission.CAMERA, this);
            return;
        }

        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);
        try {
            final Intent cameraIntent = createCameraIntent();
            if (canResolveIntent(cameraIntent)) {
                // createImageUri may throw, and the catch below reports that as a picture upload
                // error.
                imageUri = DisplayUtils.createImageUri(this, true);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 1 marks the camera in onActivityResult, which reads the photo from
                // imageUri rather than from the returned intent.
                startActivityForResult(cameraIntent, 1);
            } else {
                ToastUtils.show(R.string.no_activity_found, Toast.LENGTH_SHORT, 0);
            }
        } catch (Exception e) {
            LOG.error("could not create file for picture", e);
            ToastUtils.show(R.string.pic_upload_error, Toast.LENGTH_SHORT, 0);
        }
    }

    /**
     * Launch gallery picker to choose a picture from their gallery.
     */
    protected void launchGalleryPicker() {
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);
        // Request code 2 marks the album picker in onActivityResult.
        startActivityForResult(createAlbumIntent(), 2);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.user_profile;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Don't handle the result if it isn't ok.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
            case 2:
                profileOverlay.setVisibility(View.GONE);
                photoPickLayout.setVisibility(View.GONE);
                // The camera writes to imageUri, so its returned intent is not read. For the
                // album, data.getData() is only a fallback, replaced below by the first checked
                // item's path when there is one.
                Uri photoUrlUri = requestCode == 1 ? imageUri : data.getData();
                // Parsing response from album picker
                if (requestCode == 2) {
                    ArrayList<AlbumFile> checkedItems = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (checkedItems != null && checkedItems.size() > 0) {
                        AlbumFile selectedAlbumFile = checkedItems.get(0);
                        if (selectedAlbumFile != null && selectedAlbumFile.getPath() != null) {
                            photoUrlUri = Uri.parse(selectedAlbumFile.getPath());
                        }
                    }
                }
                // A null URI means nothing was selected, so imageChanged stays false and no work
                // starts.
                if (photoUrlUri != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                    progressSpinner.start();
                    // 设置图片改变状态为true
                    imageChanged = true;
                    refreshActionBar();
                    // Runs ProfilePhotoTask for the chosen URI on AsyncTask's shared thread pool.
                    new GenericAsyncTask<>(new ProfilePhotoTask(this, photoUrlUri)).execute(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            // Return from the permission explanation screen: for either camera explanation type,
            // this tries the camera again, which re-checks the permission.
            case 8290:
                final PermissionExplanationActivity.ExplanationType explanationType =
                        (PermissionExplanationActivity.ExplanationType) data.getSerializableExtra("EXTRA_EXPLANATION");
                if (explanationType == PermissionExplanationActivity.ExplanationType.CAMERA
                        || explanationType == PermissionExplanationActivity.ExplanationType.CAMERA_DENIED) {
                    launchCamera();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the photo picker sheet if it is open. Otherwise it finishes directly
        // when no text was edited, and asks first when text was edited. Only profileChanged is
        // read here, so a changed photo alone does not prompt.
        boolean galleryVisible = profileOverlay.getVisibility() != View.GONE;
        if (galleryVisible) {
            photoPickLayout.setVisibility(View.GONE);
            profileOverlay.setVisibility(View.GONE);
        } else if (!profileChanged) {
            finish();
        } else {
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.new_profile_exit_title)
                    .setMessage(R.string.new_profile_exit_desc)
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewProfileActivity.this.finish();
                        }
                    }).show();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile_activity);

        // A logged-out user cannot edit a profile, so the activity closes before any view is
        // wired.
        if (!AccountUtils.accountManager().isLoggedIn()) {
            LOG.error("ProfileActivity: not logged in", null);
            finish();
            return;
        }

        ComponentResolver.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();

        // Restores the camera output URI, so a photo taken before recreation still reaches
        // onActivityResult.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        Intent intent = getIntent();
        intent.getStringExtra("EXTRA_GA_TRACKER_CATEGORY");

        fullNameView = (TextView) findViewById(R.id.full_name_view);
        nameEdit = (EditText) findViewById(R.id.full_name_edit);
        introEdit = (EditText) findViewById(R.id.self_intro_edit);
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the introduction at 50 characters. Pasting 55 characters leaves the first
                // 50, with the cursor at the end. The setText call fires this watcher again, but
                // at length 50 it does nothing more.
                if (s.toString().length() > 50) {
                    introEdit.setText(s.toString().substring(0, 50));
                    introEdit.setSelection(50);
                }
            }
        });
        emailView = (TextView) findViewById(R.id.email_view);
        avatarEmptyView = (TextView) findViewById(R.id.avatar_empty_state);
        progressSpinner = (MaterialProgressSpinner) findViewById(R.id.progress_spinner);
        avatarView = (AvatarImageView) findViewById(R.id.avatar_view);
        profileOverlay = findViewById(R.id.profile_overlay);
        photoPickLayout = (LinearLayout) findViewById(R.id.photo_pick_layout);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.profile_uploading));

        progressSpinner.setRepeat(true);

        String intentName = intent.getStringExtra("EXTRA_NAME");
        String name = intentName;

        // When state is restored, the saved name replaces the intent extra; a missing or empty
        // saved name falls back to the cached nickname.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("EXTRA_NAME", "");
        }
        if (TextUtils.isEmpty(name)) {
            name = UserInfoManager.getInstance().getNickname();
        }
        fullNameView.setText(name);
        // Set before the name watcher is added below, so loading the name does not mark the
        // profile as changed.
        nameEdit.setText(name);
        // The name the profile had on entry; a restored name may already be the user's edit.
        originalName = TextUtils.isEmpty(intentName) ? UserInfoManager.getInstance().getNickname() : intentName;

        originalIntro = UserInfoManager.getInstance().getIntroduction();
        if (!TextUtils.isEmpty(originalIntro)) {
            // Also set before the change-tracking watcher on introEdit is added, so only the
            // 50-character cap watcher sees it.
            introEdit.setText(originalIntro);
        }

        if (!TextUtils.isEmpty(getAccount().getInfo().getEmail())) {
            emailView.setText(getAccount().getInfo().getEmail());
        } else {
            emailView.setText("");
        }

        // The spinner runs while the avatar image loads; showAvatarView stops it when the image is
        // ready.
        progressSpinner.start();
        progressSpinner.setVisibility(View.VISIBLE);

        // 隐藏头像上的相机图标
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);

        RequestOptions picassoOptions = new RequestOptions().placeholder(R.drawable.ic_list_avatar);

        // Glide shows the placeholder while loading. Returning false from both listener methods
        // leaves it to Glide to put the result or failure into avatarView itself.
        Glide.with(avatarView).load(UserInfoManager.getInstance().getAvatarUrl()).
                apply(picassoOptions).
                listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        showAvatarView();
                        return false;
                    }
                }).into(avatarView);
        profileOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the picker sheet closes both the sheet and the overlay.
                // Returning true consumes every touch, so views under the overlay don't react
                // while it is up.
                if (!ViewUtil2.isPointInView(photoPickLayout, (int) event.getX(), (int) event.getY())) {
                    photoPickLayout.setVisibility(View.GONE);
                    profileOverlay.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Check whether photo picking UI is available
        boolean showGallery = canResolveIntent(createAlbumIntent()) || canResolveIntent(createCameraIntent());
        // Tapping the avatar opens the picker sheet only when at least one of the two sources can
        // be launched.
        if (showGallery) {
            findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(NewProfileActivity.this);
                    profileOverlay.setVisibility(View.VISIBLE);
                    photoPickLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
             findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the edited name into the header label; the first change flags the
                // profile and refreshes the menu so the save item appears.
                NewProfileActivity.this.fullNameView.setText(s.toString());
                if (!NewProfileActivity.this.profileChanged) {
                    NewProfileActivity.this.profileChanged = true;
                    refreshActionBar();
                }
            }
        });

        introEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!profileChanged) {
                    profileChanged = true;
                    refreshActionBar();
                }
            }
        });

        final View takePhoto = findViewById(R.id.take_photo);
        // Each picker entry is hidden when its intent cannot be resolved, so the sheet offers only
        // sources that will start.
        if (canResolveIntent(createCameraIntent())) {
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchCamera();
                }
            });
        } else {
            takePhoto.setVisibility(View.GONE);
        }

        final View choosePhotoView = findViewById(R.id.choose_from_photos);
        if (canResolveIntent(createAlbumIntent())) {
            choosePhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchGalleryPicker();
                }
            });
        } else {
            choosePhotoView.setVisibility(View.GONE);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Flat toolbar with a custom back icon; home clicks go through onBackPressed, so unsaved
        // text edits are confirmed there too.
        ViewCompat.setElevation(toolbar, 0f);
        toolbar.setNavigationIcon(R.drawable.ic_back_green);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            // When nothing changed, the screen closes without any request. Otherwise the progress
            // dialog stays up through the upload and post, and the response callbacks in
            // postProfileUpdate dismiss it.
            if (!imageChanged && !profileChanged) {
                finish();
            } else {
                if (!isFinishing() && !detached) {
                    progressDialog.show();
                }
                // Example: a new photo has been picked but avatarBitmap is still null, so the else
                // branch runs, nothing is sent yet, and the dialog stays shown.
                if (!imageChanged || avatarBitmap != null) {
                    uploadAvatarAndSave();
                } else {
                    // 没切好图等切好图再保存
                    saveAfterUpload = true;
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /** Re-reads the menu so the save item follows profileChanged / imageChanged (onPrepareOptionsMenu). */
    void refreshActionBar() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the toolbar's own menu is handled; for any other menu this returns false.
        boolean mine = menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
        if (mine) {
            MenuItem save = menu.findItem(R.id.save);
            if (save != null) {
                // Save is shown only once the text or the photo has changed.
                save.setVisible(imageChanged || profileChanged);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera permission is requested on this screen, so the result is read for
        // CAMERA. GRANTED retries launchCamera, while EXPLAIN and DENIED open the explanation
        // screen, which returns through request 8290.
        switch (PermissionHelper.getInstance().handlePermissionResult(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                launchCamera();
                break;
            case EXPLAIN:
                PermissionExplanationActivity.startFromActivity(this, PermissionExplanationActivity.ExplanationType.CAMERA);
                break;
            case DENIED:
                PermissionExplanationActivity.startFromActivity(this, PermissionExplanationActivity.ExplanationType.CAMERA_DENIED);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty name is not saved, so on restore the name falls back to the cached nickname.
        if (!TextUtils.isEmpty(nameEdit.getText())) {
            outState.putString("EXTRA_NAME", nameEdit.getText().toString());
        }

        // Keeps the camera output URI, so a capture that finishes after the activity is recreated
        // can still be read.
        if (imageUri != null) {
            outState.putParcelable("imageUri", imageUri);
        }
    }
}
