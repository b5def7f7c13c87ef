// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.db;

import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.orm.DataStore;

/**
 * Only simple UPDATE statements are understood (see DataStore.executeUpdate). Inside a transaction
 * they are undone if it rolls back.
 */
public class DB {
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return DataStore.executeUpdate(sql, params, TX.undoLog());
    }
}
