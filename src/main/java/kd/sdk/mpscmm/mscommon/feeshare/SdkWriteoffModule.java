package kd.sdk.mpscmm.mscommon.feeshare;

import kd.sdk.annotation.SdkModule;
import kd.sdk.module.Module;

/**
 * 公共服务产品应用模块
 */
@SdkModule(
        name = "kd.sdk.scmc.mscommon.writeoff"
        , desc = "公共服务模型"
        , cloud = "mpscmm"
        , app = "writeoff"
)
public class SdkWriteoffModule implements Module {
}
