package com.evernote.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.EvernoteService;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.obnevio.R;

import java.io.ByteArrayOutputStream;

import app.component.ComponentResolver;
import logging2.Logger2;

/**
 * The profile step after the account setup (UserSetupActivity.openProfileScreen, unless the new profile screen is
 * on): the user's name and photo. Tapping the photo picks an image, which ProfilePhotoCallback turns into a square
 * bitmap; Save (menu) uploads the photo to the service, saves the name there (CommitProfileNameTask) and closes.
 */
public class ProfileActivity extends EvernoteActivity {

    public static final Logger2 LOGGER = Logger2.forClass(ProfileActivity.class);

    private static final int REQUEST_PICK_PHOTO = 1;

    EditText nameEdit;
    AvatarImageView photoView;
    ProgressDialog progressDialog;
    PluralFormatter pluralsFormatter;

    /** The photo to upload (set by ProfilePhotoCallback), null while none is picked. */
    Bitmap profileBitmap;

    /** True once a photo was picked: Save is offered from then on. */
    boolean photoSet;

    /** Save was asked while the picked photo was still being prepared: ProfilePhotoCallback saves when it is ready. */
    boolean pendingSave;

    /** Whether the new name goes to the service right away (MessagingManager.updateUsername). */
    boolean syncAfterSave = true;

    boolean activityDestroyed;

    private boolean photoProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluralsFormatter = ComponentResolver.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();
        nameEdit = findViewById(R.id.profile_name_edit);
        photoView = findViewById(R.id.profile_photo);
        if (savedInstanceState == null) {
            nameEdit.setText(getAccount().getAccountInfo().getDisplayName());
        }
        updateAvatar();
        nameEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                invalidateOptionsMenu();
            }
        });
        photoView.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.profile_uploading));
        progressDialog.setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.user_profile;
    }

    @Override
    public String getGAName() {
        return "ProfileActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_PHOTO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                photoProcessing = true;
                new GenericAsyncTask(new ProfilePhotoCallback(this, data.getData()) {
                    @Override
                    public void onPostExecute(Exception exception, Object obj) {
                        photoProcessing = false;
                        super.onPostExecute(exception, obj);
                        // Without a usable photo a waiting save goes on with the name alone.
                        if (obj == null && pendingSave) {
                            pendingSave = false;
                            new GenericAsyncTask(new CommitProfileNameTask(ProfileActivity.this)).execute(null);
                        }
                    }
                }).execute(null);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            progressDialog.show();
            if (photoProcessing) {
                pendingSave = true;
            } else {
                new GenericAsyncTask(new CommitProfileNameTask(this)).execute(null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        MenuItem save = menu.findItem(R.id.save);
        if (save != null) {
            // Offered once a photo was picked or the name differs from the account's.
            String name = nameEdit == null ? null : nameEdit.getText().toString().trim();
            save.setVisible(photoSet || (name != null && !name.equals(getAccount().getAccountInfo().getDisplayName())));
        }
        return result;
    }

    /** The menu again (a photo was picked). */
    void refreshActionBar() {
        invalidateOptionsMenu();
    }

    /** Shows the picked photo, else the account's current one. */
    void updateAvatar() {
        if (profileBitmap != null) {
            photoView.setImageBitmap(profileBitmap);
        } else {
            photoView.loadAvatar(getAccount().getAccountInfo().getPhotoUrl(), AvatarSize.XLARGE.getWidthPx());
        }
    }

    /** Uploads the picked photo (PNG) as the user's profile photo; runs off the main thread (CommitProfileNameTask). */
    void uploadProfilePhoto() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        EvernoteService.getSessionForAccount(getAccount()).setUserProfilePhoto(out.toByteArray());
        getAccount().getAccountInfo().setPhotoLastUpdated(System.currentTimeMillis(), true);
    }

    @Override
    protected void onDestroy() {
        activityDestroyed = true;
        super.onDestroy();
    }
}
