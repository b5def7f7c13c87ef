// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.db;

import java.util.List;

import kd.bos.orm.DataStore;

/** Only simple UPDATE statements are understood (see DataStore.executeUpdate). */
public class DB {
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return DataStore.executeUpdate(sql, params);
    }
}
