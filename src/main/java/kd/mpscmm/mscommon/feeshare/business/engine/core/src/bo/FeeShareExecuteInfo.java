package kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 分摊执行中各对象的提示信息，按对象主键
 */
public class FeeShareExecuteInfo {
    private static final Log logger = LogFactory.getLog(FeeShareExecuteInfo.class);
    private final Map<Object, List<String>> infos = new LinkedHashMap<>(16);

    public void addInfo(List<FeeShareObject> objects, String info) {
        for (FeeShareObject object : objects) {
            infos.computeIfAbsent(object.getFeeShareObjectBase().getPkValue(), k -> new ArrayList<>(2)).add(info);
        }
        logger.info(objects + ": " + info);
    }

    public Map<Object, List<String>> getInfos() {
        return infos;
    }
}
