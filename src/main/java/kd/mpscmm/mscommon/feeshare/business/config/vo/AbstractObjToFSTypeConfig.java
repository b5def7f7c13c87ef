/*
 * Base for configs that point to a fee-share type: each subclass names the field, and
 * getFeeShareTypeId reads it as a long from the wrapped object.
 */
package kd.mpscmm.mscommon.feeshare.business.config.vo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.mscommon.writeoff.business.config.vo.AbstractObjMappingConfig;

/**
 * 关联费用分摊类别的配置，类别字段由子类指定
 */
public abstract class AbstractObjToFSTypeConfig extends AbstractObjMappingConfig {

    protected AbstractObjToFSTypeConfig(DynamicObject obj) {
        super(obj);
    }

    protected abstract String writeOffTypeKey();

    public Long getFeeShareTypeId() {
        return getObj().getLong(writeOffTypeKey());
    }
}
