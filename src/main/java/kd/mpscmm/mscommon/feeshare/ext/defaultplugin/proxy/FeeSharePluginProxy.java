/*
 * Passes the record mapper to each of the category's write-back plugins in list order. An
 * exception from one plugin stops the plugins after it.
 */
package kd.mpscmm.mscommon.feeshare.ext.defaultplugin.proxy;

import java.util.List;

import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordMapper;
import kd.mpscmm.mscommon.feeshare.business.engine.core.writeback.IWriteBackPlugin;

/**
 * 把生成的分摊记录交给类别的回写插件
 */
public class FeeSharePluginProxy {
    private final List<IWriteBackPlugin> plugins;

    public FeeSharePluginProxy(List<IWriteBackPlugin> plugins) {
        this.plugins = plugins;
    }

    public void beforeWfRecordGenerate(FeeShareRecordMapper recordMapper) {
        for (IWriteBackPlugin plugin : plugins) {
            plugin.writeBack(recordMapper);
        }
    }
}
