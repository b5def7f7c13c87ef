// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.servicehelper.user;

/** Sign-in is not part of the stand-in: one user, id 1, is always signed in. */
public class UserServiceHelper {
    public static long getCurrentUserId() {
        return 1L;
    }
}
