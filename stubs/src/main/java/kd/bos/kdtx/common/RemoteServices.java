// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.kdtx.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

/** Remote services of other applications, reached by name; the host registers their handlers. */
public class RemoteServices {
    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String serviceName, Function<Object[], Object> handler) {
        HANDLERS.put(serviceName, handler);
    }

    public static void unregister(String serviceName) {
        HANDLERS.remove(serviceName);
    }

    public static Object invoke(String serviceName, Object... args) {
        Function<Object[], Object> handler = HANDLERS.get(serviceName);
        if (handler == null) {
            throw new KDBizException("remote service " + serviceName + " is not available");
        }
        return handler.apply(args);
    }
}
