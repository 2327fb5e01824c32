package listeners;

import com.obnevio.album.bean.AlbumFile;

/**
 * Asked when the check box of an album file is tapped: the owner of the selection decides whether the
 * file's checked state may flip (for example, not past the maximum count), flips it, and reports
 * through the callback whether it did.
 */
public interface CheckListener {
    void onCheck(AlbumFile file, ResultCallback callback);
}
