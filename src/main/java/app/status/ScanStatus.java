/*
 * Mutable holder that pairs an index, fixed at construction, with an enabled flag that starts
 * false.
 */
package app.status;

public class ScanStatus {
	private int index;

	private boolean enabled;

	public ScanStatus(int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
