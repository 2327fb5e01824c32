/*
 * Routes LiveData changes from several unrelated screens through one Observer class. The kind
 * fixed at construction picks the type the held target is cast to and the static handler that
 * receives the new value. Each case casts both the value and the target, so a kind paired with the
 * wrong target or value type fails with ClassCastException on the first change. Kinds 0 to 5 have
 * their own cases. Every other value, such as 6 or -1, falls to the default branch, which treats
 * the target as a TaskAIDialogFragment.
 */
package com.evernote.ui;

import androidx.lifecycle.Observer;

import com.evernote.note.composer.richtext.ce.beans.CommentThread;
import com.evernote.ui.long_image.qrcode.QRCodeSelectorFragment;
import com.obnevio.ai.chat.PdfAiChatActivity;
import com.obnevio.ai.chat.bean.AiChatItem;
import com.obnevio.ai.preview.fragment.StartAIPreviewGuideFragment;
import com.obnevio.discoveryinxiang.EverHubAllChannelFragment;
import com.obnevio.peltelio.comment.dialog.SingleThreadDialog;
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment;
import com.obnevio.task.ai.core.net.model.LimitCountModel;

import java.util.ArrayList;

public final class LiveDataObserverDispatcher implements Observer {
    /**
     * Chooses the branch in onChanged. Because it is final, one dispatcher instance only ever
     * serves a single target type.
     */
    public final int kind;
    public final Object target;
    public LiveDataObserverDispatcher(Object obj, int kind) {
        this.target = obj;
        this.kind = kind;
    }
    @Override
    public final void onChanged(Object obj){
        switch (this.kind){
            case 0:
                String p = (String)obj;
                final NoteListFragment this_ = (NoteListFragment)this.target;
                // The note list is refreshed only once its adapter exists. A change that arrives
                // before that is dropped, not queued. The refresh, redraw and recount then run in
                // that fixed order.
                if (this_.listAdapter != null) {
                    this_.refreshForAccountChange();
                    this_.listAdapter.notifyDataSetChanged();
                    this_.getNoteCount();
                }
                break;
            case 1:
                final Boolean result = (Boolean)obj;
                QRCodeSelectorFragment.onResultChanged((QRCodeSelectorFragment)target, result);
                break;
            case 2:
                AiChatItem item = (AiChatItem)obj;
                PdfAiChatActivity.onParseResult((PdfAiChatActivity)target, item);
                break;
            case 3:
                Integer num = (Integer)obj;
                StartAIPreviewGuideFragment.onNumberChanged((StartAIPreviewGuideFragment)target, num);
                break;
            case 4:
                ArrayList channelList = (ArrayList)obj;
                EverHubAllChannelFragment.onChannelsChanged((EverHubAllChannelFragment) target, channelList);
                break;
            case 5:
                CommentThread thread = (CommentThread)obj;
                SingleThreadDialog.onThreadChanged((SingleThreadDialog)target, thread);
                break;
            default:
                LimitCountModel model = (LimitCountModel)obj;
                TaskAIDialogFragment.onLimitCountChanged((TaskAIDialogFragment)target, model);
                break;
        }

    }
}
