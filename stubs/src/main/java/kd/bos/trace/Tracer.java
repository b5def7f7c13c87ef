// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.trace;

/** Tracing is not recorded: a span does nothing when closed. */
public class Tracer {
    public static TraceSpan create(String type, String name) {
        return new TraceSpan();
    }
}
