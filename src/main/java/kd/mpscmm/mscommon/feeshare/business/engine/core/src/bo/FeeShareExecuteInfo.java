/*
 * Logs the object list's string form and the message at info level. Nothing is stored, so infos
 * cannot be read back.
 */
package kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 分摊执行中给分摊对象的提示信息，写入日志
 */
public class FeeShareExecuteInfo {
    private static final Log logger = LogFactory.getLog(FeeShareExecuteInfo.class);

    public void addInfo(List<FeeShareObject> objects, String info) {
        logger.info(objects + ": " + info);
    }
}
