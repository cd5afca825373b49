/*
 * Tests HttpClient against a JDK HttpServer on a free loopback port, started once for the whole
 * class. A BaseCanvas with empty frame methods is started so that BaseCanvas.instance exists for
 * the client. Each fetch starts a request, polls ready for up to five seconds and returns the
 * reply as a String, null on failure. The cases cover a reply with a length, a chunked reply, a
 * 404, a body shorter than its length, POSTs redirected by 301 and 303, and a refused connection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import javax.microedition.lcdui.Graphics;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HttpClient against a local HTTP server: replies reach the game thread, failures come back as null. */
public class HttpClientTest {

  private static HttpServer server;
  private static String base;
  private static HttpClient client;

  @BeforeClass
  public static void startServerAndLoop() throws Exception {
    Emulator.device();
    // Port 0 lets the system choose a free port; base is then built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // /len/x replies x with a Content-Length, /chunked/x replies x chunked, /short/x replies x
    // with a Content-Length one byte longer, anything else is 404.
    server.createContext("/", exchange -> {
      // "/len/x" splits into "", "len" and "x", so three parts give a reply of x; "/missing" gives
      // two parts and a 404 with an empty body.
      String[] path = exchange.getRequestURI().getPath().split("/");
      byte[] reply = path.length == 3 ? path[2].getBytes("US-ASCII") : new byte[0];
      int code = path.length == 3 ? 200 : 404;
      // A length of 0 makes HttpServer send the body chunked; for "short" the declared length is
      // one more than written, e.g. 8 for "MIDN:42".
      exchange.sendResponseHeaders(code, path[1].equals("chunked") ? 0
          : reply.length + (path[1].equals("short") ? 1 : 0));
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    // /moved/c answers with status c and a Location of /echo/, which replies the request's
    // method, Content-Type and body.
    server.createContext("/moved/", exchange -> {
      exchange.getResponseHeaders().add("Location", base + "echo/");
      // substring(7) drops "/moved/", leaving the status, e.g. 301; the length -1 sends no body.
      exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(7)), -1);
      exchange.close();
    });
    server.createContext("/echo/", exchange -> {
      // readLine gives null for an empty body, so a GET without Content-Type echoes "GET null
      // null".
      byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
          + " " + new BufferedReader(new InputStreamReader(exchange.getRequestBody())).readLine()).getBytes("US-ASCII");
      exchange.sendResponseHeaders(200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    new BaseCanvas(null) {
      public void updateFrame() {}

      public void render(Graphics g) {}
    }.start();
    client = new HttpClient(BaseCanvas.instance);
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  private static String fetch(String url, String... post) throws InterruptedException {
    // The optional argument is the POST body; with none, null is passed and the request carries no
    // body.
    client.request(url, post.length == 0 ? null : post[0].getBytes(), 1);
    // ready must be false straight after request, before any reply could have arrived.
    assertFalse("request clears the previous reply", client.ready);
    for (int i = 0; i < 100 && !client.ready; i++) {
      Thread.sleep(50);
    }
    assertEquals(true, client.ready);
    return client.readResponse();
  }

  @Test
  public void replyWithLength() throws Exception {
    assertEquals("MIDN:42", fetch(base + "len/MIDN:42"));
  }

  @Test
  public void chunkedReply() throws Exception {
    assertEquals("NULL", fetch(base + "chunked/NULL"));
  }

  @Test
  public void notFoundIsFailure() throws Exception {
    assertNull(fetch(base + "missing"));
  }

  @Test
  public void replyShorterThanItsLengthIsFailure() throws Exception {
    assertNull(fetch(base + "short/MIDN:42"));
  }

  @Test
  public void postRedirectedBy301IsResentAndBy303BecomesAPlainGet() throws Exception {
    assertEquals("POST application/octet-stream MIDN", fetch(base + "moved/301", "MIDN"));
    assertEquals("GET null null", fetch(base + "moved/303", "MIDN"));
  }

  @Test
  public void refusedIsFailure() throws Exception {
    // A socket bound and closed at once leaves a loopback port with no listener, so the connection
    // is refused and responseCode is expected to be -1.
    ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    closed.close();
    assertNull(fetch("http://127.0.0.1:" + closed.getLocalPort() + "/len/x"));
    assertEquals("an error code, not 200", -1, client.responseCode);
  }
}
