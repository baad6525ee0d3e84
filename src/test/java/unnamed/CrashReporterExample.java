/*
 * Starts a loopback HTTP server on a free port and points a Report at its /notify path. It then
 * installs the handler, lets a worker thread die, and prints the JSON body the server received.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Example: a crash report reaching a local endpoint. Run: mvn test -Dtest=CrashReporterExample
 */
public class CrashReporterExample {

  @Test
  public void run() throws Exception {
    // Capacity one holds the single expected report; take() below blocks until it arrives, so the
    // print does not depend on delivery timing.
    BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/notify", exchange -> {
      received.add(NotifierExceptionHandlerTest.readAll(exchange.getRequestBody()));
      // A length of -1 sends the 200 with no response body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    try {
      Report report = new Report("http://127.0.0.1:" + server.getAddress().getPort() + "/notify");
      report.apiKey = "example-api-key";
      report.appVersion = "6.0.0";
      report.releaseStage = "development";
      report.osName = System.getProperty("os.name");
      report.runtimeVersion = System.getProperty("java.version");
      NotifierExceptionHandler.install(report);

      Thread worker = new Thread(() -> {
        throw new IllegalStateException("example crash");
      }, "example-worker");
      worker.start();
      worker.join();
      NotifierExceptionHandler.uninstall();

      System.out.println("JSON received by the endpoint:");
      System.out.println(new JSONObject(received.take()).toString(2));
    } finally {
      // Restores the default handler read before install even when take or delivery fails, so
      // later tests in the same JVM do not inherit it.
      Thread.setDefaultUncaughtExceptionHandler(saved);
      server.stop(0);
    }
  }
}
