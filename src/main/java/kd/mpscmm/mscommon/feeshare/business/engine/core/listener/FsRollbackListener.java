/*
 * Deletes bills that were saved inside a transaction once that transaction ends, but only if it
 * rolled back or the write-off flag was set. create registers one bill type with its saved ids.
 * setWfRollBack can force the cleanup even after a commit. onEnded then runs the delete operation
 * for each registered bill type.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.mscommon.writeoff.common.helper.WfOpServiceHelper;

/**
 * 事务提交回调
 */
public class FsRollbackListener implements CommitListener {

    // 提交成功单据
    private Map<String,List<Object>> billSaveSuccess = new HashMap<>(16);

   private boolean isWfRollBack = false;

    public static FsRollbackListener create(String recordBillType, List<Object> successIds) {
        FsRollbackListener listener = new FsRollbackListener();
        listener.billSaveSuccess.put(recordBillType, successIds);
        return listener;
    }

    /**
     * 事务回滚后，执行删除保存成功单据
     *
     * @param rollbacked 是否回滚 true: 回滚
     */
    @Override
    public void onEnded(boolean rollbacked) {
        // A commit without the write-off flag keeps the saved bills; a rollback or the flag
        // triggers deletion.
        if (!rollbacked && !isWfRollBack) {
            return;
        }
        // TX.notSupported runs the deletes with no surrounding transaction, so they are not bound
        // to the transaction that just ended.
        try (TXHandle ts = TX.notSupported()) {
            for (Map.Entry<String, List<Object>> bill : billSaveSuccess.entrySet()) {
                String billKey = bill.getKey();
                Object[] bills = bill.getValue().toArray();
                OperationServiceHelper.executeOperate("delete", billKey, bills, WfOpServiceHelper.getOption());
            }
        }
    }

    public void setWfRollBack(boolean isWfRollBack) {
        this.isWfRollBack = isWfRollBack;
    }
}
