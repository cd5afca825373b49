import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Prints a request's headers and its response status, for sessions that enable logging.
 */
public class RequestLogger {

	/**
	 * headers: alternating name and value.
	 */
	public static void logRequest(UrlParser url, Vector headers) {
		StringBuffer sb = new StringBuffer("> ").append(url.getHost()).append(url.getPath());
		for (int i = 0; i < headers.size(); i += 2) {
			sb.append('\n').append(headers.elementAt(i)).append(": ").append(headers.elementAt(i + 1));
		}
		System.out.println(sb.toString());
	}

	public static void logResponse(UrlParser url, HttpConnection connection) throws IOException {
		System.out.println("< " + url.getHost() + url.getPath() + " " + connection.getResponseCode());
	}
}
