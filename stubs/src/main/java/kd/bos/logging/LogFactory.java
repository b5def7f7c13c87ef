// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.logging;

/** Logs to standard error. */
public class LogFactory {
    public static Log getLog(Class<?> owner) {
        String name = owner.getSimpleName();
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("[INFO] " + name + ": " + message);
            }

            @Override
            public void error(String message, Throwable e) {
                System.err.println("[ERROR] " + name + ": " + message + " - " + e);
            }

            @Override
            public void error(Throwable e) {
                System.err.println("[ERROR] " + name + ": " + e);
            }
        };
    }
}
