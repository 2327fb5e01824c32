package com.evernote.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Launch gate of one of the app's components: {@link #disable()} turns the component off in the package manager,
 * so that the system no longer routes intents (deep links) to it.
 */
public class PostRunnable {
    private final Context context;
    private final ComponentName component;

    public PostRunnable(Context context, Class<?> componentClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.component = new ComponentName(this.context, componentClass);
    }

    public void disable() {
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public boolean isEnabled() {
        return context.getPackageManager().getComponentEnabledSetting(component)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
}
