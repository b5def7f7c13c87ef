/*
 * Tests engine parts directly rather than through an audit: building write-back SQL, choosing
 * plugins for each write-off type, building query filters from source values, and matching bills.
 * Each test builds its own inputs with HostData. The tests that read stored bills first clear
 * DataStore and recreate the fixture. The filter test fills an FsDataTable with values per source
 * row and field, and MatcherUtil reads those values for each condition.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import example.HostData;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsLargeTextValue;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchConditionConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsWriteBackRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareExecuteContext;
import kd.mpscmm.mscommon.feeshare.business.engine.FeeShareTypeContext;
import kd.mpscmm.mscommon.feeshare.business.engine.core.backfeeshare.entity.EntryBackFeeShareDetail;
import kd.mpscmm.mscommon.feeshare.business.engine.core.match.FeeShareBillMatcher;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareMatchGroup;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareObject;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FsDataTable;
import kd.mpscmm.mscommon.feeshare.business.engine.plugin.FsPluginExtFactory;
import kd.mpscmm.mscommon.feeshare.common.consts.WriteOffTypeIdConst;
import kd.mpscmm.mscommon.feeshare.common.kdtxargs.FsParam;
import kd.mpscmm.mscommon.feeshare.common.util.MatcherUtil;
import kd.mpscmm.mscommon.feeshare.ext.scmc.cal.plugin.FeeShareBackBillByPlugin;
import kd.mpscmm.mscommon.feeshare.ext.scmc.feeshare.FeeShareExpenseItemFilter;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.IWriteOffBasePlugin;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IFilterPlugin;
import kd.sdk.mpscmm.mscommon.writeoff.extpoint.writeoff.IKdtxWfPlugin;

class EngineRulesTest {

    @Test
    void writeBackAddsSubtractsOrCoversTheObjectRow() {
        DataStore.clear();
        HostData data = HostData.create();
        DynamicObject row = QueryServiceHelper.query("im_purinbill", "id,billentry.id", new QFilter("id", "=", data.purIn2.getPkValue()).toArray()).get(0);
        FeeShareObjectBase object = new FeeShareObjectBase();
        object.setWriteOffObject(row);
        object.setPrimaryColumn("billentry.qty");
        object.setPrimaryColumnEObjId("billentry.id");
        object.setWfBillEntity(HostData.row(HostData.newObj("msmod_writeofftype"), "writeoffbillentry", "writeoffbillnumber", "im_purinbill"));
        DynamicObject writeBack = HostData.newObj("msmod_writeback");
        List<FsWriteBackRuleConfig> rules = new ArrayList<>();
        // Backtype 0 adds, 1 subtracts and 2 overwrites, as the three expected statements show.
        // Every rule reads the record field qty, which is 5 here.
        String[][] ruleFields = {{"billentry.sharedamount", "0"}, {"billentry.baseqty", "1"}, {"billentry.qty", "2"}};
        for (String[] rule : ruleFields) {
            rules.add(new FsWriteBackRuleConfig(HostData.row(writeBack, "ruleentry", "targetfield", rule[0], "recordfield", "qty", "backtype", rule[1])));
        }
        DynamicObject recordEntry = HostData.row(HostData.newObj("cal_feeshare_newrecord"), "entry", "qty", new BigDecimal("5"));
        EntryBackFeeShareDetail detail = new EntryBackFeeShareDetail();
        // Returns each SQL text mapped to its parameter rows, in rule order. Every row binds 5 and
        // the target entry's id, and one back value is kept per rule.
        Map<String, List<Object[]>> sqls = detail.backWriteBill(object, rules, recordEntry);
        Object rowId = row.get("billentry.id");
        assertEquals(Arrays.asList("UPDATE t_im_purinbillentry SET fsharedamt = fsharedamt + ? WHERE fid = ?",
                "UPDATE t_im_purinbillentry SET fbaseqty = fbaseqty - ? WHERE fid = ?",
                "UPDATE t_im_purinbillentry SET fqty = ? WHERE fid = ?"), new ArrayList<>(sqls.keySet()));
        for (List<Object[]> params : sqls.values()) {
            assertArrayEquals(new Object[]{new BigDecimal("5"), rowId}, params.get(0));
        }
        assertEquals(3, detail.getBackValues().size());
    }

    @Test
    void pluginsAreChosenByTheTypesTheyServe() {
        // Both types get the same plugin rows; only the type id changes what the factory returns.
        DynamicObject type = HostData.newObj("msmod_writeofftype", "id", WriteOffTypeIdConst.HXLB_SALFEE_SHARE);
        HostData.row(type, "writeoffplugin", "pluginclass", FeeShareExpenseItemFilter.class.getName(), "pluginenabled", true);
        HostData.row(type, "writeoffplugin", "pluginclass", FeeShareBackBillByPlugin.class.getName(), "pluginenabled", true);
        HostData.row(type, "writeoffplugin", "pluginclass", "no.such.Plugin", "pluginenabled", false);
        FsPluginExtFactory factory = new FsPluginExtFactory();
        FeeShareTypeConfig sales = new FeeShareTypeConfig(type);
        // For the sales type, the expense-item filter is not returned as a filter plugin, and the
        // back-bill plugin is the single transaction plugin. For the actual-fee type only the
        // expense-item filter comes back. The disabled row naming a nonexistent class does not
        // break the lookup.
        assertTrue(factory.getPlugins(sales, IFilterPlugin.class).isEmpty());
        assertEquals(1, factory.getPlugins(sales, IKdtxWfPlugin.class).size());
        type.set("id", WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE);
        FeeShareTypeConfig actual = new FeeShareTypeConfig(type);
        List<IWriteOffBasePlugin> plugins = factory.getPlugins(actual, IWriteOffBasePlugin.class);
        assertEquals(1, plugins.size());
        assertTrue(plugins.get(0) instanceof FeeShareExpenseItemFilter);
    }

    private static FsMatchConditionConfig condition(String comparison, boolean emptyEqual) {
        DynamicObject relation = HostData.row(HostData.newObj("msmod_matchrule"), "relationentry");
        return new FsMatchConditionConfig(HostData.row(relation, "conditionentry", "srcbillfieldkey", "src",
                "targetbillfieldkey", "billentry.qty", "comparison", comparison, "emptyequal", emptyEqual), "im_purinbill");
    }

    @Test
    void queryFiltersTakeTheLoosestBoundAndEmptyValues() {
        FsDataTable table = FsDataTable.create("src", "other");
        table.addData(1L, "src", new BigDecimal("5"));
        table.addData(2L, Collections.singletonMap("src", 0));
        table.addData(3L, "src", new BigDecimal("8"));
        // Row 2 is added from a map. The value for the unknown column is dropped, so its dimension
        // list is empty, while src keeps 5, 0 and 8 in the order they were added.
        table.addData(1L, "unknown", 1);
        assertEquals(Arrays.asList(new BigDecimal("5"), 0, new BigDecimal("8")), table.getDimValues("src"));
        assertTrue(table.getDimValues("unknown").isEmpty());
        // Each filter keeps the loosest bound so every source row can still match: >= takes the
        // smallest value, 0, and < takes the largest, 8. != produces no filter at all.
        assertEquals("(billentry.qty >= 0)", MatcherUtil.buildQueryFilter(Collections.singletonList(condition(">=", false)), table).get(0).toString());
        assertEquals("(billentry.qty < 8)", MatcherUtil.buildQueryFilter(Collections.singletonList(condition("<", false)), table).get(0).toString());
        assertTrue(MatcherUtil.buildQueryFilter(Collections.singletonList(condition("!=", false)), table).isEmpty());
        FsDataTable empty = FsDataTable.create("src");
        empty.addData(1L, "src", null);
        // With only a null source value and emptyequal off, nothing may match, so the filter is id
        // in an empty list. With emptyequal on, the filter lists qty's empty values, null and 0,
        // in no fixed order. The test therefore compares them as a set after cutting off the
        // 19-character prefix and the closing "])".
        assertEquals("(id in [])", MatcherUtil.buildQueryFilter(Collections.singletonList(condition("=", false)), empty).get(0).toString());
        String in = MatcherUtil.buildQueryFilter(Collections.singletonList(condition("=", true)), empty).get(0).toString();
        assertTrue(in.startsWith("(billentry.qty in [") && in.endsWith("])"), in);
        assertEquals(new HashSet<>(Arrays.asList("null", "0")), new HashSet<>(Arrays.asList(in.substring(19, in.length() - 2).split(", "))));
        DynamicObject relation = HostData.row(HostData.newObj("msmod_matchrule"), "relationentry");
        FsMatchConditionConfig costRecord = new FsMatchConditionConfig(HostData.row(relation, "conditionentry", "srcbillfieldkey", "src",
                "targetbillfieldkey", "bizbillid", "comparison", "=", "islargetext", true), "cal_costrecord_subentity");
        FsDataTable entryIds = FsDataTable.create("src");
        // A large-text value of entry ids matched against bizbillid on the cost-record entity
        // becomes a filter on entry.bizbillentryid.
        entryIds.addData(1L, "src", FsLargeTextValue.create("{\"entryid\":[5]}"));
        assertEquals("(entry.bizbillentryid in [5])", MatcherUtil.buildQueryFilter(Collections.singletonList(costRecord), entryIds).get(0).toString());
    }

    private static DynamicObject inbound(double qty) {
        DynamicObject bill = HostData.newObj("im_purinbill", "billno", "PI-" + qty);
        HostData.row(bill, "billentry", "qty", qty);
        return HostData.save(bill);
    }

    @Test
    void matcherKeepsTargetRowsThatMeetEveryConditionOfOneGroupObject() {
        DataStore.clear();
        HostData.create();
        DynamicObject first = inbound(50.0);
        DynamicObject second = inbound(50.0);
        DynamicObject fee = HostData.newObj("ap_finapbill", "billno", "AP-M");
        // The fee row of 100 points at the first bill and the row of 20 at the second; each bill
        // has one row of qty 50.
        HostData.row(fee, "detailentry", "e_amount", 100.0, "e_sourcebillid", first.getPkValue());
        HostData.row(fee, "detailentry", "e_amount", 20.0, "e_sourcebillid", second.getPkValue());
        HostData.save(fee);
        FeeShareExecuteContext context = new FeeShareExecuteContext("1", new FsParam());
        for (String field : new String[]{"id", "billno", "currency", "detailentry.e_amount", "detailentry.id", "detailentry.e_sourcebillid"}) {
            context.getBillFieldInfo().addFullFieldKey("ap_finapbill", field);
        }
        for (String field : new String[]{"id", "billno", "billentry.qty", "billentry.id"}) {
            context.getBillFieldInfo().addFullFieldKey("im_purinbill", field);
        }
        FeeShareTypeConfig type = new FeeShareTypeConfig(BusinessDataServiceHelper.loadSingle(WriteOffTypeIdConst.HXLB_ACTUALFEE_SHARE, "msmod_writeofftype"));
        FeeShareTypeContext typeContext = new FeeShareTypeContext(type, context);
        List<FeeShareObject> objects = typeContext.loadObjects(type.getBillConf("A"), new QFilter("id", "=", fee.getPkValue()).toArray());
        DynamicObject rule = HostData.newObj("msmod_matchrule", "id", 1L);
        DynamicObject relation = HostData.row(rule, "relationentry", "promoter", "A", "targetalias", "B", "targetbilltype", "im_purinbill");
        HostData.row(relation, "conditionentry", "srcbillfieldkey", "detailentry.e_sourcebillid", "comparison", "=", "targetbillfieldkey", "id");
        // Conditions hold as target compared with source. The first bill's row fails 50 >= 100 and
        // the second bill's row passes 50 >= 20. Both conditions must hold with the same fee row,
        // so exactly one target row matches.
        HostData.row(relation, "conditionentry", "srcbillfieldkey", "detailentry.e_amount", "comparison", ">=", "targetbillfieldkey", "billentry.qty");
        FeeShareMatchGroup group = new FeeShareMatchGroup(type, null, type.getBillConf("A"), null, objects);
        FeeShareBillMatcher matcher = FeeShareBillMatcher.create(group, new FsMatchRuleConfig(rule).getFirstByPromoter("A"), context, typeContext);
        List<FeeShareObject> matched = matcher.executeMatch();
        // One query filter is built per condition.
        assertEquals(2, matcher.getMatchConditionQFilter().size());
        assertEquals(1, matched.size());
        assertEquals(second.getDynamicObjectCollection("billentry").get(0).getPkValue(), matched.get(0).getFeeShareObjectBase().getPkValue());
    }
}
