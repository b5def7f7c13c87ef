/*
 * Calls another application's consistency service through RemoteServices.
 */
package kd.mpscmm.mscommon.writeoff.common.helper;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.RemoteServices;

public class ECServiceHelper {

    /**
     * 调用其他应用的一致性服务，参数原样交给名为serviceName的服务
     */
    public static Object execute(String txName, String bizKey, String cloudId, String appId, String serviceAppId,
            String serviceName, CommonParam param, String desc) {
        // The arguments are passed unchanged but reordered, with serviceName moved first.
        return RemoteServices.invoke(serviceName, txName, bizKey, cloudId, appId, serviceAppId, param, desc);
    }
}
