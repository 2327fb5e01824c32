/*
 * A Dagger factory singleton that supplies the static Config.CURRENT value. It throws a
 * NullPointerException when that value is null, and get() simply delegates to provideScanStatus().
 */
package app.build;

public final class ScanStatusProvider implements dagger.internal.Factory {
    private static final ScanStatusProvider INSTANCE = new ScanStatusProvider();

    public static ScanStatusProvider instance() {

        return INSTANCE;
    }

    public static Config provideScanStatus() {

        Config result = Config.CURRENT;
        if (null == result){
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return result;
    }

    @Override
    public Object get() {
        return provideScanStatus();
    }
}
