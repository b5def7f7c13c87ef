/*
 * Holds the state shared by every step of one fee-share run. The date and the sequence string are
 * fixed when the context is created, so the whole run uses one date and one seq. The config,
 * field-info, record and plugin managers start empty here and are filled by the engine as it runs.
 * One log object and one execute info serve every type.
 */
package kd.mpscmm.mscommon.feeshare.business.engine;

import java.util.Date;

import kd.bos.id.ID;
import kd.mpscmm.mscommon.feeshare.business.config.manager.BillFieldInfoManager;
import kd.mpscmm.mscommon.feeshare.business.config.manager.FeeShareConfigManager;
import kd.mpscmm.mscommon.feeshare.business.engine.core.record.FeeShareRecordManager;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareExecuteInfo;
import kd.mpscmm.mscommon.feeshare.business.engine.core.src.bo.FeeShareLogInfo;
import kd.mpscmm.mscommon.feeshare.business.engine.plugin.FsPluginExtFactory;
import kd.mpscmm.mscommon.feeshare.common.kdtxargs.FsParam;

/**
 * 一次分摊执行的上下文：模式、参数、日期、执行序号、配置、字段信息、记录、插件、日志
 */
public class FeeShareExecuteContext {
    private final String wfMode;
    private final FsParam wfParam;
    /**
     * Taken when the context is constructed, not when records are saved.
     */
    private final Date feeShareDate = new Date();
    /**
     * A newly generated long id kept as text. persist hands it to the snapshot context with the
     * record mappers.
     */
    private final String seq = String.valueOf(ID.genLongId());
    private final FeeShareConfigManager configManager = new FeeShareConfigManager();
    /**
     * Collects the fields each bill query must select. loadConfig fills it before any loadObjects
     * call reads bill rows.
     */
    private final BillFieldInfoManager billFieldInfo = BillFieldInfoManager.create();
    private final FeeShareRecordManager recordManager = new FeeShareRecordManager();
    private final FsPluginExtFactory pluginFactory = new FsPluginExtFactory();
    private final FeeShareLogInfo logInfo = new FeeShareLogInfo();
    private final FeeShareExecuteInfo executeInfo = new FeeShareExecuteInfo();

    public FeeShareExecuteContext(String wfMode, FsParam wfParam) {
        this.wfMode = wfMode;
        this.wfParam = wfParam;
    }

    public String getWfMode() {
        return wfMode;
    }

    public FsParam getWfParam() {
        return wfParam;
    }

    public Date getFeeShareDate() {
        return feeShareDate;
    }

    public String getSeq() {
        return seq;
    }

    public FeeShareConfigManager getConfigManager() {
        return configManager;
    }

    public BillFieldInfoManager getBillFieldInfo() {
        return billFieldInfo;
    }

    public FeeShareRecordManager getRecordManager() {
        return recordManager;
    }

    public FsPluginExtFactory getPluginFactory() {
        return pluginFactory;
    }

    /** 匹配日志只写入日志，各类别共用一个 */
    public FeeShareLogInfo getWriteOffLogByTypeId(Long typeId) {
        return logInfo;
    }

    public FeeShareExecuteInfo getExecuteInfo() {
        return executeInfo;
    }
}
