package com.obnevio.album.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;
import com.obnevio.album.adapter.AlbumFileAdapter;
import com.obnevio.album.adapter.AlbumFolderAdapter;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.album.widget.divider.Api21ItemDivider;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.CheckListener;
import listeners.ResultCallback;

/**
 * The album picker: a grid of the device's pictures (and videos, unless only images are asked
 * for), one folder at a time, where the user checks files and confirms. The checked files go back
 * as a Parcelable list of AlbumFile under "EXTRA_CHECKED_IMAGES" with RESULT_OK.
 * Extras read: "EXTRA_MAX_COUNT" (most files that can be checked; no limit when absent),
 * "EXTRA_CHOOSE_IMG_ONLY" and "EXTRA_FROM_OCR" (images only: text recognition reads pictures),
 * "EXTRA_SHOW_CAMERA" (a camera cell heads the grid; the photo taken is returned as the one
 * checked file).
 */
public class AlbumActivity extends AppCompatActivity implements CheckListener {

    public static final String EXTRA_CHECKED_IMAGES = "EXTRA_CHECKED_IMAGES";
    public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    public static final String EXTRA_CHOOSE_IMG_ONLY = "EXTRA_CHOOSE_IMG_ONLY";
    public static final String EXTRA_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
    public static final String EXTRA_FROM_OCR = "EXTRA_FROM_OCR";

    private static final int COLUMN_COUNT = 4;
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    private static final String STATE_CAMERA_FILE = "album_camera_file";

    private int maxCount;
    private boolean imagesOnly;

    private final List<AlbumFolder> folders = new ArrayList<>();
    private final ArrayList<AlbumFile> checkedFiles = new ArrayList<>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    private AlbumFileAdapter fileAdapter;
    private TextView folderNameView;
    private TextView doneView;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);
        String savedCameraPath = savedInstanceState != null ? savedInstanceState.getString(STATE_CAMERA_FILE) : null;
        if (savedCameraPath != null) {
            cameraFile = new File(savedCameraPath);
        }
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        imagesOnly = intent.getBooleanExtra(EXTRA_CHOOSE_IMG_ONLY, false) || intent.getBooleanExtra(EXTRA_FROM_OCR, false);

        folderNameView = findViewById(R.id.album_folder_name);
        doneView = findViewById(R.id.album_done);
        findViewById(R.id.album_back).setOnClickListener(v -> finish());
        folderNameView.setOnClickListener(v -> showFolderDialog());
        doneView.setOnClickListener(v -> finishWith(checkedFiles));

        RecyclerView recyclerView = findViewById(R.id.album_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMN_COUNT));
        int space = getResources().getDimensionPixelSize(R.dimen.album_4_dp);
        recyclerView.addItemDecoration(new Api21ItemDivider(0, space, space));
        fileAdapter = new AlbumFileAdapter(this, COLUMN_COUNT);
        if (intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            fileAdapter.setCameraClickListener(v -> takePhoto());
        }
        fileAdapter.setCheckListener(this);
        recyclerView.setAdapter(fileAdapter);
        updateDoneView();

        // From Android 13 the album is read under the media permissions, before it under storage.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? (imagesOnly ? new String[]{"android.permission.READ_MEDIA_IMAGES"}
                : new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"})
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            loadAlbum();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
            return;
        }
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadAlbum();
        } else {
            // Without access to the album there is nothing to pick from.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        loader.shutdownNow();
        super.onDestroy();
    }

    /** Reads the album on a worker thread, then shows the folder of all files. */
    private void loadAlbum() {
        loader.execute(() -> {
            List<AlbumFolder> loaded = queryFolders();
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                folders.clear();
                folders.addAll(loaded);
                showFolder(0);
            });
        });
    }

    /** First folder: every file; then one folder per album bucket, newest files first. */
    private List<AlbumFolder> queryFolders() {
        AlbumFolder all = new AlbumFolder(getString(R.string.album_all_files));
        Map<String, AlbumFolder> buckets = new LinkedHashMap<>();
        String selection;
        String[] args;
        if (imagesOnly) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
            args = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        } else {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
            args = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        }
        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection, args, MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                int type = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? AlbumFile.TYPE_VIDEO : AlbumFile.TYPE_IMAGE;
                AlbumFile file = new AlbumFile(path, path, type);
                all.getAlbumFiles().add(file);
                String bucket = cursor.getString(2);
                if (bucket != null) {
                    AlbumFolder folder = buckets.get(bucket);
                    if (folder == null) {
                        folder = new AlbumFolder(bucket);
                        buckets.put(bucket, folder);
                    }
                    folder.getAlbumFiles().add(file);
                }
            }
        }
        List<AlbumFolder> result = new ArrayList<>();
        result.add(all);
        result.addAll(buckets.values());
        return result;
    }

    private void showFolder(int position) {
        for (int i = 0; i < folders.size(); i++) {
            folders.get(i).setChecked(i == position);
        }
        AlbumFolder folder = folders.get(position);
        folderNameView.setText(folder.getName());
        fileAdapter.setFiles(folder.getAlbumFiles());
        fileAdapter.notifyDataSetChanged();
    }

    /** Folder list in a dialog; the folder tapped is shown. Folders with no file are not listed. */
    private void showFolderDialog() {
        List<AlbumFolder> shown = new ArrayList<>();
        for (AlbumFolder folder : folders) {
            if (!folder.getAlbumFiles().isEmpty()) {
                shown.add(folder);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        AlbumFolderAdapter folderAdapter = new AlbumFolderAdapter(this, shown);
        list.setAdapter(folderAdapter);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.album_choose_folder)
                .setView(list)
                .create();
        folderAdapter.setItemClickListener((View v, int position) -> {
            if (position != RecyclerView.NO_POSITION) {
                showFolder(folders.indexOf(shown.get(position)));
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /** Unchecks a checked file; checks another one while fewer than the maximum are checked. */
    @Override
    public void onCheck(AlbumFile file, ResultCallback callback) {
        if (file.isChecked()) {
            file.setChecked(false);
            checkedFiles.remove(file);
        } else if (checkedFiles.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.album_max_count, maxCount), Toast.LENGTH_SHORT).show();
            callback.onResult(false);
            return;
        } else {
            file.setChecked(true);
            checkedFiles.add(file);
        }
        updateDoneView();
        callback.onResult(true);
    }

    private void updateDoneView() {
        doneView.setText(getString(R.string.album_done, checkedFiles.size()));
        doneView.setEnabled(!checkedFiles.isEmpty());
    }

    /** Takes a photo into the cache's images folder, served to the camera app by the FileProvider. */
    private void takePhoto() {
        // The app declares the camera permission, so the capture intent needs it granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        File dir = new File(getCacheDir(), "images");
        dir.mkdirs();
        cameraFile = new File(dir, "album_camera_" + System.currentTimeMillis() + ".jpg");
        Uri output;
        try {
            output = FileProvider.getUriForFile(this, DisplayUtils.FILE_PROVIDER_AUTHORITY, cameraFile);
        } catch (IllegalArgumentException e) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
            AlbumFile photo = new AlbumFile(cameraFile.getAbsolutePath(), cameraFile.getAbsolutePath(), AlbumFile.TYPE_IMAGE);
            photo.setChecked(true);
            ArrayList<AlbumFile> result = new ArrayList<>();
            result.add(photo);
            finishWith(result);
        }
    }

    private void finishWith(ArrayList<AlbumFile> files) {
        if (files.isEmpty()) {
            return;
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_CHECKED_IMAGES, files);
        setResult(RESULT_OK, result);
        finish();
    }
}
