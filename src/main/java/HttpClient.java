/**
 * The game's HTTP client: one request at a time, polled through ready and readResponse.
 */
public class HttpClient extends Model implements Session {

	/**
	 * True once the current request's result has reached the game thread.
	 */
	public volatile boolean ready;

	private byte[] body;

	/**
	 * Replies reach canvas through BaseCanvas.instance, which HttpTransaction reads.
	 */
	public HttpClient(BaseCanvas canvas) {
	}

	/**
	 * Clears the previous reply and starts url on its own thread.
	 * redirectsLeft 0 follows no redirect.
	 */
	public synchronized void request(String url, byte[] postData, int redirectsLeft) {
		ready = false;
		body = null;
		new Thread(new HttpTransaction(this, url, null, postData, new ModelUpdater(this), 0, redirectsLeft)).start();
	}

	/**
	 * Runs on the game thread just after ListenerTask sets done. A code other than 200 or a null
	 * body is a failure.
	 */
	public synchronized void setResult(int code, byte[] body) {
		this.body = code == 200 ? body : null;
		ready = true;
	}

	/**
	 * The reply as text, or null if the request failed.
	 */
	public String readResponse() {
		return body == null ? null : new String(body);
	}

	public boolean isLoggingEnabled() {
		return false;
	}

	public String getName() {
		return "scores";
	}
}
