/*
 * Base class for configuration objects that wrap one saved DynamicObject and expose it and its
 * primary key.
 */
package kd.mpscmm.mscommon.writeoff.business.config.vo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 包装一条已保存的配置数据
 */
public abstract class AbstractObjMappingConfig {
    private final DynamicObject obj;

    protected AbstractObjMappingConfig(DynamicObject obj) {
        this.obj = obj;
    }

    public DynamicObject getObj() {
        return obj;
    }

    public Object getObjId() {
        // A null object from the constructor only surfaces here, as a NullPointerException.
        return obj.getPkValue();
    }
}
