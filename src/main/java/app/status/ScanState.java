/*
 * Two scan states, each with a fixed integer code: idle is -1 and scanning is 1.
 */
package app.status;

public enum ScanState {
	STATE_IDLE(-1),
	STATE_SCANNING(1);

	private int code;

	public int getCode() {
		return this.code;
	}

	ScanState(int code) {
		this.code = code;
	}
}
