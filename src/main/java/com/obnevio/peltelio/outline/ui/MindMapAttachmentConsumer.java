/*
 * Posts the chosen MindMapBlockAttachment on the default RxBus and then pops the editor fragment.
 * Because the post comes first, subscribers get the attachment before the editor is removed.
 */
package com.obnevio.peltelio.outline.ui;

import com.obnevio.peltelio.outline.bean.MindMapBlockAttachment;

import androidx.core.util.Consumer;

public final class MindMapAttachmentConsumer implements Consumer<MindMapBlockAttachment> {
    public final MindMapBlockEditorFragment fragment;

    public MindMapAttachmentConsumer(MindMapBlockEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(MindMapBlockAttachment attachment) {
        com.obnevio.rxbus.RxBus.getDefault().post(attachment);
        fragment.popEditorFragment();
    }
}
