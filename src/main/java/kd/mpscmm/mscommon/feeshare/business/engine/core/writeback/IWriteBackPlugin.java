/*
 * Declares the single callback that receives a fee-share record mapper to write results back.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.writeback;

import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapper;

public interface IWriteBackPlugin {
  void writeBack(FeeShareRecordMapper recordMapper);
}
