/*
 * Declares the operations for publicly sharing a note and stopping that sharing, with an optional
 * share type and callback, plus installed-app checks for WeChat and QQ.
 */
package app.share2;

import app.share.ShareChannel;

import com.obnevio.mindmap.MindMapMode2;

public interface ShareActions {

    void stopPublicSharing();

    boolean isWeChatInstalled();

    void shareNote(ShareChannel platform, MindMapMode2 mode);

    void shareNoteWithOptions(ShareChannel platform, MindMapMode2 mode, Integer shareType, Runnable onShareOpened);

    void stopSharing(Integer shareType, Runnable onStopFinished);

    boolean isQqInstalled();
}
