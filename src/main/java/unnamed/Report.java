package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One crash report: the fields ReportSender posts (null ones are left out), filled from a Throwable
 * by setThrowable and sent to the endpoint given at construction by deliver.
 */
public final class Report {
  private final String endpoint;

  public String apiKey;
  public String appVersion;
  public String releaseStage;
  public JSONObject metaData;
  public JSONArray filters;
  public String hostname;
  public String osName;
  public String osVersion;
  public String osArch;
  public String runtimeName;
  public String runtimeVersion;
  public String locale;
  public String threadName;
  public String stacktrace;
  public String name;
  public String message;
  public String type;

  public Report(String endpoint) {
    this.endpoint = endpoint;
  }

  /** name = the exception's class name, message = its message, stacktrace = its printed trace. */
  public void setThrowable(Throwable throwable) {
    name = throwable.getClass().getName();
    message = throwable.getMessage();
    StringWriter trace = new StringWriter();
    throwable.printStackTrace(new PrintWriter(trace));
    stacktrace = trace.toString();
  }

  public void deliver() throws IOException {
    new ReportSender(endpoint).send(this);
  }
}
