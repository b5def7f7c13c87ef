/*
 * Commit listener that discards the snapshots held by the given fee-share context when the
 * transaction rolls back; after a commit it does nothing.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.listener;

import kd.bos.db.tx.CommitListener;
import kd.mpscmm.mscommon.feeshare.business.engine.core.context.FeeShareSnapshotContext;

public class FsSnapListener implements CommitListener {

    private FeeShareSnapshotContext snapshotContext;

    public  FsSnapListener(FeeShareSnapshotContext snapshotContext) {
        this.snapshotContext = snapshotContext;
    }

    @Override
    public void onEnded(boolean rollbacked) {
        if (rollbacked) {
            snapshotContext.deleteSnapShoots();
        }
    }

}
