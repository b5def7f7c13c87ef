// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong NEXT = new AtomicLong(100001L);

    public static long genLongId() {
        return NEXT.getAndIncrement();
    }
}
