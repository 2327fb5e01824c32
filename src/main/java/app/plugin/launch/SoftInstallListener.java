/*
 * Runs the referenced task only after a successful install, and only while the soft reference
 * still holds it. Start, finish and error events are ignored.
 */
package app.plugin.launch;

import java.lang.ref.SoftReference;

final class SoftInstallListener implements PluginLauncher.InstallListener
{
    final SoftReference reference;

    SoftInstallListener(SoftReference refer)
    {
        this.reference = refer;
    }

    @Override
    public void onInstalled(boolean param)
    {
        if (param && this.reference != null && this.reference.get() != null)
        {
            ((Runnable) this.reference.get()).run();
        }
    }

    @Override
    public void onError(int paramInt, String paramString)
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onFinish()
    {

    }
}
