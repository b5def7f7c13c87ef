/*
 * Issues numbered record codes per record bill type from in-memory counters.
 */
package kd.mpscmm.mscommon.writeoff.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WriteSeqHelper {
    /**
     * Counters are static and live only in memory, so every process restarts each bill type's
     * numbering at 1.
     */
    private static final Map<String, AtomicLong> SEQS = new ConcurrentHashMap<>(16);

    /**
     * 按记录单据类型取下一个记录编号，如 cal_feeshare_newrecord-000001
     */
    public static String getSeq(String billType) {
        AtomicLong seq = SEQS.get(billType);
        if (seq == null) {
            AtomicLong created = new AtomicLong();
            // If two threads race, only one counter is stored, and the loser adopts the stored one
            // so no numbers diverge.
            seq = SEQS.putIfAbsent(billType, created);
            if (seq == null) {
                seq = created;
            }
        }
        long next = seq.incrementAndGet();
        // Example: the seventh call gives billType-000007. Past 999999 the number simply grows to
        // seven digits.
        return String.format("%s-%06d", billType, next);
    }
}
