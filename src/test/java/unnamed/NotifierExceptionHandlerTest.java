/*
 * Checks NotifierExceptionHandler and Report against a loopback HTTP server that stores each
 * POSTed body. setUp records the JVM's default uncaught-exception handler and tearDown puts it
 * back, since the tests replace it. Each test reads bodies straight after the call that sends, so
 * a report must be fully posted by the time that call or the crashing thread ends. readAll is
 * shared with CrashReporterExample.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NotifierExceptionHandlerTest {
  /**
   * Synchronized because the server's own thread adds bodies while the test thread reads them.
   */
  private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
  private Thread.UncaughtExceptionHandler saved;
  private HttpServer server;
  private String url;

  @Before
  public void setUp() throws IOException {
    saved = Thread.getDefaultUncaughtExceptionHandler();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/notify", exchange -> {
      bodies.add(readAll(exchange.getRequestBody()));
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
  }

  @After
  public void tearDown() {
    Thread.setDefaultUncaughtExceptionHandler(saved);
    server.stop(0);
  }

  @Test
  public void uncaughtExceptionIsDeliveredThenPassedToThePreviousHandler() throws Exception {
    List<String> previous = new ArrayList<String>();
    Thread.setDefaultUncaughtExceptionHandler((t, e) ->
        previous.add(t.getName() + ": " + e.getMessage() + ", reports sent: " + bodies.size()));
    NotifierExceptionHandler.install(new Report(url));

    Thread worker = new Thread(() -> {
      throw new IllegalStateException("boom");
    }, "worker-1");
    worker.start();
    worker.join();

    JSONObject json = new JSONObject(bodies.get(0));
    assertEquals("uncaught", json.getString("type"));
    assertEquals("worker-1", json.getString("threadName"));
    assertEquals("java.lang.IllegalStateException", json.getString("name"));
    assertEquals("boom", json.getString("message"));
    assertEquals(Arrays.asList("worker-1: boom, reports sent: 1"), previous);
  }

  @Test
  public void nullFieldsAreLeftOutOfTheJson() throws Exception {
    Report report = new Report(url);
    report.apiKey = "key-1";
    report.appVersion = "6.0.0";
    report.deliver();

    JSONObject json = new JSONObject(bodies.get(0));
    Set<String> keys = new HashSet<String>();
    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
      keys.add(it.next());
    }
    // Only the two fields set here and the two the report fills in itself appear; unset fields
    // such as releaseStage are left out rather than sent as null.
    assertEquals(new HashSet<String>(
        Arrays.asList("notifierVersion", "apiKey", "appVersion", "createTime")), keys);
    assertEquals("key-1", json.getString("apiKey"));
    assertEquals("6.0.0", json.getString("appVersion"));
  }

  @Test
  public void uninstallChangesNothingWhenAnotherHandlerIsCurrent() {
    NotifierExceptionHandler.install(new Report(url));
    Thread.UncaughtExceptionHandler other = (t, e) -> { };
    Thread.setDefaultUncaughtExceptionHandler(other);

    NotifierExceptionHandler.uninstall();

    assertSame(other, Thread.getDefaultUncaughtExceptionHandler());
  }

  static String readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // read returns -1 at end of stream and, with a non-empty buffer, at least one byte otherwise,
    // so the loop stops only at end of stream.
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toString("UTF-8");
  }
}
