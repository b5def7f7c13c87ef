// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.trace;

public class TraceSpan implements AutoCloseable {
    @Override
    public void close() {
    }
}
