// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.db;

/** Every route reaches the same in-memory store. */
public class DBRoute {
    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
