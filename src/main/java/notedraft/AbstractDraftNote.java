package notedraft;

import com.evernote.note.composer.draft.MetaInfo;

/**
 * A draft that whoever holds it keeps between saves: it takes the meta info back once the note is written
 * (updateMetaInfo), is told whether it is saved in the background (setAsyncSave), and frees what it holds
 * (release) when the holder is done with it.
 */
public abstract class AbstractDraftNote extends DraftNote {

    public abstract void updateMetaInfo(MetaInfo metaInfo);

    public abstract void setAsyncSave(boolean async);

    public abstract void release();
}
