package kd.mpscmm.mscommon.writeoff.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.HostData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.engine.core.sort.CommonComparator;
import kd.mpscmm.mscommon.writeoff.common.helper.WriteSeqHelper;

class WriteOffUtilsTest {

    private static Map<String, List<Object[]>> sqls(String sql, Object... params) {
        Map<String, List<Object[]>> sqls = new HashMap<>();
        sqls.put(sql, new ArrayList<>(Collections.singletonList(params)));
        return sqls;
    }

    @Test
    void writeBackSqlMapsMergeByRouteAndSql() {
        Map<String, Map<String, List<Object[]>>> target = new HashMap<>();
        MapUtils.add(target, "scm", sqls("UPDATE a", 1));
        MapUtils.add(target, "scm", sqls("UPDATE a", 2));
        Map<String, Map<String, List<Object[]>>> other = new HashMap<>();
        MapUtils.add(other, "fi", sqls("UPDATE b", 3));
        MapUtils.add(other, "scm", sqls("UPDATE c", 4));
        MapUtils.add(target, other);
        assertEquals(2, target.get("scm").get("UPDATE a").size());
        assertEquals(4, target.get("scm").get("UPDATE c").get(0)[0]);
        assertEquals(3, target.get("fi").get("UPDATE b").get(0)[0]);
        Map<String, Map<String, String>> nested = new HashMap<>();
        MapUtils.mapGetMapValue(nested, null).put("k", "v");
        assertEquals("v", MapUtils.mapGetMapValue(nested, null).get("k"));
    }

    @Test
    void comparatorOrdersNumbersByValueAndNullsFirst() {
        List<Object> values = new ArrayList<>(Arrays.asList(new BigDecimal("2.5"), 10L, null, 3));
        values.sort(CommonComparator.getInstance());
        assertEquals(Arrays.asList(null, new BigDecimal("2.5"), 3, 10L), values);
        assertEquals(0, CommonComparator.getInstance().compare(new BigDecimal("1.00"), 1L));
        assertTrue(CommonComparator.getInstance().compare("a", "b") < 0);
    }

    @Test
    void setBillIdKeepsExistingIdsAndFillsTheRest() {
        DynamicObject bill = HostData.newObj("cal_feeshare_newrecord");
        HostData.row(bill, "entry", "id", 7L);
        HostData.row(bill, "entry");
        DynamicObjectUtil.setBillId(bill, "entry");
        assertTrue((Long) bill.getPkValue() > 0);
        assertEquals(7L, bill.getDynamicObjectCollection("entry").get(0).getPkValue());
        assertNotEquals(bill.getPkValue(), bill.getDynamicObjectCollection("entry").get(1).getPkValue());
    }

    @Test
    void sequenceCountsPerBillType() {
        String first = WriteSeqHelper.getSeq("seq_bill_a");
        assertEquals("seq_bill_a-000001", first);
        assertEquals("seq_bill_a-000002", WriteSeqHelper.getSeq("seq_bill_a"));
        assertEquals("seq_bill_b-000001", WriteSeqHelper.getSeq("seq_bill_b"));
    }
}
