/**
 * Receives the result of a request from a ModelUpdater.
 */
public abstract class Model {
	public int responseCode;

	/**
	 * body is null when nothing was read.
	 */
	public abstract void setResult(int code, byte[] body);
}
