/*
 * Comparator used for sorting mixed field values, shared through one stateless instance.
 */
package kd.mpscmm.mscommon.writeoff.business.engine.core.sort;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

/**
 * 通用比较器：空值在前；数字按数值比较（不区分类型），字符串、日期按自然顺序，其他按文本比较
 */
public class CommonComparator implements Comparator<Object> {
    private static final CommonComparator INSTANCE = new CommonComparator();

    public static CommonComparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            // Example: (null, 5) gives -1, (5, null) gives 1, and (null, null) gives 0.
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            // Going through BigDecimal text makes Integer 2 and Double 2.0 compare as equal.
            return new BigDecimal(o1.toString()).compareTo(new BigDecimal(o2.toString()));
        }
        if (o1 instanceof Date && o2 instanceof Date) {
            return ((Date) o1).compareTo((Date) o2);
        }
        // Mixed types compare as text. Example: 10 against "9" gives a negative result, because
        // "1" sorts before "9".
        return o1.toString().compareTo(o2.toString());
    }
}
