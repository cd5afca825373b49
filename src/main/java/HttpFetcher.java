/*
 * Runs one HTTP GET, or a POST when body is set, on its own thread. It opens the connection, sends
 * the headers and body, reads the status, works out the content length, reads the reply and passes
 * type and bytes to BaseCanvas.deliverResponse. The type variable records progress: -9, -11, -13
 * and -12 mark the stages, and the response code replaces them on success. On a failure the last
 * stage value is delivered, and bytesRead becomes -1. Streams are closed at the end through the
 * public, synchronized closeStreams.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads url on its own thread and hands the result to the canvas. Any step aborts once
 * canvas.activeFetcher no longer refers to this fetcher.
 */
public class HttpFetcher extends Thread {
	public volatile int contentLength = -1;
	public volatile HttpConnection connection;
	public volatile byte[] body;
	public volatile int bytesRead;
	public String headers;
	public volatile InputStream input;
	public volatile OutputStream output;
	public String url;
	public BaseCanvas canvas;

	public void run() {
		int type = 0;
		byte[] retval = null;
		try {
			// *** START PROCESSING THE REQUEST
			type = -9;
			String key;
			String value;
			int colon;
			int lineEnd;

			// The block runs only once. A thrown exception jumps to the outer catch, which keeps
			// the stage value in type.
			do {
				if (canvas.activeFetcher != this) {
					throw new Exception();
				}

				// *** OPEN HTTP CONNECTION AND SET PARAMETERS
				int mode = (body == null) ? Connector.READ
						: (Connector.READ_WRITE);
				connection = (HttpConnection) Connector
						.open(url, mode, true);
				connection.setRequestMethod(body == null ? "GET" : "POST");
				type = -11;
				if (body != null)
					connection.setRequestProperty("Content-Type",
							"application/octet-stream");
				if (headers != null) {
					// one "name: value" pair per line
					for (int i = 0; i < headers.length(); i = lineEnd + 1) {
						// Example: for "A: 1\nB: 2", the first pass finds colon 1 and lineEnd 4,
						// which gives A and 1. The next pass starts at 5. Text with no further
						// colon ends the parsing.
						colon = headers.indexOf(':', i);
						if (colon < 0)
							break;
						lineEnd = headers.indexOf('\n', colon);
						if (lineEnd < 0)
							lineEnd = headers.length();
						key = headers.substring(i, colon).trim();
						value = headers.substring(colon + 1, lineEnd).trim();
						connection.setRequestProperty(key, value);
					}
				}

				// *** WRITE POST DATA (IF ANY) ***
				if (body != null) {
					if (canvas.activeFetcher != this) {
						throw new Exception();
					}
					type = -13;
					connection.setRequestProperty("Content-Length",
							Integer.toString(body.length));
					output = connection.openOutputStream();
					output.write(body);
					// A failure to close is ignored. Clearing output and body afterwards keeps
					// closeStreams from closing the stream again.
					try {
						output.close();
					} catch (Throwable t2) {
					}
					output = null;
					body = null;
				}

				// *** NOTE THE STATUS OF THIS REQUEST
				int resp;
				try {
					// If the status can't be read, it is taken as 200. A status of 200 gives type
					// -12, and any other status becomes the type itself.
					resp = connection.getResponseCode();
				} catch (Exception t2) {
					resp = 200;
				}
				type = (resp != 200) ? resp : -12;

				// *** OPEN INPUT STREAM ***
				input = connection.openInputStream();

				// *** DETERMINE CONTENT LENGTH ***

				// Try getHeaderFieldInt('Content-Length') first,
				// then fall back to the raw header value
				contentLength = -1;
				// A non-blank Content-Encoding skips every length lookup, so contentLength stays
				// -1 and the reply is read to end of stream.
				boolean compressed = false;
				try {
					String encoding = connection.getEncoding();
					if (encoding != null)
						compressed = (encoding.trim().length() != 0);
				} catch (Throwable t2) {
				}
				if (!compressed) {
					try {
						contentLength = connection.getHeaderFieldInt(
								"Content-Length", -1);
					} catch (Throwable t2) {
					}
					if (contentLength < 0) {
						String lengthText = connection
								.getHeaderField("Content-Length");
						try {
							if (lengthText == null) {
								// the header may exist with a different
								// capitalization, so compare all header
								// keys case-insensitively
								String low = "Content-Length".toLowerCase();
								// Checks header indexes 0 to 49. Setting w to 50 ends the scan
								// once a matching key has a value.
								for (int w = 0; w < 50; w++) {
									try {
										String headerKey = connection
												.getHeaderFieldKey(w);
										if (headerKey != null) {
											if (low
													.equals(headerKey
															.toLowerCase())) {
												lengthText = connection
														.getHeaderField(w);
												if (lengthText != null)
													w = 50; // done, break out
															// of loop
											}
										}
									} catch (Throwable t2) {
									}
								}
							}
							if (lengthText != null)
								contentLength = Integer.parseInt(lengthText
										.trim());
						} catch (Throwable t2) {
						}
					}
					if (contentLength < 0) {
						try {
							// getLength is the last fallback. If every lookup fails, contentLength
							// stays -1 and the unknown-length path is used.
							contentLength = (int) connection.getLength();
						} catch (Throwable t2) {
						}
					}
				}

				// *** READ DATA ***
				if (canvas.activeFetcher != this) {
					throw new Exception();
				}
				if (contentLength > 0) {
					// knows Content-Length: read into a byte array
					BaseCanvas.waitFrame(25);
					ByteArrayOutputStream d = new ByteArrayOutputStream(
							Math.min(contentLength, 1024));
					byte[] chunk = new byte[1024];
					// The loop also stops once another fetcher is active. Delivery is then skipped
					// anyway.
					while (canvas.activeFetcher == this
							&& bytesRead < contentLength) {
						int count = input.read(chunk, 0,
								Math.min(readChunkSize(), chunk.length));
						// End of stream before Content-Length throws, so bytesRead becomes -1 and
						// retval stays null.
						if (count == -1) {
							throw new Exception();
						} else {
							d.write(chunk, 0, count);
							bytesRead += count;
						}
						BaseCanvas.waitFrame(25);
					}
					retval = d.toByteArray();
				} else {
					// Does not know Content-Length: Read into ByteArrayOutputStream
					bytesRead = 0;
					ReadAheadInputStream ris = new ReadAheadInputStream(input);
					ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
					int count = 0;
					while (canvas.activeFetcher == this
							&& (count = ris.drainTo(baos)) != -1) {
						bytesRead += count;
						BaseCanvas.waitFrame(25);
					}
					// The running total is replaced by the buffer size, so bytesRead equals the
					// bytes actually gathered.
					bytesRead = baos.size();
					retval = baos.toByteArray();
				}
				type = resp;
			} while (false);
		} catch (Throwable t) {
			// type keeps its last stage value, such as -13 while writing the body, so the receiver
			// can tell how far the request got.
			bytesRead = -1;
		}

		// *** REPORT THE RESULT ***
		try {
			if (canvas.activeFetcher == this) {
				BaseCanvas.deliverResponse(
						canvas, type, retval);
			}
		} catch (Throwable t) {
		}

		// *** CLEAN UP ***
		closeStreams();
	}

	/**
	 * Uses available() and falls back to 1024 when it is zero or fails, capped at the bytes still
	 * due. Example: with contentLength 3000, bytesRead 2500 and available 0, the result is
	 * min(1024, 500), which is 500.
	 */
	private int readChunkSize() {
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

}
