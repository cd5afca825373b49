/*
 * Performs one HTTP request on whatever thread runs it. run calls performRequest, posts a
 * ListenerTask to the canvas and then closes the streams. performRequest repeats connect,
 * configure, send and read-status for as long as followRedirect reports a 3xx it follows. It then
 * reads the content length, the reply headers and the body into fields. cancel sets a volatile
 * flag that is checked between steps and inside the read and write loops. A failure, including a
 * cancel caught at a step check, ends with responseCode -1, or -15 for a SecurityException.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP request with redirect handling. The result is posted to the canvas as a ListenerTask,
 * and the transaction closes itself afterwards.
 */
public class HttpTransaction implements Runnable {
	public final Session session;
	/**
	 * Reply header names and values, alternating, refilled by readHeaders.
	 */
	public Vector headers = new Vector();
	private volatile HttpConnection connection;
	public byte[] body;
	private volatile int bytesRead;
	private volatile int contentLength = -1;
	private volatile int bytesSent;
	public int responseCode;
	private volatile int statusCode = -1;
	public boolean done;
	private volatile InputStream input;
	private volatile OutputStream output;
	/**
	 * The caller's headers as alternating names and values. A null argument becomes an empty
	 * vector.
	 */
	private final Vector requestHeaders;
	private String url;
	private byte[] postData;
	private volatile boolean cancelled;
	private int errorCode;

	private final Callback callback;
	private final int transactionId;
	private int redirectsLeft;

	private final BaseCanvas canvas = BaseCanvas.instance;

	public HttpTransaction(Session session, String url, Vector requestHeaders,
			byte[] postData, Callback callback, int transactionId,
			int redirectsLeft) {
		this.session = session;
		this.url = url;
		this.requestHeaders = requestHeaders == null ? new Vector(0)
				: requestHeaders;
		this.postData = postData;
		this.callback = callback;
		this.transactionId = transactionId;
		this.redirectsLeft = redirectsLeft;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public byte[] getBody() {
		return body;
	}

	public final void run() {
		performRequest();
		try {
			// A failure to post is ignored, and the streams are closed in either case.
			canvas.post(createListenerTask());
		} catch (Throwable ignore) {
		}
		closeStreams();
	}

	private void performRequest() {
		try {

			// Each pass opens a fresh connection to the current url, which a redirect may have
			// changed.
			do {
				if (cancelled)
					throw new Exception("CANCELLED");

				// Connect
				openConnection();
				// parsedUrl is used only for the request and response logging.
				UrlParser parsedUrl = new UrlParser(url);
				configureRequest(parsedUrl);

				// Abort
				if (cancelled)
					throw new Exception("CANCELLED");

				// Write post data
				if (postData != null) {
					writeBody();
				}

				// Get response status
				readStatus();

				// Log the response
				if (session.isLoggingEnabled()) {
					RequestLogger.logResponse(parsedUrl, connection);
				}

				// Follow redirects
			} while (followRedirect());

			// Open the response stream
			input = connection.openInputStream();

			// Determine the content length
			readContentLength();

			// Read the headers
			readHeaders();

			// Abort
			if (cancelled)
				throw new Exception("CANCELLED");

			// Known content length?
			if (contentLength > 0) {

				// Read known content length
				ByteArrayOutputStream received = new ByteArrayOutputStream(
						Math.min(contentLength, 1024));
				byte[] chunk = new byte[1024];
				// A cancel here only ends the loop, so body keeps the bytes read so far.
				while (!cancelled && bytesRead < contentLength) {
					int count = input.read(chunk, 0,
							Math.min(availableChunk(), chunk.length));
					if (count == -1) {
						throw new IOException("reply shorter than its Content-Length");
					} else {
						received.write(chunk, 0, count);
						bytesRead += count;
					}
					BaseCanvas.waitFrame(25);
				}
				body = received.toByteArray();
			} else {

				// Read unknown content length
				bytesRead = 0;
				ReadAheadInputStream ris = new ReadAheadInputStream(input);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
				int count = 0;
				while (!cancelled && (count = ris.drainTo(baos)) != -1) {
					bytesRead += count;
					BaseCanvas.waitFrame(25);
				}
				bytesRead = baos.size();
				body = baos.toByteArray();
			}
		} catch (Throwable t) {
			// A failure sets an error code, -15 for a security failure and -1 for any other, and
			// the code replaces the response code, so listeners never take it for a success.
			errorCode = -1;
			if (t instanceof SecurityException) {
				errorCode = -15;
			}
			responseCode = errorCode;
		}
	}

	/**
	 * Statuses 300, 301 and 305 keep postData, so the next pass sends the POST again. Any other
	 * 3xx drops it, and the next pass is a GET. Example: with redirectsLeft 1, a 302 moves url to
	 * the location header and leaves 0. A second 302 then ends the loop, and its reply is read as
	 * the result. A failure reading the status here goes to performRequest's catch.
	 */
	private boolean followRedirect() throws IOException {
		int responseCode = connection.getResponseCode();
		if (redirectsLeft > 0 && responseCode >= 300 && responseCode <= 399) {

			// Follow the redirect
			if (responseCode == 300 || responseCode == 301
					|| responseCode == 305) {
				// Leave postdata unchanged
			} else {
				postData = null;
			}
			url = connection.getHeaderField("location");
			connection.close();
			connection = null;
			redirectsLeft--;
			return true;
		}
		return false;
	}

	/**
	 * Same sizing as the read loop expects: available() or 1024, capped at contentLength minus
	 * bytesRead.
	 */
	private int availableChunk() {
		int len;
		try {
			len = input.available();
		} catch (Exception ex) {
			len = 0;
		}
		if (len <= 0)
			len = 1024;
		return Math.min(len, contentLength - bytesRead);
	}

	private void readContentLength() throws IOException {
		contentLength = -1;
		boolean compressed = false;
		try {
			String encoding = connection.getEncoding();
			if (encoding != null)
				compressed = (encoding.trim().length() != 0);
		} catch (Throwable ignore) {
		}
		// With a content encoding, contentLength stays -1 and the body is read until end of
		// stream.
		if (compressed) {
			return;
		}
		try {
			contentLength = connection.getHeaderFieldInt("Content-Length", -1);
		} catch (Exception ex) {
		}
		if (contentLength < 0) {
			String lengthText = connection.getHeaderField("Content-Length");
			try {
				if (lengthText != null)
					contentLength = Integer.parseInt(lengthText.trim());
			} catch (Throwable ignore) {
			}
		}
		if (contentLength < 0) {
			try {
				contentLength = (int) connection.getLength();
			} catch (Exception ex2) {
			}
		}
	}

	private void readHeaders() {
		headers.removeAllElements();
		// Checks header indexes 0 to 49 and skips null keys and any index that throws.
		for (int w = 0; w < 50; w++) {
			try {
				String key = connection.getHeaderFieldKey(w);
				if (key != null) {
					headers.addElement(key);
					headers.addElement(connection.getHeaderField(w));
				}
			} catch (Throwable t3) {
			}
		}
	}

	private void readStatus() {
		try {
			responseCode = connection.getResponseCode();
		} catch (Throwable ex) {
			// If the status can't be read, it counts as 200.
			responseCode = 200;
		}
	}

	private void writeBody() throws IOException {
		output = connection.openOutputStream();
		int chunkSize = 1024;
		// Sends in 1024-byte pieces and waits a frame between them; after cancel the rest is left
		// unsent. The body is kept for a redirect that resends it, which sends it from the start.
		bytesSent = 0;
		while (!cancelled && bytesSent < postData.length) {
			int cs = Math.min(chunkSize, postData.length - bytesSent);
			output.write(postData, bytesSent, cs);
			bytesSent += cs;
			BaseCanvas.waitFrame(25);
		}
	}

	private void openConnection() throws IOException {
		// READ_WRITE is needed only when there is a body to send.
		int mode = postData == null ? Connector.READ : Connector.READ_WRITE;
		connection = (HttpConnection) Connector.open(url, mode, true);
	}

	private void configureRequest(UrlParser parsedUrl) throws IOException {
		connection.setRequestMethod(postData == null ? "GET" : "POST");
		// Each pass sends a copy of the caller's headers, so a POST's body headers neither reach a
		// redirect's GET nor change the caller's vector.
		Vector requestHeaders = new Vector(this.requestHeaders.size() + 4);
		for (int x = 0; x < this.requestHeaders.size(); x++)
			requestHeaders.addElement(this.requestHeaders.elementAt(x));
		if (postData != null) {
			setHeader(requestHeaders, "Content-Type",
					"application/octet-stream", false);
			setHeader(requestHeaders, "Content-Length", Integer
					.toString(postData.length), true);
		}
		if (session.isLoggingEnabled()) {
			RequestLogger.logRequest(parsedUrl, requestHeaders);
		}

		// Walks the vector in pairs, so it expects an even number of elements.
		for (int x = 0; x < requestHeaders.size(); x += 2) {
			String key = requestHeaders.elementAt(x).toString();
			String value = requestHeaders.elementAt(x + 1).toString();
			connection.setRequestProperty(key, value);
		}
	}

	/**
	 * Names are compared with HeaderUtil.namesMatch. On a match, overwrite decides whether the
	 * value is replaced, and otherwise the pair is added trimmed. This lets a caller's
	 * Content-Type win, while Content-Length always matches postData.
	 */
	public static void setHeader(Vector headers, String key, String value,
			boolean overwrite) {
		key = key.trim();
		value = value.trim();
		int size = headers.size();
		for (int n = 0; n < size; n += 2) {
			if (HeaderUtil.namesMatch((String) headers.elementAt(n), key)) {
				if (overwrite) {
					// Overwrite the value
					headers.setElementAt(value, n + 1);
				}
				return;
			}
		}
		headers.addElement(key);
		headers.addElement(value);
	}

	/**
	 * Closes output, input and connection in that order and ignores each failure. Nulling each
	 * field makes a second call do nothing.
	 */
	public synchronized void closeStreams() {
		try {
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (Throwable t2) {
		}
		try {
			if (input != null) {
				input.close();
				input = null;
			}
		} catch (Throwable t2) {
		}
		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (Throwable t2) {
		}
	}

	/**
	 * Only sets the flag. The request stops at its next check.
	 */
	public synchronized void cancel() {
		cancelled = true;
	}

	private Runnable createListenerTask() {
		return new ListenerTask(this);
	}

	public String toString() {
		return new StringBuffer().append("session:").append(session.getName())
				.append(", transaction:").append(getTransactionId()).toString();
	}

	public static Callback getCallback(HttpTransaction transaction) {
		return transaction.callback;
	}
}
