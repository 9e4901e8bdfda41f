/*
 * Receives a float progress value during the board's native init and find calls.
 */
package eu.zenvedor.scrabblecheat;

public interface ProgressCallback {
	public void progress(float progressValue);
}
