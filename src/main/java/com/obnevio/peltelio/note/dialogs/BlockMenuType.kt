/*
 * Maps each kind of note block to the ordered list of menu options shown for it. Every constant
 * passes a block type string taken from NoteBlockType plus a vararg of options, and options keeps
 * the vararg order. Most text-like blocks share the same five entries. Media blocks drop
 * CopyBlockAction, and the attachment, related-note and transcription menus put their own actions
 * ahead of the shared ones. The option objects are shared between constants, so a change to one
 * option instance shows up in every menu that lists it.
 */
package com.obnevio.peltelio.note.dialogs

import app.notes.NoteBlockType

/**
 * typeName is not unique: RELATED_NOTE, ATTACHMENT_IN_NOTE, ATTACHMENT_IN_NOTE_MARKUP,
 * AUDIO_TRANSCRIBE and UNKNOWN all use NoteBlockType.UNKNOWN.type, so typeName alone cannot tell
 * these constants apart.
 */
enum class BlockMenuType(val typeName: String, vararg menuOptions: MenuOption) {
    TABLE(
        NoteBlockType.TABLE.type,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    CALLOUT(
        NoteBlockType.CALLOUT.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    CODE_BLOCK(
        NoteBlockType.CODE_BLOCK.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    TEXT(
        NoteBlockType.PARAGRAPH.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),

    /**
     * The image, file, audio and video menus list no CopyBlockAction, so those blocks offer only
     * comments and removal.
     */
    IMAGE(
        NoteBlockType.IMAGE.type,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        RemoveBlockOption
    ),

    FILE(
        NoteBlockType.FILE.type,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        RemoveBlockOption
    ),

    HEADER1(
        NoteBlockType.HEADER1.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    HEADER2(
        NoteBlockType.HEADER2.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    HEADER3(
        NoteBlockType.HEADER3.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    OL(
        NoteBlockType.OL.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    UL(
        NoteBlockType.UL.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    /**
     * Maps to NoteBlockType.BLOCK_QUOTE, despite the constant's own name.
     */
    BLOCK_QUOTA(
        NoteBlockType.BLOCK_QUOTE.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    TODOLIST(
        NoteBlockType.TODOLIST.type,
        SwitchStyleItem.SWITCH_STYLE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    BOOK_MARK(
        NoteBlockType.BOOKMARK.type,
        PreviewOption,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        CopyLinkAction,
        RemoveBlockOption
    ),

    /**
     * The only constant that has options but no RemoveBlockOption; it offers
     * UnlinkRelatedNoteItem.UNLINK_RELATED_NOTE instead.
     */
    RELATED_NOTE(
        NoteBlockType.UNKNOWN.type,
        PreviewOption,
        RelatedNoteAction,
        UnlinkRelatedNoteItem.UNLINK_RELATED_NOTE,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction
    ),

    ATTACHMENT_IN_NOTE(
        NoteBlockType.UNKNOWN.type,
        PreviewOption,
        RenameOption,
        AddToLibraryItem.ADD_TO_LIBRARY,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),

    /**
     * Has the same entries as ATTACHMENT_IN_NOTE, with MarkupPdfAction placed first.
     */
    ATTACHMENT_IN_NOTE_MARKUP(
        NoteBlockType.UNKNOWN.type,
        MarkupPdfAction,
        PreviewOption,
        RenameOption,
        AddToLibraryItem.ADD_TO_LIBRARY,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    ONLINE_VIDEO(
        NoteBlockType.ONLINE_VIDEO.type,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),

    AUDIO(
        NoteBlockType.AUDIO.type,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        RemoveBlockOption
    ),

    VIDEO(
        NoteBlockType.VIDEO.type,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        RemoveBlockOption
    ),

    AUDIO_TRANSCRIBE(
        NoteBlockType.UNKNOWN.type,
        AudioTranscribeAction,
        RenameOption,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        AddToLibraryItem.ADD_TO_LIBRARY,
        RemoveBlockOption
    ),
    MATH_BLOCK(
        NoteBlockType.MATH_BLOCK.type,
        EditBlockAction,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),
    MIND_MAP_BLOCK_MENU(
        NoteBlockType.MIND_MAP_OUTLINE_BLOCK.type,
        MindMapEditAction,
        CommentAddItem.COMMENT_ADD,
        CommentViewAction,
        CopyBlockAction,
        RemoveBlockOption
    ),

    /**
     * Marker blocks get removal as their single option.
     */
    MARKER_USER_EXPER(
        NoteBlockType.MARKER_USER_EXPER.type,
        RemoveBlockOption
    ),
    MARKER_EXTRACT(
        NoteBlockType.MARKER_EXTRACT.type,
        RemoveBlockOption
    ),
    /**
     * No options are passed, so options starts as an empty list.
     */
    UNKNOWN(NoteBlockType.UNKNOWN.type);

    /**
     * Each constant gets its own mutable copy of the vararg, so adding or removing entries affects
     * only that constant. Because enum constants are single instances, the change lasts for as
     * long as the enum does. The MenuOption elements themselves are not copied.
     */
    var options = menuOptions.toMutableList()

    companion object
}
