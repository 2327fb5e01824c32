package androidx.core.app;

/**
 * A JobIntentService that survives the platform's job queue failing under it: on some devices
 * taking the next work item from the job scheduler throws SecurityException (the job was already
 * finished or the service was rebound); the item is then treated as absent and the service stops
 * instead of crashing. Lives in androidx.core.app because dequeueWork is package-private there.
 */
public abstract class SafeYXJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
