/*
 * Holds the fee share configurations of one run in memory, keyed by Long id, so engine code can
 * fetch them after they have been added. Each add method writes to its own HashMap, and a later
 * add with the same key replaces the earlier entry; all but the type add ignore null. A miss is
 * handled differently per kind: type, mapping and share rule lookups throw KDBizException. Scheme
 * and match rule lookups load the record to pick an error message before throwing, while workflow
 * scheme and write-back lookups return null. Workflow scheme and write-back configs are keyed by
 * fee share type id, so each type has at most one of each.
 */
package kd.mpscmm.mscommon.feeshare.business.config.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FeeShareTypeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FlowFeeShareConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsMatchRuleConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsRecordMappingConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsSchemeConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.FsWriteBackConfig;
import kd.mpscmm.mscommon.feeshare.business.config.vo.sharerule.ShareRuleConfig;
import kd.mpscmm.mscommon.feeshare.lang.EngineLang;

public class FeeShareConfigManager {

    /**
     * Keyed by the config's getId.
     */
    private Map<Long, FeeShareTypeConfig> feeShareTypeConfigMap=new HashMap<>(16);

    private Map<Long, FsSchemeConfig> schemeConfigMap=new HashMap<>(16);

    /**
     * Keyed by getObjId cast to Long, so a non-Long id throws ClassCastException on add.
     */
    private Map<Long, FsMatchRuleConfig> matchRuleConfigMap=new HashMap<>(16);

    /**
     * Keyed by fee share type id, so each type holds one workflow config.
     */
    private Map<Long, FlowFeeShareConfig> workflowSchemeConfigMap = new HashMap<>(16);

    private Map<Long, FsWriteBackConfig> writeBackConfigMap = new HashMap<>(16);

    private Map<Long, ShareRuleConfig> shareRuleConfigMap = new HashMap<>(16);

    /**
     * Keyed by getObjId cast to Long.
     */
    private Map<Long, FsRecordMappingConfig> recordMappingConfigMap = new HashMap<>(16);
    /**
     * 根据ID获取费用分摊类型配置
     * @param wfTypeId
     * @return
     */
    public FeeShareTypeConfig getWfTypeConfigById(Long wfTypeId){
        FeeShareTypeConfig writeOffTypeConfig = feeShareTypeConfigMap.get(wfTypeId);
        // A miss throws; there is no database fallback for types.
        if(writeOffTypeConfig == null){
            throw new KDBizException(EngineLang.wfTypeValidateFail());
        }
        return writeOffTypeConfig;
    }

    /**
     * 将费用分摊类型配置添加进入缓存
     * @param wftypeConfig
     */
    public void addFeeShareTypeConfig(FeeShareTypeConfig wftypeConfig) {
        // There is no null check, so a null config throws NullPointerException at getId.
        this.feeShareTypeConfigMap.put(wftypeConfig.getId(), wftypeConfig);
    }

    /**
     * 获取所有的费用分摊类型配置
     * @return
     */
    public List<FeeShareTypeConfig> getAllFeeShareTypeConfigs() {
        // Returns a new list, so callers can change it without touching the cache.
        return new ArrayList<>(this.feeShareTypeConfigMap.values());
    }

    /**
     * 添加匹配规则对象
     * @param config
     */
    public void addMatchRuleConfig(FsMatchRuleConfig config){
        if(config != null){
            this.matchRuleConfigMap.put((Long) config.getObjId(),config);
        }
    }

    /**
     * 根据匹配规则的ID，获取匹配规则配置
     * @param matchRuleId
     * @return
     */
    public FsMatchRuleConfig getMatchRuleConfigById(Long matchRuleId, Long typeId) {
        // On a miss, the msmod_matchrule record is loaded only to pick the message. A record that
        // still exists gets the ban message with its number; a missing one gets the delete message
        // with the id.
        FsMatchRuleConfig config = this.matchRuleConfigMap.get(matchRuleId);
        if(config == null){
            DynamicObject matchRuleObj = BusinessDataServiceHelper.loadSingle(matchRuleId,"msmod_matchrule");
            if(matchRuleObj != null) {
                throw new KDBizException(EngineLang.matchValidateFailBan(matchRuleObj.getString("number")));
            }
            throw new KDBizException(EngineLang.matchValidateFailDelete(matchRuleId));
        }
        return config;
    }

    /**
     * 根据方案的ID，获取规则
     * @param schemeId
     * @return
     */
    public FsMatchRuleConfig getMatchRuleConfigBySchemeId(Long schemeId, Long typeId){
        FsSchemeConfig schemeConfig = getSchemeConfigById(schemeId,typeId);
        // A null result means the scheme has no match condition, not a miss; a scheme or rule that
        // is not cached throws instead.
        if(schemeConfig.isNoCondition()){
            return null;
        }else{
            return getMatchRuleConfigById(schemeConfig.getMatchRuleId(),typeId);
        }
    }

    /**
     * 以ID为键添加方案配置
     * @param config
     */
    public void addSchemeContextConfig(FsSchemeConfig config){
        if(config != null){
            this.schemeConfigMap.put(config.getId(),config);
        }
    }
    /**
     * 根据方案ID，返回方案配置
     * @param schemeId
     * @return
     */
    public FsSchemeConfig getSchemeConfigById(Long schemeId, Long typeId){
        FsSchemeConfig schemeConfig = this.schemeConfigMap.get(schemeId);
        if(schemeConfig == null){
            // On a miss, the msmod_scheme record decides between the ban message with its number
            // and the delete message with the id.
            DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(schemeId,"msmod_scheme");
            if(schemeObj != null) {
                throw new KDBizException(EngineLang.schemeValidateFailBan(schemeObj.getString("number")));
            }
            throw new KDBizException(EngineLang.schemeValidateFailDelete(schemeId));
        }
        return schemeConfig;
    }

    /**
     * <p>根据映射表主键获取映射对象</p>
     * @param mappingId 映射表主键
     * @return 映射对象
     */
    public FsRecordMappingConfig getMappingConfigById(long mappingId) {
        // mappingId is boxed to Long for the lookup.
        FsRecordMappingConfig recordMappingConfig = this.recordMappingConfigMap.get(mappingId);
        if (recordMappingConfig == null) {
            throw new KDBizException(EngineLang.recordMappingValidateFail());
        }
        return recordMappingConfig;

    }

    public Collection<FsRecordMappingConfig> getAllConfig(){
        // Returns the map's live values view, not a copy, so it reflects later adds.
        return this.recordMappingConfigMap.values();
    }

    public List<FsSchemeConfig> getAllSchemeConfigs() {
        return new ArrayList<>(this.schemeConfigMap.values());
    }

    /**
     * Write-back configs are keyed by fee share type id (see addWriteBackConfig), so pass a type
     * id. A miss returns null.
     */
    public FsWriteBackConfig getWriteBackConfigById(Long backConfId) {
        return this.writeBackConfigMap.get(backConfId);
    }

    public void addRecordMappingConfig(FsRecordMappingConfig rmConfig) {
        if(rmConfig != null){
            // The key is getObjId cast to Long.
            this.recordMappingConfigMap.put((Long) rmConfig.getObjId(),rmConfig);
        }
    }

    public void addWorkflowSchemeConfig(FlowFeeShareConfig schemeConfig) {
        if(schemeConfig != null){
            // A later config for the same fee share type replaces the earlier one.
            this.workflowSchemeConfigMap.put(schemeConfig.getFeeShareTypeId(),schemeConfig);
        }
    }

    public FlowFeeShareConfig getWorkflowSchemeByWriteOffTypeId(Long writeOffTypeId){
        // The key is a fee share type id; a miss returns null.
        return this.workflowSchemeConfigMap.get(writeOffTypeId);
    }

    public List<FlowFeeShareConfig> getAllWorkflowScheme() {
        return new ArrayList<>(this.workflowSchemeConfigMap.values());
    }

    public void addWriteBackConfig(FsWriteBackConfig writeBackConfig) {
        if(writeBackConfig != null){
            // A later config for the same fee share type replaces the earlier one.
            this.writeBackConfigMap.put(writeBackConfig.getFeeShareTypeId(),writeBackConfig);
        }
    }

    public void addShareRuleConfig(ShareRuleConfig config) {
        if(config != null){
            // The key is getObjId cast to Long.
            this.shareRuleConfigMap.put((Long) config.getObjId(),config);
        }
    }

    /**
     * 根据ID获取分摊规则配置，ID为空或0时返回null
     * @param shareRuleId
     * @return
     */
    public ShareRuleConfig getShareRuleConfigById(Long shareRuleId) {
        if(shareRuleId != null && Long.compare(shareRuleId,0L) != 0){
            ShareRuleConfig shareRuleConfig = this.shareRuleConfigMap.get(shareRuleId);
            // A non-zero id with no cached rule throws rather than returning null.
            if(shareRuleConfig == null){
                throw new KDBizException(EngineLang.shareRuleValidateFail());
            }
            return shareRuleConfig;
        }
        return null;
    }

}
