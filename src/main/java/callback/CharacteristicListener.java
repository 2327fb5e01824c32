package callback;

/**
 * Marks the receiver of a pen's characteristic notifications that ble.GattCallback hands them to (ble.PenAgent).
 */
public interface CharacteristicListener {
}
