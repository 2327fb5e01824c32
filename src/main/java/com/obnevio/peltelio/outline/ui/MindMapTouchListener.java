/*
 * A shared touch listener. On each touch whose action is 0, which is ACTION_DOWN, it queues
 * dismissal of the mind map node click menu on the main thread. Outside offline mode it also logs
 * that dismissal at info level.
 */
package com.obnevio.peltelio.outline.ui;

import android.view.MotionEvent;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.util.MiscUtils;
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController;

public final class MindMapTouchListener implements View.OnTouchListener
{
    public static final MindMapTouchListener INSTANCE = new MindMapTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // Dismiss the node click menu as soon as a touch starts
        if(event.getAction() == 0)
        {
            MiscUtils.runOnMainThread(MindMapNodeClickMenuController::dismissNodeMenu);
            if(!Evernote.isOfflineMode())
            {
                logging3.Timber logger = logging3.Timber.INSTANCE;
                if(logging3.Timber.isLoggable(4, null))
                {
                    logging3.Timber.log(4, null, null, "yx_bluetoothmind map log :node click menu is showing , dismiss it");
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling and any
        // other listeners still receive it.
        return false;
    }

    private MindMapTouchListener() {
    }
}
