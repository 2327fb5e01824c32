/*
 * Posted runnable that shows a toast with the given message and duration unless the web activity
 * has been destroyed by then.
 */
package com.evernote.ui;

import com.evernote.util.ToastUtils;

class WebToastRunnable implements Runnable
{
	final WebActivity activity;
	final String message;
	final int duration;

	WebToastRunnable(WebActivity paramWebActivity, String paramString, int paramInt)
	{
		activity = paramWebActivity;
		message = paramString;
		duration = paramInt;
	}
	
	@Override
	public void run()
	{
		// Checked when the runnable runs, because it may execute after the activity is gone.
		if(activity.destroyed) return;
		ToastUtils.show(message, duration);
	}
}
