// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void error(String message, Throwable e);

    void error(Throwable e);
}
