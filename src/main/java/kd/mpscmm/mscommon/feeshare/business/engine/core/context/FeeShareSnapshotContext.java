/*
 * Saves a JSON snapshot of each bill row before write-back and remembers the saved snapshot ids so
 * they can be deleted on rollback. addSnapShoots gathers the rows from all record mappers into one
 * save and throws if the save fails. deleteSnapShoots removes the collected ids and empties the
 * list, so a second call does nothing.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapper;
import kd.mpscmm.mscommon.writeoff.common.helper.WfOpServiceHelper;
import kd.sdk.mpscmm.mscommon.feeshare.params.FeeShareObjectBase;

/**
 * 回写前单据行的快照（msmod_fssnapshot），记下保存的快照以便回滚时删除
 */
public class FeeShareSnapshotContext {
    private static final String SNAPSHOT = "msmod_fssnapshot";
    /**
     * Accumulates across addSnapShoots calls until deleteSnapShoots clears it.
     */
    private final List<Object> snapshotIds = new ArrayList<>(16);

    /**
     * 为各记录待加入快照的对象保存其单据行数据
     */
    public void addSnapShoots(List<FeeShareRecordMapper> recordMappers, String wfSeq) {
        List<DynamicObject> snapshots = new ArrayList<>(16);
        for (FeeShareRecordMapper recordMapper : recordMappers) {
            for (FeeShareObjectBase object : recordMapper.getNeedAddSnapShoot()) {
                DynamicObject row = object.getWriteOffObject();
                // The ordered JSON object keeps the entity's property order in the stored text.
                JSONObject values = new JSONObject(true);
                for (String field : row.getDataEntityType().getProperties().keySet()) {
                    values.put(field, row.get(field));
                }
                DynamicObject snapshot = BusinessDataServiceHelper.newDynamicObject(SNAPSHOT);
                snapshot.set("billtype", object.getWFBillEntityName());
                snapshot.set("billid", object.getWfBillPk());
                snapshot.set("billentryid", object.getPkValue());
                snapshot.set("wfseq", wfSeq);
                snapshot.set("snapshot", values.toJSONString());
                snapshots.add(snapshot);
            }
        }
        // No save is issued when no mapper had objects waiting for a snapshot.
        if (snapshots.isEmpty()) {
            return;
        }
        OperationResult result = OperationServiceHelper.executeOperate("save", SNAPSHOT, snapshots.toArray(new DynamicObject[0]), WfOpServiceHelper.getOption());
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage());
        }
        // Ids are recorded only after a successful save; a failed save throws before any are
        // added.
        snapshotIds.addAll(result.getSuccessPkIds());
    }

    public void deleteSnapShoots() {
        if (snapshotIds.isEmpty()) {
            return;
        }
        // The delete runs with the surrounding transaction suspended, so it is not undone together
        // with that transaction.
        try (TXHandle ts = TX.notSupported()) {
            OperationServiceHelper.executeOperate("delete", SNAPSHOT, snapshotIds.toArray(), WfOpServiceHelper.getOption());
        }
        snapshotIds.clear();
    }
}
