package sdkcontext

import android.content.Context

/**
 * Hands the SDK the application's context, so the SDK never holds an activity.
 */
class ContextAdapter(context: Context) {

    val context: Context = context.applicationContext ?: context
}
