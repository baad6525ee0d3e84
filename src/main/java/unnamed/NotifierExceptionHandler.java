/*
 * Installs a process-wide default handler that fills a shared Report with the throwable, the
 * thread name and the type "uncaught" when a thread dies, and delivers it. The failure is then
 * passed to the default handler that was in place before, or printed to stderr if there was none.
 * install must run before any uncaught throwable arrives, because the handler reads the static
 * report without a null check.
 */
package unnamed;

import java.io.IOException;

public final class NotifierExceptionHandler implements Thread.UncaughtExceptionHandler {
  /**
   * Static, so every handler instance reports into the same object, and each install call replaces
   * it.
   */
  private static Report report;

  private final Thread.UncaughtExceptionHandler previousHandler;

  private NotifierExceptionHandler(Thread.UncaughtExceptionHandler handler) {
    previousHandler = handler;
  }

  public static void uninstall() {
    Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
    // Restores the earlier handler only when ours is the current default, so an unrelated handler
    // is left alone.
    if (h instanceof NotifierExceptionHandler) {
      NotifierExceptionHandler notifier = (NotifierExceptionHandler) h;
      Thread.setDefaultUncaughtExceptionHandler(notifier.previousHandler);
    }
  }

  public static void install(Report r) {
    Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new NotifierExceptionHandler(h));
    report = r;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    Report current = report;
    current.type = "uncaught";
    current.setThrowable(throwable);
    current.threadName = thread.getName();

    try {
      current.deliver();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Chaining keeps the earlier handler's behaviour. Without one, the output imitates the JVM's
    // usual message for an uncaught exception.
    if (previousHandler != null) {
      previousHandler.uncaughtException(thread, throwable);
    } else {
      System.err.printf("Exception in thread \"%s\" ", thread.getName());
      throwable.printStackTrace(System.err);
    }
  }
}
