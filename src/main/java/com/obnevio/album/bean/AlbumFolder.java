package com.obnevio.album.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the device album in the album picker's folder list: its name, the files it holds
 * (the first one is its thumbnail), and whether it is the folder now shown.
 */
public class AlbumFolder {

    private String name;
    private final List<AlbumFile> albumFiles = new ArrayList<>();
    private boolean checked;

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
