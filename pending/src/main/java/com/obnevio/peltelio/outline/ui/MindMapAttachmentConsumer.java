package com.obnevio.peltelio.outline.ui;

import com.obnevio.peltelio.outline.bean.MindMapBlockAttachment;

import qb.a_2;

public final class MindMapAttachmentConsumer implements a_2 {
    public final MindMapBlockEditorFragment fragment;

    public MindMapAttachmentConsumer(MindMapBlockEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object attachment) {
        // The attachment is passed on before shouldCloseEditor runs; value must be a
        // MindMapBlockAttachment.
        com.obnevio.rxbus.RxBus.getDefault().post((MindMapBlockAttachment) attachment);
        MindMapBlockEditorFragment.shouldCloseEditor(fragment);
    }
}
