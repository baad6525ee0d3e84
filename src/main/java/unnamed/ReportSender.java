/*
 * Turns a Report into a JSON object and POSTs it, encoded as UTF-8, to a URL that is fixed at
 * construction. notifierVersion, apiKey and createTime are always put into the payload map. Every
 * other Report field is put only when it is non-null. The response code is read so the request
 * completes, and the response body is ignored.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportSender {
  private final URL endpoint;

  /**
   * The URL is parsed once here, so a malformed string fails at construction rather than on each
   * send.
   */
  public ReportSender(String url) throws MalformedURLException {
    endpoint = new URL(url);
  }

  public final void send(Report report) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) endpoint.openConnection();
    conn.setDoOutput(true);
    conn.setRequestMethod("POST");
    conn.setRequestProperty("Accept-Charset", "utf-8");
    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
    conn.setRequestProperty("Accept", "application/json");

    // A LinkedHashMap keeps insertion order, so entries are copied into the JSON object in the
    // order they are put below.
    Map<String, Object> payload = new LinkedHashMap<String, Object>();

    payload.put("notifierVersion", "0.1.0");
    payload.put("apiKey", report.apiKey);

    if (report.appVersion != null) {
      payload.put("appVersion", report.appVersion);
    }

    if (report.releaseStage != null) {
      payload.put("releaseStage", report.releaseStage);
    }

    // The timestamp is taken when the report is sent, not when the throwable happened. How a Date
    // is rendered is left to JSONObject.
    payload.put("createTime", new Date());

    if (report.metaData != null) {
      payload.put("metaData", report.metaData);
    }

    if (report.filters != null) {
      payload.put("filters", report.filters);
    }

    if (report.hostname != null) {
      payload.put("hostname", report.hostname);
    }

    if (report.osName != null) {
      payload.put("osName", report.osName);
    }

    if (report.osVersion != null) {
      payload.put("osVersion", report.osVersion);
    }

    if (report.osArch != null) {
      payload.put("osArch", report.osArch);
    }

    if (report.runtimeName != null) {
      payload.put("runtimeName", report.runtimeName);
    }

    if (report.runtimeVersion != null) {
      payload.put("runtimeVersion", report.runtimeVersion);
    }

    if (report.locale != null) {
      payload.put("locale", report.locale);
    }

    if (report.threadName != null) {
      payload.put("threadName", report.threadName);
    }

    if (report.stacktrace != null) {
      payload.put("stacktrace", report.stacktrace);
    }

    if (report.name != null) {
      payload.put("name", report.name);
    }

    if (report.message != null) {
      payload.put("message", report.message);
    }

    if (report.type != null) {
      payload.put("type", report.type);
    }

    OutputStream os = conn.getOutputStream();
    JSONObject json = new JSONObject();
    try {
      for (Map.Entry<String, Object> entry : payload.entrySet()) {
        json.put(entry.getKey(), entry.getValue());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // An IOException from write propagates to the caller, and the stream is closed only when the
    // write succeeds.
    os.write(json.toString().getBytes("utf-8"));
    os.close();
    // Reading the response code completes the request; the value is not used.
    conn.getResponseCode();
  }
}
