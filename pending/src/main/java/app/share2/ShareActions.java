package app.share2;

import share.PremiumPurchaseClickListener;

import com.obnevio.mindmap.MindMapMode2;

public interface ShareActions {

    void stopPublicSharing();

    boolean isWeChatInstalled();

    void shareNote(PremiumPurchaseClickListener platform, MindMapMode2 mode);

    /**
     * The shown implementation accepts a null shareType or onShareOpened and then omits or skips
     * it.
     */
    void shareNoteWithOptions(PremiumPurchaseClickListener platform, MindMapMode2 mode, Integer shareType, Runnable onShareOpened);

    void stopSharing(Integer shareType, Runnable onStopFinished);

    boolean isQqInstalled();
}
