// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.kdtx.common;

import java.util.HashMap;

/** The parameters handed to a remote service. */
public class CommonParam extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
