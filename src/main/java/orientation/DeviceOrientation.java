package orientation;

/**
 * The device's orientation as the camera screen last saw it, in degrees clockwise from upright (0, 90, 180 or 270).
 * The camera's actions fragment reports each quadrant change of its orientation listener here; a picture is taken
 * with this orientation so that it comes out upright. Until a change is reported the device counts as upright.
 */
public final class DeviceOrientation {

    private static final DeviceOrientation INSTANCE = new DeviceOrientation();

    private volatile int mOrientation;

    public static DeviceOrientation getInstance() {
        return INSTANCE;
    }

    private DeviceOrientation() {
    }

    /**
     * @param degrees the device's rotation; anything but a multiple of 90 is turned to the nearest quadrant
     */
    public void setOrientation(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        mOrientation = ((normalized + 45) / 90) % 4 * 90;
    }

    public int getOrientation() {
        return mOrientation;
    }
}
