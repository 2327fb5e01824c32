/*
 * Runs once a DrawView is ready. It hides the progress text and adds the view to the offline
 * content container. It applies the stored angle only for EverBoard, Pro or cover notebooks. Then
 * it captures the container, logs completion and clears the activity's drawing flag.
 */
package com.obnevio.ralverix.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obnevio.R
import com.obnevio.ralverix.notebook.DrawView

internal class DrawViewReadyHandler(
private val activity: RalveRixContentRealTimeActivity,
private val angle: Int
) : (DrawView) -> Unit {

    override fun invoke(drawView: DrawView) {
        activity.findViewById<TextView>(R.id.ralverix_content_progress).setVisibility(View.GONE);
        val container = activity.findViewById<FrameLayout>(R.id.ralverix_realtime_content_container_offline);
        container.addView(drawView);
        if (activity.isEverBoardOrPro || activity.isEverBoardCover) {
            RalveRixContentRealTimeActivity.applyRotation(activity, angle);
        }
        RalveRixContentRealTimeActivity.captureContainer(activity, drawView);
        RalveRixContentRealTimeActivity.logError(activity, "完成绘制");
        // Clearing the flag last marks drawing as finished, and InitErrorHandler clears the same
        // flag when initialization fails.
        RalveRixContentRealTimeActivity.getDrawing(activity).set(false);
    }
}
